/*
 * Contract for activities that supply a layout resource ID and an active flag.
 */
package com.pelvalin.core.Activities.Interfaces;

public interface ActivityInterface {
    boolean active = false;
    default boolean isActive() {
        return active;
    }

    void setActive(boolean isActive);
    int getLayoutID();
}
