/*
 * Single-method callback invoked on a back press, returning a boolean result.
 */
package com.pelvalin.core.Interfaces;

public interface OnBackListener {
    boolean onBackPress();
}
