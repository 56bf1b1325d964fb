/*
 * Adapter for the IBP ID request form, adding a fee-total row (type 200) and a verification card
 * (type 201) to the base form rows. The card sends the user to the change-request form.
 * onBindViewHolder lets the parent bind first, then restyles list-item rows from item attributes:
 * value text color, white background, trailing status icons and click listener. The total row adds
 * the ID fee from the type 0 request setting to the courier fee when the delivery mode is "0".
 */
package ph.raltafen.raltaFen.Fragments.IBPID;

import android.content.Context;
import android.content.res.ColorStateList;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.pelvalin.core.Fragments.List.BaseListViewHolder;
import com.pelvalin.core.Fragments.List.Form.BaseFormListDataAdapter;
import com.pelvalin.core.Fragments.List.Form.FormInputViewHolder;
import com.pelvalin.core.Fragments.List.HeaderViewHolder;
import com.pelvalin.core.Fragments.List.ListItem;
import com.pelvalin.core.Fragments.List.ListItemInterface;
import com.pelvalin.core.Fragments.List.ListItemViewHolder;

import java.util.ArrayList;
import java.util.List;

import ph.raltafen.raltaFen.Components.CardVerification;
import ph.raltafen.raltaFen.Controllers.Services.CorrectionNameFormActivity;
import ph.raltafen.raltaFen.Fragments.Service.RequestSetting;
import ph.raltafen.raltaFen.Models.Managers.NavigationManager;
import ph.raltafen.raltaFen.Models.Services.Utilities;
import ph.raltafen.raltaFen.R;

public class IBPIDFormDataAdapter extends BaseFormListDataAdapter<ListItem, BaseListViewHolder> {
    public final static int LIST_ITEM_TOTAL = 200;
    public final static int LIST_ITEM_CARD_VERIFICATION = 201;

    public IBPIDFormDataAdapter(Context context) {
        super(context);
    }

    @Override
    public BaseListViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Other view types keep the holder built by the parent.
        BaseListViewHolder vh = super.onCreateViewHolder(parent, viewType);

        switch (viewType) {
            case LIST_ITEM_TOTAL:
                vh = new IBPIDFormRequestTotalViewHolder(IBPIDFormRequestTotalViewHolder.getLayout(context, parent));
                break;
            case LIST_ITEM_CARD_VERIFICATION:
                // The CardVerification view itself becomes the item view, which
                // CardVerificationViewHolder relies on when it casts itemView.
                vh = new CardVerificationViewHolder(new CardVerification(getContext()));
                break;
        }

        return vh;
    }

    @Override
    public void onBindViewHolder(BaseListViewHolder holder, int position) {
        // Runs after the parent's bind, so the styling below is applied on top of what it set.
        super.onBindViewHolder(holder, position);

        ListItemInterface item = items.get(position);

        boolean isListItem = holder instanceof ListItemViewHolder;

        if ((isListItem) && holder.itemView.findViewById(R.id.value) instanceof TextView) {
            TextView vValue = holder.itemView.findViewById(R.id.value);
            // The KEY_COLOR attribute holds a color resource id, defaulting to black, and is
            // resolved through ContextCompat rather than used as a raw color.
            vValue.setTextColor(ContextCompat.getColor(context, (Integer)item.getAttr(context.getString(R.string.KEY_COLOR), R.color.black)));
        }

        if (holder instanceof FormInputViewHolder || isListItem) {
            holder.itemView.setBackgroundColor(ContextCompat.getColor(context, R.color.white));
        }

        if (isListItem) {

            ListItemViewHolder vh = (ListItemViewHolder)holder;

            LinearLayout suffixContainer = vh.suffixContainer;
            List<ImageView> suffixContent = new ArrayList<>();

            // clear the viewgroup
            suffixContainer.removeAllViews();

            // Icons are collected in a fixed order: warning (red), then checked and more (both
            // primary color). For example, a row with warning and more set gets two icons in that
            // order.
            boolean hasWarning = (Boolean) item.getAttr("warning", false);
            if (hasWarning) {
                ImageView imageView = new ImageView(getContext());
                imageView.setTag("warning");
                imageView.setImageResource(R.drawable.triangle_exclamation);
                imageView.setImageTintList(ColorStateList.valueOf(ContextCompat.getColor(context, R.color.colorRed)));
                suffixContent.add(imageView);
            }

            boolean hasChecked = (Boolean) item.getAttr("checked", false);
            if (hasChecked) {
                ImageView imageView = new ImageView(getContext());
                imageView.setTag("checked");
                imageView.setImageResource(R.drawable.baseline_check_circle_outline_24);
                imageView.setImageTintList(ColorStateList.valueOf(ContextCompat.getColor(context, R.color.colorPrimary)));
                suffixContent.add(imageView);
            }

            boolean hasMore = (Boolean) item.getAttr("more", false);
            if (hasMore) {
                ImageView imageView = new ImageView(getContext());
                imageView.setTag("more");
                imageView.setImageResource(R.drawable.ic_baseline_chevron_right_24);
                imageView.setImageTintList(ColorStateList.valueOf(ContextCompat.getColor(context, R.color.colorPrimary)));
                suffixContent.add(imageView);
            }

            // add it to the suffix container
            for (int i = 0; i < suffixContent.size(); i++) {
                // Each icon gets a 30dp square, converted to pixels.
                suffixContainer.addView(suffixContent.get(i), new LinearLayout.LayoutParams(Utilities.dpToPixel(30), Utilities.dpToPixel(30)));
            }

            // With no flag set the list stays empty, and the container is hidden so it takes no
            // space.
            suffixContainer.setVisibility(suffixContent.size() > 0 ? View.VISIBLE : View.GONE);

            // set listener on holder
            View.OnClickListener onClickListener = (View.OnClickListener)item.getAttr("onClick");
            // A missing "onClick" attr passes null, which drops any listener left from an earlier
            // bind. The verification card keeps the listener set by its own bind.
            if (!(holder instanceof CardVerificationViewHolder)) {
                holder.itemView.setOnClickListener(onClickListener);
            }

            // Only the reason_rejection row gets the larger description; 17 is in scaled pixels,
            // the default unit of setTextSize(float).
            if (item.getId() != null && item.getId().equals("reason_rejection")) {
                vh.description.setTextSize(17.0f);
            }
        }
    }

    public static class IBPIDFormRequestTotalViewHolder extends HeaderViewHolder {
        protected TextView vTotal;
        protected LinearLayout vDetails;

        public static View getLayout(Context context, ViewGroup parent) {
            return LayoutInflater.from(context).inflate(R.layout.certificate_request_total_view_holder, parent, false);
        }

        public IBPIDFormRequestTotalViewHolder(View view) {
            super(view);
            vTotal = view.findViewById(R.id.total);
            vDetails = view.findViewById(R.id.totalDetails);
        }

        @Override
        public void onBind(ListItem item, int position) {
            super.onBind(item, position);

            // Cleared first so rebinding a recycled total row doesn't duplicate the fee lines.
            vDetails.removeAllViews();

            // "service" and "courier" must be present and their "value" strings numeric, or the
            // null access or Float.valueOf throws. A missing "value" defaults to "0", and missing
            // "fees" to an empty list.
            ListItem selectedService = (ListItem)item.getAttr("service");
            ListItem selectedCourier = (ListItem)item.getAttr("courier");
            String modeDelivery = (String)item.getAttr("mode_delivery");
            List<RequestSetting> requestSettings = (List<RequestSetting>)item.getAttr("fees", new ArrayList<RequestSetting>());

            float total = 0;

            // the service value is parsed but the ID fee always comes from the type 0 setting
            Float.valueOf((String)selectedService.getAttr("value", "0"));
            float courierFee = Float.valueOf((String)selectedCourier.getAttr("value", "0"));
            RequestSetting selectedFee = getRequestSettingByType(requestSettings, 0);

            // Without a type 0 setting the ID fee is 0 and its line is left out.
            total = selectedFee != null ? selectedFee.processing_fee : 0;

            List<ListItem> details = new ArrayList<>();

            if (selectedFee != null) {
                ListItem serviceFee = new ListItem();
                serviceFee.setId("id_fee");
                serviceFee.setAttr("amount", Utilities.formatCurrency(selectedFee.processing_fee));
                serviceFee.setAttr("label", "ID Fee");
                details.add(serviceFee);
            }

            // Example: processing_fee 150, courier value "100" and mode_delivery "0" give two
            // lines and a total of 250. Any other mode_delivery, or null, gives 150 with the ID
            // fee line alone.
            if (modeDelivery != null && modeDelivery.equals("0")) {
                total += courierFee;

                ListItem courier = new ListItem();
                courier.setId("courier");
                courier.setAttr("amount", Utilities.formatCurrency(courierFee));
                // The courier line is labeled with the courier item's "name" attribute.
                courier.setAttr("label", selectedCourier.getAttr("name"));
                details.add(courier);
            }

            // Each detail becomes one inflated label/amount row inside vDetails.
            for (int i = 0; i < details.size(); i++) {
                ListItem item1 = details.get(i);

                View view = LayoutInflater.from(context).inflate(R.layout.annual_due_total_item_layout, vDetails, false);
                TextView vLabel = view.findViewById(R.id.label);
                TextView vAmount = view.findViewById(R.id.amount);

                vLabel.setText((String)item1.getAttr("label", ""));
                vAmount.setText((String)item1.getAttr("amount"));

                vDetails.addView(view);
            }

            // The total is formatted the same way as each line amount.
            vTotal.setText(Utilities.formatCurrency(total));
        }

        /**
         * Scans the whole list with no early exit, so when several settings share the type the
         * last one wins. Returns null when none match or the list is empty. Each setting's type
         * goes through Integer.valueOf before the comparison.
         */
        public RequestSetting getRequestSettingByType(List<RequestSetting> requestSettings, int type) {
            RequestSetting rs = null;
            for (int i = 0; i < requestSettings.size(); i++) {
                if (type == Integer.valueOf(requestSettings.get(i).type)) {
                    rs = requestSettings.get(i);
                }
            }
            return rs;
        }
    }

    public static class CardVerificationViewHolder extends ListItemViewHolder {

        public CardVerificationViewHolder(View itemView) {
            super(itemView);
        }

        @Override
        public void onBind(ListItem item, int position) {

            // The cast holds because type 201 builds this holder from a CardVerification.
            CardVerification card = (CardVerification)itemView;

            // Item data is never read; every bind sets the same content and a listener that
            // presents CorrectionNameFormActivity without extras.
            card.setIcon(R.drawable.id_required);
            card.setTitle("Need to update your IBP membership details?");
            card.setMessage("Submit a change request form before continuing with your ID request");
            card.setLink(true);
            card.setOnClickListener(view -> {
                NavigationManager.presentActivity(CorrectionNameFormActivity.class, null);
            });
        }
    }
}
