/*
 * A form list adapter that adds nothing to its base; it fixes the item type to ListItem and the
 * holder type to BaseListViewHolder.
 */
package com.pelvalin.core.Fragments.List.Form;

import android.content.Context;

import com.pelvalin.core.Fragments.List.BaseListViewHolder;
import com.pelvalin.core.Fragments.List.ListItem;

public class FormListDataAdapter extends BaseFormListDataAdapter<ListItem, BaseListViewHolder> {
    public FormListDataAdapter(Context context) {
        super(context);
    }
}
