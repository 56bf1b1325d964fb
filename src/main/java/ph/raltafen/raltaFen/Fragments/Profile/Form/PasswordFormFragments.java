/*
 * Shows a password change form with three fields (current, new, confirm) and posts the current and
 * new password to the user update endpoint. Validation adds a match check between new and confirm
 * on top of the base checks. Submission comes from one toolbar item with id 0, which is added only
 * while not loading; setLoading invalidates the menu so the item hides and returns as loading
 * changes. After a successful update, on API 23 and above the flow goes through the biometric
 * check, which may store the credentials in the session manager, before the success dialog
 * navigates back.
 */
package ph.raltafen.raltaFen.Fragments.Profile.Form;

import android.os.Build;
import android.os.Bundle;
import android.text.InputType;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;

import androidx.biometric.BiometricManager;
import androidx.navigation.Navigation;

import java.util.HashMap;
import java.util.Map;

import ph.raltafen.raltaFen.Models.Components.FormItem;
import ph.raltafen.raltaFen.Models.Interfaces.ResultInterface;
import ph.raltafen.raltaFen.Models.Managers.SessionManager;
import ph.raltafen.raltaFen.Models.Managers.UIManager;
import ph.raltafen.raltaFen.Models.Network.HttpClientApi;
import ph.raltafen.raltaFen.Models.Services.Constants;
import ph.raltafen.raltaFen.R;
import ph.raltafen.raltaFen.Views.Components.Form.FormInput;
import ph.raltafen.raltaFen.Views.Fragments.Base.FormFragment;

public class PasswordFormFragments extends FormFragment {

    @Override
    public void initialize () {
        // Requested before the base initialization so the fragment receives the options menu
        // callbacks that add the Submit item.
        this.setHasOptionsMenu (true);
        super.initialize ();
    }

    @Override
    public void onViewCreated (View convertView, Bundle savedInstanceState) {
        super.onViewCreated (convertView, savedInstanceState);
        // Loading starts only after the base class has finished setting up the view.
        this.loadData ();
    }

    @Override
    protected void initializeItems () {
        FormItem item;
        // The current and confirm fields set an explicit text-password input type, while the
        // new-password field instead asks for a strength indicator.
        item = new FormItem (getString (R.string.KEY_CURRENT_PASSWORD), Constants.ComponentType.FormInputPassword);
        item.label = getString (R.string.TITLE_CURRENT_PASSWORD);
        item.placeholder = getString (R.string.MESSAGE_CURRENT_PASSWORD_PLACEHOLDER);
        item.putAttr (getString (R.string.KEY_INPUT_TYPE), InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_CLASS_TEXT);
        item.validations.put (Constants.Validation.Required, true);
        this.items.add (item);

        item = new FormItem (getString (R.string.KEY_PASSWORD), Constants.ComponentType.FormInputPassword);
        item.label = getString (R.string.TITLE_PASSWORD);
        item.placeholder = getString (R.string.MESSAGE_PASSWORD_PLACEHOLDER);
        item.putAttr ("showPasswordStrength", true);
        item.validations.put (Constants.Validation.Required, true);
        // The base validation gets a Min rule of 4 in addition to Required.
        item.validations.put (Constants.Validation.Min, 4);
        this.items.add (item);

        item = new FormItem (getString (R.string.KEY_CONFIRM_PASSWORD), Constants.ComponentType.FormInputPassword);
        item.label = getString (R.string.TITLE_CONFIRM_PASSWORD);
        item.placeholder = getString (R.string.MESSAGE_CONFIRM_PASSWORD_PLACEHOLDER);
        item.putAttr (getString (R.string.KEY_INPUT_TYPE), InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_CLASS_TEXT);
        item.validations.put (Constants.Validation.Required, true);
        this.items.add (item);
    }

    @Override
    public void initializeData () {
        super.initializeData ();
        Map<String, Object> data = new HashMap<> ();
        // All three keys start as null, so the form always opens empty rather than holding earlier
        // input.
        data.put (getString (R.string.KEY_CURRENT_PASSWORD), null);
        data.put (getString (R.string.KEY_PASSWORD), null);
        data.put (getString (R.string.KEY_CONFIRM_PASSWORD), null);
        this.setValues (data);
    }

    @Override
    public boolean validateAll () {
        // The base result is kept, and the match check below can only turn it false, never true.
        boolean isValid = super.validateAll ();
        this.adapter.getInputByKey (getString (R.string.KEY_CURRENT_PASSWORD));
        FormInput passwordInput = this.adapter.getInputByKey (getString (R.string.KEY_PASSWORD));
        FormInput confirmInput = this.adapter.getInputByKey (getString (R.string.KEY_CONFIRM_PASSWORD));

        // The comparison is skipped when either input or value is null, which leaves empty fields
        // to the Required rule. For example, "abcd" against "abce" puts an error on the confirm
        // field.
        if (passwordInput != null && confirmInput != null &&
                passwordInput.getValue () != null && confirmInput.getValue () != null) {
            if (!passwordInput.getValue ().equals (confirmInput.getValue ())) {
                confirmInput.setError ("This field should match the password field.");
                isValid = false;
            }
        }
        return isValid;
    }

    @Override
    protected void onSubmit (ResultInterface ri) {
        // The request body uses the literal keys new_password and current_password, whatever the
        // form's key resources hold.
        HashMap<String, Object> map = new HashMap<> ();
        String newPassword = this.getValue (getString (R.string.KEY_PASSWORD));
        String currentPassword = this.getValue ("current_password");
        map.put ("new_password", newPassword);
        map.put ("current_password", currentPassword);

        // Both callbacks hide the progress indicator, so it never stays up after the request ends.
        UIManager.showProgress ();
        HttpClientApi.updateUser (map, response -> {
            UIManager.hideProgress ();
            if (ri != null) ri.onComplete (response, null);
        }, error -> {
            UIManager.hideProgress ();
            // Without a result callback, success is silent and errors are shown directly.
            if (ri != null) ri.onComplete (null, error);
            else UIManager.showError (error);
        });
    }

    @Override
    public void onCreateOptionsMenu (Menu menu, MenuInflater inflater) {
        if (!this.loading) {
            // Item id 0 is the id that onOptionsItemSelected checks for.
            MenuItem item = menu.add (0, 0, 0, getString (R.string.TITLE_SUBMIT));
            item.setShowAsAction (MenuItem.SHOW_AS_ACTION_ALWAYS);
        }
        super.onCreateOptionsMenu (menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected (MenuItem item) {
        int id = item.getItemId ();
        if (id == 0) {
            this.submitForm ((result, error) -> {
                if (result != null) {
                    // Only API 23 and above go through the biometric step; older versions show the
                    // success dialog directly.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        showBiometricPromptForEncryption ();
                    } else {
                        UIManager.showOk ("Your password details has been updated", "Success", dialog ->
                                Navigation.findNavController (this.convertView).navigateUp ()
                        );
                    }
                } else if (error != null) {
                    UIManager.showError (error);
                }
            });
        }
        // The base handler runs for every item, including Submit, and its result is returned.
        return super.onOptionsItemSelected (item);
    }

    @Override
    public void setLoading (boolean loading) {
        super.setLoading (loading);
        if (loading) startLoading ();
        else stopLoading (null);
        if (getActivity () != null) {
            // Invalidating makes onCreateOptionsMenu run again, so the Submit item appears or
            // disappears with the new loading state.
            getActivity ().invalidateOptionsMenu ();
        }
    }

    private void showBiometricPromptForEncryption () {
        BiometricManager biometricManager = BiometricManager.from (getContext ());
        // Credentials are stored only when biometric authentication is available. Every other
        // outcome skips straight to the success dialog below.
        switch (biometricManager.canAuthenticate ()) {
            case BiometricManager.BIOMETRIC_SUCCESS:
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    FormInput passwordInput = this.adapter.getInputByKey (getString (R.string.KEY_PASSWORD));
                    SessionManager.saveData (SessionManager.auth ().roll_number, "biometric_roll_number");
                    // The new password is read back from the input view, so what gets stored is
                    // what the user typed.
                    SessionManager.saveData ((String) passwordInput.getValue (), "biometric_password");
                }
        }
        // Reached in every case, so the user always sees the confirmation and is navigated up.
        UIManager.showOk ("Your password details has been updated", "Success", dialog ->
                Navigation.findNavController (this.convertView).navigateUp ()
        );
    }

}
