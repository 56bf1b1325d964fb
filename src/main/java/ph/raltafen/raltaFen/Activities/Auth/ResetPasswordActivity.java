/*
 * Lets a user ask for a password reset by email. On submit the form is validated, its data goes to
 * the reset endpoint, and the outcome is shown either as a message or as an error.
 */
package ph.raltafen.raltaFen.Activities.Auth;

import android.view.View;
import android.widget.Button;

import com.android.volley.Response;
import com.android.volley.error.VolleyError;

import ph.raltafen.raltaFen.Activities.Base.BaseActivity;
import ph.raltafen.raltaFen.Models.Managers.UIManager;
import ph.raltafen.raltaFen.Models.Network.HttpClientApi;
import ph.raltafen.raltaFen.R;
import ph.raltafen.raltaFen.Views.Components.Forms.FormLinearLayout;

public class ResetPasswordActivity extends BaseActivity {
	protected FormLinearLayout form;
	
	@Override
	protected void initializeUI() {
		super.initializeUI();
		
		appToolbar.setTitle(getString(R.string.TITLE_RESET_PASSWORD));
		appToolbar.applyBackButton();
		
		form = (FormLinearLayout) findViewById(R.id.formSignIn);
        form.initialize();

        Button submit = (Button) findViewById(R.id.btnSubmit);

        submit.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Nothing is sent when validate returns false.
                if (form.validate())
                    _resetPassword();
            }

        });
        
        // With the inherited debug flag set, the email field is prefilled with a dummy value from
        // the string resources.
        if (debug) {
        	form.setData(getString(R.string.KEY_EMAIL), getString(R.string.DUMMY_EMAIL));
        }
	}

    private void _resetPassword() {
        // The progress indicator is shown before the request and hidden in both callbacks, so it
        // is taken down on either outcome.
        UIManager.showProgress(getString(R.string.MESSAGE_SENDING_REQUEST));
        HttpClientApi.resetPassword(form.getData(), new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                UIManager.hideProgress();
                // The %email% placeholder in the success text is replaced with the address that
                // was entered. This read must happen before form.clear() below empties the field.
                UIManager.showMessage(getString(R.string.MESSAGE_INFO_RESET_PASSWORD_SUCCESS).replace("%email%", form.getData(getString(R.string.KEY_EMAIL))), getString(R.string.MESSAGE_PASSWORD_RESET_EMAIL_SENT));
                form.clear();
            }

        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                UIManager.hideProgress();
                UIManager.showError(error);
            }

        });
    }

	@Override
	protected int getLayoutId() {
		return R.layout.auth_reset_password_activity;
	}
}
