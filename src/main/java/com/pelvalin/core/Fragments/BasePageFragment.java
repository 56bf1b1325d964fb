/*
 * Gives page fragments a parameter map, optional loader and empty-state views, and action bar
 * helpers. initialize turns on the options menu, runs the parent setup, then looks up the loader
 * and empty views in the root view. loadData runs on each view creation while mountable is true.
 * setLoading shows or hides the loader once it has been found.
 */
package com.pelvalin.core.Fragments;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import java.util.HashMap;

import ph.raltafen.raltaFen.R;

public abstract class BasePageFragment extends BaseFragment
{
    protected HashMap<String, Object> params = new HashMap<>();
    protected LinearLayout vLoader, vEmpty;

    public void setLoading(boolean loading)
    {
        super.setLoading(loading);

        // Before initialize, or in a layout with no loader, only the flag is stored.
        if (vLoader == null) return;

        vLoader.setVisibility(loading ? View.VISIBLE : View.GONE);
    }
    public void initialize()
    {
        this.mountable = true;

        setHasOptionsMenu(true);
        super.initialize();

        // Found after the parent initialize, because rootView exists by then. An id missing from
        // the layout leaves the field null.
        vLoader = (LinearLayout) this.rootView.findViewById(R.id.loader);
        vEmpty = (LinearLayout) this.rootView.findViewById(R.id.empty);
    }
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);

        if (this.mountable) { loadData(); }
    }

    public void putParam(String name, Object value)
    {
        if (this.params == null) { this.params = new HashMap<>(); }
        // A map nulled by a subclass is recreated on the first put.
        this.params.put(name, value);
    }
    public void removeParam(String name) { if (this.params != null) { this.params.remove(name); } }

    protected void applyBack() {
        // The host must be an AppCompatActivity with a support action bar.
        ActionBar bar = ((AppCompatActivity)this.getActivity()).getSupportActionBar();
        bar.setDisplayHomeAsUpEnabled(true);
        bar.setDisplayShowTitleEnabled(true);
    }
    protected void applyClose() {
        // Builds on applyBack, then swaps the up arrow for a close icon.
        this.applyBack();
        ActionBar bar = ((AppCompatActivity)this.getActivity()).getSupportActionBar();
        bar.setHomeAsUpIndicator(R.drawable.ic_baseline_close_24);
        bar.setSplitBackgroundDrawable(ContextCompat.getDrawable(this.getContext(), R.drawable.onboarding1));
    }

    /**
     * Does nothing while the fragment has no activity.
     */
    public void invalidateOptionsMenu() { if (this.getActivity() != null) { this.getActivity().invalidateOptionsMenu(); } }
}
