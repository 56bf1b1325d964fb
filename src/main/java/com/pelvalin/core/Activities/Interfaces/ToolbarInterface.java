/*
 * Sets the implementer's Toolbar as the support action bar of getMainActivity and hides the action
 * bar's default title. The back-button methods turn the up indicator and the home display on or
 * off together.
 */
package com.pelvalin.core.Activities.Interfaces;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;

import com.pelvalin.core.Activities.BaseActivity;

public interface ToolbarInterface {

    default void initialize() {
        Toolbar toolbar = getToolbar();
        // Without a toolbar nothing is installed. A null action bar stops the method before the
        // title setting is changed.
        if (toolbar == null) return;
        getMainActivity().setSupportActionBar(toolbar);
        ActionBar actionBar = getToolActionBar();
        if (actionBar == null) return;

        actionBar.setDisplayShowTitleEnabled(false);
    }

    default void applyBackButton() {
        applyBackButton(true);
    }

    /**
     * Both flags take the same value, so the up arrow and the home display always change together.
     */
    default void applyBackButton(boolean value) {
        ActionBar actionBar = getToolActionBar();
        if (actionBar == null) return;
        actionBar.setDisplayHomeAsUpEnabled(value);
        actionBar.setDisplayShowHomeEnabled(value);
    }

    BaseActivity getMainActivity();

    default void setToolbarTitle(String title) {
        // Unlike the other methods, this one has no null check, so it requires getToolActionBar to
        // return an action bar.
        getToolActionBar().setTitle(title);
    }

    ActionBar getToolActionBar();
    Toolbar getToolbar();
    Toolbar setToolbar(Toolbar toolbar);

}
