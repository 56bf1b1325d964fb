/*
 * A standalone dialog that lists the given strings in the same searchable layout the select field
 * uses. Search text drives the built-in ArrayAdapter filter: a submitted query filters the list,
 * while typing re-filters only once the box is cleared, which restores the full list. Item clicks
 * and onClick have empty handlers, so choosing a row does nothing here.
 */
package com.pelvalin.core.Components.Form;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.appcompat.widget.SearchView;

import ph.raltafen.raltaFen.R;
import ph.raltafen.raltaFen.Views.Components.CustomSearchView;

public class FormFieldSelectDialog extends Dialog implements
        View.OnClickListener, SearchView.OnQueryTextListener
{

    private final ListView list;
    private static final String TAG = "FormFieldSelectDialog";
    private CustomSearchView filterText = null;

    protected ArrayAdapter<String> adapter = null;

    public FormFieldSelectDialog(Context context, String[] objects)
    {
        super(context);

        setContentView(R.layout.form_field_select_list_search);
        setTitle("Select City");

        filterText = findViewById(R.id.searchView);
        filterText.setOnQueryTextListener(this);

        list = findViewById(R.id.List);
        // The plain ArrayAdapter filter matches items whose lowercased text, or any of its words,
        // starts with the lowercased query.
        adapter = new ArrayAdapter<>(context,
                android.R.layout.simple_list_item_1, objects);


        list.setAdapter(adapter);
        list.setOnItemClickListener((v, view, pos, id) -> {
        });
    }

    @Override
    public boolean onQueryTextSubmit(String s)
    {
        applySearchQuery(s);

        // Returning true marks the submit as handled, so the search view takes no default action.
        return true;
    }

    @Override
    public boolean onQueryTextChange(String s)
    {
        // Only a cleared query resets the filter; others apply on submit
        if (TextUtils.isEmpty(s)) {
            applySearchQuery(s);
        }

        // Returning false leaves the search view's default handling of text changes in place.
        return false;
    }

    public void applySearchQuery(String query)
    {
        adapter.getFilter().filter(query);
    }

    @Override
    public void onClick(View v)
    {
    }
}
