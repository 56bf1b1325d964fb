/*
 * Form list adapter for ticket forms that binds each row the base way, then colours the
 * description text red on the row whose id is "quantity".
 */
package ph.raltafen.raltaFen.Fragments.Event;

import android.content.Context;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.pelvalin.core.Fragments.List.BaseListViewHolder;
import com.pelvalin.core.Fragments.List.Form.BaseFormListDataAdapter;
import com.pelvalin.core.Fragments.List.ListItem;

import java.util.List;

import ph.raltafen.raltaFen.R;

public class EventTicketFormDataAdapter extends BaseFormListDataAdapter<ListItem, BaseListViewHolder> {
    public EventTicketFormDataAdapter(Context context) {
        super(context);
    }

    /**
     * The base binding runs first, so the colour set here overrides it. The lookup needs the row
     * layout to contain R.id.description, and a row with a null id would throw at equals.
     */
    @Override
    public void onBindViewHolder(BaseListViewHolder holder, int position, List<Object> payloads) {
        super.onBindViewHolder(holder, position, payloads);

        // Get item
        ListItem item = items.get(position);

        // Check
        if (item != null && item.getId().equals("quantity")) {
            // Highlight description text
            ((TextView)holder.itemView.findViewById(R.id.description)).setTextColor(
                    ContextCompat.getColor(getContext(), R.color.colorRed));
        }
    }

}
