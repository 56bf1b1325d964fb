/*
 * Renders a Purchase as a payment preview: reference number, pay-by date, one row per ordered item
 * and the summed total. onBind parses the purchase's order JSON string and inflates a line row for
 * each entry into the items container.
 */
package ph.raltafen.raltaFen.Fragments.Billing;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelvalin.core.Fragments.List.BaseListViewHolder;
import com.pelvalin.core.Fragments.List.ListItem;

import org.json.JSONArray;
import org.json.JSONObject;

import ph.raltafen.raltaFen.Fragments.Purchase.Purchase;
import ph.raltafen.raltaFen.Models.Services.Constants;
import ph.raltafen.raltaFen.Models.Services.Utilities;
import ph.raltafen.raltaFen.R;

public class BayadPreviewViewHolder extends BaseListViewHolder<ListItem> {

    protected TextView vReferenceNumber;
    protected TextView vDate;
    protected TextView vTotal;
    protected LinearLayout vItems;


    public BayadPreviewViewHolder(View itemView) {
        super(itemView);

        vReferenceNumber = itemView.findViewById(R.id.referenceNumber);
        vDate = itemView.findViewById(R.id.date);
        vTotal = itemView.findViewById(R.id.total);
        vItems = itemView.findViewById(R.id.items);
    }


    public static View getLayout(Context context, ViewGroup parent) {
        // Inflates against the parent to get layout params without attaching the view, as a
        // RecyclerView holder view requires.
        return LayoutInflater.from(context).inflate(R.layout.bayad_preview_item_layout, parent, false);
    }


    @Override
    public void onBind(ListItem value, int index) {
        Purchase purchase = (Purchase) value.getAttr("value");

        double total = 0;

        // Rows from an earlier bind are removed first, because holders are reused for other
        // positions.
        vItems.removeAllViews();

        // With no purchase, the reference and date keep whatever text they had, and the total
        // shows zero.
        if (purchase != null) {
            vReferenceNumber.setText(purchase.payment_reference_number);
            vDate.setText("Pay by " + Utilities.formatDate(purchase.valid_until, Constants.SHORT_DATETIME_FORMAT));

            try {
                // order must be a JSON array of objects that each have name, quantity and amount.
                JSONArray orders = new JSONArray(purchase.order);

                for (int i=0; i<orders.length(); i++) {
                    JSONObject object = (JSONObject) orders.get(i);

                    String name = object.getString("name");
                    double quantity = object.getDouble("quantity");
                    double amount = object.getDouble("amount");

                    // The total adds each amount as given, without multiplying it by quantity; for
                    // example, amounts 500 and 300 with quantities 1 and 2 give a total of 800.
                    total += amount;

                    View parentView = LayoutInflater.from(context).inflate(R.layout.bayad_preview_transaction_item_layout, vItems, false);
                    TextView vLabel = parentView.findViewById(R.id.label);
                    TextView vMultiplier = parentView.findViewById(R.id.multiplier);
                    TextView vValue = parentView.findViewById(R.id.value);

                    vLabel.setText(Utilities.formatShortNumber(quantity, null) + " x " + name);
                    // The multiplier view is hidden because the quantity is already part of the
                    // label.
                    vMultiplier.setVisibility(View.GONE);
                    vValue.setText(Utilities.formatCurrency(amount));

                    vItems.addView(parentView);
                }
            }

            catch (Exception e) {
                // A parse error ends the loop: rows added before it stay, and the total covers
                // only those rows.
                try {
                    e.printStackTrace();
                    // Appending "" turns a null message into the text "null", so Log.e never
                    // receives a null string.
                    Log.e(getClass().getSimpleName(), e.getMessage() + "");
                }

                catch (Exception e2) {
                    e2.printStackTrace();
                    Log.e(getClass().getSimpleName(), e2.getMessage() + " ");
                }
            }
        }

        vTotal.setText(Utilities.formatCurrency(total));
    }
}
