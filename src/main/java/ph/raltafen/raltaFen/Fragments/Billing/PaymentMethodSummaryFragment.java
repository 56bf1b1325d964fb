/*
 * Shows the charges for one chosen payment gateway and then starts that payment. initialize reads
 * the "payment" index and "params" from the arguments, sets the logo and text, and adds
 * "payment_gateway" to params. requestData refreshes the session user and then fetches the summary
 * with those params. onLoadData turns the JSON into rows (items, an optional sub-total, fees, then
 * the total) and decides whether a TIN is needed before OK is enabled. OK sends the flow down one
 * of three paths by the same index, and a TIN screen that returns OK reloads the summary.
 */
package ph.raltafen.raltaFen.Fragments.Billing;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.pelvalin.core.Fragments.BasePageFragment;
import com.pelvalin.core.Interfaces.ResultInterface;
import com.google.android.material.button.MaterialButton;
import com.google.gson.Gson;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

import ph.raltafen.raltaFen.Controllers.Home.Form.FormCheckoutActivity;
import ph.raltafen.raltaFen.Controllers.Services.PaymentMethodSummaryActivity;
import ph.raltafen.raltaFen.Fragments.Purchase.Purchase;
import ph.raltafen.raltaFen.Models.Managers.NavigationManager;
import ph.raltafen.raltaFen.Models.Managers.SessionManager;
import ph.raltafen.raltaFen.Models.Managers.UIManager;
import ph.raltafen.raltaFen.Models.Network.HttpClientApi;
import ph.raltafen.raltaFen.Models.Network.OAuth2.Token;
import ph.raltafen.raltaFen.Models.Services.Constants;
import ph.raltafen.raltaFen.Models.Services.Utilities;
import ph.raltafen.raltaFen.Models.User;
import ph.raltafen.raltaFen.R;
import ph.raltafen.raltaFen.Views.Components.IconTextView;

public class PaymentMethodSummaryFragment extends BasePageFragment {
    /**
     * Gateway index from the "payment" argument: 0, 1 and 2 pick the logo and message here and the
     * path in proceedPayment, and any other value matches no case in either switch.
     */
    protected int type;
    protected View vDivider;

    protected LinearLayout vLoader;
    protected LinearLayout vEmpty;
    protected LinearLayout vContent;
    protected IconTextView vToggle;
    protected LinearLayout vToggleCharges;
    protected LinearLayout vTinTrigger;
    protected ImageView vImage;
    protected TextView vMessage;
    protected TextView vDescription;
    protected TextView vTin;
    protected TextView vTitle;
    protected MaterialButton vOk;

    /**
     * Summary parsed by the last onLoadData call; each reload replaces it.
     */
    protected PaymentMethodSummary resource;

    @Override
    public void initialize() {
        Bundle bundle = getArguments();
        if (bundle != null) {
            type = bundle.getInt("payment");
            params = (HashMap) bundle.getSerializable("params");
        }
        super.initialize();
        applyBack();
        vLoader = rootView.findViewById(R.id.loader);
        vEmpty = rootView.findViewById(R.id.empty);
        vContent = rootView.findViewById(R.id.content);
        vImage = rootView.findViewById(R.id.logo);
        vMessage = rootView.findViewById(R.id.message);
        vDescription = rootView.findViewById(R.id.description);
        vDivider = rootView.findViewById(R.id.divider);
        vOk = rootView.findViewById(R.id.ok);
        vToggle = rootView.findViewById(R.id.toggle);
        vToggleCharges = (LinearLayout) rootView.findViewById(R.id.toggleCharges);
        vTinTrigger = (LinearLayout) rootView.findViewById(R.id.tinTrigger);
        vTin = rootView.findViewById(R.id.tin);
        // These defaults stay when type is not 0, 1 or 2: no image resource, no message and a null
        // gateway key.
        int image = -1;
        String message = null;
        String imageType = null;
        switch (type) {
            case 0:
                image = R.drawable.paynamics_logo;
                message = getString(R.string.payment_method_paynamics_confirm_message);
                imageType = "paynamics";
                break;
            case 1:
                image = R.drawable.bayad_logo;
                message = getString(R.string.payment_method_bayad_confirm_message);
                imageType = "bayad_online";
                break;
            case 2:
                image = R.drawable.maya_logo;
                message = getString(R.string.payment_method_maya_confirm_message);
                imageType = "maya";
                break;
        }
        // This writes into the params map taken from the arguments, so the summary request in
        // requestData carries the gateway key.
        params.put("payment_gateway", imageType);
        vDescription.setText(message);
        vImage.setImageResource(image);
        vOk.setOnClickListener(view -> {
            proceedPayment(type, view);
        });

        vToggleCharges.setOnClickListener(view -> {
            // Each tap flips the fee message between shown and hidden, and the arrow icon then
            // follows the new state.
            vMessage.setVisibility(vMessage.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
            vToggle.setText(getString( vMessage.getVisibility() == View.VISIBLE ? R.string.FA_ANGLE_UP : R.string.FA_ANGLE_DOWN));
        });

        vTinTrigger.setOnClickListener(view -> {
            // This local map shadows the fragment's params and sends only the current TIN to the
            // TIN screen.
            HashMap<String, Serializable> params = new HashMap<>();
            params.put("tin", getTin());
            // the result comes back through onActivityResult with request code 1092
            NavigationManager.pushActivity(PaymentMethodSummaryActivity.class,  params, 1092);
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        applyBack();
    }

    @Override
    public void requestData(ResultInterface resultInterface) {
        // The summary is requested only after the user refresh succeeds; if the refresh fails, its
        // error goes to the caller and no summary request is made.
        SessionManager.updateUser((result, error) -> {
            if (error != null) {
                resultInterface.onComplete(null, error);
            } else {
                HttpClientApi.requestPaymentSummary(params, resultInterface);
            }
        });
    }

    String getTin() {
        // Null when the signed-in user has no employment record; the callers then treat the TIN as
        // missing.
        return SessionManager.auth().employment != null ? SessionManager.auth().employment.tin : null;
    }

    // Inserts the padding between groups of groupSize characters, counted from the end
    private String addPadding(String padding, String string, int groupSize) {
        // A null string or a group size of zero or less throws at once, before any grouping.
        if (string == null || groupSize <= 0) {
            throw new IllegalArgumentException("Don't be silly");
        }
        // A string no longer than one group comes back unchanged, with no padding added.
        if (string.length() <= groupSize) {
            return string;
        }
        StringBuilder builder = new StringBuilder(string);

        // Working from the end to the start keeps each index to the left valid, because an insert
        // only moves the characters to its right. For example, "123456789" with size 3 skips i=9,
        // inserts at 6 and then at 3, which gives "123 - 456 - 789"; "1234" gives "1 - 234".
        for (int i = builder.length(); i > 0; i -= groupSize) {
            if (i != builder.length()) {
                builder.insert(i, padding);
            }
        }
        return builder.toString();
    }

    @Override
    public void onLoadData(Object data) {
        super.onLoadData(data);
        // The loaded data must be the JSON string of the summary.
        resource = PaymentMethodSummary.initWithJson((String)data);
        // Clearing first stops a reload, such as one after the TIN screen returns, from adding a
        // second set of rows.
        vContent.removeAllViews();
        String tin = getTin();
        // With no TIN, a blank pattern is shown; otherwise the digits are grouped in threes from
        // the end.
        tin = tin == null || tin.isEmpty() ? "_ _ _ - _ _ _ - _ _ _" : addPadding(" - ", tin, 3);
        vTin.setText(tin);
        List<PaymentMethodSummary> items = new ArrayList<>();
        List<PaymentMethodSummary> fees = new ArrayList<>();
        List<PaymentMethodSummary> messages = new ArrayList<>();
        double total = 0;
        boolean requireTin = false;
        // Entries are sorted by type into items, fees and messages; an entry with a null type, or
        // any other type, is dropped.
        for (int i = 0; i < resource.items.size(); i++) {
            PaymentMethodSummary item = resource.items.get(i);
            if (item.type == null) continue;
            if (item.type.equals("fee")) {
                fees.add(item);
            }
            if (item.type.equals("item")) {
                items.add(item);
            }
            if (item.type.equals("message")) {
                messages.add(item);
            }
        }
        for (int i = 0; i < items.size(); i++) {
            PaymentMethodSummary item = items.get(i);
            View summary = LayoutInflater.from(getContext()).inflate(R.layout.bayad_preview_transaction_item_layout, vContent, false);
            TextView label = summary.findViewById(R.id.label);
            TextView value = summary.findViewById(R.id.value);
            label.setTextColor(ContextCompat.getColor(getContext(), R.color.dialog_title_text));
            value.setTextColor(ContextCompat.getColor(getContext(), R.color.dialog_title_text));
            // params must hold "payment_type" here. Membership rows show only the name, and the
            // others show "quantity x name".
            if (params.get("payment_type").equals("membership")) {
                label.setText(item.name);
            } else {
                label.setText(Utilities.formatShortNumber(item.quantity, null) + " x " + item.name);
            }
            value.setText(Utilities.formatCurrency(item.amount));
            // amount must be non-null, since it is unboxed into the running total.
            total += item.amount;
            vContent.addView(summary);
        }

        // The sub-total row appears only when there are fees, and at this point it holds the item
        // amounts alone. For example, items of 100 and 50 with a fee of 10 show a sub-total of 150
        // and a total of 160.
        if (!fees.isEmpty()) {
            View summary = LayoutInflater.from(getContext()).inflate(R.layout.bayad_preview_transaction_item_layout, vContent, false);
            TextView label = summary.findViewById(R.id.label);
            TextView value = summary.findViewById(R.id.value);
            label.setTypeface(null, Typeface.BOLD);
            value.setTypeface(null, Typeface.BOLD);
            label.setTextColor(ContextCompat.getColor(getContext(), R.color.colorPrimary));
            value.setTextColor(ContextCompat.getColor(getContext(), R.color.colorPrimary));
            label.setText("SUB-TOTAL");
            value.setText(Utilities.formatCurrency(total));
            vContent.addView(summary);
        }

        for (int i = 0; i < fees.size(); i++) {
            PaymentMethodSummary item = fees.get(i);
            View summary = LayoutInflater.from(getContext()).inflate(R.layout.bayad_preview_transaction_item_layout, vContent, false);
            TextView label = summary.findViewById(R.id.label);
            TextView value = summary.findViewById(R.id.value);
            label.setTextColor(ContextCompat.getColor(getContext(), R.color.dialog_title_text));
            value.setTextColor(ContextCompat.getColor(getContext(), R.color.dialog_title_text));
            label.setText(item.name);
            value.setText(Utilities.formatCurrency(item.amount));
            // The fees carry on the same running total, so the final row is items plus fees.
            total += item.amount;
            // A TIN becomes required once any fee is named exactly "*+VAT"; after that, the check
            // is skipped.
            if (!requireTin && item.name != null) {
                if (item.name.equals("*+VAT")) {
                    requireTin = true;
                }
            }
            vContent.addView(summary);
        }


        // The total row is always added, even when no item or fee rows were shown.
        View summary = LayoutInflater.from(getContext()).inflate(R.layout.bayad_preview_transaction_item_layout, vContent, false);
        TextView label = summary.findViewById(R.id.label);
        TextView value = summary.findViewById(R.id.value);
        label.setTextColor(ContextCompat.getColor(getContext(), R.color.colorPrimary));
        value.setTextColor(ContextCompat.getColor(getContext(), R.color.colorPrimary));
        label.setTypeface(null, Typeface.BOLD);
        value.setTypeface(null, Typeface.BOLD);
        label.setText("TOTAL AMOUNT DUE");
        value.setText(Utilities.formatCurrency(total));
        // Only the first message is shown, and the toggle that reveals it is hidden when there are
        // no messages.
        vMessage.setText(messages.size() > 0 ? messages.get(0).name : null);
        vToggleCharges.setVisibility(messages.size() > 0 ? View.VISIBLE : View.GONE);
        vContent.addView(summary);
        vTinTrigger.setVisibility(requireTin ? View.VISIBLE: View.GONE);
        // OK is disabled only when a TIN is required and the user has none. setLoading also writes
        // this flag, so whichever of the two runs last decides.
        vOk.setEnabled(!requireTin || (getTin() != null && !getTin().isEmpty()));
    }

    @Override
    public void setLoading(boolean isLoading) {
        super.setLoading(isLoading);
        // The loader follows the loading state, and OK can't be pressed while a request is
        // running.
        vLoader.setVisibility(isLoading ? View.VISIBLE : View.GONE);
        vOk.setEnabled(!isLoading);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The reload goes through the base loadData, which brings a TIN entered on the other
        // screen into the rows and the OK check.
        if (resultCode == Activity.RESULT_OK && requestCode == 1092) {
            loadData();
        }
    }

    /**
     * Type 0 passes the fragment's own arguments unchanged to the billing form; types 1 and 2 post
     * to the server first; any other value does nothing.
     */
    protected void proceedPayment(int type, View view) {
        switch (type){
            case 0:
                NavigationManager.navigateFragmentBundle(view, R.id.billingFormFragment, getArguments());
                break;
            case 1:
                proceedToBayad(view);
                break;
            case 2:
                proceedToMaya(view);
                break;
        }
    }
    protected void proceedToBayad(View view) {
        Bundle bundle = getArguments();
        // This builds a fresh map and doesn't use the fragment's params. The "type" argument must
        // be a Constants.PaymentType, and IBPID shares the UserRequest branch.
        HashMap<String, Object> params = new HashMap<>();
        params.put("user_id", SessionManager.auth().getId());
        params.put("payment_gateway", "bayad_online");
        switch((Constants.PaymentType) bundle.get("type")) {
            case IBPID:
            case UserRequest: {
                params.put("payment_type","user-request");
                params.put("user_request_id", bundle.getString("user_request_id"));
                break;
            }
            case Tickets:{
                params.put("payment_type","tickets");
                break;
            }
            case Membership:{
                // Membership items are turned into JSON, passed through Utilities.btoa, and sent
                // with advance_payment set to 1.
                params.put(getString(R.string.KEY_ITEMS), Utilities.btoa(new Gson().toJson(bundle.get(getString(R.string.KEY_ITEMS)))));
                params.put("advance_payment", 1);
                params.put("payment_type", "membership");
                break;
            }
        }
        UIManager.showProgress();
        // On success the response is parsed as a Purchase and handed on with the original payment
        // type; on failure the error is shown.
        HttpClientApi.postPaymentMethod(params, result -> {
            UIManager.hideProgress();
            HashMap<String, Serializable> params2 = new HashMap<>();
            params2.put("type", (Serializable)bundle.get("type"));
            params2.put("response", Purchase.initWithJson((String)result));
            NavigationManager.navigateFragment(view, R.id.bayadPaymentFragment, params2);
        }, error -> {
            UIManager.showError(error);
        });
    }

    protected void proceedToMaya(View view) {
        Bundle bundle = getArguments();
        User user = SessionManager.auth();
        HashMap<String, Object> params = new HashMap<>();
        params.put("user_id", SessionManager.auth().getId());
        params.put("payment_gateway", "maya");
        // Name and phone are added only for a signed-in user, and the phone falls back to mobile
        // when phone is null.
        if (user != null) {
            params.put("first_name", user.getFirstName());
            params.put("last_name", user.getLastName());
            params.put(getString(R.string.KEY_PHONE), user.phone != null ? user.phone : user.mobile);
        }
        // The branches match the same payment types as proceedToBayad.
        switch((Constants.PaymentType) bundle.get("type")) {
            case IBPID:
            case UserRequest: {
                params.put("payment_type","user-request");
                params.put("user_request_id", bundle.getString("user_request_id"));
                break;
            }
            case Tickets:{
                params.put("payment_type","tickets");
                break;
            }
            case Membership:{
                params.put(getString(R.string.KEY_ITEMS), Utilities.btoa(new Gson().toJson(bundle.get(getString(R.string.KEY_ITEMS)))));
                params.put("advance_payment", 1);
                params.put("payment_type", "membership");
                break;
            }
        }
        UIManager.showProgress();
        // On success the raw response text goes to proceedToCheckout, which reads the redirect
        // address from it.
        HttpClientApi.postPaymentMethod(params, result -> {
            UIManager.hideProgress();
            proceedToCheckout((String)result);
        }, error -> {
            UIManager.showError(error);
        });
    }
    protected void proceedToCheckout(String result) {
        Bundle bundle = getArguments();
        // These are the checkout params: user details, the current access token and the user id,
        // which are added only when a user is signed in.
        HashMap<String, Object> params = new HashMap<>();
        User user = SessionManager.auth();
        Token token = HttpClientApi.getToken();
        if (user != null) {
            params.put("first_name", user.getFirstName());
            params.put("last_name", user.getLastName());
            params.put(getString(R.string.KEY_PHONE), user.phone != null ? user.phone : user.mobile);
            params.put("email", user.email);
            params.put(getString(R.string.KEY_ACCESS_TOKEN), token.getAccessToken());
            params.put(getString(R.string.KEY_USER_ID), user.id);
        }
        Constants.PaymentType type = (Constants.PaymentType) bundle.get("type");
        // The type string is the enum name in lower case, so Tickets becomes "tickets"; the IBPID
        // and UserRequest branch below changes it to "user-request".
        String paymentType = type.toString().toLowerCase();
        switch(type) {
            case IBPID:
            case UserRequest: {
                params.put("user_request_id", bundle.getString("user_request_id"));
                paymentType = "user-request";
                break;
            }
            case Membership:{
                params.put("advance_payment", 1);
                // Unlike the post in proceedToMaya, the membership items are passed here as the
                // raw argument value, without JSON and btoa.
                params.put(getString(R.string.KEY_ITEMS), bundle.get(getString(R.string.KEY_ITEMS)));
                break;
            }
        }
        HashMap<String, Serializable> params2 = new HashMap<>();
        // All the checkout params travel as a single JSON string under KEY_PARAMS.
        params2.put(getString(R.string.KEY_PARAMS), new Gson().toJson(params));
        params2.put(getString(R.string.KEY_TYPE), paymentType);
        try {
            JSONObject object = new JSONObject(result);
            params2.put("url", object.getString("redirect_url"));
        } catch (Exception error) {
            // without a redirect url the checkout opens without one
        }
        // FLAG_ACTIVITY_FORWARD_RESULT passes the checkout's result to whoever started this
        // activity, and finishing the host activity takes this summary out of the back stack.
        NavigationManager.pushActivity(FormCheckoutActivity.class, params2, 0, Intent.FLAG_ACTIVITY_FORWARD_RESULT);
        getActivity().finish();
    }

    @Override
    protected int getLayoutId() {
        // This layout must contain every view id looked up in initialize.
        return R.layout.payment_method_summary_fragment;
    }
}
