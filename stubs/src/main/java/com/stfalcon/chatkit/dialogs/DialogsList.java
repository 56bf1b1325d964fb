// Stands in for the DialogsList view of the ChatKit library (com.stfalcon.chatkit).
package com.stfalcon.chatkit.dialogs;

import android.content.Context;
import android.util.AttributeSet;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * A vertical RecyclerView for a DialogsListAdapter, one dialog per row.
 */
public class DialogsList extends RecyclerView {

    public DialogsList(Context context) {
        this(context, null);
    }

    public DialogsList(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DialogsList(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false));
        setItemAnimator(new DefaultItemAnimator());
    }
}
