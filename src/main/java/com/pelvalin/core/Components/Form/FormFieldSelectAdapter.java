/*
 * Adapts a list of option labels into single-choice rows for the searchable select dialog.
 * BaseDataAdapter supplies the data and the filtering. This class inflates the platform
 * single-choice row, sizes and pads it, and decides which labels match a query.
 */
package com.pelvalin.core.Components.Form;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.CheckedTextView;

import com.pelvalin.core.Fragments.List.BaseDataAdapter;

import java.util.List;

import ph.raltafen.raltaFen.Models.Services.Utilities;

public class FormFieldSelectAdapter extends BaseDataAdapter<String>
{

    public FormFieldSelectAdapter(Context context, List<String> objects)
    {
        super(context, objects);
    }

    @Override
    protected View getItemView(int position, ViewGroup parent, String data)
    {
        return inflater.inflate(android.R.layout.simple_list_item_single_choice, parent, false);
    }

    @Override
    protected void renderView(int position, View view, String data)
    {
        CheckedTextView tv = (CheckedTextView) view;
        AbsListView.LayoutParams layoutParams = (AbsListView.LayoutParams) tv.getLayoutParams();
        // Wrap-content height lets long labels grow the row instead of being clipped.
        layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;

        tv.setLayoutParams(layoutParams);
        tv.setPadding(tv.getPaddingLeft(), Utilities.dpToPixel(16), Utilities.dpToPixel(8), Utilities.dpToPixel(16));
        tv.setText(data);
    }

    @Override
    protected boolean hasQueryMatched(String item, CharSequence query)
    {
        // Matching is a case-insensitive substring test after trimming both sides, so an empty or
        // blank query matches every label.
        return item.toLowerCase().trim().contains(query.toString().toLowerCase().trim());
    }
}
