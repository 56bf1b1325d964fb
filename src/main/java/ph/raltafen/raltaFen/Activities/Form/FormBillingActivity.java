/*
 * Collects billing details, prefilled from the signed-in user, and passes them on to the checkout
 * web page. initialize reads the payment type from the extras. It also installs a result handler
 * that asks for confirmation before calling redirectPayment. redirectPayment merges the fragment's
 * values with the access token and user id and turns them into one JSON string. It then pushes
 * FormCheckoutActivity with that string and the lowercased payment type.
 */
package ph.raltafen.raltaFen.Activities.Form;

import android.content.DialogInterface;
import android.os.Bundle;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

import ph.raltafen.raltaFen.Activities.Base.BaseFormActivity;
import ph.raltafen.raltaFen.Models.Interfaces.ResultInterface;
import ph.raltafen.raltaFen.Models.Managers.NavigationManager;
import ph.raltafen.raltaFen.Models.Managers.SessionManager;
import ph.raltafen.raltaFen.Models.Managers.UIManager;
import ph.raltafen.raltaFen.Models.Network.HttpClientApi;
import ph.raltafen.raltaFen.Models.Network.OAuth2.Token;
import ph.raltafen.raltaFen.Models.Services.Constants;
import ph.raltafen.raltaFen.Models.User;
import ph.raltafen.raltaFen.R;
import ph.raltafen.raltaFen.Views.Fragments.Forms.FormBillingFragment;

public class FormBillingActivity extends BaseFormActivity<FormBillingFragment> {
    /**
     * Payment type from the launch extras. It decides showNotify and, lowercased, becomes the
     * checkout type parameter.
     */
    Constants.PaymentType type;

    @Override
    protected void initialize() {
        super.initialize();
        this.enabledMode = false;
        this.enabled = true;
        Bundle bundle = getIntent().getExtras();
        this.type   = (Constants.PaymentType)bundle.get(getString(R.string.KEY_TYPE));
        // Notifications are turned off only for membership payments.
        this.showNotify = this.type != Constants.PaymentType.Membership;

        this.resultInterface = new ResultInterface() {
            @Override
            public void onComplete(Object result, Exception error) {
                // A null result stops here, so no confirmation is shown and nothing is sent.
                if(result == null)
                    return;

                // redirectPayment is called from the OnDismissListener passed here, and the dialog
                // is dismissed after the redirect is started.
                UIManager.showYesNo(
                    "You will redirected to the payment page. Continue?",
                    "Confirmation",
                    new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            redirectPayment();
                            dialog.dismiss();
                        }
                    },
                    null
                );
            }
        };
    }

    /**
     * Precondition: the fragment's values must hold the address as an org.json JSONObject under
     * KEY_ADDRESS, because the cast and toString below assume it.
     */
    public void redirectPayment() {
        Map<String, Object> values = formFragment.getValues();

        // Convert the address into a Gson JsonObject so it serializes as nested json
        JSONObject address = (JSONObject)values.get(getString(R.string.KEY_ADDRESS));
        JsonObject addressJson = new JsonParser().parse(address.toString()).getAsJsonObject();
        values.put(getString(R.string.KEY_ADDRESS), addressJson);

        Token token = HttpClientApi.getToken();
        // The access token and the session user id travel inside the same params JSON as the form
        // fields, not as separate extras.
        values.put(getString(R.string.KEY_ACCESS_TOKEN), token.getAccessToken());
        values.put(getString(R.string.KEY_USER_ID), SessionManager.auth().id);

        HashMap <String, Serializable> parameters = new HashMap<String, Serializable>();
        parameters.put(getString(R.string.KEY_PARAMS), new Gson().toJson(values));
        // The enum name is lowercased, so Membership becomes "membership". FormCheckoutActivity
        // compares against that string to choose where to go after a successful payment.
        parameters.put(getString(R.string.KEY_TYPE), type.toString().toLowerCase());
        // 1093 is the request code for the checkout screen launched with these parameters.
        NavigationManager.pushActivity(FormCheckoutActivity.class, parameters, 1093);
    }

    @Override
    protected void initializeUI() {
        super.initializeUI();
        appToolbar.setTitle(getString(R.string.TITLE_BILLING_INFORMATION));
    }

    @Override
    protected void initializeData() {
        // The form is prefilled from the inherited user, with the middle initial placed in the
        // middle-name field.
        Map <String, Object> values = new HashMap<String, Object>();
        values.put(getString(R.string.KEY_REAL_FIRST_NAME), user.getFirstName());
        values.put(getString(R.string.KEY_LAST_NAME), user.getLastName());
        values.put(getString(R.string.KEY_MIDDLE_NAME), user.getMiddleInitial());
        values.put(getString(R.string.KEY_EMAIL), user.email);
        values.put(getString(R.string.KEY_PHONE), user.phone);
        values.put(getString(R.string.KEY_MOBILE), user.mobile);


        // The address key is set only when the user has a current address, so without one the form
        // starts with no address.
        if(user.current_address != null) {
            values.put(getString(R.string.KEY_ADDRESS), user.current_address.getJson());
        }

        this.formFragment.setValues(values);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.form_billing_activity;
    }

    @Override
    protected String getSubmitLabel() {
        // Replaces the default submit label with the pay-now title.
        return getString(R.string.TITLE_PAY_NOW);
    }
}
