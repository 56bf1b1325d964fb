/*
 * Declares no members, so implementers have nothing to provide.
 */
package com.pelvalin.core.Activities.Interfaces;

public interface FragmentInterface {
}
