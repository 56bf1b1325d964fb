/*
 * Builds the fee summary row of the lifetime membership payment form. The adapter swaps in
 * MembershipFeesViewHolder for view type 200, and that holder reads the item's "settings" JSON and
 * "mode_delivery" attributes. It turns the settings into fee entries, lists each one with its
 * amount and shows their sum as the total. The courier fee is added only when mode_delivery is
 * "0".
 */
package ph.raltafen.raltaFen.Fragments.LifetimeMembership;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelvalin.core.Fragments.List.BaseListViewHolder;
import com.pelvalin.core.Fragments.List.Form.BaseFormListDataAdapter;
import com.pelvalin.core.Fragments.List.HeaderViewHolder;
import com.pelvalin.core.Fragments.List.ListItem;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

import ph.raltafen.raltaFen.Fragments.Service.RequestSetting;
import ph.raltafen.raltaFen.Models.Services.Utilities;
import ph.raltafen.raltaFen.R;

public class LifetimeMembershipPaymentDataAdapter extends BaseFormListDataAdapter<ListItem, BaseListViewHolder> {

    /**
     * View type served by MembershipFeesViewHolder; an item must use this value to get the fee
     * summary layout.
     */
    public final static int LIST_ITEM_TOTAL = 200;
    public LifetimeMembershipPaymentDataAdapter(Context context) {
        super(context);

    }

    @Override
    public BaseListViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The base holder is always created first and is discarded when the type is 200.
        BaseListViewHolder holder = super.onCreateViewHolder(parent, viewType);
        if (viewType == LIST_ITEM_TOTAL) {
            return new MembershipFeesViewHolder(
                MembershipFeesViewHolder.getLayout(context, parent)
            );
        }
        return holder;
    }

    public static class MembershipFeesViewHolder extends HeaderViewHolder {
        protected TextView vTotal;
        protected LinearLayout vDetails;
        public static View getLayout(Context context, ViewGroup parent) {
            return LayoutInflater
                .from(context)
                .inflate(R.layout.certificate_request_total_view_holder, parent, false);
        }

        public MembershipFeesViewHolder(View itemView) {
            super(itemView);
            vTotal = itemView.findViewById(R.id.total);
            vDetails = itemView.findViewById(R.id.totalDetails);
        }

        @Override
        public void onBind(ListItem item, int i) {
            super.onBind(item, i);

            // Fee rows from an earlier bind are removed first, so a recycled holder does not stack
            // rows from several items.
            vDetails.removeAllViews();
            this.description.setVisibility(View.VISIBLE);
            this.description.setText("Choose option on how you want to receive your Certificate of Life Membership.");
            // mode_delivery must be stored as a String: "0" adds the courier fee, and any other
            // value, or none at all, leaves it out.
            String mode_delivery = (String)item.getAttr("mode_delivery");
            List<ListItem> fees = getFees(
                (String) item.getAttr("settings"),
                mode_delivery != null && mode_delivery.equals("0")
            );

            List<ListItem> requestFees = new ArrayList<>();
            // Each fee value is cast to Float, so every fee must hold a Float. For example, a
            // lifetime fee of 1000 plus a courier fee of 150 gives a total of 1150.
            float total = 0;
            for (int j=0;j<fees.size(); j++) {
                ListItem fee = fees.get(j);
                total += (Float)fee.getValue();
                requestFees.add(fee);
            }

            for (int j=0;j<requestFees.size(); j++) {
                ListItem fee = requestFees.get(j);
                // Each row is inflated without attaching and then added, which gives one label and
                // amount line per fee.
                View itemView = LayoutInflater.from(context).inflate(R.layout.annual_due_total_item_layout, vDetails, false);
                TextView vLabel = itemView.findViewById(R.id.label);
                TextView vTotal = itemView.findViewById(R.id.amount);

                vLabel.setText((String) fee.getAttr("name", ""));
                vTotal.setText(Utilities.formatCurrency((Float)fee.getValue()));
                vDetails.addView(itemView);
            }

            // This sets the holder's total field, not the row-local TextView of the same name from
            // the loop above.
            vTotal.setText(Utilities.formatCurrency(total));
        }

        /**
         * Each request_settings entry of type 9 adds a lifetime fee valued at its processing fee;
         * the courier fee from service_fees is appended after them when requested.
         */
        protected List<ListItem> getFees(String settings, boolean with_courier) {

            List<ListItem> fees = new ArrayList<>();
            try {
                JSONObject tmp = new JSONObject(settings);
                ListItem item = new ListItem();
                RequestSetting requestSetting;
                for (int i=0;i<tmp.getJSONArray("request_settings").length();i++) {
                    requestSetting = RequestSetting.initWithJson(tmp.getJSONArray("request_settings").getString(i));
                    if (requestSetting.type == 9) {
                        item = new ListItem();
                        item.setId("lifetime_fees");
                        item.setAttr("name", getString(R.string.TITLE_LIFETIME_MEMBERSHIP_FEE));
                        item.setAttr("value", requestSetting.processing_fee);
                        fees.add(item);
                    }
                }

                if (with_courier) {
                    item = new ListItem();
                    item.setId("courier_fees");
                    item.setAttr("name", tmp.getJSONObject("service_fees").getJSONObject("courier_fee").getString("name"));
                    // The courier amount arrives as a string and is parsed to Float, so it sums
                    // like the other fees.
                    item.setAttr("value", Float.parseFloat(tmp.getJSONObject("service_fees").getJSONObject("courier_fee").getString("value")));
                    fees.add(item);
                }
            }
            catch (Exception ex) {
                // A parse failure is logged, and the fees gathered before it are still returned,
                // so the list can be partial or empty.
                Log.e("Error" , ex.getMessage() + " ");
            }

            return fees;
        }

        /**
         * Returns the first setting whose type matches, or null when none matches or the list is
         * empty.
         */
        public RequestSetting getRequestSettingByType (List<RequestSetting> items, int type) {
            RequestSetting item = null;
            for (int i=0; i<items.size(); i++) {
                if (type == items.get(i).type) {
                    item=items.get(i);
                    break;
                }
            }
            return item;
        }
    }


}
