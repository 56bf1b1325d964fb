/*
 * Array adapter for Model items that pads every row with page margins and filters by a condition
 * each subclass supplies. The first filter pass stores the full list in resourceData. Each
 * published result replaces the data field, which getCount reads, so the list shows only matching
 * items while later searches still test the full set.
 */
package ph.raltafen.raltaFen.Views.Adapters.Base;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;

import java.util.ArrayList;
import java.util.List;

import ph.raltafen.raltaFen.Models.Model;
import ph.raltafen.raltaFen.R;

/**
 * Filterable array adapter for Model items
 */
abstract public class ResourceDataAdapter<T extends Model> extends GenericArrayAdapter<T> {
    /**
     * The unfiltered list, captured on the first filter run and null until then.
     */
    protected List<T> resourceData;

    public ResourceDataAdapter(Context context, List data) {
        super(context, data);
    }

    @Override
    public View getView(int index, View view, ViewGroup parent) {
        view = super.getView(index, view, parent);

        // Left and right padding use PAGE_MARGIN, top and bottom use PAGE_MARGIN_TOP, and both are
        // reapplied to reused views.
        int padding_left_right = getContext().getResources().getDimensionPixelOffset(R.dimen.PAGE_MARGIN);
        int padding_top_bottom = getContext().getResources().getDimensionPixelOffset(R.dimen.PAGE_MARGIN_TOP);

        view.setPadding(padding_left_right, padding_top_bottom, padding_left_right, padding_top_bottom);

        return view;
    }

    /**
     * Decides whether an item matches the search; it is called once per item on each non-null
     * search.
     */
    abstract protected boolean queryCondition(T item, CharSequence search);

    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence search) {
                FilterResults results = new FilterResults();
                ArrayList<T> filtered = new ArrayList<>();

                // Without this, a second search would filter the previous result. With 10 items, a
                // search for "a" might keep 3, and a following search for "ab" still tests all 10
                // rather than those 3.
                if (resourceData == null) {
                    resourceData = data;
                }

                // A null search returns the full unfiltered list.
                if (search == null) {
                    if (resourceData != null) {
                        filtered.addAll(resourceData);
                    }
                    results.values = filtered;
                    return results;
                }

                if (resourceData != null && resourceData.size() > 0) {
                    for (T item : resourceData) {
                        if (queryCondition(item, search)) {
                            filtered.add(item);
                        }
                    }
                }

                results.values = filtered;

                return results;
            }

            @SuppressWarnings("unchecked")
            @Override
            protected void publishResults(CharSequence search, FilterResults results) {
                // Replaces the list the adapter counts, so getCount reports the filtered size.
                data = (ArrayList<T>)results.values;
                notifyDataSetChanged();
            }
        };
    }
}
