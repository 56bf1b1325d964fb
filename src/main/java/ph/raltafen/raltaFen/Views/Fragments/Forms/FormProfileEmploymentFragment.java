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

    protected Employment employment;

    @Override
    public void initialize() {
        super.switchable = true;
        super.initialize();
    }

    @Override
    protected void initializeItems(){

        items.clear();

        FormItem I = new FormItem(getString(R.string.KEY_OCCUPATION), Constants.ComponentType.FormInputText);
        I.label = getString(R.string.TITLE_OCCUPATION);
        I.placeholder = getString(R.string.MESSAGE_OCCUPATION_PLACEHOLDER);
        I.hasSwitch = true;
        addItem(I);

        I = new FormItem(getString(R.string.KEY_FIELD_SPECIALIZATION_ID), Constants.ComponentType.FormInputSelectList);
        I.putAttr(getString(R.string.KEY_TYPE), Constants.SelectList.FieldSpecialization);
        I.label = getString(R.string.TITLE_FIELD_OF_SPECIALIZATION);
        I.placeholder = getString(R.string.MESSAGE_FIELD_OF_SPECIALIZATION_PLACEHOLDER);
        I.hasSwitch = true;
        addItem(I);

        I = new FormItem(getString(R.string.KEY_FIRM), Constants.ComponentType.FormInputText);
        I.label = getString(R.string.TITLE_FIRM);
        I.placeholder = getString(R.string.MESSAGE_FIRM_PLACEHOLDER);
        I.hasSwitch = true;
        addItem(I);

        I = new FormItem(getString(R.string.KEY_BUSINESS_ADDRESS), Constants.ComponentType.FormInputAddress);
        I.label = getString(R.string.TITLE_BUSINESS_ADDRESS);
        I.placeholder = getString(R.string.MESSAGE_BUSINESS_ADDRESS_PLACEHOLDER);
        I.hasSwitch = true;
        addItem(I);

        I = new FormItem(getString(R.string.KEY_BUSINESS_PHONE), Constants.ComponentType.FormInputText);
        I.putAttr(getString(R.string.KEY_INPUT_TYPE), InputType.TYPE_CLASS_PHONE);
        I.label = getString(R.string.TITLE_BUSINESS_TELEPHONE_NUMBER);
        I.placeholder = getString(R.string.MESSAGE_BUSINESS_TELEPHONE_NUMBER_PLACEHOLDER);
        I.hasSwitch = true;
        addItem(I);

        I = new FormItem(getString(R.string.KEY_BUSINESS_EMAIL), Constants.ComponentType.FormInputText);
        I.putAttr(getString(R.string.KEY_INPUT_TYPE), InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
        I.label = getString(R.string.TITLE_BUSINESS_EMAIL);
        I.placeholder = getString(R.string.MESSAGE_BUSINESS_EMAIL_PLACEHOLDER);
        I.validations.put(Constants.Validation.Email, true);
        I.hasSwitch = true;
        addItem(I);

        I = new FormItem(getString(R.string.KEY_BUSINESS_WEBSITE), Constants.ComponentType.FormInputText);
        I.putAttr(getString(R.string.KEY_INPUT_TYPE), InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_URI);
        I.label = getString(R.string.TITLE_BUSINESS_WEBSITE);
        I.placeholder = getString(R.string.MESSAGE_BUSINESS_WEBSITE_PLACEHOLDER);
        I.validations.put(Constants.Validation.Url, true);
        I.hasSwitch = true;
        addItem(I);

        I = new FormItem(getString(R.string.KEY_LAW_SCHOOL_ID), Constants.ComponentType.FormInputSelectList);
        I.putAttr(getString(R.string.KEY_TYPE), Constants.SelectList.LawSchool);
        I.label = getString(R.string.TITLE_LAW_SCHOOL);
        I.placeholder = getString(R.string.MESSAGE_LAW_SCHOOL_PLACEHOLDER);
        I.hasSwitch = true;
        items.add(I);

        I = new FormItem(getString(R.string.KEY_YEAR_GRADUATED), Constants.ComponentType.FormInputText);
        I.putAttr(getString(R.string.KEY_INPUT_TYPE), InputType.TYPE_CLASS_NUMBER);
        I.label = getString(R.string.TITLE_DATE_OF_GRADUATION);
        I.placeholder = getString(R.string.MESSAGE_DATE_OF_GRADUATION_PLACEHOLDER);
        I.hasSwitch = true;
        items.add(I);

    }

    @Override
    protected void onSubmit(ResultInterface resultInterface) {
        updateEmployment(resultInterface);
    }

    protected void updateEmployment(final ResultInterface resultInterface){

        HashMap<String, Object> E = (HashMap<String, Object>) getValues();
        E.put(getString(R.string.KEY_PUBLIC_FIELDS), getPublicFields());
        E.put(getString(R.string.KEY_USER_ID), SessionManager.auth().id);

        UIManager.showProgress();
        HttpClientApi.updateEmployment(E, new Response.Listener() {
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

        if(employment==null){
            return;
        }

        Map<String, Object> values = new HashMap<>();
        values.put(getString(R.string.KEY_OCCUPATION), employment.occupation);
        if(employment.field_specialization_id>0){
            values.put(getString(R.string.KEY_FIELD_SPECIALIZATION_ID), Utilities.getJsonFromKeyValue(String.valueOf(employment.field_specialization_id), employment.field_specialization));
        }
        values.put(getString(R.string.KEY_FIRM), employment.firm);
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
        setValues(values);

        User authUser = SessionManager.auth();

        Map<String, Boolean> switchValues = new HashMap<>();

        for (Object field : authUser.public_fields) {
            JSONObject json;
            try {
                json = new JSONObject(new Gson().toJson(field));
                String fieldName = json.getString("field");
                int isPublic = json.getInt("public");
                switchValues.put(fieldName, (isPublic==1));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        setSwitchValues(switchValues);

    }
}
