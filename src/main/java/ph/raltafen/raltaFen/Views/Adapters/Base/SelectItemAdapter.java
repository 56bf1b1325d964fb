/*
 * Shows a list of strings in select_item_adapter rows, both in the closed view and in its
 * drop-down.
 */
package ph.raltafen.raltaFen.Views.Adapters.Base;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.List;

import ph.raltafen.raltaFen.R;

public class SelectItemAdapter extends GenericArrayAdapter<String> {
    public SelectItemAdapter(Context context, List data) {
        super(context, data);
    }

    @Override
    public View getDropDownView(int i, View view, ViewGroup viewGroup) {
        return getCustomView(i, view, viewGroup, false);
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        return getCustomView(i, view, viewGroup, true);
    }

    public View getCustomView(int i, View view, ViewGroup viewGroup, boolean padding) {
        if (view == null) {
            view = inflater.inflate(R.layout.select_item_adapter, viewGroup, false);
        }

        TextView selectTitle  = (TextView) view.findViewById(R.id.selectTitle);
        // An empty string is shown as "None" so a blank option still has visible text.
        selectTitle.setText(data.get(i).isEmpty() ? "None" : data.get(i));

        // Only the closed view loses its padding, because getView passes true; drop-down rows keep
        // the layout's padding.
        if (padding) {
            view.setPadding(0, 0, 0, 0);
        }

        return view;
    }
}
