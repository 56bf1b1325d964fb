/*
 * Marks page-level fragments as fragments and adds no members.
 */
package com.pelvalin.core.Fragments.Interfaces;

public interface PageInterface extends FragmentInterface {

}
