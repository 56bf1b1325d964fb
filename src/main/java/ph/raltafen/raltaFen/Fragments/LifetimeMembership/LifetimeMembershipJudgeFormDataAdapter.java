/*
 * Builds the list rows for the lifetime membership judge form on top of a generic form adapter.
 * Two extra view types are added: a court picker row and a total row. Every other type is left to
 * the base adapter. onBindViewHolder adds trailing icons and click handling to every
 * ListItemViewHolder row after the base bind. The total row parses the request settings JSON it is
 * given and shows the lifetime fee as both the detail line and the total.
 */
package ph.raltafen.raltaFen.Fragments.LifetimeMembership;

import android.content.Context;
import android.content.res.ColorStateList;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import com.pelvalin.core.Fragments.List.BaseListViewHolder;
import com.pelvalin.core.Fragments.List.Form.BaseFormListDataAdapter;
import com.pelvalin.core.Fragments.List.HeaderViewHolder;
import com.pelvalin.core.Fragments.List.ListItem;
import com.pelvalin.core.Fragments.List.ListItemViewHolder;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

import ph.raltafen.raltaFen.Fragments.Service.RequestSetting;
import ph.raltafen.raltaFen.Models.Services.Utilities;
import ph.raltafen.raltaFen.R;

public class LifetimeMembershipJudgeFormDataAdapter extends BaseFormListDataAdapter<ListItem, BaseListViewHolder> {

    /**
     * View type for a row that shows the chosen Court; 200 below is the total row.
     */
    public static final int LIST_ITEM_FORM_INPUT_COURT = 300;

    public static final int LIST_ITEM_TOTAL = 200;
    public LifetimeMembershipJudgeFormDataAdapter(Context context) {
        super(context);
    }

    @NonNull
    @Override
    public BaseListViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // The base holder is built first and kept for any view type not matched below.
        BaseListViewHolder holder = super.onCreateViewHolder(parent, viewType);
        switch (viewType) {
            case LIST_ITEM_TOTAL:
                holder = new LifetimeMembershipTotalViewHolder(LifetimeMembershipTotalViewHolder.getLayout(this.context, parent));
                break;
            case LIST_ITEM_FORM_INPUT_COURT:
                // An anonymous holder fills label, value, description and placeholder from the
                // item's attributes; the value must be a Court, or null.
                holder = new ListItemViewHolder(ListItemViewHolder.getLayout(this.context, parent)) {
                    @Override
                    public void onBind(ListItem item, int position) {
                        String label = (String) item.getAttr(this.getString(R.string.label));
                        Court courtObj = (Court) item.getAttr(this.getString(R.string.value));
                        String description = (String) item.getAttr(this.getString(R.string.description));
                        String placeholder = (String) item.getAttr(this.getString(R.string.placeholder));
                        String error = (String) item.getAttr("error");

                        // Only some layouts have an error view; a null or empty error hides it.
                        if (this.vError != null) {
                            this.vError.setVisibility(error != null && !error.isEmpty() ? View.VISIBLE : View.GONE);
                            this.vError.setText(error);
                        }

                        this.value.setHint(placeholder);
                        // Empty strings are treated like null, so the label row is hidden rather
                        // than shown blank.
                        if (label != null && !label.isEmpty()) {
                            this.label.setVisibility(View.VISIBLE);
                            this.label.setText(label);
                        } else {
                            this.label.setVisibility(View.GONE);
                            this.label.setText(null);
                        }

                        // With no Court chosen the field is cleared, and only the placeholder hint
                        // shows.
                        this.value.setText(courtObj != null ? courtObj.getText() : null);

                        if (description != null && !description.isEmpty()) {
                            this.description.setVisibility(View.VISIBLE);
                            this.description.setText(description);
                        } else {
                            this.description.setVisibility(View.GONE);
                            this.description.setText(null);
                        }
                    }
                };
                break;
        }
        return holder;
    }

    @Override
    public void onBindViewHolder( @NonNull BaseListViewHolder holder, int position ) {
        super.onBindViewHolder(holder, position);
        // This extra step only runs for list-item rows; the total row gets just the base bind.
        if (holder instanceof ListItemViewHolder) {
            ListItemViewHolder listHolder = (ListItemViewHolder) holder;
            LinearLayout vSuffixContainer = listHolder.suffixContainer;
            ListItem item = this.items.get(position);
            List<View> vSuffixes = new ArrayList<>();
            // Holders are recycled, so old suffix icons are removed before the current item's
            // icons are added; without this they would pile up.
            vSuffixContainer.removeAllViews();

            // Icons are added in the order warning, checked, more, each only when its attribute is
            // true; a missing attribute counts as false.
            boolean warning = (boolean) item.getAttr("warning", false);
            if (warning) {
                ImageView vWarningIcon = new ImageView(this.getContext());
                vWarningIcon.setTag("warning");
                vWarningIcon.setImageResource(R.drawable.triangle_exclamation);
                vWarningIcon.setImageTintList(ColorStateList.valueOf(ContextCompat.getColor(this.context, R.color.colorRed)));
                vSuffixes.add(vWarningIcon);
            }

            boolean checked = (boolean) item.getAttr("checked", false);
            if (checked) {
                ImageView vCheckedIcon = new ImageView(this.getContext());
                vCheckedIcon.setTag("checked");
                vCheckedIcon.setImageResource(R.drawable.baseline_check_circle_outline_24);
                vCheckedIcon.setImageTintList(ColorStateList.valueOf(ContextCompat.getColor(this.context, R.color.colorPrimary)));
                vSuffixes.add(vCheckedIcon);
            }

            boolean more = (boolean) item.getAttr("more", false);
            if (more) {
                ImageView vMoreIcon = new ImageView(this.getContext());
                vMoreIcon.setTag("more");
                vMoreIcon.setImageResource(R.drawable.ic_baseline_chevron_right_24);
                vMoreIcon.setImageTintList(ColorStateList.valueOf(ContextCompat.getColor(this.context, R.color.colorPrimary)));
                vSuffixes.add(vMoreIcon);
            }
            for (int i = 0; i < vSuffixes.size(); i++) {
                // Each icon is placed in a 30dp by 30dp square.
                vSuffixContainer.addView(vSuffixes.get(i), new LinearLayout.LayoutParams(Utilities.dpToPixel(30), Utilities.dpToPixel(30)));
            }
            vSuffixContainer.setVisibility(vSuffixes.size() > 0 ? View.VISIBLE : View.GONE);

            View.OnClickListener onClick = (View.OnClickListener) item.getAttr("onClick");
            // The item's own onClick attribute is always set, so a recycled row loses any listener
            // it had before.
            holder.itemView.setOnClickListener(onClick);
            // For an enabled row with id "court", that listener is replaced by the holder's own
            // click listener.
            if (item.getId() != null && item.getId().equals("court") && (Boolean) item.getAttr("enabled", false)) {
                listHolder.itemView.setOnClickListener(listHolder.getOnClickListener());
            }
        }
    }

    /**
     * Holder for the total row: it lists the lifetime fee line under its details and shows the
     * sum.
     */
    public static class LifetimeMembershipTotalViewHolder extends HeaderViewHolder {

        protected TextView vTotal;
        protected TextView vTxtTotal;
        protected LinearLayout vDetails;

        public static View getLayout(Context context, ViewGroup parent) {
            LayoutInflater inflater = LayoutInflater.from(context);
            // This uses the same layout as the certificate request total, which provides the
            // total, txtTotal and totalDetails views.
            return inflater.inflate(R.layout.certificate_request_total_view_holder, parent, false);
        }

        public LifetimeMembershipTotalViewHolder(View view) {
            super(view);
            vTotal = view.findViewById(R.id.total);
            vTxtTotal = view.findViewById(R.id.txtTotal);
            vDetails = view.findViewById(R.id.totalDetails);
        }

        @Override
        public void onBind(ListItem item, int position) {
            super.onBind(item, position);
            // The detail rows are cleared on each bind, so rebinding a recycled holder does not
            // repeat the fee line.
            this.vDetails.removeAllViews();
            String settingsJSON = (String) item.getAttr("settings");
            JSONObject wrapper;
            List<RequestSetting> settings = new ArrayList<>();

            try {
                // A parse failure is swallowed, so entries read before it are kept; null or bad
                // JSON leaves the list empty and the total at 0.
                wrapper = new JSONObject(settingsJSON);
                for (int i = 0; i < wrapper.getJSONArray("request_settings").length(); i++) {
                    settings.add(RequestSetting.initWithJson(wrapper.getJSONArray("request_settings").getString(i)));
                }
            } catch (Exception e) {
            }

            // request setting type 9 holds the lifetime membership fee
            RequestSetting lifetimeMemFeeSetting = this.getRequestSettingByType(settings, 9);
            if (lifetimeMemFeeSetting != null) {
                // The fee line is added only when a type 9 setting exists.
                View detailView = LayoutInflater.from(context).inflate(R.layout.annual_due_total_item_layout, vDetails, false);
                TextView label = detailView.findViewById(R.id.label);
                TextView amount = detailView.findViewById(R.id.amount);
                label.setText(this.getString(R.string.TITLE_LIFETIME_MEMBERSHIP_FEE));
                amount.setText(Utilities.formatCurrency(lifetimeMemFeeSetting.processing_fee));
                this.vDetails.addView(detailView);
            }

            // The total is just the lifetime fee; for example, a processing_fee of 5000 gives one
            // detail line and a total of 5000, both formatted by Utilities.formatCurrency.
            double total = 0;
            if (lifetimeMemFeeSetting != null) {
                total += lifetimeMemFeeSetting.processing_fee;
            }
            this.vTotal.setText(Utilities.formatCurrency(total));
        }

        /**
         * Scans every entry with no early exit, so if several entries share the type, the last one
         * wins; returns null when none match. getLifetimeFee in the application fragment returns
         * the first match instead.
         */
        public RequestSetting getRequestSettingByType(List<RequestSetting> lists, int type) {
            RequestSetting setting = null;
            for (int i = 0; i < lists.size(); i++) {
                if (type == Integer.valueOf(lists.get(i).type)) {
                    setting = lists.get(i);
                }
            }
            return setting;
        }
    }
}
