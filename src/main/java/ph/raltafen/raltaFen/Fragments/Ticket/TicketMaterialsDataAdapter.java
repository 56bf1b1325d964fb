/*
 * Shows ticket materials in a list. View type 0 gets a row showing the material's title and
 * program title. Every other type falls back to the base adapter's holder. A row forwards taps to
 * the holder's click listener.
 */
package ph.raltafen.raltaFen.Fragments.Ticket;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.pelvalin.core.Fragments.List.BaseListDataAdapter;
import com.pelvalin.core.Fragments.List.BaseListViewHolder;
import com.pelvalin.core.Fragments.List.ListItem;

import ph.raltafen.raltaFen.R;

public class TicketMaterialsDataAdapter extends BaseListDataAdapter<ListItem, BaseListViewHolder<ListItem>> {
    public TicketMaterialsDataAdapter(Context context) {
        super(context);
    }

    @Override
    public BaseListViewHolder<ListItem> onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        BaseListViewHolder<ListItem> baseListViewHolder = super.onCreateViewHolder(parent, viewType);

        switch (viewType){
            // The row for view type 0 is built only after the base holder, which is returned for
            // any other type.
            case 0: return new TicketMaterialViewHolder(LayoutInflater.from(context).inflate(R.layout.ticket_material_item_layout, parent, false));
            default: return baseListViewHolder;
        }
    }

    public static class TicketMaterialViewHolder extends BaseListViewHolder<ListItem> {

        protected TextView vTitle, vDescription, vLabel, vSize;
        public TicketMaterialViewHolder(@NonNull View itemView) {
            super(itemView);
            // The title goes into the view with id "value", not a view named title.
            vTitle = (TextView) itemView.findViewById(R.id.value);
            vDescription = (TextView) itemView.findViewById(R.id.description);
            vLabel = (TextView) itemView.findViewById(R.id.label);
            vSize = (TextView) itemView.findViewById(R.id.size);
        }

        @Override
        public void onBind(ListItem data, int position) {
            // Only a TicketMaterial fills in text. The description and size views are never set
            // here, so they keep whatever the layout gives them.
            if(data instanceof TicketMaterial){
                TicketMaterial material = (TicketMaterial) data;
                vTitle.setText(material.title);
                vLabel.setText(material.program_title);
            }

            // The click listener is set for every item, TicketMaterial or not.
            itemView.setOnClickListener(onClickListener);
        }
    }
}
