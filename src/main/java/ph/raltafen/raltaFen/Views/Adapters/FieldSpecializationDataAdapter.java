/*
 * Shows each FieldSpecialization as one line of text, its field value, in the platform's simple
 * list item layout, and inflates a row only when none is recycled.
 */
package ph.raltafen.raltaFen.Views.Adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.List;

import ph.raltafen.raltaFen.Models.FieldSpecialization;
import ph.raltafen.raltaFen.Views.Adapters.Base.GenericArrayAdapter;

public class FieldSpecializationDataAdapter extends GenericArrayAdapter<FieldSpecialization> {

    public FieldSpecializationDataAdapter(Context context, List<FieldSpecialization> data) {
        super(context, data);
    }

    @Override
    public View getView(int position, View v, ViewGroup parent) {
        if (v == null) {
            // This layout's root view is a TextView, so the row itself is cast and given the text.
            v = inflater.inflate(android.R.layout.simple_list_item_1, parent, false);
        }

        ((TextView) v).setText(data.get(position).field);

        return v;
    }

}
