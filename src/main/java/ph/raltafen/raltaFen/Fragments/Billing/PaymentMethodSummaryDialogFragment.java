/*
 * Shows a full-screen breakdown of charges for one of two payment gateways. The constructor's type
 * selects the gateway value put in params, the logo and the description, all applied in
 * initialize. requestData sends params to HttpClientApi.requestPaymentSummary. onLoadData parses
 * the reply, groups its rows by type, rebuilds the breakdown with running totals and fills the
 * collapsible message. Cancel dismisses the dialog, OK runs the listener stored by setListener,
 * and setLoading disables both buttons while loading is true.
 */
package ph.raltafen.raltaFen.Fragments.Billing;

import ph.raltafen.raltaFen.Models.Services.Constants;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.pelvalin.core.Fragments.BasePageDialogFragment;
import com.pelvalin.core.Interfaces.ResultInterface;
import com.google.android.material.button.MaterialButton;

import java.util.ArrayList;
import java.util.List;

import ph.raltafen.raltaFen.Models.Network.HttpClientApi;
import ph.raltafen.raltaFen.Models.Services.Utilities;
import ph.raltafen.raltaFen.R;
import ph.raltafen.raltaFen.Views.Components.IconTextView;

public class PaymentMethodSummaryDialogFragment extends BasePageDialogFragment {

    protected LinearLayout vLoader;
    protected LinearLayout vEmpty;

    protected LinearLayout vContent;
    protected ImageView vImage;
    protected TextView vTitle;
    protected TextView vMessage;
    protected TextView vDescription;

    protected View vDivider;
    protected MaterialButton vCancel;
    protected MaterialButton vOk;
    protected IconTextView vToggle;
    protected LinearLayout vToggleCharges;

    /**
     * Gateway selector compared with a single constant; any value not equal to it selects the
     * other gateway's key, logo and text.
     */
    protected int type;
    protected PaymentMethodSummary resource;
    /**
     * Read only once, in initialize, so setListener must be called before the dialog initializes
     * or OK gets no handler.
     */
    protected View.OnClickListener listener;

    public PaymentMethodSummaryDialogFragment(int type) {
        this.type = type;
    }

    @Override public int getTheme(){ return R.style.FullScreenDialog; }
    @Override protected int getLayoutId() { return R.layout.payment_method_summary_fragment; }

    @Override
    public void initialize() {
        super.initialize();

        vLoader = rootView.findViewById(R.id.loader);
        vEmpty = rootView.findViewById(R.id.empty);
        vContent = rootView.findViewById(R.id.content);
        vImage = rootView.findViewById(R.id.logo);
        vTitle = rootView.findViewById(R.id.title);
        vMessage = rootView.findViewById(R.id.message);
        vDescription = rootView.findViewById(R.id.description);
        vDivider = rootView.findViewById(R.id.divider);
        vCancel = rootView.findViewById(R.id.cancel);
        vOk = rootView.findViewById(R.id.ok);
        vToggle = rootView.findViewById(R.id.toggle);
        vToggleCharges = rootView.findViewById(R.id.toggleCharges);

        // The gateway key goes into the shared params map that requestData later sends. params
        // must also hold "payment_type", which onLoadData reads with equals.
        params.put("payment_gateway", type == Constants.PAYMENT_METHOD_BAYAD ? "bayad_online" : "paynamics");
        vImage.setImageResource(type == Constants.PAYMENT_METHOD_BAYAD ? R.drawable.bayad_logo : R.drawable.paynamics_logo);
        vDescription.setText(type == Constants.PAYMENT_METHOD_BAYAD ? R.string.payment_method_bayad_confirm_message : R.string.payment_method_paynamics_confirm_message);

        vCancel.setVisibility(View.VISIBLE);
        vCancel.setOnClickListener(view -> {
            dismiss();
        });

        vOk.setOnClickListener(listener);

        // Tapping the charges row flips the message between VISIBLE and GONE and swaps the arrow
        // icon to match the new state.
        vToggleCharges.setOnClickListener(view -> {
            vMessage.setVisibility(vMessage.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
            vToggle.setText(getString(vMessage.getVisibility() == View.VISIBLE ? R.string.FA_ANGLE_UP : R.string.FA_ANGLE_DOWN));
        });
    }

    @Override
    public void requestData(ResultInterface callback) {
        HttpClientApi.requestPaymentSummary(params, callback);
    }

    @Override
    public void onLoadData(Object response) {
        super.onLoadData(response);
        // The parsed reply replaces resource, and the content is cleared first so a reload does
        // not append rows to the previous breakdown.
        resource = PaymentMethodSummary.initWithJson((String)response);
        vContent.removeAllViews();

        List<PaymentMethodSummary> items = new ArrayList<>();
        List<PaymentMethodSummary> fees = new ArrayList<>();
        List<PaymentMethodSummary> message = new ArrayList<>();


        Double total = 0d;

        for (int i=0; i<resource.items.size(); i++) {
            PaymentMethodSummary item = resource.items.get(i);

            // Rows without a type are skipped, and types other than fee, item and message are
            // ignored. Because the three strings differ, each row lands in at most one list.
            if (item.type == null) continue;

            if (item.type.equals("fee")) {
                fees.add(item);
            }

            if (item.type.equals("item")) {
                items.add(item);
            }

            if (item.type.equals("message")) {
                message.add(item);
            }
        }

        for (int i=0; i<items.size(); i++) {
            PaymentMethodSummary item = items.get(i);
            View template = LayoutInflater.from(getContext()).inflate(R.layout.bayad_preview_transaction_item_layout, vContent, false);
            TextView vTitle = template.findViewById(R.id.label);
            TextView vSubTitle = template.findViewById(R.id.value);

            vTitle.setTextColor(ContextCompat.getColor(getContext(), R.color.dialog_title_text));
            vSubTitle.setTextColor(ContextCompat.getColor(getContext(), R.color.dialog_title_text));

            // Membership payments show the bare name. Others show formatShortNumber of the
            // quantity, then " x " and the name.
            if (params.get("payment_type").equals("membership")) {
                vTitle.setText(item.name);
            } else {
                vTitle.setText(Utilities.formatShortNumber(item.quantity.intValue(), null) + " x " + item.name);
            }

            vSubTitle.setText(Utilities.formatCurrency(item.amount.doubleValue()));
            // At this stage total sums item amounts only, which is the figure the SUB-TOTAL row
            // shows.
            total += item.amount;
            vContent.addView(template);
        }

        // The sub-total row appears only when fees exist. For example, items of 500 and 250 with
        // one fee of 25 give SUB-TOTAL 750, a fee row of 25, then TOTAL AMOUNT DUE 775.
        if (!fees.isEmpty()) {
            View chargeTemplate = LayoutInflater.from(getContext()).inflate(R.layout.bayad_preview_transaction_item_layout, vContent, false);
            TextView vTitleSub = chargeTemplate.findViewById(R.id.label);
            TextView vSubTitleSub = chargeTemplate.findViewById(R.id.value);
            vTitleSub.setTypeface(null, Typeface.BOLD);
            vSubTitleSub.setTypeface(null, Typeface.BOLD);
            vTitleSub.setTextColor(ContextCompat.getColor(getContext(), R.color.colorPrimary));
            vSubTitleSub.setTextColor(ContextCompat.getColor(getContext(), R.color.colorPrimary));
            vTitleSub.setText("SUB-TOTAL");
            vSubTitleSub.setText(Utilities.formatCurrency(total));
            vContent.addView(chargeTemplate);
        }

        for (int i=0; i<fees.size(); i++) {
            PaymentMethodSummary fee = fees.get(i);
            View chargeTemplate = LayoutInflater.from(getContext()).inflate(R.layout.bayad_preview_transaction_item_layout, vContent, false);
            TextView vTitleSub = chargeTemplate.findViewById(R.id.label);
            TextView vSubTitleSub = chargeTemplate.findViewById(R.id.value);
            vTitleSub.setTextColor(ContextCompat.getColor(getContext(), R.color.dialog_title_text));
            vSubTitleSub.setTextColor(ContextCompat.getColor(getContext(), R.color.dialog_title_text));
            vTitleSub.setText(fee.name);
            vSubTitleSub.setText(Utilities.formatCurrency(fee.amount.doubleValue()));
            // Fees keep adding to the same total, so the final row covers items and fees together.
            total += fee.amount;
            vContent.addView(chargeTemplate);
        }

        View template = LayoutInflater.from(getContext()).inflate(R.layout.bayad_preview_transaction_item_layout, vContent, false);
        TextView vTitleSub = template.findViewById(R.id.label);
        TextView vSubTitleSub = template.findViewById(R.id.value);
        vTitleSub.setTextColor(ContextCompat.getColor(getContext(), R.color.colorPrimary));
        vSubTitleSub.setTextColor(ContextCompat.getColor(getContext(), R.color.colorPrimary));
        vTitleSub.setTypeface(null, Typeface.BOLD);
        vSubTitleSub.setTypeface(null, Typeface.BOLD);

        vTitleSub.setText("TOTAL AMOUNT DUE");
        vSubTitleSub.setText(Utilities.formatCurrency(total));
        // Only the first message row's name is shown. With no message rows, the text is cleared
        // and the toggle row is hidden.
        vMessage.setText(message.size() > 0 ? message.get(0).name : null);
        vToggleCharges.setVisibility(message.size() > 0 ? View.VISIBLE : View.GONE);
        vContent.addView(template);
    }

    public void setListener(View.OnClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void setLoading(boolean loading) {
        // Both buttons follow the loading flag: they are disabled while it is true and enabled
        // again when it is false.
        super.setLoading(loading);
        vLoader.setVisibility(loading ? View.VISIBLE : View.GONE);
        vCancel.setEnabled(!loading);
        vOk.setEnabled(!loading);
    }

}
