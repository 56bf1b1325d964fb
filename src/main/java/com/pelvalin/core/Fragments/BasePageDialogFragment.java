/*
 * Adds a parameter map, an options menu and automatic data loading to dialog fragments. loadData
 * is called on each view creation while mountable is true.
 */
package com.pelvalin.core.Fragments;

import android.os.Bundle;
import android.view.View;

import java.util.HashMap;

public abstract class BasePageDialogFragment extends BaseDialogFragment
{
    protected HashMap<String, Object> params = new HashMap<>();

    public void initialize()
    {
        this.mountable = true;

        setHasOptionsMenu(true);

        // mountable and the options menu are set before the parent initialize runs.
        super.initialize();
    }
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);

        // Runs on every view creation, including ones that reuse the kept root view.
        if (this.mountable) { loadData(); }
    }

    public void setParams(HashMap<String, Object> params)
    {
        // This may set the map to null. putParam then creates a new map, and removeParam ignores
        // the null.
        this.params = params;
    }
    public void putParam(String name, Object value)
    {
        if (this.params == null) { this.params = new HashMap<>(); }
        this.params.put(name, value);
    }
    public void removeParam(String name) { if (this.params != null) { this.params.remove(name); } }

    protected void applyBack() { }
    protected void applyClose() { }

    /**
     * Left empty, so options-menu refresh requests do nothing in dialogs.
     */
    public void invalidateOptionsMenu() { }
}
