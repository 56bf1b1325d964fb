/*
 * Binds scan-log entries to list rows. onCreateViewHolder uses TicketScanViewHolder with
 * ticket_scan_item_layout for view type 0 and keeps the base holder for other types. onBind picks
 * a title, a status label and a badge colour from item_name and time_in, and formats the
 * timestamp.
 */
package ph.raltafen.raltaFen.Fragments.Ticket;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import com.pelvalin.core.Fragments.List.BaseListDataAdapter;
import com.pelvalin.core.Fragments.List.BaseListViewHolder;
import com.google.android.material.button.MaterialButton;

import ph.raltafen.raltaFen.Models.Services.Constants;
import ph.raltafen.raltaFen.Models.Services.Utilities;
import ph.raltafen.raltaFen.R;

public class TicketScanDataAdapter extends BaseListDataAdapter<TicketScan, BaseListViewHolder<TicketScan>> {

    public TicketScanDataAdapter(Context context) {
        super(context);
    }

    @NonNull
    @Override
    public BaseListViewHolder<TicketScan> onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
        // The base holder is created first and returned unchanged for any view type other than 0.
        BaseListViewHolder<TicketScan> holder = super.onCreateViewHolder(viewGroup, viewType);

        LayoutInflater layoutInflater = LayoutInflater.from(context);
        if(viewType == 0) holder = new TicketScanViewHolder(layoutInflater.inflate(R.layout.ticket_scan_item_layout, viewGroup, false));

        return holder;
    }

    static class TicketScanViewHolder extends BaseListViewHolder<TicketScan> {

        protected TextView vTitle;
        protected TextView vDescription;
        protected MaterialButton vVariant;

        public TicketScanViewHolder(@NonNull View view) {
            super(view);

            vTitle = view.findViewById(R.id.title);
            vDescription = view.findViewById(R.id.description);
            vVariant = view.findViewById(R.id.variant);
        }

        @Override
        public void onBind(TicketScan item, int position) {
            String status;
            String title = item.item_name;
            int color = R.color.colorPrimary;

            // item_name must be non-null. For example, an "MCLE" item with time_in 0 shows "TIME
            // IN" in colorPrimary, and with time_in 1 shows "TIME OUT" in colorRed; any other item
            // shows "CLAIMED" with item_name as its title.
            if(item.item_name.equals("MCLE")) {
                // A null or empty program title is shown as "-".
                title = item.program_title != null && !item.program_title.isEmpty() ? item.program_title : "-";
                if(item.time_in == 0) {
                    status = "TIME IN";
                } else {
                    status = "TIME OUT";
                    color = R.color.colorRed;
                }
            }
            else status = "CLAIMED";

            // The base class's click listener is attached again on every bind, since rows are
            // recycled.
            itemView.setOnClickListener(onClickListener);

            vTitle.setText(title);
            vDescription.setText(Utilities.formatDate(item.timestamp, Constants.SHORT_DATETIME_FORMAT));
            // color holds a resource id, so it is resolved to an actual colour through
            // ContextCompat.
            vVariant.setBackgroundColor(ContextCompat.getColor(context, color));
            vVariant.setText(status);
        }
    }
}
