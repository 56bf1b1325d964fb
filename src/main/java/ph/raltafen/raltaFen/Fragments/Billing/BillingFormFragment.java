/*
 * Builds the billing-address form shown before payment and hands the filled form to a checkout
 * activity. requestData fetches provinces and then countries, stores them in jsonData and
 * countries, and reports completion only after both arrive. onLoadData then calls loadItems, which
 * rebuilds every row from the session user: one free-text address row for other countries, or a
 * province, city and barangay cascade for "PH". Change listeners on the select rows either update
 * the dependent rows in place or rebuild the whole form. Submit runs validate, postSubmit asks for
 * confirmation, and redirectPayment packs the form, session data and access token into JSON, opens
 * checkout and finishes this activity.
 */
package ph.raltafen.raltaFen.Fragments.Billing;

import com.pelvalin.core.Fragments.List.BaseListDataAdapter;
import com.pelvalin.core.Fragments.List.Form.BaseFormListDataAdapter;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.pelvalin.core.Fragments.List.Form.BaseFormListFragment;
import com.pelvalin.core.Fragments.List.ListItem;
import com.pelvalin.core.Interfaces.ResultInterface;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import ph.raltafen.raltaFen.Controllers.Home.Form.FormCheckoutActivity;
import ph.raltafen.raltaFen.Models.Listeners.ValueChangeListener;
import ph.raltafen.raltaFen.Models.Managers.NavigationManager;
import ph.raltafen.raltaFen.Models.Managers.SessionManager;
import ph.raltafen.raltaFen.Models.Managers.UIManager;
import ph.raltafen.raltaFen.Models.Network.HttpClientApi;
import ph.raltafen.raltaFen.Models.Network.OAuth2.Token;
import ph.raltafen.raltaFen.Models.Services.Constants;
import ph.raltafen.raltaFen.Models.Services.Utilities;
import ph.raltafen.raltaFen.Models.User;
import ph.raltafen.raltaFen.R;

public class BillingFormFragment extends BaseFormListFragment<ListItem, BillingFormDataAdapter> implements ProvinceSelect {

    /**
     * Country options as ListItems: the id is the trimmed code, the label is the name, and the raw
     * JSON object is kept under "data". loadItems reads it for the country select, so it must be
     * filled before that call.
     */
    protected List<ListItem> countries;
    /**
     * Chooses which address rows loadItems builds. The default "PH" shows the province cascade on
     * first load; the country listener overwrites it.
     */
    protected String selectedCountry = "PH";
    /**
     * Set from the "type" argument in initialize. redirectPayment switches on it and derives the
     * checkout type from its name.
     */
    protected Constants.PaymentType type;
    /**
     * The "provinces" array from the server response, read and written through the getJSONData and
     * setJSONData overrides.
     */
    protected JsonArray jsonData;

    @Override
    public InputStream getFileJSON() throws IOException {
        // Opens a stream over the bundled provinces asset; the caller must close it.
        return getActivity().getAssets().open("json/ph-provinces.json");
    }

    @Override
    public JsonArray getJSONData() {
        return jsonData;
    }

    @Override
    public void setJSONData(JsonArray jsonData) {
        this.jsonData = jsonData;
    }

    @Override
    public void initialize() {
        // Turns on the options menu so onCreateOptionsMenu can add the Submit action.
        setHasOptionsMenu(true);

        super.initialize();

        applyClose();

        ((AppCompatActivity) getActivity()).getSupportActionBar().setHomeAsUpIndicator(ContextCompat.getDrawable(getContext(), R.drawable.ic_arrow_back_black_24dp));

        Bundle bundle = getArguments();

        if (bundle != null) {

            // With no arguments, type stays null, but redirectPayment needs it to be set.
            type = (Constants.PaymentType) bundle.get("type");

        }
    }

    @Override
    public void requestData(ResultInterface ri) {

        // The two calls are chained: countries are requested only after provinces succeed, so
        // countries is filled before ri completes and loadItems runs.
        HttpClientApi.requestProvinces((response, error) -> {

            if (error == null) {

                // The provinces response must be a JSON object string that holds a "provinces"
                // array.
                setJSONData(new Gson().fromJson((String) response, JsonObject.class).getAsJsonArray("provinces"));

                HttpClientApi.requestCountries((response1, error1) -> {

                    // A countries failure passes on the countries error, and countries keeps its
                    // earlier value.
                    if (error1 != null) {

                        ri.onComplete(response1, error1);

                        return;

                    }

                    JsonArray res = new Gson().fromJson((String) response1, JsonArray.class);

                    List<ListItem> lists = new ArrayList<>();

                    for (int i = 0; i < res.size(); i++) {

                        JsonObject content = res.get(i).getAsJsonObject();

                        // Each entry needs "code" and "name". Both are trimmed, so a code of " PH
                        // " becomes the id "PH".
                        ListItem l = ListItem.newInstance(String.valueOf(content.get("code").getAsString()).trim(), String.valueOf(content.get("name").getAsString()).trim());

                        l.setAttr("data", content);

                        lists.add(l);

                    }

                    countries = lists;

                    // Completes with the provinces response and its null error, not with the
                    // countries payload.
                    ri.onComplete(response, error);

                });


            } else {

                // When the provinces call fails, countries are never requested.
                ri.onComplete(response, error);

            }

        });

    }

    /**
     * Fills countries from the bundled countries.json instead of the network, using the same
     * code/name mapping as requestData.
     */
    protected void initializeJSONCountries() {

        JsonArray res = new JsonArray();

        String countriesJSON;

        try {
            InputStream is = getActivity().getAssets().open("json/countries.json");

            // available() is taken as the whole file size, and a single read fills the buffer.
            int size = is.available();

            byte[] buffer = new byte[size];

            is.read(buffer);
            is.close();

            countriesJSON = new String(buffer, StandardCharsets.UTF_8);

            res = new Gson().fromJson(countriesJSON, JsonArray.class);

        } catch (IOException ex) {
            // If reading fails, res stays an empty array, so countries becomes an empty list
            // rather than null.
            ex.printStackTrace();
        }

        List<ListItem> lists = new ArrayList<>();

        for (int i = 0; i < res.size(); i++) {

            JsonObject content = res.get(i).getAsJsonObject();

            ListItem l = ListItem.newInstance(String.valueOf(content.get("code").getAsString()).trim(), String.valueOf(content.get("name").getAsString()).trim());

            l.setAttr("data", content);

            lists.add(l);

        }

        countries = lists;

    }

    @Override
    public void setEnabled(boolean isEnabled) {

        super.setEnabled(isEnabled);

        // Only name rows get an explicit enabled flag here; the base setEnabled handles the other
        // rows.
        for (int i = 0; i < adapter.getItems().size(); i++) {

            ListItem l = adapter.getItems().get(i);

            if (Arrays.asList(new Integer[]{
                    BillingFormDataAdapter.LIST_ITEM_FORM_INPUT_USER,
            }).contains(l.getViewType())) {

                l.setAttr(getString(R.string.enabled), isEnabled);

                updateItem(i, l);

            }

        }

    }

    @Override
    public HashMap<String, Object> preSubmit() {

        HashMap<String, Object> params = super.preSubmit();

        // Adds the name row's User object under "user"; redirectPayment reads it and removes it
        // again. loadItems always creates the "user" row.
        params.put("user", adapter.getItemById("user").getAttr("value"));

        return params;

    }

    @Override
    public void validate(ResultInterface ri) {

        boolean result = true;

        for (int i = 0; i < adapter.getItems().size(); i++) {

            ListItem<?> l = (ListItem<?>) adapter.getItems().get(i);

            // Only rows whose view type is in this list are checked, so rows such as the
            // sub-header are never validated.
            if (Arrays.asList(new Integer[]{
                    100,
                    101,
                    103,
                    104,
                    105,
                    106,
                    107,
                    102,
                    110,
                    108,
                    109,
                    111,
                    BillingFormDataAdapter.LIST_ITEM_FORM_INPUT_USER,
                    112
            }).contains(l.getViewType())) {

                // Defaults: a row is enabled, not required, and has no rules unless its attributes
                // say otherwise.
                boolean enabled = l.getAttr(getString(R.string.enabled), true);
                boolean required = l.getAttr(getString(R.string.required), false);
                Map<Constants.Validation, Object> rules = l.getAttr(getString(R.string.rules), new HashMap<Constants.Validation, Object>());

                // The "required" attribute is turned into a Required rule, so a row with
                // required=true and no rules is still checked.
                if (!rules.containsKey(Constants.Validation.Required) && required) {

                    rules.put(Constants.Validation.Required, true);

                }

                // The name in error messages falls back to the lowercased id, for example
                // "zip_code"; "mobile" sets "contact number" instead.
                String name = l.getAttr("validation_name", l.getId().toLowerCase());

                String error = Utilities.validateInput(rules, l.getAttr(getString(R.string.value)), name);

                if (error == null) {

                    l.removeAttr(getString(R.string.error));

                } else {

                    l.setAttr(getString(R.string.error), error);

                }

                // Every listed row is updated, even after an earlier failure, so all error
                // messages appear or clear in one pass.
                updateItem(i, l);

                // Only an enabled row that has rules can fail the form, and once result is false
                // it stays false. A disabled row with an error shows the error but does not block
                // submit.
                if (rules.size() > 0 && enabled && result) {

                    result = error == null;

                }

            }

        }

        if (result) {

            ri.onComplete(result, null);

        } else {

            // ri completes with false only when the user closes the error dialog.
            UIManager.showOk(getString(R.string.MESSAGE_ERROR_FORM_INVALID), getString(R.string.TITLE_ERROR), di -> ri.onComplete(false, null));

        }

    }

    @Override
    public void onLoadData(Object data) {

        super.onLoadData(data);

        // Rows are built after the base load; by then requestData has filled countries.
        loadItems();

    }

    protected void loadItems() {

        List<ListItem> itemsToAdd = new ArrayList<>();

        ListItem item = new ListItem();

        // The session user must be present. Its names are copied into a new User so that editing
        // the row leaves the session object unchanged.
        User u = SessionManager.auth();

        // The country listener also calls loadItems, so clearing first makes each call replace the
        // rows instead of appending to them.
        adapter.clear();

        User user = new User();
        user.given_name = u.given_name;
        user.last_name = u.last_name;

        item.setId("user");
        item.setAttr("required", true);
        item.setViewType(BillingFormDataAdapter.LIST_ITEM_FORM_INPUT_USER);
        item.setAttr("label", "Name");
        item.setAttr("placeholder", "enter first last name");
        item.setAttr("value", user);

        itemsToAdd.add(item);

        item = new ListItem();

        item.setViewType(BaseListDataAdapter.LIST_ITEM_SUB_HEADER);
        item.setAttr("value", "Billing Address");

        itemsToAdd.add(item);

        item = new ListItem();

        item.setId("mobile");
        item.setAttr("validation_name", "contact number");
        item.setViewType(BaseFormListDataAdapter.LIST_ITEM_FORM_INPUT_TEXT);
        item.setAttr("value", u.mobile != null ? u.mobile : null);
        item.setAttr("label", "Contact Number");
        item.setAttr("placeholder", "enter contact number");
        item.setAttr(getString(R.string.KEY_INPUT_TYPE), InputType.TYPE_CLASS_PHONE);

        itemsToAdd.add(item);

        item = new ListItem();

        item.setId("country");
        item.setAttr("required", true);
        item.setViewType(BaseFormListDataAdapter.LIST_ITEM_FORM_INPUT_SELECT);
        item.setAttr("label", "Country");
        item.setAttr("options", countries);
        item.setAttr("value", selectedCountry);
        item.setAttr("placeholder", "select country");
        item.setAttr("searchable", true);
        // The listener's second argument is stored as the new country code, and the form is
        // rebuilt. Values typed into other rows are lost; rows go back to session values or null.
        item.setAttr(getString(R.string.change_listener), (ValueChangeListener) (id, oldKey) -> {

            selectedCountry = (String) oldKey;

            loadItems();

        });

        itemsToAdd.add(item);

        // Any code other than "PH" gets one free-text row. "PH" gets province, city, baranggay,
        // street, name and zip_code.
        if (selectedCountry != null) {

            if (!selectedCountry.equals("PH")) {

                item = new ListItem();

                item.setId("complete_address");
                item.setAttr("required", true);
                item.setViewType(BaseFormListDataAdapter.LIST_ITEM_FORM_INPUT_TEXT);
                item.setAttr("label", "Complete Billing Address");
                item.setAttr("placeholder", "enter complete billing address");
                item.setAttr("value", null);

                itemsToAdd.add(item);

            } else {

                item = new ListItem();

                List<String> options = new ArrayList<>();

                item.setId("province");
                item.setAttr("required", true);
                item.setViewType(BaseFormListDataAdapter.LIST_ITEM_FORM_INPUT_SELECT);
                item.setAttr("label", "Province");
                item.setAttr("options", getProvinces(true));
                // Filled in advance from the session user's current address when there is one.
                item.setAttr("value", u.current_address != null ? u.current_address.province : null);
                item.setAttr("placeholder", "select province");
                item.setAttr("searchable", true);
                item.setAttr("disabled_placeholder", "---");
                item.setAttr(getString(R.string.change_listener), (ValueChangeListener) (id, oldKey) -> {

                    // Choosing a province reloads the city options, gives baranggay an empty list
                    // and clears both values. The placeholder depends on the list size: a province
                    // with no cities shows "select province first".
                    ListItem i = adapter.getItemById("city");

                    i.setAttr("options", getCitiesByProvince((String) oldKey, true));
                    i.setAttr("value", null);
                    i.setAttr("placeholder", ((List<String>) i.getAttr("options")).size() != 0 ? "select city/town/district" : "select province first");

                    // Rows are found by id; the PH branch always creates the city and baranggay
                    // rows.
                    adapter.updateItem(adapter.getPositionById("city"), i);

                    i = adapter.getItemById("baranggay");

                    i.setAttr("options", new ArrayList<String>());
                    i.setAttr("value", null);
                    i.setAttr("placeholder", ((List<String>) i.getAttr("options")).size() != 0 ? "select barangay" : "select city first");

                    adapter.updateItem(adapter.getPositionById("baranggay"), i);

                });

                itemsToAdd.add(item);

                item = new ListItem();

                item.setId("city");
                item.setAttr("required", true);
                item.setViewType(BaseFormListDataAdapter.LIST_ITEM_FORM_INPUT_SELECT);
                item.setAttr("label", "City/Town/District");
                // City options are filled from the session province, so a saved address shows
                // matching choices.
                item.setAttr("options", getCitiesByProvince(u.current_address != null ? u.current_address.province : null, true));
                item.setAttr("value", u.current_address != null ? u.current_address.city : null);
                item.setAttr("searchable", true);
                item.setAttr("disabled_placeholder", "---");
                item.setAttr("placeholder", ((List<String>) item.getAttr("options")).size() != 0 ? "select city/town/district" : "select province first");
                item.setAttr(getString(R.string.change_listener), (ValueChangeListener) (id, oldKey) -> {

                    ListItem i = adapter.getItemById("baranggay");

                    // Barangay options need both the province row's current value and the chosen
                    // city.
                    i.setAttr("options", getBarangaysByCityProvince((String) adapter.getItemById("province").getAttr("value"), (String) oldKey, true));
                    i.setAttr("value", null);
                    i.setAttr("placeholder", ((List<String>) i.getAttr("options")).size() != 0 ? "select barangay" : "select city first");

                    adapter.updateItem(adapter.getPositionById("baranggay"), i);

                });

                itemsToAdd.add(item);

                item = new ListItem();

                item.setId("baranggay");
                // Unlike its neighbours this row has no required flag, so validate only checks it
                // if rules are set.
                item.setAttr("validation_name", "barangay");
                item.setViewType(BaseFormListDataAdapter.LIST_ITEM_FORM_INPUT_SELECT);
                item.setAttr("label", "Barangay");
                item.setAttr("searchable", true);
                item.setAttr("disabled_placeholder", "---");
                item.setAttr("options", getBarangaysByCityProvince(u.current_address != null ? u.current_address.province : null, u.current_address != null ? u.current_address.city : null, true));
                item.setAttr("placeholder", ((List<String>) item.getAttr("options")).size() != 0 ? "select barangay" : "select city first");
                item.setAttr("value", u.current_address != null ? u.current_address.baranggay : null);

                itemsToAdd.add(item);

                item = new ListItem();

                item.setId("street");
                item.setAttr("required", true);
                item.setViewType(BaseFormListDataAdapter.LIST_ITEM_FORM_INPUT_TEXT);
                item.setAttr("label", "Street");
                item.setAttr("disabled_placeholder", "---");
                item.setAttr("value", u.current_address != null ? u.current_address.street : null);
                item.setAttr("placeholder", "enter street");

                itemsToAdd.add(item);

                item = new ListItem();

                item.setId("name");
                item.setViewType(BaseFormListDataAdapter.LIST_ITEM_FORM_INPUT_TEXT);
                item.setAttr("label", "Unit / Building / Home Number");
                item.setAttr("placeholder", "enter unit / building / home number");
                item.setAttr("disabled_placeholder", "---");
                item.setAttr("value", u.current_address != null ? u.current_address.name : null);

                itemsToAdd.add(item);

                item = new ListItem();

                item.setId("zip_code");
                item.setViewType(BaseFormListDataAdapter.LIST_ITEM_FORM_INPUT_TEXT);
                item.setAttr("value", u.current_address != null ? u.current_address.zip_code : null);
                item.setAttr("required", true);
                item.setAttr("label", "Zip Code");
                item.setAttr("disabled_placeholder", "---");
                item.setAttr("input_type", InputType.TYPE_CLASS_PHONE);
                item.setAttr("placeholder", "enter zip code");

                itemsToAdd.add(item);

            }

        }

        // All rows are added in one batch. invalidateOptionsMenu calls onCreateOptionsMenu again,
        // so Submit appears or hides with the loading state.
        adapter.addItems(itemsToAdd);

        invalidateOptionsMenu();

    }

    @Override
    public ListItem newResource(String json) {

        return ListItem.initWithJson(json, ListItem.class);

    }

    @Override
    public BillingFormDataAdapter newAdapter() {

        return new BillingFormDataAdapter(getContext());

    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {

        // The Submit item has id 0 and is shown only when not loading.
        if (!loading) {

            menu.add(0, 0, 0, getString(R.string.TITLE_SUBMIT)).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);

        }

        super.onCreateOptionsMenu(menu, inflater);

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Id 0 matches the Submit item added in onCreateOptionsMenu; super is still called for
        // other items.
        if (item.getItemId() == 0) {

            submit();

        }

        return super.onOptionsItemSelected(item);

    }

    @Override
    public void postSubmit(Object result) {

        super.postSubmit(result);

        // Redirect runs only when the user confirms; with a null No handler, declining does
        // nothing.
        UIManager.showYesNo("You will redirected to the payment page. Continue?", "Confirmation", di -> {

            redirectPayment();

            di.dismiss();

        }, null);

    }

    public void redirectPayment() {

        // preSubmit is called again to read the current row values, including the User under
        // "user".
        Map<String, Object> params = preSubmit();

        Map<String, Object> billing = new HashMap<String, Object>();

        Map<String, Object> data = new HashMap<String, Object>();

        User user = (User) params.get("user");

        params.remove("user");

        billing.put("first_name", user != null ? user.getFirstName() : null);
        billing.put("last_name", user != null ? user.getLastName() : null);

        User u = SessionManager.auth();

        // Middle initial, email and phone come from the session user; only mobile comes from the
        // form.
        billing.put(getString(R.string.KEY_MIDDLE_NAME), u.middle_initial);
        billing.put(getString(R.string.KEY_EMAIL), u.email);
        billing.put(getString(R.string.KEY_PHONE), u.phone);
        billing.put(getString(R.string.KEY_MOBILE), params.get("mobile"));

        data.put("country", params.get("country"));

        // For "PH", each address part is copied only when not empty, so an empty unit field ("")
        // is left out. Other countries send complete_address as "street".
        if (params.get("country") != null && params.get("country").equals("PH")) {

            if (params.get("name") != null && !((String) params.get("name")).isEmpty()) {

                data.put("name", params.get("name"));

            }

            if (params.get("street") != null && !((String) params.get("street")).isEmpty()) {

                data.put("street", params.get("street"));

            }

            if (params.get("province") != null && !((String) params.get("province")).isEmpty()) {

                data.put("province", params.get("province"));

            }

            if (params.get("city") != null && !((String) params.get("city")).isEmpty()) {

                data.put("city", params.get("city"));

            }

            if (params.get("baranggay") != null && !((String) params.get("baranggay")).isEmpty()) {

                data.put("baranggay", params.get("baranggay"));

            }

            if (params.get("zip_code") != null && !((String) params.get("zip_code")).isEmpty()) {

                data.put("zip_code", params.get("zip_code"));

            }

        } else {

            if (params.get("complete_address") != null && !((String) params.get("complete_address")).isEmpty()) {

                data.put("street", params.get("complete_address"));

            }

        }

        // Converted to a Gson JsonObject so the address nests as an object when billing is
        // serialized below.
        billing.put("address", new JsonParser().parse(new Gson().toJson(data)).getAsJsonObject());

        Token token = HttpClientApi.getToken();

        billing.put(getString(R.string.KEY_ACCESS_TOKEN), token.getAccessToken());
        billing.put(getString(R.string.KEY_USER_ID), SessionManager.auth().id);

        Bundle bundle = getArguments();

        // The default checkout type is the lowercased enum name, so Membership becomes
        // "membership". UserRequest and IBPID both become "user-request"; other types keep their
        // lowercased name and add no extra fields.
        String url = type.toString().toLowerCase();

        switch (type) {

            case Membership:

                billing.put("advance_payment", 1);
                // Items are copied from the fragment arguments, which must be present for
                // Membership.
                billing.put(getString(R.string.KEY_ITEMS), bundle.get(getString(R.string.KEY_ITEMS)));

                break;

            case UserRequest:
            case IBPID:

                billing.put("user_request_id", bundle.getString("user_request_id"));

                url = "user-request";
                break;

        }

        HashMap<String, Serializable> param = new HashMap<>();

        // The whole billing map travels as one JSON string, so it fits a Serializable extra.
        param.put(getString(R.string.KEY_PARAMS), new Gson().toJson(billing));
        param.put(getString(R.string.KEY_TYPE), url);

        // FLAG_ACTIVITY_FORWARD_RESULT together with finish means checkout returns its result to
        // whoever started this activity.
        NavigationManager.pushActivity(FormCheckoutActivity.class, param, 0, Intent.FLAG_ACTIVITY_FORWARD_RESULT);

        getActivity().finish();

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        switch (requestCode) {

            // result of the name input started by BillingFormDataAdapter.UserViewHolder
            case 1092:

                // A result with no Intent, for example a cancelled edit, leaves the row as it was.
                if (data == null) {
                    break;
                }

                // KEY_KEY carries the row id that UserViewHolder sent as "key"; KEY_VALUE is read
                // as a string for other rows.
                String key = data.getStringExtra(getString(R.string.KEY_KEY));
                String oldKey = data.getStringExtra(getString(R.string.KEY_VALUE));

                ListItem l = adapter.getItemById(key);

                if (l.getViewType() == BillingFormDataAdapter.LIST_ITEM_FORM_INPUT_USER) {

                    // For the name row, the value must be a HashMap with given_name and last_name.
                    // If it is null, the row gets a User whose names are null.
                    Object val = data.getExtras().get(getString(R.string.KEY_VALUE));

                    User user = new User();

                    if (val != null) {

                        final HashMap<String, String> formData = (HashMap<String, String>) val;

                        user.given_name = formData.get("given_name");
                        user.last_name = formData.get("last_name");

                    }

                    l.setAttr(getString(R.string.value), user);

                } else {

                    // Other rows store the returned string as their value.
                    l.setAttr(getString(R.string.value), oldKey);

                }

                updateItem(adapter.getPositionById(key), l);

                break;

        }

    }

}
