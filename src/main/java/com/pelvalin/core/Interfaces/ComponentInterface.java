/*
 * Runs a component's data-loading cycle: loadData clears data, sets the loading flag and calls
 * requestData; its callback, skipped once unmounted, stores the result and calls onLoadData, or
 * passes the exception to onError.
 */
package com.pelvalin.core.Interfaces;

import ph.raltafen.raltaFen.Models.Managers.UIManager;
import ph.raltafen.raltaFen.Models.Services.Utilities;

public interface ComponentInterface {

    /**
     * Interface fields are implicitly static final, so these stay null or false.
     */
    Object data = null;
    boolean loaded = false;
    boolean loading = false;
    boolean mountable = false;

    void setLoaded(boolean loaded);
    void setLoading(boolean loading);
    void setData(Object data);

    // Methods

    default boolean getLoaded() { return false; }
    default boolean getLoading() { return false; }
    default Object getData() { return data; }
    default void resetData() { setData(null); }


    default void initialize() { }

    default void loadData() { loadData(true); }

    default void loadData(boolean showLoading) {
        ComponentInterface ci = this;
        loadData(showLoading, (o, e) -> {
            // Drops a late result after the component is unmounted, so no state or UI is touched.
            if (!isMounted()) return;

            if (e == null) {
                setLoading(false);
                setData(o);
                onLoadData(o);
                return;
            }
            ci.onError(e);
        });
    }

    /**
     * Loads without the loading flag, then also reports the outcome to ri after the local
     * handling.
     */
    default void loadDataSilent(ResultInterface ri) {
        ComponentInterface ci = this;
        loadData(false, (o, e) -> {
            if (!isMounted()) return;

            if (e == null) {
                setLoading(false);
                setData(o);
                onLoadData(o);

                ri.onComplete(o, null);
                return;
            }

            ci.onError(e);
            ri.onComplete(null, e);
        });
    }
    default void loadData(ResultInterface ri) { loadData(true, ri); }

    default void loadData(boolean showLoading, ResultInterface ri) {
        resetData();
        setLoading(showLoading);
        requestData(ri::onComplete);
    }

    default void requestData(ResultInterface ri) {
        // Default completes with an empty string and no error after a 1000 ms delay.
        Utilities.setTimeout(() -> ri.onComplete("", null), 1000);
    }

    default boolean isMounted() { return true; }

    default void onLoadData(Object o) {
    }

    default void onError(Exception e) {
        setLoading(false);
        UIManager.showError(e);
    }
}
