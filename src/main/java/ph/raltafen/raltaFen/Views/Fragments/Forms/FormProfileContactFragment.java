/*
 * Builds the contact-details profile form for the signed-in user and saves it. The rows are email,
 * telephone, mobile, current address and preferred mail correspondence, followed by three
 * emergency-contact rows grouped under one section title, each with a public/private switch.
 * onViewCreated fills the form after a short delay and adds a Submit menu item. Submit runs the
 * base form's submitForm, which reaches updateUser through onSubmit. updateUser sends the values
 * and switch states in a single request, and on success the screen navigates up after an OK
 * dialog.
 */
package ph.raltafen.raltaFen.Views.Fragments.Forms;

import android.os.Bundle;
import android.text.InputType;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;

import androidx.navigation.Navigation;

import com.android.volley.Response;
import com.android.volley.error.VolleyError;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import ph.raltafen.raltaFen.Models.Components.FormItem;
import ph.raltafen.raltaFen.Models.Interfaces.ResultInterface;
import ph.raltafen.raltaFen.Models.Managers.SessionManager;
import ph.raltafen.raltaFen.Models.Managers.UIManager;
import ph.raltafen.raltaFen.Models.Network.HttpClientApi;
import ph.raltafen.raltaFen.Models.Services.Constants;
import ph.raltafen.raltaFen.Models.Services.Utilities;
import ph.raltafen.raltaFen.Models.User;
import ph.raltafen.raltaFen.R;
import ph.raltafen.raltaFen.Views.Fragments.Base.FormFragment;

public class FormProfileContactFragment extends FormFragment {



    /* INITIALIZERS */

    @Override
    public void initialize() {

        // init vars
        switchable = true;

        // super
        super.initialize();
    }

    @Override
    protected void initializeItems() {

        // clear items
        items.clear();

        // email address
        FormItem item_email = new FormItem(getString(R.string.KEY_EMAIL), Constants.ComponentType.FormInputText);
        item_email.label = getString(R.string.TITLE_EMAIL);
        item_email.placeholder = getString(R.string.MESSAGE_EMAIL_PLACEHOLDER);
        item_email.hasSwitch = true;
        // The combined input-type flags bring up an email keyboard. The validations then require a
        // non-empty value in email format.
        item_email.putAttr(getString(R.string.KEY_INPUT_TYPE), InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
        item_email.validations.put(Constants.Validation.Required, true);
        item_email.validations.put(Constants.Validation.Email, true);
        items.add(item_email);

        // telephone number
        FormItem item_phone = new FormItem(getString(R.string.KEY_PHONE), Constants.ComponentType.FormInputText);
        item_phone.putAttr(getString(R.string.KEY_INPUT_TYPE), InputType.TYPE_CLASS_PHONE);
        item_phone.label = getString(R.string.TITLE_TELEPHONE_NUMBER);
        item_phone.placeholder = getString(R.string.MESSAGE_TELEPHONE_NUMBER_PLACEHOLDER);
        item_phone.hasSwitch = true;
        items.add(item_phone);

        // mobile number
        FormItem item_mobile = new FormItem(getString(R.string.KEY_MOBILE), Constants.ComponentType.FormInputText);
        item_mobile.putAttr(getString(R.string.KEY_INPUT_TYPE), InputType.TYPE_CLASS_PHONE);
        item_mobile.label = getString(R.string.TITLE_MOBILE_NUMBER);
        item_mobile.placeholder = getString(R.string.MESSAGE_MOBILE_NUMBER_PLACEHOLDER);
        item_mobile.hasSwitch = true;
        items.add(item_mobile);

        // current address
        FormItem item_current_address = new FormItem(getString(R.string.KEY_CURRENT_ADDRESS), Constants.ComponentType.FormInputAddress);
        item_current_address.label = getString(R.string.TITLE_CURRENT_ADDRESS);
        item_current_address.placeholder = getString(R.string.MESSAGE_CURRENT_ADDRESS_PLACEHOLDER);
        item_current_address.hasSwitch = true;
        items.add(item_current_address);

        // preferred mail correspondence
        FormItem item_preferred_mail = new FormItem(getString(R.string.KEY_PREFERRED_MAIL_CORRESPONDENCE), Constants.ComponentType.FormInputSelect);
        // The options come from a string-array resource copied into a mutable list. initializeData
        // supplies the stored choice as a string for this select.
        item_preferred_mail.options = new ArrayList<>(Arrays.asList(getResources().getStringArray(R.array.ARRAY_CURRENT_ADDRESS)));
        item_preferred_mail.label = getString(R.string.TITLE_PREFERRED_MAIL_CORRESPONDENCE);
        item_preferred_mail.placeholder = getString(R.string.MESSAGE_PREFERRED_MAIL_CORRESPONDENCE_PLACEHOLDER);
        item_preferred_mail.hasSwitch = true;
        items.add(item_preferred_mail);

        // emergency contact person
        String section_title = getString(R.string.TITLE_EMERGENCY_CONTACT);
        FormItem item_emergency_contact_person = new FormItem(getString(R.string.KEY_EMERGENCY_CONTACT_PERSON), Constants.ComponentType.FormInputText, section_title);
        item_emergency_contact_person.label = getString(R.string.TITLE_EMERGENCY_CONTACT_PERSON);
        item_emergency_contact_person.placeholder = getString(R.string.MESSAGE_EMERGENCY_CONTACT_PERSON_PLACEHOLDER);
        item_emergency_contact_person.hasSwitch = true;
        items.add(item_emergency_contact_person);

        // emergency contact number
        FormItem item_emergency_contact_number = new FormItem(getString(R.string.KEY_EMERGENCY_CONTACT_NUMBER), Constants.ComponentType.FormInputText, section_title);
        item_emergency_contact_number.putAttr(getString(R.string.KEY_INPUT_TYPE), InputType.TYPE_CLASS_PHONE);
        item_emergency_contact_number.label = getString(R.string.TITLE_EMERGENCY_CONTACT_NUMBER);
        item_emergency_contact_number.placeholder = getString(R.string.MESSAGE_EMERGENCY_CONTACT_NUMBER_PLACEHOLDER);
        item_emergency_contact_number.hasSwitch = true;
        items.add(item_emergency_contact_number);

        // emergency contact address
        FormItem item_emergency_contact_address = new FormItem(getString(R.string.KEY_EMERGENCY_CONTACT_ADDRESS), Constants.ComponentType.FormInputAddress, section_title);
        item_emergency_contact_address.label = getString(R.string.TITLE_EMERGENCY_CONTACT_ADDRESS);
        item_emergency_contact_address.placeholder = getString(R.string.MESSAGE_EMERGENCY_CONTACT_ADDRESS_PLACEHOLDER);
        item_emergency_contact_address.hasSwitch = true;
        items.add(item_emergency_contact_address);
    }


    /**
     * Hosted by nav_main's graph as well as ContactActivity: fills itself once its rows are laid
     * out, and offers Submit in the menu.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Without this call the fragment's onCreateOptionsMenu and onOptionsItemSelected would not
        // be invoked.
        setHasOptionsMenu(true);
        // The data load waits 800 ms for the rows to be laid out. isAdded skips it if the fragment
        // was detached in the meantime, since getString on a detached fragment throws.
        Utilities.setTimeout(() -> { if (isAdded()) initializeData(); }, 800);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Item id 0 is the id that onOptionsItemSelected checks. SHOW_AS_ACTION_ALWAYS keeps
        // Submit in the app bar instead of the overflow menu.
        menu.add(0, 0, 0, getString(R.string.TITLE_SUBMIT)).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == 0) {
            // On a result, the OK dialog's callback navigates up from convertView. With no result,
            // a non-null error is shown instead.
            submitForm((result, error) -> {
                if (result != null) {
                    UIManager.showOk("Your contact details has been updated", "Success", dialog ->
                            Navigation.findNavController(convertView).navigateUp());
                } else if (error != null) {
                    UIManager.showError(error);
                }
            });
        }
        // Falls through to super even after handling Submit, so other menu items keep their
        // default handling.
        return super.onOptionsItemSelected(item);
    }


    /* CALLBACKS */

    @Override
    protected void onSubmit(ResultInterface ri) {
        updateUser(ri);
    }


    /* OVERRIDES */

    @Override
    public void initializeData() {
        // The base class runs first, before this form loads the session user and overlays its own
        // values.
        super.initializeData();

        // get data
        user = SessionManager.auth();

        // data map
        Map<String, Object> data = new HashMap<>();
        data.put(getString(R.string.KEY_EMAIL), user.email);
        data.put(getString(R.string.KEY_PHONE), user.phone);
        data.put(getString(R.string.KEY_MOBILE), user.mobile);
        // The address fields are added only when present and are passed as JSON through getJson;
        // the plain text fields are added even when null.
        if (user.current_address != null) data.put(getString(R.string.KEY_CURRENT_ADDRESS), user.current_address.getJson());
        data.put(getString(R.string.KEY_PREFERRED_MAIL_CORRESPONDENCE), String.valueOf(user.preferred_mail_correspondence));
        data.put(getString(R.string.KEY_EMERGENCY_CONTACT_PERSON), user.emergency_contact_person);
        data.put(getString(R.string.KEY_EMERGENCY_CONTACT_NUMBER), user.emergency_contact_number);
        if (user.emergency_contact_address != null) data.put(getString(R.string.KEY_EMERGENCY_CONTACT_ADDRESS), user.emergency_contact_address.getJson());

        // set values
        setValues(data);

        // set switch values
        Map<String, Boolean> switch_values = new HashMap<>();
        // Each public_fields entry is read for "field" and "public", where 1 means public. A
        // malformed entry is printed and skipped.
        for (Object pf : user.public_fields) {
            try {
                JSONObject jpf = new JSONObject(new Gson().toJson(pf));
                String field = jpf.getString("field");
                boolean is_public = jpf.getInt("public") == 1;
                switch_values.put(field, is_public);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        setSwitchValues(switch_values);
    }

    /**
     * Unlike the personal form, there is no photo step: all form values plus the public-field list
     * go in one request. Success hides the progress and passes the response to ri.
     */
    protected void updateUser(final ResultInterface ri) {

        /* inits */
        HashMap<String, Object> params = (HashMap<String, Object>) getValues();

        // set public fields
        params.put(getString(R.string.KEY_PUBLIC_FIELDS), getPublicFields());

        /* network call */
        UIManager.showProgress();
        HttpClientApi.updateUser(params,
                new Response.Listener() {
                    @Override
                    public void onResponse(Object response) {
                        UIManager.hideProgress();

                        // callback
                        if (ri != null) ri.onComplete(response, null);
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        UIManager.showError(error);

                        // callback
                        if (ri != null) ri.onComplete(null, error);
                    }
                });
    }

    /**
     * Turns each switch into a single-entry map. For example, {email=true, mobile=false} becomes
     * [{email=true}, {mobile=false}], and an empty switch map gives an empty list.
     */
    public List<?> getPublicFields() {
        List<Map<String, Boolean>> values = new ArrayList<>();
        Map<String, Boolean> switch_values = getSwitchValues();
        for (Map.Entry<String, Boolean> entry : switch_values.entrySet()) {
            Map<String, Boolean> value = new HashMap<>();
            value.put(entry.getKey(), entry.getValue());
            values.add(value);
        }
        return values;
    }
    
    /* PROTECTED PROPERTIES */

    protected User user;
}
