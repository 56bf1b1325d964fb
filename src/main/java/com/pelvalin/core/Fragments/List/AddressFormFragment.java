/*
 * A form list fragment whose rows are ListItem objects. initialize runs the base setup and then,
 * when arguments were passed, titles the action bar from the argument stored under the KEY_TITLE
 * string, falling back to the address title resource. newResource builds a row from JSON, and
 * newAdapter supplies the plain form adapter for those rows.
 */
package com.pelvalin.core.Fragments.List;

import android.os.Bundle;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.pelvalin.core.Fragments.List.Form.BaseFormListDataAdapter;
import com.pelvalin.core.Fragments.List.Form.BaseFormListFragment;

import ph.raltafen.raltaFen.R;

public class AddressFormFragment extends BaseFormListFragment<ListItem, BaseFormListDataAdapter>
{

    @Override
    public void initialize()
    {
        Bundle arguments = getArguments();
        super.initialize();

        if(arguments != null) {
            // This assumes the host activity is an AppCompatActivity with a support action bar.
            // Otherwise the cast or the setTitle call throws.
            ActionBar actionBar = ((AppCompatActivity)getActivity()).getSupportActionBar();
            actionBar.setTitle(arguments.getString(
                getString(R.string.KEY_TITLE),
                getString(R.string.TITLE_ADDRESS)
            ));
        }
    }

    @Override
    public ListItem newResource(String json) {
        // initWithJson is called with ListItem.class, and its result is cast back to the row type
        // this fragment declares.
        return (ListItem) ListItem.initWithJson(json, ListItem.class);
    }

    @Override
    public BaseFormListDataAdapter newAdapter() {
        return new BaseFormListDataAdapter<ListItem, BaseListViewHolder>(getContext());
    }
}
