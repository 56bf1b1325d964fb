package com.pelvalin.core.Interfaces;

/**
 * Receives the badge text to show on the named tab.
 */
public interface OnBadgeChangeListener {
    /**
     * @param tabName Name of tab view
     * @param text Text to be displayed
     */
    void onBadgeChange(String tabName, String text);
}
