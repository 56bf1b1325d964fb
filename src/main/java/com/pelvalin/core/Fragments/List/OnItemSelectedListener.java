/*
 * Callback for a selected list item, receiving its view, position and model.
 */
package com.pelvalin.core.Fragments.List;

import android.view.View;

public interface OnItemSelectedListener<MODEL> {
    void onItemSelected(View view, int position, MODEL model);
}
