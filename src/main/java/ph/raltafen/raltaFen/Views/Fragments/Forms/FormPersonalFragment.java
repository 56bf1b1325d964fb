/*
 * Builds the personal-details profile form for the signed-in user and saves it. The form rows are
 * photo, display name, married name, gender, civil status, birth date and place of birth, and each
 * row has a public/private switch. initializeData copies SessionManager.auth() into the user field
 * and fills the values and switches; updateUser later compares the chosen photo against that
 * field, so initializeData must run before a submit. Changes to gender or civil status call
 * _renderMarriedInput, which shows or hides the married-name row. On submit, updateUser sends the
 * field values and switch states, then chains uploadAvatar when a new photo was picked; progress
 * is hidden at the end of whichever chain runs.
 */
package ph.raltafen.raltaFen.Views.Fragments.Forms;

import android.view.View;

import com.android.volley.Response;
import com.android.volley.error.VolleyError;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import ph.raltafen.raltaFen.Models.Components.FormItem;
import ph.raltafen.raltaFen.Models.Interfaces.ResultInterface;
import ph.raltafen.raltaFen.Models.Listeners.ValueChangeListener;
import ph.raltafen.raltaFen.Models.Managers.SessionManager;
import ph.raltafen.raltaFen.Models.Managers.UIManager;
import ph.raltafen.raltaFen.Models.Network.HttpClientApi;
import ph.raltafen.raltaFen.Models.Services.Constants;
import ph.raltafen.raltaFen.Models.User;
import ph.raltafen.raltaFen.R;
import ph.raltafen.raltaFen.Views.Components.Form.FormInput;
import ph.raltafen.raltaFen.Views.Fragments.Base.FormFragment;

public class FormPersonalFragment extends FormFragment {


    /* INITIALIZERS */

    @Override
    public void initialize() {

        // init vars
        switchable = true;

        // super
        super.initialize();
    }

    /**
     * Clears items first so that a repeated call rebuilds the rows instead of appending
     * duplicates. The order of the addItem calls is the order the rows appear in.
     */
    @Override
    protected void initializeItems() {

        // clear items
        items.clear();

        // photo
        FormItem item_photo = new FormItem(getString(R.string.KEY_PHOTO), Constants.ComponentType.FormInputAvatar);
        item_photo.hasSwitch = true;
        addItem(item_photo);

        // display name
        FormItem item_display_name = new FormItem(getString(R.string.KEY_DISPLAY_NAME), Constants.ComponentType.FormInputText);
        item_display_name.label = getString(R.string.TITLE_DISPLAY_NAME);
        item_display_name.placeholder = getString(R.string.MESSAGE_DISPLAY_NAME_PLACEHOLDER);
        item_display_name.hasSwitch = true;
        addItem(item_display_name);

        // married name
        FormItem item_married_name = new FormItem(getString(R.string.KEY_MARRIED_NAME), Constants.ComponentType.FormInputText);
        item_married_name.label = getString(R.string.TITLE_MARRIED_NAME);
        item_married_name.placeholder = getString(R.string.MESSAGE_MARRIED_NAME_PLACEHOLDER);
        item_married_name.hasSwitch = true;
        // Starts hidden; only _renderMarriedInput turns it on, once gender and civil status both
        // match.
        item_married_name.visible = false;
        addItem(item_married_name);

        // gender
        FormItem item_gender = new FormItem(getString(R.string.KEY_GENDER), Constants.ComponentType.FormInputText);
        item_gender.label = getString(R.string.TITLE_GENDER);
        item_gender.placeholder = getString(R.string.MESSAGE_GENDER_PLACEHOLDER);
        item_gender.hasSwitch = true;
        // Recomputes married-name visibility whenever gender changes; civil status below uses the
        // same listener logic.
        item_gender.valueChangeListener = new ValueChangeListener() {
            @Override
            public void onValueChange(String key, Object value) {
                _renderMarriedInput(key, value);
            }
        };
        addItem(item_gender);

        // civil status
        FormItem item_civil_status = new FormItem(getString(R.string.KEY_CIVIL_STATUS), Constants.ComponentType.FormInputSelect);
        item_civil_status.label = getString(R.string.TITLE_CIVIL_STATUS);
        item_civil_status.placeholder = getString(R.string.MESSAGE_CIVIL_STATUS_PLACEHOLDER);;
        // _renderMarriedInput casts this field's value to String and compares it with
        // TITLE_MARRIED, so the select is set to report a value rather than another return type.
        item_civil_status.putAttr(getString(R.string.KEY_RETURN_TYPE), Constants.SelectReturn.Value);
        item_civil_status.hasSwitch = true;
        item_civil_status.valueChangeListener = new ValueChangeListener() {
            @Override
            public void onValueChange(String key, Object value) {
                _renderMarriedInput(key, value);
            }
        };
        item_civil_status.options = new ArrayList<>();
        // The empty first option gives the select a blank choice, for a user with no civil status
        // yet.
        item_civil_status.options.add("");
        item_civil_status.options.add(getString(R.string.TITLE_SINGLE));
        item_civil_status.options.add(getString(R.string.TITLE_MARRIED));
        item_civil_status.options.add(getString(R.string.TITLE_DIVORCED));
        item_civil_status.options.add(getString(R.string.TITLE_SEPARATED));
        item_civil_status.options.add(getString(R.string.TITLE_WIDOWED));
        addItem(item_civil_status);

        // birth date
        FormItem item_birth_date = new FormItem(getString(R.string.KEY_BIRTH_DATE), Constants.ComponentType.FormInputDate);
        item_birth_date.label = getString(R.string.TITLE_DATE_OF_BIRTH);
        item_birth_date.placeholder = getString(R.string.MESSAGE_DATE_OF_BIRTH_PLACEHOLDER);;
        item_birth_date.hasSwitch = true;
        // The cutoff is today's date moved back 18 years, so a form opened in year Y accepts birth
        // dates up to the same day in year Y-18.
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.YEAR, -18);
        // The same cutoff is set twice: as a picker attribute that limits the input, and as a
        // MaxDate validation that is checked on the value.
        item_birth_date.putAttr(getString(R.string.KEY_MAX_DATE), calendar.getTime());
        item_birth_date.validations.put(Constants.Validation.MaxDate, calendar.getTime());
        addItem(item_birth_date);

        // place of birth
        FormItem item_place_birth = new FormItem(getString(R.string.KEY_PLACE_BIRTH), Constants.ComponentType.FormInputText);
        item_place_birth.label = getString(R.string.TITLE_PLACE_OF_BIRTH);
        item_place_birth.placeholder = getString(R.string.MESSAGE_PLACE_OF_BIRTH_PLACEHOLDER);;
        item_place_birth.hasSwitch = true;
        addItem(item_place_birth);
    }


    /* CALLBACKS */

    @Override
    protected void onSubmit(ResultInterface ri) {
        // Submission is delegated to updateUser, which handles the progress display and reports
        // back through ri.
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

        // update photo placeholder
        FormItem item_photo = (FormItem) getItemByKey(R.string.KEY_PHOTO);
        // The avatar placeholder shows the user's initials when no photo is set. The rows are
        // already bound, so notifyDataSetChanged redraws them with the new placeholder.
        item_photo.placeholder = user.getInitials();
        getAdapter().notifyDataSetChanged();

        // data map
        Map<String, Object> data = new HashMap<>();
        data.put(getString(R.string.KEY_PHOTO), user.photo);
        data.put(getString(R.string.KEY_FIRST_NAME), user.getFirstName());
        data.put(getString(R.string.KEY_DISPLAY_NAME), user.display_name);
        data.put(getString(R.string.KEY_LAST_NAME), user.getLastName());
        data.put(getString(R.string.KEY_MIDDLE_INITIAL), user.getMiddleInitial());
        data.put(getString(R.string.KEY_MARRIED_NAME), user.married_name);
        data.put(getString(R.string.KEY_GENDER), user.gender);
        data.put(getString(R.string.KEY_CIVIL_STATUS), user.civil_status);
        data.put(getString(R.string.KEY_BIRTH_DATE), user.birth_date);
        data.put(getString(R.string.KEY_PLACE_BIRTH), user.place_birth);

        // set values
        setValues(data);

        // set switch values
        Map<String, Boolean> switch_values = new HashMap<>();
        // Each public_fields entry is round-tripped through Gson into a JSONObject so its "field"
        // and "public" keys can be read whatever object type it holds. For example,
        // {"field":"gender","public":1} becomes gender -> true. An entry missing either key throws
        // JSONException, which is printed and skipped, so the rest still load.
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
     * The field that just changed takes its value from the listener arguments; the other field is
     * read from the form's current values. Both the item model and the bound input are updated.
     * The model keeps the state when rows are rebound, and each update is skipped when that object
     * does not exist yet.
     */
    private void _renderMarriedInput(String key, Object value) {

        // init vars
        String gender = key.equals(getString(R.string.KEY_GENDER)) ? (String) value : getValue(getString(R.string.KEY_GENDER));
        String civil_status = key.equals(getString(R.string.KEY_CIVIL_STATUS)) ? (String) value : getValue(getString(R.string.KEY_CIVIL_STATUS));

        // get form input
        FormItem v_married_name_item = (FormItem) getItemByKey(getString(R.string.KEY_MARRIED_NAME));
        FormInput v_married_name = adapter.getInputByKey(getString(R.string.KEY_MARRIED_NAME));

        // update visibility
        boolean visible = civil_status != null && gender != null
                && civil_status.equalsIgnoreCase(getString(R.string.TITLE_MARRIED))
                && gender.equalsIgnoreCase(getString(R.string.TITLE_FEMALE));
        if (v_married_name_item != null) v_married_name_item.visible = visible;
        if (v_married_name != null) v_married_name.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /**
     * A non-empty photo is removed from the update params because it is uploaded separately; an
     * empty or null photo is sent as null. The upload happens only when the photo differs from
     * user.photo, which initializeData must already have set.
     */
    protected void updateUser(final ResultInterface ri) {

        /* inits */
        String photo = getValue(getString(R.string.KEY_PHOTO));
        // The cast relies on getValues returning a HashMap.
        HashMap<String, Object> params = (HashMap<String, Object>) getValues();
        if (photo != null && !photo.isEmpty()) params.remove(getString(R.string.KEY_PHOTO));
        else params.put(getString(R.string.KEY_PHOTO), null);
        boolean upload_photo = photo != null && !photo.isEmpty() && !photo.equals(user.photo);

        // set public fields
        params.put(getString(R.string.KEY_PUBLIC_FIELDS), getPublicFields());

        /* network call */
        UIManager.showProgress();
        // Progress stays on through a chained avatar upload, and uploadAvatar hides it when that
        // upload finishes.
        HttpClientApi.updateUser(params,
                new Response.Listener() {
                    @Override
                    public void onResponse(Object response) {
                        if (upload_photo) {
                            // The photo is read again from the form when the response arrives, not
                            // taken from the local variable captured earlier.
                            uploadAvatar(getValue(getString(R.string.KEY_PHOTO)), ri);
                        } else {
                            UIManager.hideProgress();
                            if (ri != null) ri.onComplete(response, null);
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        UIManager.showError(error);
                        if (ri != null) ri.onComplete(null, error);
                    }
                });


    }

    /**
     * Wraps the single photo in a list for uploadImage and ties it to the session user's id under
     * the user keys. On success it hides the progress that updateUser started and reports the
     * upload response through ri.
     */
    protected void uploadAvatar(final String photo, final ResultInterface ri) {

        /* init */
        ArrayList<String> photos = new ArrayList<>();
        photos.add(photo);

        /* network call */
        HttpClientApi.uploadImage(photos,
            getString(R.string.KEY_USER),
            getString(R.string.KEY_USER_ID),
            SessionManager.auth().id,
            new Response.Listener() {
                @Override
                public void onResponse(Object response) {
                    UIManager.hideProgress();

                    // callback
                    if (ri != null) ri.onComplete(response, null);
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    UIManager.showError(error);

                    // callback
                    if (ri != null) ri.onComplete(null, error);
                }
            });
    }

    /**
     * Turns each switch into its own single-entry map. For example, switches {gender=true,
     * photo=false} become [{gender=true}, {photo=false}], in getSwitchValues' iteration order. An
     * empty switch map gives an empty list.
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
