/*
 * Marks fragments as components and adds no members of its own.
 */
package com.pelvalin.core.Fragments.Interfaces;

import com.pelvalin.core.Interfaces.ComponentInterface;

public interface FragmentInterface extends ComponentInterface
{

}
