/*
 * Change-password form for a signed-in user, built on ChangePasswordFormFragment with an added
 * current-password field. validate adds a weak-password confirmation on top of the base
 * validation. preSubmit reshapes the values into new_password and current_password, and
 * requestSubmit sends them through updateUser. postSubmit shows a success dialog and, on API 23+
 * with usable biometrics, saves the roll number and new password for biometric login.
 * renderValidations shows five password rules as tinted check or circle icons.
 */
package ph.raltafen.raltaFen.Fragments.Profile.Form;

import android.app.Activity;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.os.Build;
import android.os.Bundle;
import android.view.View;

import androidx.biometric.BiometricManager;
import androidx.core.content.ContextCompat;

import com.pelvalin.core.Components.Form.FormField;
import com.pelvalin.core.Components.Form.FormFieldPassword;
import com.pelvalin.core.Interfaces.ResultInterface;

import java.util.HashMap;
import java.util.regex.Pattern;

import ph.raltafen.raltaFen.Controllers.Auth.registration.UserRegistration;
import ph.raltafen.raltaFen.Controllers.Auth.status.ChangePasswordFormFragment;
import ph.raltafen.raltaFen.Models.Managers.NavigationManager;
import ph.raltafen.raltaFen.Models.Managers.SessionManager;
import ph.raltafen.raltaFen.Models.Managers.UIManager;
import ph.raltafen.raltaFen.Models.Network.HttpClientApi;
import ph.raltafen.raltaFen.Models.Services.PasswordStrength;
import ph.raltafen.raltaFen.R;

public class PasswordFormFragment extends ChangePasswordFormFragment {

    /**
     * An extra field not set up by the base class; it is configured and added to fields in
     * initialize.
     */
    protected FormFieldPassword vCurrentPassword;

    @Override
    public void setLoading(boolean status) {
        // Also shows or hides the app-wide progress indicator.
        super.setLoading(status);
        if(status) {
            UIManager.showProgress();
        } else {
            UIManager.hideProgress();
        }
    }

    @Override
    public void initialize() {
        Bundle bundle = getArguments();
        if(bundle != null) {
            // The optional "data" argument is stored before super.initialize() runs, so the base
            // setup already sees it.
            this.request = (UserRegistration) bundle.get("data");
        }
        super.initialize();

        // The field is set up after super.initialize(). The key current_password is the same one
        // preSubmit reads back through vCurrentPassword.
        vCurrentPassword = (FormFieldPassword) rootView.findViewById(R.id.currentPassword);
        vCurrentPassword.setVisibility(View.VISIBLE);
        vCurrentPassword.setKey("current_password");
        vCurrentPassword.setLabel("Current Password");
        vCurrentPassword.setPlaceholder("Enter your current password");
        vCurrentPassword.setValidationName("current password");
        vCurrentPassword.setRequired(true);
        vCurrentPassword.setShowProgress(false);
        vCurrentPassword.setStartIcon(getString(R.string.FA_LOCK), null);
        // Registering the field lets the form's field list handle it with the other fields.
        fields.add(vCurrentPassword);
    }


    @Override
    public void validate(ResultInterface result) {
        // Base error gives (null, error), and base failure gives false. Success with no strength
        // score also gives false. A score whose text is exactly "Weak" asks for confirmation and
        // answers true or false from the dialog; any other text gives true. The check compares
        // display text from getText, so it depends on that text.
        super.validate((success, error) -> {
            if(error == null) {
                if((boolean) success) {
                    PasswordStrength passwordStrength = vPassword.getScore();
                    if(passwordStrength != null) {
                        String scoreText = passwordStrength.getText(getContext());
                        if(scoreText.equals("Weak")) {
                            UIManager.showConfirm("Confirm use of weak password?", "Use weak Password?",
                                    (di) -> result.onComplete(true, null),
                                    (dj) -> result.onComplete(false, null));
                        } else {
                            result.onComplete(true, null);
                        }
                    }else {
                        result.onComplete(false, null);
                    }
                } else {
                    result.onComplete(false, null);
                }
            } else {
                result.onComplete(null, error);
            }
        });
    }


    @Override
    public void onLoadData(Object data) {
        super.onLoadData(data);
        // Draws the rule icons for the freshly loaded state.
        renderValidations();
    }

    @Override
    public HashMap<String, Object> preSubmit() {
        // Only "password" is taken from the base map. The payload has exactly two keys, and other
        // base values are dropped.
        HashMap<String, Object> map = super.preSubmit();
        HashMap<String, Object> data = new HashMap<>();
        data.put("new_password", map.get("password"));
        data.put("current_password", vCurrentPassword.getValue());

        return data;
    }

    @Override
    public void requestSubmit(HashMap<String, Object> params, ResultInterface result) {
        // Passes the server response or the error straight to the form's result callback.
        HttpClientApi.updateUser(params, object -> {
            result.onComplete(object, null);
        }, error -> {
            result.onComplete(null, error);
        });
    }

    @Override
    public void postSubmit(Object response) {
        setLoading(false);
        // Both branches show the same success dialog and close the activity with RESULT_OK when it
        // is dismissed. On API 23+ it goes through the biometric path first.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
            showBiometricPromptForEncryption();
        } else {
            UIManager.showOk("Your password details has been updated", "Success", (di) -> {
                NavigationManager.popActivity(Activity.RESULT_OK, new Intent());
            });
        }
    }

    private void showBiometricPromptForEncryption() {
        // Credentials are saved only when canAuthenticate reports success. Otherwise only the
        // success dialog appears.
        if(BiometricManager.from(getContext()).canAuthenticate() == BiometricManager.BIOMETRIC_SUCCESS){
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
                // Keep the new credentials for biometric login
                SessionManager.saveData(SessionManager.auth().roll_number, "biometric_roll_number");
                SessionManager.saveData(vPassword.getValue(), "biometric_password");
            }
        }

        UIManager.showOk("Your password details has been updated", "Success", (di) -> {
            NavigationManager.popActivity(Activity.RESULT_OK, new Intent());
        });
    }

    @Override
    protected void renderValidations() {
        // A missing field or null value leaves all five rules false. The rules are: at least 6
        // characters, a lowercase a-z, an uppercase A-Z, a digit, and one of :?!@#$%^&*(). For
        // example, "abc12" meets lowercase and digit but not length, since it has 5 characters.
        FormField formField = getFieldByKey("password");
        String password = formField != null ? (String) formField.getValue() : null;
        boolean longEnough = false;
        boolean lower = false;
        boolean upper = false;
        boolean digit = false;
        boolean special = false;

        if(password != null) {
            longEnough = password.length() >= 6;
            // Pattern.matches must match the whole string, so each class is wrapped in .* to find
            // it anywhere.
            lower = Pattern.matches("(.*[a-z].*)", password);
            upper = Pattern.matches("(.*[A-Z].*)", password);
            digit = Pattern.matches("(.*\\d.*)", password);
            special = Pattern.matches("(.*[:?!@#$%^&*()].*)", password);
        }
        // A met rule gets the green tint and the check icon; an unmet rule gets the primary tint
        // and the empty circle. The symbol line tests !special but gives the same mapping.
        vValidCharacters.setImageTintList(ColorStateList.valueOf(ContextCompat.getColor(getContext(), (longEnough ? R.color.colorGreen : R.color.colorPrimary))));
        vValidLowercase.setImageTintList(ColorStateList.valueOf(ContextCompat.getColor(getContext(), (lower ? R.color.colorGreen : R.color.colorPrimary))));
        vValidUppercase.setImageTintList(ColorStateList.valueOf(ContextCompat.getColor(getContext(), (upper ? R.color.colorGreen : R.color.colorPrimary))));
        vValidDigits.setImageTintList(ColorStateList.valueOf(ContextCompat.getColor(getContext(), (digit ? R.color.colorGreen : R.color.colorPrimary))));
        vValidSymbol.setImageTintList(ColorStateList.valueOf(ContextCompat.getColor(getContext(), (special ? R.color.colorGreen : R.color.colorPrimary))));

        vValidCharacters.setImageResource(longEnough ? R.drawable.baseline_check_circle_outline_24 : R.drawable.outline_circle_24);
        vValidLowercase.setImageResource(lower ? R.drawable.baseline_check_circle_outline_24 : R.drawable.outline_circle_24);
        vValidUppercase.setImageResource(upper ? R.drawable.baseline_check_circle_outline_24 : R.drawable.outline_circle_24);
        vValidDigits.setImageResource(digit ? R.drawable.baseline_check_circle_outline_24 : R.drawable.outline_circle_24);
        vValidSymbol.setImageResource(!special ? R.drawable.outline_circle_24 : R.drawable.baseline_check_circle_outline_24);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.change_password_form_fragment;
    }
}
