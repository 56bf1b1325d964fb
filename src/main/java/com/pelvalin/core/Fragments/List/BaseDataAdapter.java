/*
 * An ArrayAdapter base that keeps one view per position and supports text filtering. data is what
 * getCount and getView use, and fullData is the unfiltered source. Both start as the list passed
 * in. The filter builds a new list from fullData using hasQueryMatched and swaps it into data, so
 * repeated queries always start from the full set.
 */
package com.pelvalin.core.Fragments.List;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class BaseDataAdapter<M> extends ArrayAdapter<M>
{
    /**
     * data may be replaced by filter results, while fullData keeps the unfiltered list.
     */
    protected List<M>   data;
    protected List<M>   fullData;
    /**
     * The cache is keyed by position, and getView never uses convertView, so each position keeps
     * the same view for the adapter's lifetime and is re-rendered on every call.
     */
    protected Map<Integer, View> views;
    protected LayoutInflater inflater;

    public BaseDataAdapter(Context context, List<M> objects) {
        super(context, 0, objects);
        views    = new HashMap<>();
        data     = objects;
        fullData = objects;
        inflater = LayoutInflater.from(context);
        // This hook runs inside the constructor, before any subclass field initializers, so
        // overrides must not rely on subclass fields.
        initialize();
    }

    protected void initialize() { }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View container;
        M model = data.get(position);

        // For example, the first getView(2) inflates and caches a view, and later calls for
        // position 2 reuse it. renderView still rebinds it to whatever model now sits at that
        // index.
        if(!views.containsKey(position)) {
            container = getItemView(position, parent, model);
            views.put(position, container);
        }
        else {
            container = views.get(position);
        }
        renderView(position, container, model);
        return container;
    }

    protected abstract void renderView(int position, View container, M model);

    /**
     * By default this inflates the platform's one-line text row, not attached to the parent.
     */
    protected View getItemView(int position, ViewGroup parent, M model) {
        return inflater.inflate(android.R.layout.simple_list_item_1, parent, false);
    }

    public List<M> getData() {
        return data;
    }

    public List<M> getFullData() {
        return fullData;
    }

    @Override
    public int getCount() {
        // The count follows data, so after filtering only matching items are shown.
        return data.size();
    }

    protected String getString(int resource) {
        return getContext().getString(resource);
    }

    @Override
    public Filter getFilter()
    {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                FilterResults oReturn   = new FilterResults();
                ArrayList<M> results    = new ArrayList<>();

                if (fullData == null) {
                    fullData = data;
                }

                // A null constraint returns a copy of every item. A non-null one keeps only the
                // items hasQueryMatched accepts, and an empty source gives an empty result.
                if (constraint != null) {
                    if (fullData != null && fullData.size() > 0) {

                        for (M item : fullData) {
                            if (hasQueryMatched(item, constraint)) {
                                results.add(item);
                            }
                        }
                    }
                } else if (fullData != null) {
                    results.addAll(fullData);
                }
                oReturn.values = results;
                return oReturn;
            }

            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                // Only data is replaced. fullData keeps the original list for the next query.
                data = (ArrayList<M>) results.values;
                notifyDataSetChanged();
            }
        };
    }

    /**
     * The default accepts every item, so filtering changes nothing until a subclass overrides
     * this.
     */
    protected boolean hasQueryMatched(M model, CharSequence query) { return true; }
}
