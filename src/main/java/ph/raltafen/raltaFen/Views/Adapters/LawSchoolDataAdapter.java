/*
 * Lists LawSchool entries by school name in the platform's selectable single-line item layout, and
 * reuses a passed-in row when there is one.
 */
package ph.raltafen.raltaFen.Views.Adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.List;

import ph.raltafen.raltaFen.Models.LawSchool;
import ph.raltafen.raltaFen.Views.Adapters.Base.GenericArrayAdapter;

public class LawSchoolDataAdapter extends GenericArrayAdapter<LawSchool> {

    public LawSchoolDataAdapter(Context context, List<LawSchool> data) {
        super(context, data);
    }

    @Override
    public View getView(int position, View v, ViewGroup parent) {
        if (v == null) {
            // This layout's root is a TextView, so the cast below sets the name on the row
            // directly.
            v = inflater.inflate(android.R.layout.simple_selectable_list_item, parent, false);
        }

        ((TextView) v).setText(data.get(position).school);

        return v;
    }

}
