/*
 * Runs the registration screen. A validated form is submitted only after the user agrees to the
 * terms, which FormTermsActivity shows under request code 1092. The agreement comes back in
 * onActivityResult, and if the terms visit began from the submit button, submission resumes after
 * 500 ms. A successful HttpClientApi.signUp shows a confirmation dialog whose dismissal opens
 * sign-in, while failures show an error dialog. Help-center link loading works as on the sign-in
 * screen.
 */
package ph.raltafen.raltaFen.Controllers.Auth;

import android.content.DialogInterface;
import android.content.Intent;
import android.webkit.URLUtil;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.android.volley.Response;
import com.android.volley.error.VolleyError;
import com.pelvalin.core.Activities.BasePageActivity;
import com.pelvalin.core.Interfaces.ResultInterface;
import com.google.android.material.button.MaterialButton;

import java.io.Serializable;
import java.util.Calendar;
import java.util.HashMap;

import org.json.JSONObject;

import ph.raltafen.raltaFen.Controllers.Home.Form.FormTermsActivity;
import ph.raltafen.raltaFen.Controllers.Home.WebActivity;
import ph.raltafen.raltaFen.Models.Managers.NavigationManager;
import ph.raltafen.raltaFen.Models.Managers.UIManager;
import ph.raltafen.raltaFen.Models.Network.HttpClientApi;
import ph.raltafen.raltaFen.Models.Services.Utilities;
import ph.raltafen.raltaFen.R;
import ph.raltafen.raltaFen.Views.Components.Forms.FormInput;
import ph.raltafen.raltaFen.Views.Components.Forms.FormInputDate;
import ph.raltafen.raltaFen.Views.Components.Forms.FormLinearLayout;

public class SignUpActivity extends BasePageActivity {

    protected String link;
    protected String linkTitle;

    private FormLinearLayout form;
    /**
     * Changed only by the terms-screen result, which can set it to false again.
     */
    protected boolean agreed = false;
    /**
     * True when the terms visit began from the submit button and false when it began from the
     * terms link, so only a submit-started visit resubmits on return.
     */
    protected boolean toSubmit = false;
    /**
     * No code in this class sets it to false, so dismissing the success dialog here always swaps
     * to sign-in.
     */
    protected boolean isMain = true;

    @Override
    public void initialize() {
        super.initialize();

        // initialze fields
        form = findViewById(R.id.formSignUp);
        form.initialize();

        // get fields
        FormInput inputBirth = findViewById(R.id.inputBirthDate);

        // initialize max date
        Calendar today = Calendar.getInstance();
        // The latest selectable birth date is today minus 18 years, so a registrant must be at
        // least 18.
        today.add(Calendar.YEAR, -18);
        ((FormInputDate) inputBirth).setMaxDate(today.getTime());

        // initialize controls
        TextView helpView = findViewById(R.id.btnHelp);
        MaterialButton submitButton = findViewById(R.id.btnSubmit);
        MaterialButton signInButton = findViewById(R.id.btnSignIn);
        TextView termsView = findViewById(R.id.btnTerms);

        // add action listeners
        submitButton.setOnClickListener(v -> {
            if (form.validate()) {
                // Set before submit so that, if the terms screen opens, its result triggers
                // submission automatically.
                toSubmit = true;
                submit();
            }
        });

        helpView.setOnClickListener(v -> {
            if (URLUtil.isHttpsUrl(link) || URLUtil.isHttpUrl(link)) {
                HashMap<String, Serializable> params = new HashMap<>();
                params.put("title", linkTitle);
                params.put("url", link);

                NavigationManager.pushActivity(WebActivity.class, params);
            }
        });

        signInButton.setOnClickListener(v -> {
            NavigationManager.presentActivity(SignInActivity.class);
            NavigationManager.dismissActivity();
        });

        termsView.setOnClickListener(v -> {
            showTermsOfUse();
            // Cleared after the terms screen is requested, so a result from a link-started visit
            // only records the agreement.
            toSubmit = false;
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        loadData();
    }

    @Override
    public void setLoading(boolean loading) {
        super.setLoading(loading);
        if (loading)
            UIManager.showProgress();
        else
            UIManager.hideProgress();
    }

    @Override
    public void requestData(ResultInterface ri) {
        HttpClientApi.loadHelpCenter(new HashMap<>(),
                result -> ri.onComplete(result, null),
                error -> ri.onComplete(null, error));
    }

    @Override
    public void onLoadData(Object result) {
        super.onLoadData(result);
        try {
            JSONObject json = new JSONObject((String) result);
            link = json.getString("url");
            linkTitle = json.getString("title");
        } catch (Exception e) {
        }
    }

    private void submit() {
        // Without agreement nothing is sent and the terms screen opens instead.
        if (agreed) signUp();
        else showTermsOfUse();
    }

    private void showTermsOfUse() {
        HashMap<String, Serializable> params = new HashMap<>();
        // Passes the current agreement so the terms screen can reflect it.
        params.put(getString(R.string.KEY_AGREE), agreed);
        NavigationManager.pushActivity(FormTermsActivity.class, params, 1092);
    }

    private void signUp() {
        UIManager.showProgress(getString(R.string.MESSAGE_SENDING_REQUEST));
        HttpClientApi.signUp(form.getData(),
                (Response.Listener<String>) result -> {
                    UIManager.showOk(getString(R.string.MESSAGE_INFO_USER_REGISTRATION_SUCCESSFUL),
                            getString(R.string.MESSAGE_VERIFY_EMAIL_ADDRESS),
                            new DialogInterface.OnDismissListener() {
                                @Override
                                public void onDismiss(DialogInterface dialog) {
                                    // On the main path sign-in opens and this screen dismisses;
                                    // otherwise this screen is popped.
                                    if(isMain){
                                        NavigationManager.pushActivity(SignInActivity.class);
                                        NavigationManager.dismissActivity();
                                    } else NavigationManager.popActivity();
                                }
                            });
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        UIManager.showError(error, "Verification Failed");
                    }
                });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 1092:
                    // A missing extra counts as not agreed.
                    agreed = data.getBooleanExtra(getString(R.string.KEY_AGREE), false);
                    // Submission resumes 500 ms later through Utilities.setTimeout, and only when
                    // toSubmit is set, which calls submit again and rechecks agreed.
                    Utilities.setTimeout(new Runnable() {
                        @Override
                        public void run() {
                            if (toSubmit) submit();
                        }
                    }, 500);
                    break;
            }
        }
    }

    @Override
    public int getLayoutID() {
        return R.layout.auth_sign_up_activity;
    }
}
