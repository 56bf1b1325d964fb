/*
 * Lets the signed-in user change their password. The form has three masked fields: current
 * password, new password and confirmation. validateAll adds two checks to the base validation: the
 * current password must hash to the one stored in the session, and the confirmation must equal the
 * new password. onSubmit sends only the MD5 hex digest of the new password to updateUser and
 * reports the result to the caller's ResultInterface.
 */
package ph.raltafen.raltaFen.Views.Fragments.Forms;

import android.text.InputType;

import com.android.volley.Response;
import com.android.volley.error.VolleyError;

import java.util.HashMap;
import java.util.Map;

import ph.raltafen.raltaFen.Models.Components.FormItem;
import ph.raltafen.raltaFen.Models.Interfaces.ResultInterface;
import ph.raltafen.raltaFen.Models.Managers.SessionManager;
import ph.raltafen.raltaFen.Models.Managers.UIManager;
import ph.raltafen.raltaFen.Models.Network.HttpClientApi;
import ph.raltafen.raltaFen.Models.Services.Constants;
import ph.raltafen.raltaFen.Models.Services.Utilities;
import ph.raltafen.raltaFen.R;
import ph.raltafen.raltaFen.Views.Components.Form.FormInput;
import ph.raltafen.raltaFen.Views.Fragments.Base.FormFragment;

public class FormProfilePasswordFragment extends FormFragment {

    @Override
    protected void initializeItems(){

        FormItem formItem = new FormItem(getString(R.string.KEY_CURRENT_PASSWORD), Constants.ComponentType.FormInputText);
        formItem.label = getString(R.string.TITLE_CURRENT_PASSWORD);
        formItem.placeholder = getString(R.string.MESSAGE_CURRENT_PASSWORD_PLACEHOLDER);
        // Text input with the password variation, so the typed characters are masked.
        formItem.putAttr(getString(R.string.KEY_INPUT_TYPE), InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        formItem.validations.put(Constants.Validation.Required, true);
        items.add(formItem);

        // Uses the dedicated password input type, and adds a minimum of 4 on top of Required.
        formItem = new FormItem(getString(R.string.KEY_PASSWORD), Constants.ComponentType.FormInputPassword);
        formItem.label = getString(R.string.TITLE_PASSWORD);
        formItem.placeholder = getString(R.string.MESSAGE_PASSWORD_PLACEHOLDER);
        formItem.validations.put(Constants.Validation.Required, true);
        formItem.validations.put(Constants.Validation.Min, 4);
        items.add(formItem);

        formItem = new FormItem(getString(R.string.KEY_CONFIRM_PASSWORD), Constants.ComponentType.FormInputText);
        formItem.label = getString(R.string.TITLE_CONFIRM_PASSWORD);
        formItem.placeholder = getString(R.string.MESSAGE_CONFIRM_PASSWORD_PLACEHOLDER);
        // Masked like the current-password field, and compared with the new password in
        // validateAll.
        formItem.putAttr(getString(R.string.KEY_INPUT_TYPE), InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        formItem.validations.put(Constants.Validation.Required, true);
        items.add(formItem);

    }

    @Override
    public void initializeData(){
        super.initializeData();
        Map<String, Object> values = new HashMap<>();
        // All three fields start empty each time data is initialized, so earlier entries are never
        // shown again.
        values.put(getString(R.string.KEY_CURRENT_PASSWORD), null);
        values.put(getString(R.string.KEY_PASSWORD), null);
        values.put(getString(R.string.KEY_CONFIRM_PASSWORD), null);
        setValues(values);
    }

    @Override
    public boolean validateAll(){

        // Base rules (Required, Min) run first; the checks below can only turn the result false,
        // never back to true.
        boolean valid = super.validateAll();

        FormInput input;

        input = adapter.getInputByKey(getString(R.string.KEY_CURRENT_PASSWORD));
        if(input!=null){
            // An empty current password skips the hash check and is left to the Required rule.
            if(input.getValue()!=null){
                // Compares hex digests ignoring case, so an upper- or lower-case stored hash both
                // match.
                if(!SessionManager.auth().password.equalsIgnoreCase(Utilities.md5((String) input.getValue()))){
                    input.setError("This field should match your current password.");
                    valid = false;
                }
            }
        }

        input = adapter.getInputByKey(getString(R.string.KEY_PASSWORD));
        FormInput confirmInput = adapter.getInputByKey(getString(R.string.KEY_CONFIRM_PASSWORD));

        if(input!=null && confirmInput!=null){
            // The match check runs only when both fields have a value; empty fields are left to
            // Required.
            if(input.getValue()!=null && confirmInput.getValue()!=null){
                // Compares with equals, so the match is exact and case-sensitive.
                if(!input.getValue().equals(confirmInput.getValue())){
                    // The error is placed on the confirmation field, not on the new password.
                    confirmInput.setError("This field should match the password field.");
                    valid = false;
                }
            }
        }

        return valid;

    }

    @Override
    protected void onSubmit(final ResultInterface resultInterface) {

        // A new map, not getValues(), so the current and confirmation passwords are never sent.
        HashMap<String, Object> data = new HashMap<>();

        // Lower-cased so the stored digest has a consistent case, which the case-insensitive check
        // in validateAll accepts either way.
        String password = Utilities.md5(getValue(getString(R.string.KEY_PASSWORD))).toLowerCase();
        data.put(getString(R.string.KEY_PASSWORD), password);

        UIManager.showProgress();
        HttpClientApi.updateUser(data, new Response.Listener() {
            @Override
            public void onResponse(Object response) {
                UIManager.hideProgress();
                if(resultInterface!=null){
                    resultInterface.onComplete(response, null);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                UIManager.showError(error);
                if(resultInterface!=null){
                    resultInterface.onComplete(null, error);
                }
            }
        });

    }

}
