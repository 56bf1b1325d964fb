/*
 * Lets a registrant set a password, then activates the registration and logs in. initialize reads
 * the UserRegistration from the "data" argument and binds the two password fields and five
 * indicator icons. Each password change sets the submit button's enabled state, repaints the
 * indicators, and copies the new value into the confirm field's EqualsTo rule. validate adds a
 * weak-password prompt on top of the parent's checks. The submit path runs preSubmit, then
 * requestSubmit, then postSubmit, which logs in with the roll number and new password and opens
 * HomeActivity.
 */
package ph.raltafen.raltaFen.Controllers.Auth.status;

import android.content.DialogInterface;
import android.content.res.ColorStateList;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import androidx.core.content.ContextCompat;

import com.android.volley.Response;
import com.android.volley.error.VolleyError;
import com.pelvalin.core.Components.Form.FormField;
import com.pelvalin.core.Components.Form.FormFieldPassword;
import com.pelvalin.core.Fragments.List.Form.BaseFormPageFragment;
import com.pelvalin.core.Interfaces.ResultInterface;
import com.google.android.material.button.MaterialButton;

import java.util.HashMap;
import java.util.regex.Pattern;

import ph.raltafen.raltaFen.Controllers.Auth.registration.UserRegistration;
import ph.raltafen.raltaFen.Controllers.Home.HomeActivity;
import ph.raltafen.raltaFen.Models.Managers.NavigationManager;
import ph.raltafen.raltaFen.Models.Managers.SessionManager;
import ph.raltafen.raltaFen.Models.Managers.UIManager;
import ph.raltafen.raltaFen.Models.Network.HttpClientApi;
import ph.raltafen.raltaFen.Models.Services.Constants;
import ph.raltafen.raltaFen.Models.Services.PasswordStrength;
import ph.raltafen.raltaFen.Models.User;
import ph.raltafen.raltaFen.R;

public class ChangePasswordFormFragment extends BaseFormPageFragment {
    /**
     * Read from the "data" argument. It stays null when no arguments were passed, and preSubmit
     * then sends no id.
     */
    protected UserRegistration request;
    protected FormFieldPassword vPassword;
    protected FormFieldPassword vConfirmPassword;
    protected ImageView vValidCharacters;
    protected ImageView vValidUppercase;
    protected ImageView vValidLowercase;
    protected ImageView vValidDigits;
    protected ImageView vValidSymbol;
    protected MaterialButton vSubmit;

    /**
     * Keeps the app-wide progress indicator in step with this page's loading state.
     */
    @Override
    public void setLoading(boolean loading) {
        super.setLoading(loading);
        if (loading) {
            UIManager.showProgress();
        } else {
            UIManager.hideProgress();
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.change_password_form_fragment;
    }

    @Override
    public void initialize() {
        Bundle args = getArguments();
        if (args != null) this.request = (UserRegistration) args.get("data");

        super.initialize();

        vSubmit = rootView.findViewById(R.id.submit);
        vValidCharacters = rootView.findViewById(R.id.validCharacter);
        vValidUppercase = rootView.findViewById(R.id.validUppercase);
        vValidLowercase = rootView.findViewById(R.id.validLowercase);
        vValidDigits = rootView.findViewById(R.id.validNumber);
        vValidSymbol = rootView.findViewById(R.id.validSymbol);

        // Drops any fields registered before this point, so the list holds only the password and
        // confirm fields, in the order they are added below.
        fields.clear();

        HashMap<Constants.Validation, Object> rules = new HashMap<>();

        vPassword = rootView.findViewById(R.id.password);
        vPassword.setKey("password");
        vPassword.setLabel("New Password *");
        vPassword.setPlaceholder("Enter your password");
        vPassword.setValidationName("password");
        vPassword.setRequired(true);
        vPassword.setShowProgress(true);
        vPassword.setStartIcon(getString(R.string.FA_LOCK), null);
        vPassword.setRules(rules);
        vPassword.setOnChangeListener((String key, Object value) -> {
            // Submit is enabled only at six or more characters. For example, "abc12" (5) leaves it
            // disabled and "abc123" enables it, which matches the length indicator.
            vSubmit.setEnabled(value != null && ((String) value).length() >= 6);
            renderValidations();
            FormField field = getFieldByKey("confirm_password");
            int index = getFieldIndexByKey("confirm_password");
            if (field != null) {
                // The rule is rebuilt on each change and carries the current password under
                // "compare". Putting it under EqualsTo replaces the previous entry, so the confirm
                // field always compares against the latest value.
                HashMap<String, Object> rule = new HashMap<>();
                rule.put("compare", (String) value);
                rule.put("compareName", "password");
                field.getRules().put(Constants.Validation.EqualsTo, rule);
                fields.set(index, field);
            }
        });
        fields.add(vPassword);


        // confirm password field
        vConfirmPassword = rootView.findViewById(R.id.confirmPassword);
        HashMap<Constants.Validation, Object> confirmPwdRules = new HashMap<>();
        vConfirmPassword.setKey("confirm_password");
        vConfirmPassword.setLabel("Re-enter Password *");
        vConfirmPassword.setValidationName("confirm password");
        vConfirmPassword.setPlaceholder("Re-enter your password");
        vConfirmPassword.setRequired(true);
        vConfirmPassword.setStartIcon(getString(R.string.FA_LOCK), null);
        // confirm password
        vConfirmPassword.setRules(confirmPwdRules);
        vConfirmPassword.setShowProgress(false);

        fields.add(vConfirmPassword);

        // Submit starts disabled until the password listener sees six characters.
        vSubmit.setEnabled(false);
        vSubmit.setOnClickListener((View o) -> {
            submit();
        });
    }

    @Override
    public void validate(ResultInterface callback) {

        // Outcomes: a parent error is passed through, and a failed parent check gives false. If
        // the checks pass but there is no strength score, the result is false. A score whose text
        // is "Weak" asks the user and returns their choice, and any other score returns true.
        super.validate((Object result, Exception error) -> {
            if (error != null ) {
                callback.onComplete(null, error);
            } else if ((Boolean) result) {
                PasswordStrength password = vPassword.getScore();
                if (password != null) {

                    // check strength validation
                    if (password.getText(getContext()).equals("Weak")) {
                        UIManager.showConfirm("Confirm use of weak password?", "Use weak Password?",
                                (DialogInterface confirmDialog) -> {
                                    callback.onComplete(true, null);
                                }
                                , (DialogInterface confirmDialog) -> {
                                    callback.onComplete(false, null);
                                });
                    } else {
                        // valid form
                        callback.onComplete(true, null);
                    }
                } else {
                    // password score is null
                    callback.onComplete(false, null);
                }
            } else {
                // invalid form
                callback.onComplete(false, null);
            }
        });

    }

    @Override
    public void onLoadData(Object result) {
        // Repaints the indicators after loading, so they match any value already in the password
        // field.
        super.onLoadData(result);
        renderValidations();
    }

    @Override
    public HashMap<String, Object> preSubmit(){
        HashMap<String, Object> form = super.preSubmit();
        HashMap<String, Object> params = new HashMap<>();
        params.put("action", "activate");
        params.put("password", form.get("password"));
        if (request != null) params.put("id", request.getId());
        return params;
    }


    @Override
    public void requestSubmit(HashMap<String, Object> params, ResultInterface callback) {
        HttpClientApi.postRegistration(params, callback);
    }

    @Override
    public void postSubmit(Object json){

        super.postSubmit(json);

        // preSubmit is called again here to get the password back, because its earlier output is
        // not kept.
        HashMap<String, Object> params = preSubmit();

        // auto login
        HashMap<String, Object> loginParams = new HashMap<>();
        loginParams.put("roll_number", request.roll_number);
        loginParams.put("password", params.get("password"));
        login(loginParams);
    }


    /**
     * On success, OAuth is set up with the same roll number and password, the parsed User is saved
     * in the session under KEY_USER, and HomeActivity is opened. On failure, progress is hidden
     * and the Volley error is shown.
     */
    private void login(HashMap<String, Object> params) {
        UIManager.showProgress(getString(R.string.MESSAGE_SENDING_REQUEST));
        HttpClientApi.loginUser(params,
                (Response.Listener<String>) (String response) -> {
                    HttpClientApi.initializeOAuth((String) params.get("roll_number"), (String) params.get("password"));
                    UIManager.hideProgress();
                    // save the user json
                    SessionManager.saveObject(User.initWithJson(response), getString(R.string.KEY_USER));
                    NavigationManager.presentActivity(HomeActivity.class, true);
                }, (VolleyError e) -> {
                    UIManager.hideProgress();
                    UIManager.showError(e);
                });
    }
    /**
     * Checks five criteria against the current password, and a null password fails all of them.
     * For example, "Abc12!" meets all five, while "abcdef" meets only length and lowercase.
     */
    protected void renderValidations() {

        FormField passwordField = getFieldByKey("password");
        String password = (passwordField != null
                ? (String) passwordField.getValue()
                : null);
        boolean valid_characters = false;
        boolean valid_lowercase  = false;
        boolean valid_uppercase  = false;
        boolean valid_digits     = false;
        boolean valid_symbol     = false;

        if (password != null) {
            valid_characters = (password.length() >= 6);
            // Pattern.matches must match the whole string, hence the .* on both sides of each
            // character class.
            valid_lowercase  = Pattern.matches("(.*[a-z].*)", password);
            valid_uppercase  = Pattern.matches("(.*[A-Z].*)", password);
            valid_digits     = Pattern.matches("(.*\\d.*)", password);
            // Only the characters : ? ! @ # $ % ^ & * ( ) count as symbols. A password whose only
            // symbols are "-" or "_" leaves this indicator unmet.
            valid_symbol     = Pattern.matches("(.*[:?!@#$%^&*()].*)", password);
        }

        // Each criterion that is met is tinted green, and each unmet one uses the primary colour.
        vValidCharacters.setImageTintList(ColorStateList.valueOf(
                ContextCompat.getColor(getContext(), valid_characters ? R.color.colorGreen : R.color.colorPrimary)));

        vValidLowercase.setImageTintList(ColorStateList.valueOf(
                ContextCompat.getColor(getContext(), valid_lowercase ? R.color.colorGreen : R.color.colorPrimary)));

        vValidUppercase.setImageTintList(ColorStateList.valueOf(
                ContextCompat.getColor(getContext(), valid_uppercase ? R.color.colorGreen : R.color.colorPrimary)));

        vValidDigits.setImageTintList(ColorStateList.valueOf(
                ContextCompat.getColor(getContext(), valid_digits ? R.color.colorGreen : R.color.colorPrimary)));

        vValidSymbol.setImageTintList(ColorStateList.valueOf(
                ContextCompat.getColor(getContext(), valid_symbol ? R.color.colorGreen : R.color.colorPrimary)));

        // Each icon also switches between a checked circle when its criterion is met and an empty
        // circle when it is not.
        vValidCharacters.setImageResource(valid_characters ? R.drawable.baseline_check_circle_outline_24 : R.drawable.outline_circle_24);
        vValidLowercase.setImageResource(valid_lowercase ? R.drawable.baseline_check_circle_outline_24 : R.drawable.outline_circle_24);
        vValidUppercase.setImageResource(valid_uppercase ? R.drawable.baseline_check_circle_outline_24 : R.drawable.outline_circle_24);
        vValidDigits.setImageResource(valid_digits ? R.drawable.baseline_check_circle_outline_24 : R.drawable.outline_circle_24);
        vValidSymbol.setImageResource(valid_symbol ? R.drawable.baseline_check_circle_outline_24 : R.drawable.outline_circle_24);
    }
}
