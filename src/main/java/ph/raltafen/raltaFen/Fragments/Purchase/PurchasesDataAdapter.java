/*
 * Renders purchase records in a list with two row layouts chosen by view type. Type 0 shows a paid
 * purchase with its payment date, order number and receipt number. LIST_ITEM_TO_PAY shows a
 * pending purchase with its validity window and payment reference. Both row holders extend
 * PurchaseItemViewHolder, whose onBind first fills the title, timestamp, total and line-item rows,
 * after which the subclass overwrites or adds its own fields. Each Purchase carries its view type,
 * which PurchasesFragment.newResource stamps before the adapter binds it.
 */
package ph.raltafen.raltaFen.Fragments.Purchase;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import com.pelvalin.core.Fragments.List.BaseListDataAdapter;
import com.pelvalin.core.Fragments.List.BaseListViewHolder;
import com.google.gson.internal.LinkedTreeMap;

import ph.raltafen.raltaFen.Fragments.Service.UserRequest;
import ph.raltafen.raltaFen.Models.Services.Constants;
import ph.raltafen.raltaFen.Models.Services.Utilities;
import ph.raltafen.raltaFen.R;

public class PurchasesDataAdapter extends BaseListDataAdapter<Purchase, BaseListViewHolder> {
    /**
     * View type for rows still awaiting payment. Types other than 0 and this one keep whatever
     * holder the base adapter built.
     */
    public static final int LIST_ITEM_TO_PAY = 10000;

    public PurchasesDataAdapter(Context context) {
        super(context);
    }

    @Override
    public BaseListViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int type) {
        // The base adapter's holder is the fallback for unmatched types, and the switch replaces
        // it only for 0 and LIST_ITEM_TO_PAY.
        BaseListViewHolder holder = super.onCreateViewHolder(parent, type);

        switch (type) {
            case 0:
                holder = new PurchaseNormalViewHolder(PurchaseNormalViewHolder.getLayout(context, parent));
                break;
            case LIST_ITEM_TO_PAY:
                holder = new PurchaseToPayViewHolder(PurchaseToPayViewHolder.getLayout(context, parent));
                break;
        }

        return holder;
    }

    /**
     * Row for a completed purchase, which relabels the shared timestamp as the payment date and
     * adds order and receipt numbers.
     */
    static class PurchaseNormalViewHolder extends PurchaseItemViewHolder {
        protected TextView vOrderNumber, vORNumber;

        public static View getLayout(Context context, ViewGroup parent) {
            return LayoutInflater.from(context).inflate(R.layout.purchase_item_layout, parent, false);
        }

        public PurchaseNormalViewHolder(@NonNull View itemView) {
            super(itemView);

            vOrderNumber = itemView.findViewById(R.id.orderNumber);
            vORNumber = itemView.findViewById(R.id.orNumber);
        }

        @Override
        public void onBind(Purchase item, int position) {
            super.onBind(item, position);

            // Overwrites the insert-time text the parent just set, converting payment_date from
            // the MySQL date-only format into the short date format.
            vTimestamp.setText("Payment Date: " + Utilities.formatDate(item.payment_date, Constants.SHORT_DATE_FORMAT, Constants.MYSQL_DATE_ONLY_FORMAT));
            vOrderNumber.setText("Order Number: " + item.request_id);
            // A null or empty receipt number shows as N/A rather than a bare label.
            vORNumber.setText("Official Receipt Number: " + ((item.official_receipt == null || item.official_receipt.isEmpty())? "N/A": item.official_receipt));
        }
    }

    /**
     * Row for a purchase awaiting payment, which adds the validity window and payment reference
     * number to the shared fields.
     */
    static class PurchaseToPayViewHolder extends PurchaseItemViewHolder {
        protected TextView vValidUntil, vReferenceNumber;

        public static View getLayout(Context context, ViewGroup parent) {
            return LayoutInflater.from(context).inflate(R.layout.purchase_to_pay_item_layout, parent, false);
        }

        public PurchaseToPayViewHolder(@NonNull View itemView) {
            super(itemView);

            vValidUntil = itemView.findViewById(R.id.validUntil);
            vReferenceNumber = itemView.findViewById(R.id.referenceNumber);
        }

        @Override
        public void onBind(Purchase item, int position) {
            super.onBind(item, position);

            vTimestamp.setText(Utilities.formatDate(item.insert_time, Constants.SHORT_DATETIME_FORMAT));
            // Expired purchases read "Expired on …" in red and the rest read "Valid until …" in
            // green. The text and color only show when valid_until is set, because the row is
            // hidden when it is null.
            vValidUntil.setText((item.is_expired? "Expired on " : "Valid until ") + Utilities.formatDate(item.valid_until, Constants.SHORT_DATETIME_FORMAT));
            vValidUntil.setTextColor(ContextCompat.getColor(context, item.is_expired ? R.color.colorRed : R.color.colorGreen));
            vValidUntil.setVisibility(item.valid_until != null? View.VISIBLE : View.GONE);
            vReferenceNumber.setText("Payment Reference Number: " + item.payment_reference_number);
            // With a null reference number the line is hidden, so the "Payment Reference Number:
            // null" text built above is never seen.
            vReferenceNumber.setVisibility((item.payment_reference_number == null? View.GONE : View.VISIBLE));
        }
    }

    /**
     * Shared row logic: finds the common views once per holder and binds title, timestamp, total
     * and one inflated row per order entry.
     */
    static class PurchaseItemViewHolder extends BaseListViewHolder<Purchase> {
        protected TextView vTitle, vTimestamp, vTotal;
        protected LinearLayout vItems;

        public PurchaseItemViewHolder(@NonNull View itemView) {
            super(itemView);

            vTitle = itemView.findViewById(R.id.title);
            vItems = itemView.findViewById(R.id.items);
            vTimestamp = itemView.findViewById(R.id.timestamp);
            vTotal = itemView.findViewById(R.id.total);
        }

        @Override
        public void onBind(Purchase item, int position) {
            // The base holder's click listener is reattached on every bind, so recycled rows keep
            // reporting selection.
            itemView.setOnClickListener(onClickListener);
            vTitle.setText(getTitle(item));
            vTimestamp.setText(Utilities.formatDate(item.insert_time, Constants.SHORT_DATETIME_FORMAT));
            vTotal.setText(Utilities.formatCurrency(item.total));

            // Recycled rows still hold the previous purchase's line items, so they are cleared
            // before new ones are inflated.
            vItems.removeAllViews();

            // Each order entry must be a Gson LinkedTreeMap whose quantity and amount are Doubles,
            // which is how Gson reads JSON numbers into such maps. A failed cast or lookup is
            // logged, stops adding further rows and leaves the rows already added in place.
            try {
                for (int i = 0; i < item.order.size(); i++) {
                    LinkedTreeMap order = (LinkedTreeMap) item.order.get(i);

                    View view = LayoutInflater.from(context).inflate(R.layout.purchase_item_transcation_item_layout, vItems, false);
                    TextView vLabel = view.findViewById(R.id.label);
                    TextView vValue = view.findViewById(R.id.value);

                    // Quantity 2.0 with name "Filing fee" gives the formatted count, then " x ",
                    // then "Filing fee".
                    vLabel.setText(Utilities.formatShortNumber((double) order.get("quantity")) + " x " + order.get("name"));
                    vValue.setText(Utilities.formatCurrency((double) order.get("amount")));

                    vItems.addView(view);
                }
            } catch (Exception e) {
                Log.e("PurchaseDataAdapter", e.getMessage() + "");
            }
        }

        /**
         * Maps payment_type to a heading. user-request takes the title UserRequest derives from
         * user_request_type, membership and tickets get fixed labels, and any other value leaves
         * the title null.
         */
        public String getTitle(Purchase purchase) {
            String title = null;

            switch (purchase.payment_type) {
                case "user-request":
                    title = UserRequest.getTitle(purchase.user_request_type);
                    break;
                case "membership":
                    title = "Membership";
                    break;
                case "tickets":
                    title = "Event Tickets";
                    break;
            }

            return title;
        }
    }
}
