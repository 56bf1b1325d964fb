package ph.raltafen.raltaFen.Views.Adapters.Base;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Generic View Adapter, providing helper utilities to working with multiple types of view adapters
 */
abstract public class GenericArrayAdapter<T> extends ArrayAdapter<T> {
    protected LayoutInflater inflater;
    protected Context context;
    protected List<T> data;

    /**
     * GenericArrayAdapter constructor.
     * It basically saves the given parameters as class properties
     * and also initialize LayoutInflater (to be used for custom view)
     */
    public GenericArrayAdapter(Context context, List<T> data) {
        // Passes resource 0 because getView inflates its own layouts.
        super(context, 0, data);

        this.context = context;
        this.data = data;

        // Called from the constructor, so an override runs before the subclass's own fields are
        // initialised.
        initialize(context);
    }

    /**
     * Fetch inflater from system
     */
    protected void initialize(Context context) {
        this.inflater = LayoutInflater.from(context);
    }

    /**
     * Basic implementation of getView. Returns the given view or a plain list item view
     */
    @Override
    public View getView(int index, View view, ViewGroup viewGroup) {
        if (view == null) {
            view = inflater.inflate(android.R.layout.simple_list_item_1, viewGroup, false);
        }

        return view;
    }

    /**
     * Return the number of data we have set
     */
    @Override
    public int getCount() {
        // The count comes from the data field, not ArrayAdapter's own list.
        return data.size();
    }

    public List<T> getData() {
        return data;
    }

    public void setData(List<T> data, boolean replace) {
        // getCount reads the data field, which is ArrayAdapter's own list, so the count matches
        // getItem. The items are copied first in case the given list is that same list.
        List<T> items = new ArrayList<>(data);

        if (replace) {
            this.clear();
        }

        this.addAll(items);

        this.notifyDataSetChanged();
    }
}
