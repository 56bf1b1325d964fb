/*
 * Shows ComponentItem options in spinner-style rows, using the same select_item_adapter layout for
 * the closed view and the drop-down. Each row shows the option's value and a check marker when the
 * option is checked.
 */
package ph.raltafen.raltaFen.Views.Adapters.Base;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.List;

import ph.raltafen.raltaFen.Models.Components.ComponentItem;
import ph.raltafen.raltaFen.Models.Components.OptionItem;
import ph.raltafen.raltaFen.R;

public class SelectDataAdapter extends ComponentsDataAdapter<ComponentItem> {
    public SelectDataAdapter(Context context, List<ComponentItem> data) {
        super(context, data);

    }

    @Override
    public View getDropDownView(int i, View view, ViewGroup parent) {
        return getCustomView(i, view, parent, false);
    }

    @Override
    public View getView(int i, View view, ViewGroup parent) {
        return getCustomView(i, view, parent, true);
    }

    public View getCustomView(int i, View view, ViewGroup parent, boolean zeroPadding) {
        if (view == null) {
            view = inflater.inflate(R.layout.select_item_adapter, parent, false);
        }

        // grab components
        TextView selectTitle  = (TextView) view.findViewById(R.id.selectTitle);
        TextView selectChecked  = (TextView) view.findViewById(R.id.selectChecked);

        // fetch option data and set values of component
        OptionItem data = (OptionItem) this.data.get(i);
        selectTitle.setText(data.getValue());
        // GONE rather than INVISIBLE, so unchecked rows leave no gap where the marker would be.
        selectChecked.setVisibility(data.isChecked() ? View.VISIBLE : View.GONE);

        return view;
    }
}
