/*
 * Binds correction form rows with white backgrounds and colours the value text of plain list rows
 * from a per-item color attribute.
 */
package ph.raltafen.raltaFen.Fragments.Correction;

import android.content.Context;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.pelvalin.core.Fragments.List.BaseListViewHolder;
import com.pelvalin.core.Fragments.List.Form.BaseFormListDataAdapter;
import com.pelvalin.core.Fragments.List.Form.FormInputViewHolder;
import com.pelvalin.core.Fragments.List.ListItem;
import com.pelvalin.core.Fragments.List.ListItemInterface;
import com.pelvalin.core.Fragments.List.ListItemViewHolder;

import ph.raltafen.raltaFen.R;

public class CorrectionFormDataAdapter  extends BaseFormListDataAdapter<ListItem, BaseListViewHolder> {

    public CorrectionFormDataAdapter(Context context) {
        super(context);
    }

    @Override
    public void onBindViewHolder(BaseListViewHolder holder, int position) {
        super.onBindViewHolder(holder, position);
        // Computed once because it drives both the text colour and the background below.
        boolean result = holder instanceof ListItemViewHolder;

        if (result) {
            ListItemInterface item = items.get(position);

            TextView value = (TextView)holder.itemView.findViewById(R.id.value);
            // The KEY_COLOR attribute holds a color resource id and defaults to black. Every
            // ListItemViewHolder layout needs an R.id.value TextView for this call to work.
            value.setTextColor(ContextCompat.getColor(context, (int)item.getAttr(this.context.getString(R.string.KEY_COLOR), R.color.black)));
        }

        // Header rows and any other holder types keep whatever background the base binding set.
        if (holder instanceof FormInputViewHolder || result)
            holder.itemView.setBackgroundColor(ContextCompat.getColor(this.context, R.color.white));
    }

}
