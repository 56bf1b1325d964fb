/*
 * Shows the signed-in user's bar membership record. Most entries are read-only display items; only
 * the year admitted to the bar is editable and has a visibility switch. loadData fills every entry
 * from SessionManager.auth() and presets the switches from the user's public_fields. onSubmit
 * sends the form values and switch states through HttpClientApi.updateUser. setMembership attaches
 * payment details to the membership row once they are available from a separate JSON source.
 */
package ph.raltafen.raltaFen.Views.Fragments.Forms;

import android.text.InputType;
import android.util.Log;

import com.android.volley.Response;
import com.android.volley.error.VolleyError;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import ph.raltafen.raltaFen.Models.Components.DisplayItem;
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

public class FormProfileMembershipFragment extends FormFragment {

    /**
     * Session user captured by loadData; its values seed the form.
     */
    protected User user;

    @Override
    public void initialize() {
        // Must be set before super.initialize() so the base setup sees the form as switchable.
        super.switchable = true;
        super.initialize();
    }

    @Override
    protected void initializeItems() {

        items.clear();

        // DisplayItem entries only show a value, with the MESSAGE_NOT_SPECIFIED placeholder
        // standing in when nothing is set.
        DisplayItem displayItem = new DisplayItem(getString(R.string.KEY_ATTORNEY_NAME), Constants.ComponentType.DisplayDefault);
        displayItem.label = getString(R.string.TITLE_NAME_IN_ROLL_OF_ATTORNEYS);
        displayItem.placeholder = getString(R.string.MESSAGE_NOT_SPECIFIED);
        addItem(displayItem);

        displayItem = new DisplayItem(getString(R.string.KEY_ROLL_NUMBER), Constants.ComponentType.DisplayDefault);
        displayItem.label = getString(R.string.TITLE_ROLL_NUMBER);
        displayItem.placeholder = getString(R.string.MESSAGE_NOT_SPECIFIED);
        addItem(displayItem);

        // The only FormItem in this form, and so the only field the user can edit and make public
        // or private.
        FormItem formItem = new FormItem(getString(R.string.KEY_YEAR_ADMITTED_BAR), Constants.ComponentType.FormInputText);
        formItem.putAttr(getString(R.string.KEY_INPUT_TYPE), InputType.TYPE_CLASS_PHONE);
        formItem.label = getString(R.string.TITLE_DATE_ADMITTED_TO_BAR);
        formItem.placeholder = getString(R.string.MESSAGE_DATE_ADMITTED_TO_BAR_PLACEHOLDER);
        formItem.hasSwitch = true;
        addItem(formItem);

        displayItem = new DisplayItem(getString(R.string.KEY_CHAPTER_ID), Constants.ComponentType.DisplayDefault);
        displayItem.label = getString(R.string.TITLE_CHAPTER);
        displayItem.placeholder = getString(R.string.MESSAGE_NOT_SPECIFIED);
        addItem(displayItem);

        // Uses the DisplayMembershipItem type, which is the row setMembership later enriches with
        // payment attributes.
        displayItem = new DisplayItem(getString(R.string.KEY_MEMBERSHIP), Constants.ComponentType.DisplayMembershipItem);
        displayItem.label = getString(R.string.TITLE_MEMBERSHIP);
        displayItem.placeholder = getString(R.string.MESSAGE_NOT_SPECIFIED);
        addItem(displayItem);

    }

    @Override
    public void loadData(){
        // Runs the base data setup before this form overwrites the values.
        super.initializeData();

        // Requires a signed-in user; a null auth() result would fail on the first field read
        // below.
        user = SessionManager.auth();

        Map<String, Object> values = new HashMap<>();
        values.put(getString(R.string.KEY_ATTORNEY_NAME), user.getFullname());
        values.put(getString(R.string.KEY_ROLL_NUMBER), user.roll_number);
        values.put(getString(R.string.KEY_YEAR_ADMITTED_BAR), user.year_admitted_bar);
        // A chapter id of zero or less counts as none, leaving the chapter row on its placeholder.
        if(user.chapter_id>0){
            values.put(getString(R.string.KEY_CHAPTER_ID), user.chapter);
        }
        // The membership row receives a key/value JSON pair of status and type, not two separate
        // values.
        values.put(getString(R.string.KEY_MEMBERSHIP), Utilities.getJsonFromKeyValue(user.membership_status, user.membership_type));
        setValues(values);

        Map<String, Boolean> switchValues = new HashMap<>();

        // Same conversion as the employment form: a "public" value of 1 means visible, and
        // malformed entries are logged and skipped.
        for (Object field : user.public_fields) {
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

    @Override
    protected void onSubmit(final ResultInterface resultInterface) {
        // Relies on getValues() returning a HashMap; the switch list is then added to that same
        // map before sending.
        HashMap<String, Object> data = (HashMap<String, Object>) getValues();
        data.put(getString(R.string.KEY_PUBLIC_FIELDS), getPublicFields());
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
                // Errors are both shown to the user and passed on as (null, error); success passes
                // (response, null).
                if(resultInterface!=null){
                    resultInterface.onComplete(null, error);
                }
            }
        });

    }

    /**
     * Each switch becomes its own one-entry map. For example, {year_admitted_bar=true} becomes
     * [{year_admitted_bar=true}].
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

    /**
     * Expects JSON with boolean allow_payment and string calendar_year and lifetime_roll_number,
     * for example {"allow_payment":true,"calendar_year":"...","lifetime_roll_number":"..."}.
     */
    public void setMembership(String json){
        try {
            DisplayItem item = (DisplayItem) getItemByKey(getString(R.string.KEY_MEMBERSHIP));
            JSONObject jsonObject = new JSONObject(json);
            // All three keys are read before any attribute is written, so a missing key leaves the
            // row unchanged rather than half-updated.
            Boolean allowPayment = jsonObject.getBoolean("allow_payment");
            String calendarYear = jsonObject.getString("calendar_year");
            String lifetimeRollNumber = jsonObject.getString("lifetime_roll_number");
            item.putAttr(getString(R.string.KEY_ALLOW_PAYMENT), allowPayment);
            item.putAttr(getString(R.string.KEY_PAYMENT_DATE), calendarYear);
            item.putAttr(getString(R.string.KEY_LIFETIME_ROLL_NUMBER), lifetimeRollNumber);
            // Attribute changes are not visible until the adapter redraws the list.
            adapter.notifyDataSetChanged();
        }catch (Exception e){
            Log.e(getClass().getSimpleName(), e.getMessage()+" ");
        }
    }

}
