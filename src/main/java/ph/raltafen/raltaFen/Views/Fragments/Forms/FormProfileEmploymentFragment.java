/*
 * Shows and saves the signed-in user's employment details: occupation, specialization, firm,
 * business contacts, law school and graduation year. Every field is built with a visibility
 * switch. initializeData fills the fields from an Employment model and presets the switches from
 * the session user's public_fields. On submit, updateEmployment sends the form values, the switch
 * states (converted by getPublicFields) and the user id to the server. It then reports the
 * response or error to the caller's ResultInterface.
 */
package ph.raltafen.raltaFen.Views.Fragments.Forms;

import android.text.InputType;

import com.android.volley.Response;
import com.android.volley.error.VolleyError;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import ph.raltafen.raltaFen.Models.Components.FormItem;
import ph.raltafen.raltaFen.Models.Employment;
import ph.raltafen.raltaFen.Models.Interfaces.ResultInterface;
import ph.raltafen.raltaFen.Models.Managers.SessionManager;
import ph.raltafen.raltaFen.Models.Managers.UIManager;
import ph.raltafen.raltaFen.Models.Network.HttpClientApi;
import ph.raltafen.raltaFen.Models.Services.Constants;
import ph.raltafen.raltaFen.Models.Services.Utilities;
import ph.raltafen.raltaFen.Models.User;
import ph.raltafen.raltaFen.R;
import ph.raltafen.raltaFen.Views.Fragments.Base.FormFragment;

public class FormProfileEmploymentFragment extends FormFragment{

    /**
     * Model last passed to initializeData, stored even when null; a null model leaves the form's
     * current values and switches unchanged.
     */
    protected Employment employment;

    @Override
    public void initialize() {
        // Set before super.initialize() so the flag is already in place while the base
        // initialization runs.
        super.switchable = true;
        super.initialize();
    }

    @Override
    protected void initializeItems(){

        // Clearing first lets this method be run again without appending a second copy of every
        // field.
        items.clear();

        FormItem item = new FormItem(getString(R.string.KEY_OCCUPATION), Constants.ComponentType.FormInputText);
        item.label = getString(R.string.TITLE_OCCUPATION);
        item.placeholder = getString(R.string.MESSAGE_OCCUPATION_PLACEHOLDER);
        // Each item here sets hasSwitch; the switches are keyed by field name, which is how
        // initializeData presets them from public_fields and getPublicFields reads them back.
        item.hasSwitch = true;
        addItem(item);

        item = new FormItem(getString(R.string.KEY_FIELD_SPECIALIZATION_ID), Constants.ComponentType.FormInputSelectList);
        // KEY_TYPE carries a Constants.SelectList value, the same enum FormSelectListFragment
        // switches on to decide which list to fetch.
        item.putAttr(getString(R.string.KEY_TYPE), Constants.SelectList.FieldSpecialization);
        item.label = getString(R.string.TITLE_FIELD_OF_SPECIALIZATION);
        item.placeholder = getString(R.string.MESSAGE_FIELD_OF_SPECIALIZATION_PLACEHOLDER);
        item.hasSwitch = true;
        addItem(item);

        item = new FormItem(getString(R.string.KEY_FIRM), Constants.ComponentType.FormInputText);
        item.label = getString(R.string.TITLE_FIRM);
        item.placeholder = getString(R.string.MESSAGE_FIRM_PLACEHOLDER);
        item.hasSwitch = true;
        addItem(item);

        item = new FormItem(getString(R.string.KEY_BUSINESS_ADDRESS), Constants.ComponentType.FormInputAddress);
        item.label = getString(R.string.TITLE_BUSINESS_ADDRESS);
        item.placeholder = getString(R.string.MESSAGE_BUSINESS_ADDRESS_PLACEHOLDER);
        item.hasSwitch = true;
        addItem(item);

        item = new FormItem(getString(R.string.KEY_BUSINESS_PHONE), Constants.ComponentType.FormInputText);
        // Only selects the phone keyboard; the field has no phone-format validation.
        item.putAttr(getString(R.string.KEY_INPUT_TYPE), InputType.TYPE_CLASS_PHONE);
        item.label = getString(R.string.TITLE_BUSINESS_TELEPHONE_NUMBER);
        item.placeholder = getString(R.string.MESSAGE_BUSINESS_TELEPHONE_NUMBER_PLACEHOLDER);
        item.hasSwitch = true;
        addItem(item);

        item = new FormItem(getString(R.string.KEY_BUSINESS_EMAIL), Constants.ComponentType.FormInputText);
        item.putAttr(getString(R.string.KEY_INPUT_TYPE), InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
        item.label = getString(R.string.TITLE_BUSINESS_EMAIL);
        item.placeholder = getString(R.string.MESSAGE_BUSINESS_EMAIL_PLACEHOLDER);
        // Besides the email keyboard, the Email validation flag makes the base form check the
        // entered address.
        item.validations.put(Constants.Validation.Email, true);
        item.hasSwitch = true;
        addItem(item);

        item = new FormItem(getString(R.string.KEY_BUSINESS_WEBSITE), Constants.ComponentType.FormInputText);
        item.putAttr(getString(R.string.KEY_INPUT_TYPE), InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_URI);
        item.label = getString(R.string.TITLE_BUSINESS_WEBSITE);
        item.placeholder = getString(R.string.MESSAGE_BUSINESS_WEBSITE_PLACEHOLDER);
        // URL keyboard plus the Url validation flag, mirroring the email field above.
        item.validations.put(Constants.Validation.Url, true);
        item.hasSwitch = true;
        addItem(item);

        item = new FormItem(getString(R.string.KEY_LAW_SCHOOL_ID), Constants.ComponentType.FormInputSelectList);
        item.putAttr(getString(R.string.KEY_TYPE), Constants.SelectList.LawSchool);
        item.label = getString(R.string.TITLE_LAW_SCHOOL);
        item.placeholder = getString(R.string.MESSAGE_LAW_SCHOOL_PLACEHOLDER);
        item.hasSwitch = true;
        items.add(item);

        item = new FormItem(getString(R.string.KEY_YEAR_GRADUATED), Constants.ComponentType.FormInputText);
        // Numeric keyboard, since this field holds a graduation year.
        item.putAttr(getString(R.string.KEY_INPUT_TYPE), InputType.TYPE_CLASS_NUMBER);
        item.label = getString(R.string.TITLE_DATE_OF_GRADUATION);
        item.placeholder = getString(R.string.MESSAGE_DATE_OF_GRADUATION_PLACEHOLDER);
        item.hasSwitch = true;
        items.add(item);

    }

    @Override
    protected void onSubmit(ResultInterface resultInterface) {
        // Submission is delegated so updateEmployment can also be called directly with its own
        // callback.
        updateEmployment(resultInterface);
    }

    protected void updateEmployment(final ResultInterface resultInterface){

        // Assumes getValues() returns a HashMap instance; any other Map type would throw
        // ClassCastException here.
        HashMap<String, Object> params = (HashMap<String, Object>) getValues();
        // Visibility switches travel in the same request under KEY_PUBLIC_FIELDS, in the list
        // shape built by getPublicFields.
        params.put(getString(R.string.KEY_PUBLIC_FIELDS), getPublicFields());
        // Requires a signed-in session, because SessionManager.auth() supplies the id of the user
        // being updated.
        params.put(getString(R.string.KEY_USER_ID), SessionManager.auth().id);

        UIManager.showProgress();
        HttpClientApi.updateEmployment(params, new Response.Listener() {
            @Override
            public void onResponse(Object response) {
                UIManager.hideProgress();
                // The caller may pass null when it needs no result; the request still runs.
                if(resultInterface!=null){
                    resultInterface.onComplete(response, null);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                UIManager.showError(error);
                if(resultInterface!=null){
                    // A failure reaches the caller as a null response with the Volley error, so
                    // callers tell the two outcomes apart by which argument is null.
                    resultInterface.onComplete(null, error);
                }
            }
        });
    }

    /**
     * Turns the switch map into a list of one-entry maps, in the map's iteration order. For
     * example, {occupation=true, firm=false} becomes [{occupation=true}, {firm=false}].
     */
    public List<?> getPublicFields(){
        List<Map<String, Boolean>> items = new ArrayList<>();
        for (Map.Entry<String, Boolean> entry : getSwitchValues().entrySet()) {
            Map<String, Boolean> item = new HashMap<>();
            item.put(entry.getKey(), entry.getValue());
            items.add(item);
        }
        return items;
    }

    public void initializeData(Employment model){

        this.employment = model;

        // Returns before setValues, so a null model keeps whatever the fields already show.
        if(employment==null){
            return;
        }

        Map<String, Object> values = new HashMap<>();
        values.put(getString(R.string.KEY_OCCUPATION), employment.occupation);
        // Ids of zero or less are treated as unset and leave the select empty; zero matches the
        // "None" option FormSelectListFragment lists first.
        if(employment.field_specialization_id>0){
            // Select lists take a JSON key/value pair of the id as a string and the display name,
            // not a bare id.
            values.put(getString(R.string.KEY_FIELD_SPECIALIZATION_ID), Utilities.getJsonFromKeyValue(String.valueOf(employment.field_specialization_id), employment.field_specialization));
        }
        values.put(getString(R.string.KEY_FIRM), employment.firm);
        // Skipped when there is no address, because getJson() would be called on null.
        if(employment.business_address!=null){
            values.put(getString(R.string.KEY_BUSINESS_ADDRESS), employment.business_address.getJson());
        }
        values.put(getString(R.string.KEY_BUSINESS_PHONE), employment.business_phone);
        values.put(getString(R.string.KEY_BUSINESS_EMAIL), employment.business_email);
        values.put(getString(R.string.KEY_BUSINESS_WEBSITE), employment.business_website);
        if(employment.law_school_id>0){
            values.put(getString(R.string.KEY_LAW_SCHOOL_ID), Utilities.getJsonFromKeyValue(String.valueOf(employment.law_school_id), employment.law_school));
        }
        values.put(getString(R.string.KEY_YEAR_GRADUATED), employment.year_graduated);
        // Values are applied before the switches are set, each through its own base-class call.
        setValues(values);

        User authUser = SessionManager.auth();

        Map<String, Boolean> switchValues = new HashMap<>();

        // Each public_fields entry is serialized with Gson and read back as a JSONObject, so any
        // object with "field" and "public" properties works. For example,
        // {"field":"firm","public":1} maps firm to true.
        for (Object field : authUser.public_fields) {
            JSONObject json;
            try {
                json = new JSONObject(new Gson().toJson(field));
                String fieldName = json.getString("field");
                int isPublic = json.getInt("public");
                // Only an integer 1 means public; 0 or any other number gives false.
                switchValues.put(fieldName, (isPublic==1));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        setSwitchValues(switchValues);

    }
}
