/*
 * Signs a user in with a roll number and password, stores the returned user in the session, then
 * either returns to the launching screen or opens the landing page. An action code of 1096 in the
 * launching intent's extras selects the return path. It does so both after a successful sign-in
 * and when this screen is dismissed. The reset link pushes the password reset screen.
 */
package ph.raltafen.raltaFen.Activities.Auth;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.android.volley.Response;

import java.util.HashMap;
import java.util.Map;

import ph.raltafen.raltaFen.Activities.Base.BaseActivity;
import ph.raltafen.raltaFen.Models.Managers.NavigationManager;
import ph.raltafen.raltaFen.Models.Managers.SessionManager;
import ph.raltafen.raltaFen.Models.Managers.UIManager;
import ph.raltafen.raltaFen.Models.Network.HttpClientApi;
import ph.raltafen.raltaFen.Models.User;
import ph.raltafen.raltaFen.R;
import ph.raltafen.raltaFen.Views.Components.Forms.FormLinearLayout;

public class SignInActivity extends BaseActivity {
    FormLinearLayout form;

    @Override
    protected void initializeUI() {
        super.initializeUI();

        appToolbar.setTitle(getString(R.string.TITLE_SIGN_IN));
        appToolbar.applyBackButton();

        form = (FormLinearLayout) findViewById(R.id.formSignIn);
        form.initialize();

        Button submit = (Button) findViewById(R.id.btnSubmit);
        TextView reset = (TextView) findViewById(R.id.btnResetPassword);

        submit.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The login request is only sent when validate returns true.
                if (form.validate())
                    SignInActivity.this._signIn();
            }

        });

        reset.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				NavigationManager.pushActivity(ResetPasswordActivity.class);
			}
        	
        });

        // With the inherited debug flag set, the roll number and password fields are prefilled
        // with dummy values from the string resources.
        if (debug) {
            Map<String, Object> data = new HashMap<>();
            data.put(getString(R.string.KEY_ROLL_NUMBER), getString(R.string.DUMMY_ROLL_NUMBER));
            data.put(getString(R.string.KEY_PASSWORD), getString(R.string.DUMMY_PASSWORD));
        	form.setData(data);
        }
    }

    private void _signIn() {
        UIManager.showProgress(getString(R.string.MESSAGE_SENDING_REQUEST));
        HttpClientApi.loginUser(form.getData(), new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                // OAuth is set up from the same credentials the server just accepted, read back
                // from the form by their field keys.
                HttpClientApi.initializeOAuth(
                        form.getData("roll_number"),
                        form.getData("password")
                );

                UIManager.hideProgress();
                // The raw response string is parsed into a User and saved in the session under
                // KEY_USER.
                SessionManager.saveObject(User.initWithJson(response), getString(R.string.KEY_USER));

                Bundle data = getIntent().getExtras();
                // Bundle.getInt gives 0 for a missing key, so a launch without extras or without
                // the action key takes the landing-page branch. With 1096, the caller receives
                // RESULT_OK and an intent that carries the same action code back.
                if (data != null && data.getInt(getString(R.string.KEY_ACTION)) == 1096) {
                    Intent intent = new Intent();
                    intent.putExtra(getString(R.string.KEY_ACTION), 1096);
                    NavigationManager.popActivity(RESULT_OK, intent);
                } else {
                    UIManager.presentLandingPage();
                }
            }

        }, UIManager::showError);
    }

    @Override
    protected void dismissActivity() {
        Bundle data = getIntent().getExtras();

        // A screen launched with 1096 simply closes. Otherwise the sign-up screen is presented
        // first and then this one closes, so leaving sign-in shows sign-up.
        if (data != null && data.getInt(getString(R.string.KEY_ACTION)) == 1096) {
            NavigationManager.dismissActivity();
        } else {
            NavigationManager.presentActivity(SignUpActivity.class);
            NavigationManager.dismissActivity();
        }
    }

	@Override
	protected int getLayoutId() {
		return R.layout.auth_sign_in_activity;
	}

}
