/*
 * Generic completion callback carrying a result and an exception, as ComponentInterface uses it.
 */
package com.pelvalin.core.Interfaces;

public interface ResultInterface<T> {
    void onComplete(T result, Exception errno);
}
