/*
 * Registers a new user through a validated form and requires the terms of use to be accepted
 * first. The terms screen is opened for a result with request code 1092 and reports whether the
 * user agreed. The agreed and toSubmit flags carry that state between the click handlers,
 * onActivityResult and submit(). After registration a confirmation dialog appears. On dismissal
 * the screen either moves to the events list or returns to its caller, depending on whether it was
 * launched with action code 1096.
 */
package ph.raltafen.raltaFen.Activities.Auth;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.error.VolleyError;

import java.io.Serializable;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import ph.raltafen.raltaFen.Activities.Base.BaseActivity;
import ph.raltafen.raltaFen.Activities.Event.EventsActivity;
import ph.raltafen.raltaFen.Activities.Form.FormTermsActivity;
import ph.raltafen.raltaFen.Models.Managers.NavigationManager;
import ph.raltafen.raltaFen.Models.Managers.UIManager;
import ph.raltafen.raltaFen.Models.Network.HttpClientApi;
import ph.raltafen.raltaFen.Models.Services.Utilities;
import ph.raltafen.raltaFen.R;
import ph.raltafen.raltaFen.Views.Components.Forms.FormInput;
import ph.raltafen.raltaFen.Views.Components.Forms.FormInputDate;
import ph.raltafen.raltaFen.Views.Components.Forms.FormLinearLayout;

public class SignUpActivity extends BaseActivity {
    private FormLinearLayout form;

    /**
     * agreed holds the last answer from the terms screen. toSubmit is true only when the terms
     * screen was reached through the submit button. isMain is false only when the screen was
     * launched with action 1096.
     */
    protected boolean agreed = false,
                      toSubmit = false,
                      isMain = true;

    @Override
    protected int getLayoutId() {
        Bundle data = getIntent().getExtras();
        // isMain is set here as a side effect. Bundle.getInt returns 0 for a missing key, so
        // having no extras or no action key leaves isMain true.
        isMain = (data == null || data.getInt(getString(R.string.KEY_ACTION)) != 1096);
        return R.layout.auth_sign_up_activity;
    }

    @Override
    protected void initialize() {
        super.initialize();
    }

    @Override
    protected void initializeUI() {
        super.initializeUI();

        if (!isMain)
            appToolbar.applyBackButton();

        if (appDrawerMain != null)
            appDrawerMain.setProfileActivity(true);

        form = (FormLinearLayout) findViewById(R.id.formSignUp);
        form.initialize();

        FormInput birthDate = (FormInput) findViewById(R.id.inputBirthDate);
        Calendar maxDate = Calendar.getInstance();
        // Taking 18 years off the current time caps the birth date picker at that point.
        maxDate.add(Calendar.YEAR, -18);
        ((FormInputDate) birthDate).setMaxDate(maxDate.getTime());

        Button submit = (Button) findViewById(R.id.btnSubmit);
        Button signIn = (Button) findViewById(R.id.btnSignIn);
        TextView terms = (TextView) findViewById(R.id.btnTerms);

        submit.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (form.validate()) {
                    toSubmit = true;
                    SignUpActivity.this.submit();
                }
            }

        });

        signIn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When launched with 1096, sign-in is pushed with the same action and request code
                // so it can report back, and this screen closes. Otherwise sign-in is presented
                // plainly.
                if (!isMain) {
                    HashMap<String, Serializable> data = new HashMap<>();
                    data.put(getString(R.string.KEY_ACTION), 1096);
                    NavigationManager.pushActivity(SignInActivity.class, data, 1096);
                    NavigationManager.dismissActivity();
                } else {
                    NavigationManager.presentActivity(SignInActivity.class);
                    NavigationManager.dismissActivity();
                }
            }
        });

        terms.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                showTermsOfUse();
                // Clearing toSubmit means that agreeing on a terms screen opened from this link
                // only records the answer; it does not start sign-up.
                toSubmit = false;
            }

        });

        if (debug) {
            Map<String, Object> data = new HashMap<>();
            data.put(getString(R.string.KEY_FIRST_NAME), getString(R.string.DUMMY_FIRST_NAME));
            data.put(getString(R.string.KEY_MIDDLE_NAME), getString(R.string.DUMMY_MIDDLE_INITIAL));
            data.put(getString(R.string.KEY_LAST_NAME), getString(R.string.DUMMY_LAST_NAME));
            data.put(getString(R.string.KEY_BIRTH_DATE), getString(R.string.DUMMY_DATE_OF_BIRTH));
            data.put(getString(R.string.KEY_ROLL_NUMBER), getString(R.string.DUMMY_ROLL_NUMBER));
        	form.setData(getString(R.string.KEY_EMAIL), getString(R.string.DUMMY_EMAIL));
        	form.setData(data);
        }
    }

    private void submit() {
        // Without a prior agreement the terms screen opens instead, and onActivityResult calls
        // submit() again if toSubmit is still set.
        if (agreed)
            signUp();
        else showTermsOfUse();
    }

    private void showTermsOfUse() {
        HashMap<String, Serializable> data = new HashMap<>();
        data.put(getString(R.string.KEY_AGREE), agreed);
        // The current agreed value goes in the extras under KEY_AGREE. The answer comes back to
        // onActivityResult with request code 1092.
        NavigationManager.pushActivity(FormTermsActivity.class, data, 1092);
    }

    private void signUp() {
        UIManager.showProgress(getString(R.string.MESSAGE_SENDING_REQUEST));
        HttpClientApi.signUp(form.getData(), new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                UIManager.showOk(
                        getString(R.string.MESSAGE_INFO_USER_REGISTRATION_SUCCESSFUL),
                        getString(R.string.MESSAGE_VERIFY_EMAIL_ADDRESS),
                        new DialogInterface.OnDismissListener() {
                            @Override
                            public void onDismiss(DialogInterface dialog) {
                                // The main entry moves on to the events list and closes. A screen
                                // launched with 1096 pops back to its caller instead.
                                if (isMain) {
                                    NavigationManager.pushActivity(EventsActivity.class);
                                    NavigationManager.dismissActivity();
                                } else NavigationManager.popActivity();
                            }
                        }
                );
            }

        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                UIManager.showError(error);
            }

        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Example: the user taps submit without having agreed, so toSubmit becomes true and the
        // terms screen opens. That screen returns RESULT_OK with KEY_AGREE true, agreed becomes
        // true, and 500 ms later submit() calls signUp(). Only RESULT_OK results are read, so a
        // cancelled terms screen leaves agreed unchanged.
        if (resultCode == RESULT_OK && requestCode == 1092) {
            agreed = data.getBooleanExtra(getString(R.string.KEY_AGREE), false);
            Utilities.setTimeout(new Runnable() {
                @Override
                public void run() {
                    if (toSubmit)
                        submit();
                }
            }, 500);
        }
    }

}
