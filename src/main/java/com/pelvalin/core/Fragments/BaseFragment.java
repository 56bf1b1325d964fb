/*
 * Gives plain fragments a root view inflated from getLayoutId only once and returned again on each
 * later view creation. initialize runs a single time, on the first creation after attach, and the
 * view is taken off its old parent when destroyed so it can be attached again.
 */
package com.pelvalin.core.Fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.pelvalin.core.Fragments.Interfaces.FragmentInterface;

import ph.raltafen.raltaFen.Models.Managers.NavigationManager;

public abstract class BaseFragment extends Fragment implements FragmentInterface
{
    protected Object data;

    protected View rootView;
    /**
     * Counts setup progress: 0 before attach, 1 once attached, 2 after initialize.
     */
    protected int instantiated = 0;
    protected boolean loaded = false, loading = false, mountable = true;

    public BaseFragment() { }

    /**
     * Mounted here means only that the fragment is currently added.
     */
    public boolean isMounted() { return this.isAdded(); }

    public void onAttach(Context context)
    {
        super.onAttach(context);

        // Reset on every attach, yet initialize is reached only when a new rootView is inflated.
        this.instantiated = 1;
    }
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // Reused views skip both inflation and initialize.
        if (rootView == null) {
            rootView = inflater.inflate(this.getLayoutId(), container, false);

            if (this.instantiated == 1) {
                initialize(); this.instantiated++;
            }
        }

        return rootView;
    }
    public void onDestroyView()
    {
        // Detaching here lets the same view be placed in a new container later.
        if (this.rootView != null && this.rootView.getParent() != null) {
            ((ViewGroup)this.rootView.getParent()).removeView(this.rootView);
        }
        super.onDestroyView();
    }

    public void initialize() { FragmentInterface.super.initialize(); }
    public void setData(Object data) { this.data = data; }
    public void setLoading(boolean loading) { this.loading = loading; }
    public void setLoaded(boolean loaded) { this.loaded = loaded; }
    public Context getContext() {
        Context ctx = super.getContext();
        // With no host context, uses the activity kept by NavigationManager instead.
        return ctx == null ? NavigationManager.getInstance().getActivity() : ctx;
    }

    /**
     * Returns 0 unless overridden, and inflating 0 fails.
     */
    protected int getLayoutId() { return 0; }
}
