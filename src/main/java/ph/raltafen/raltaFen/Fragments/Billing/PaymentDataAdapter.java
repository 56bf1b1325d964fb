/*
 * Extends the form list adapter with a row type that shows a fee breakdown and a total. For that
 * row type, onCreateViewHolder returns a MembershipFeesViewHolder in place of the base holder. On
 * bind, the holder reads a JSON settings string and flags from the item and turns them into fee
 * entries in getFees. It then adds one label and amount row per fee and shows their sum.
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
import com.pelvalin.core.Fragments.List.Form.BaseFormListDataAdapter;
import com.pelvalin.core.Fragments.List.HeaderViewHolder;
import com.pelvalin.core.Fragments.List.ListItem;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

import ph.raltafen.raltaFen.Fragments.Service.RequestSetting;
import ph.raltafen.raltaFen.Models.Services.Utilities;
import ph.raltafen.raltaFen.R;

public class PaymentDataAdapter extends BaseFormListDataAdapter<ListItem, BaseListViewHolder> {
    /**
     * View type for the total row; items with any other type keep the holder made by the base
     * adapter.
     */
    public static final int LIST_ITEM_TOTAL = 200;

    public PaymentDataAdapter(Context context){
        super(context);
    }

    @Override
    public BaseListViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The base holder is still created first and is replaced only when the type is
        // LIST_ITEM_TOTAL.
        BaseListViewHolder viewHolder = super.onCreateViewHolder(parent, viewType);
        if(viewType == LIST_ITEM_TOTAL){
            viewHolder = new MembershipFeesViewHolder(MembershipFeesViewHolder.getLayout(context, parent));
        }
        return viewHolder;
    }

    public static class MembershipFeesViewHolder extends HeaderViewHolder {
        protected TextView vTotal;
        protected LinearLayout vDetails;

        public static View getLayout(Context context, ViewGroup parent){
            return LayoutInflater.from(context).inflate(R.layout.certificate_request_total_view_holder, parent, false);
        }

        public MembershipFeesViewHolder(View view) {
            super(view);

            vTotal = view.findViewById(R.id.total);
            vDetails = view.findViewById(R.id.totalDetails);
        }

        @Override
        public void onBind(ListItem item, int position) {
            super.onBind(item, position);

            // Held views can be bound again, so old fee rows are cleared before new ones are
            // added; otherwise rows would pile up on each bind.
            vDetails.removeAllViews();

            String settings = (String)item.getAttr("description");
            // Both flags must be set on the item, since a missing attribute fails the cast to
            // boolean.
            boolean has_id_fee = (boolean) item.getAttr("has_id_fee");
            boolean has_lifetime_fee = (boolean) item.getAttr("has_lifetime_fee");

            description.setVisibility(View.VISIBLE);
            description.setText(settings);

            // delivery mode "0" means delivery by courier, which adds the courier fee
            String mode_delivery = (String)item.getAttr("mode_delivery");
            // A null delivery mode counts as not by courier.
            List<ListItem> detailed_fees = this.getFees((String)item.getAttr("settings"), mode_delivery != null ? mode_delivery.equals(String.valueOf(0)) : false, has_lifetime_fee, has_id_fee);
            List<ListItem> total_items = new ArrayList<>();
            float total = 0;
            // Adds every fee to the total, e.g. lifetime 500 + ID 100 + courier 150 gives 750.
            for(int i = 0; i < detailed_fees.size(); i++){

                ListItem subItem = detailed_fees.get(i);
                total = total + (float)subItem.getValue();

                total_items.add(subItem);

            }

            for(int i = 0; i < total_items.size(); i++){
                ListItem subItem = total_items.get(i);

                // One inflated label and amount row per fee, in the order getFees returned them.
                View view = LayoutInflater.from(context).inflate(R.layout.annual_due_total_item_layout, vDetails, false);

                TextView vLabel = view.findViewById(R.id.label);
                TextView vAmount = view.findViewById(R.id.amount);

                vLabel.setText((String)subItem.getAttr("name", ""));
                vAmount.setText(Utilities.formatCurrency((float)subItem.getValue()));

                vDetails.addView(view);
            }

            vTotal.setText(Utilities.formatCurrency(total));
        }

        /**
         * Expects a JSON object with a "request_settings" array of setting strings and a
         * "service_fees.courier_fee" object whose "value" is a numeric string. Lifetime and ID
         * fees come out in array order, and the courier fee comes last.
         */
        protected List<ListItem> getFees(String request_setting, boolean is_by_courier, boolean has_lifetime_fee, boolean has_id_fee){
            List<ListItem> result = new ArrayList<>();

            try{
                JSONObject json = new JSONObject(request_setting);
                ListItem item = new ListItem();

                // Each setting whose type matches an enabled flag adds its processing fee; a type
                // appearing twice adds two entries.
                for(int i = 0; i < json.getJSONArray("request_settings").length(); i++){
                    RequestSetting request_setting_item = RequestSetting.initWithJson(json.getJSONArray("request_settings").getString(i));

                    // setting type 9: lifetime membership fee
                    if(request_setting_item.type == 9 && has_lifetime_fee){
                        item = new ListItem();
                        item.setId("lifetime_fees");
                        item.setAttr("name", getString(R.string.TITLE_LIFETIME_MEMBERSHIP_FEE));
                        item.setAttr("value", request_setting_item.processing_fee);
                        result.add(item);
                    }

                    // setting type 0: ID fee
                    if(request_setting_item.type == 0 && has_id_fee){
                        item = new ListItem();
                        item.setId("id_fees");
                        item.setAttr("name", "ID Fee");
                        item.setAttr("value", request_setting_item.processing_fee);
                        result.add(item);
                    }
                }

                if(is_by_courier){
                    item = new ListItem();
                    item.setId("courier_fees");
                    item.setAttr("name", json.getJSONObject("service_fees").getJSONObject("courier_fee").getString("name"));
                    // The courier value is stored as a string in the JSON and parsed to float
                    // here, so a non-numeric value sends control to the catch.
                    item.setAttr("value", Float.parseFloat(json.getJSONObject("service_fees").getJSONObject("courier_fee").getString("value")));
                    result.add(item);
                }
            }catch(Exception e){
                Log.e("Error", e.getMessage() + " ");
            }
            return result;

        }

        /**
         * Returns the first setting with the given type, or null when none matches or the list is
         * empty.
         */
        public RequestSetting getRequestSettingByType(List<RequestSetting> request_settings, int type){
            RequestSetting request_setting = null;

            for(int i = 0; i < request_settings.size(); i++){
                if(type == request_settings.get(i).type){
                    request_setting = request_settings.get(i);
                    break;
                }
            }

            return request_setting;
        }
    }
}
