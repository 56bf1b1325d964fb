/*
 * Generic list adapter that builds one row view per position on first request, keeps it in a
 * position-keyed map, and re-binds it on every getView call through the subclass's renderView.
 * Rows are read from the data list, which the built-in filter swaps for a filtered copy while the
 * original list is kept in fullData. Subclasses customise row creation, binding, matching and
 * setup by overriding getItemView, renderView, hasQueryMatched and initialize.
 */
package ph.raltafen.raltaFen.Views.Adapters.Core;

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

import ph.raltafen.raltaFen.Models.Model;

public abstract class BaseDataAdapter<M extends Model> extends ArrayAdapter<M> {
    /**
     * Row views keyed by adapter position; a row is inflated once and the same view is returned
     * for that position afterwards, so the recycled convertView passed to getView is never used.
     */
    protected Map<Integer, View> views = new HashMap<>();
    protected List<M> data;
    protected List<M> fullData;
    protected LayoutInflater inflater;

    public BaseDataAdapter(Context context, List<M> data) {
        super(context, 0, data);
        this.data = data;
        this.inflater = LayoutInflater.from(context);

        // Runs after data and inflater are assigned, so overrides may use both.
        initialize();
    }

    protected void initialize() {}

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        M m = data.get(position);
        View itemView;
        if (!views.containsKey(position)) {
            itemView = getItemView(position, parent, m);
            views.put(position, itemView);
        } else {
            itemView = views.get(position);
        }
        renderView(position, itemView, m);
        return itemView;
    }

    protected View getItemView(int position, ViewGroup parent, M d) {
        return inflater.inflate(android.R.layout.simple_list_item_1, parent, false);
    }

    protected abstract void renderView(int position, View convertView, M d);

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public M getItem(int position) {
        return data.get(position);
    }

    protected String getString(int resId) {
        return getContext().getString(resId);
    }

    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence query) {
                FilterResults results = new FilterResults();
                ArrayList<M> filteredList = new ArrayList<>();

                // On the first filter pass the unfiltered list is saved; later passes filter that
                // saved list rather than the already narrowed data.
                if (fullData == null) fullData = data;
                if (query != null) {
                    if (fullData != null && fullData.size() > 0) {
                        for (M m : fullData) {
                            if (hasQueryMatched(m, query)) filteredList.add(m);
                        }
                    }
                    results.values = filteredList;
                } else {
                    // A null query restores every saved item as a fresh list.
                    if (fullData != null) filteredList.addAll(fullData);
                    results.values = filteredList;
                }
                return results;
            }

            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                // Replaces data, which getCount, getItem and getView read, so the list then shows
                // only the filtered rows.
                data = (ArrayList<M>) results.values;
                notifyDataSetChanged();
            }
        };
    }

    /**
     * The default accepts every item, so a query returns all items until a subclass overrides
     * this.
     */
    protected boolean hasQueryMatched(M m, CharSequence query) {
        return true;
    }
}
