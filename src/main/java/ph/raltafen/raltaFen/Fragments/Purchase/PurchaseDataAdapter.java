/*
 * Recycler adapter for the purchase detail list that adds three view types to the base list
 * adapter: a payment preview, an action button and an order table. onCreateViewHolder lets the
 * base class build a holder first and replaces it only for these types. onBindViewHolder centres
 * header text after the base bind. PurchaseOrderViewHolder reads the Purchase stored under the
 * "value" attribute and lists its order lines with a total.
 */
package ph.raltafen.raltaFen.Fragments.Purchase;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelvalin.core.Fragments.List.BaseListDataAdapter;
import com.pelvalin.core.Fragments.List.BaseListViewHolder;
import com.pelvalin.core.Fragments.List.HeaderViewHolder;
import com.pelvalin.core.Fragments.List.ListItem;

import org.json.JSONArray;
import org.json.JSONObject;

import ph.raltafen.raltaFen.Fragments.Billing.BayadPaymentDataAdapter;
import ph.raltafen.raltaFen.Fragments.Billing.BayadPreviewViewHolder;
import ph.raltafen.raltaFen.Models.Services.Utilities;
import ph.raltafen.raltaFen.R;

public class PurchaseDataAdapter extends BaseListDataAdapter<ListItem, BaseListViewHolder> {

    /**
     * View type ids matched in onCreateViewHolder; PurchaseFragment assigns them to its ListItems.
     */
    public static final int LIST_ITEM_BAYAD_PREVIEW = 10000;
    public static final int LIST_ITEM_ORDER = 10001;
    public static final int LIST_ITEM_BUTTON = 10002;

    public PurchaseDataAdapter(Context context) {
        super(context);
    }

    @Override
    public BaseListViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {

        // The base holder is kept for every type not replaced below, including headers.
        BaseListViewHolder viewHolder = super.onCreateViewHolder(viewGroup, i);

        if (i == LIST_ITEM_BAYAD_PREVIEW) {
            viewHolder = new BayadPreviewViewHolder(BayadPreviewViewHolder.getLayout(context, viewGroup));
        }

        if(i == LIST_ITEM_BUTTON) {
            viewHolder = new BayadPaymentDataAdapter.ButtonViewHolder(LayoutInflater.from(context).inflate(R.layout.button_item_layout, viewGroup, false));
        } else if(i == LIST_ITEM_ORDER) {
            viewHolder = new PurchaseOrderViewHolder(LayoutInflater.from(context).inflate(R.layout.transaction_items_preview_layout, viewGroup, false));
        }

        return viewHolder;
    }

    @Override
    public void onBindViewHolder(BaseListViewHolder viewHolder, int i) {
        super.onBindViewHolder(viewHolder, i);

        // Affects every header row, including the guideline texts PurchaseFragment adds.
        if (viewHolder instanceof HeaderViewHolder) {
            HeaderViewHolder headerViewHolder = (HeaderViewHolder) viewHolder;
            headerViewHolder.getVHeader().setTextAlignment(LinearLayout.TEXT_ALIGNMENT_CENTER);
            headerViewHolder.getVDescription().setTextAlignment(LinearLayout.TEXT_ALIGNMENT_CENTER);
        }
    }


    static class PurchaseOrderViewHolder extends BaseListViewHolder<ListItem> {

        protected TextView vTotal;
        protected LinearLayout vItems;

        public PurchaseOrderViewHolder(View view) {
            super(view);
            this.vTotal = view.findViewById(R.id.total);
            this.vItems = view.findViewById(R.id.items);
        }
        @Override
        public void onBind(ListItem item, int position) {
            // Expects the ListItem built with setAttr("value", purchase); a null Purchase leaves
            // the table empty with a total of zero.
            Purchase purchase = (Purchase) item.getAttr("value");
            // Clearing first keeps rows from a recycled holder from piling up.
            vItems.removeAllViews();

            double total = 0f;

            if (purchase != null) {
                try {
                    // Each order entry must turn into a JSONObject with name, quantity and amount.
                    // Any exception stops the loop and is logged, leaving the rows and partial
                    // total gathered so far.
                    JSONArray array = new JSONArray(purchase.order);

                    for (int i = 0; i < array.length(); ++i) {
                        JSONObject data = (JSONObject) array.get(i);

                        String itemName = data.getString("name");
                        double qoh = data.getDouble("quantity");
                        double amount = data.getDouble("amount");

                        // Only amount is added, not quantity times amount: entries (quantity 2,
                        // amount 100) and (1, 50) give two rows and a total of 150.
                        total += amount;


                        View itemView = LayoutInflater.from(context).inflate(R.layout.bayad_preview_transaction_item_layout, vItems, false);
                        TextView tvTitle = itemView.findViewById(R.id.label);
                        TextView tvMultiplier = itemView.findViewById(R.id.multiplier);
                        TextView tvActualValue = itemView.findViewById(R.id.value);

                        // The separate multiplier view is hidden because the quantity is put into
                        // the title.
                        tvMultiplier.setVisibility(View.GONE);

                        tvTitle.setText(itemName);

                        tvTitle.setText(Utilities.formatShortNumber(qoh, null) + " x " + itemName);
                        tvActualValue.setText(Utilities.formatCurrency(amount));

                        vItems.addView(itemView);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Log.e("Purchase Bayad", e.getMessage() + "");
                }
            }

            vTotal.setText(Utilities.formatCurrency(total));
        }
    }


}
