/*
 * Supplies the view holders for the payment instructions list. Button rows and payment-preview
 * rows get their own holders, every other type uses the base adapter's holder, and header rows
 * have their text centered.
 */
package ph.raltafen.raltaFen.Fragments.Billing;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.pelvalin.core.Fragments.List.BaseListDataAdapter;
import com.pelvalin.core.Fragments.List.BaseListViewHolder;
import com.pelvalin.core.Fragments.List.HeaderViewHolder;
import com.pelvalin.core.Fragments.List.ListItem;
import com.google.android.material.button.MaterialButton;

import ph.raltafen.raltaFen.R;

public class BayadPaymentDataAdapter extends BaseListDataAdapter<ListItem, BaseListViewHolder> {

    /**
     * View type for the action button row; it has to differ from the other view types this adapter
     * handles.
     */
    public static final int LIST_ITEM_BUTTON = 10000;


    public BayadPaymentDataAdapter(Context context) {
        super(context);
    }


    @Override
    public BaseListViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The base holder is created first and replaced only for the two custom types, so every
        // other view type keeps the base result.
        BaseListViewHolder holder = super.onCreateViewHolder(parent, viewType);

        if (viewType == LIST_ITEM_BUTTON) {
            holder = new ButtonViewHolder(LayoutInflater.from(context).inflate(R.layout.button_item_layout, parent, false));
        }

        else if (viewType == 0) {
            // Rows with view type 0 render the purchase preview through BayadPreviewViewHolder.
            holder = new BayadPreviewViewHolder(BayadPreviewViewHolder.getLayout(context, parent));
        }


        return holder;
    }


    @Override
    public void onBindViewHolder(BaseListViewHolder holder, int position) {
        super.onBindViewHolder(holder, position);

        // Centers both the header and the description of every header row in this list.
        if (holder instanceof HeaderViewHolder) {
            HeaderViewHolder headerViewHolder = (HeaderViewHolder) holder;
            headerViewHolder.getVHeader().setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
            headerViewHolder.getVDescription().setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
        }
    }



    public static class ButtonViewHolder extends BaseListViewHolder<ListItem> {

        protected MaterialButton vButton;

        public ButtonViewHolder(View itemView) {
            super(itemView);

            vButton = (MaterialButton) itemView.findViewById(R.id.button);
        }

        @Override
        public void onBind(ListItem value, int index) {
            // Only wires the base click listener; the row shows the label its layout defines, and
            // value is not read.
            vButton.setOnClickListener(onClickListener);
        }
    }

}
