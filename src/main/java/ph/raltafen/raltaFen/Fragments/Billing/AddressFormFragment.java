/*
 * Shows an address form whose province, city and barangay pickers cascade, then hands the entered
 * values back to the calling screen as JSON. requestData fetches a provinces list over HTTP and
 * stores its "provinces" array in jsonData. onLoadData builds the rows, prefilled from an Address
 * that initialize parses from the "value" argument. Change listeners on the province and city rows
 * rebuild the options of the rows beneath them. validate marks each checked row with its error and
 * shows a dialog when any check fails; requestSubmit makes no request, and postSubmit serializes
 * the posted map and pops the activity with RESULT_OK and the key.
 */
package ph.raltafen.raltaFen.Fragments.Billing;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.pelvalin.core.Fragments.List.Form.BaseFormListDataAdapter;
import com.pelvalin.core.Fragments.List.Form.BaseFormListFragment;
import com.pelvalin.core.Fragments.List.ListItem;
import com.pelvalin.core.Interfaces.ResultInterface;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import ph.raltafen.raltaFen.Models.Address;
import ph.raltafen.raltaFen.Models.Listeners.ValueChangeListener;
import ph.raltafen.raltaFen.Models.Managers.NavigationManager;
import ph.raltafen.raltaFen.Models.Managers.UIManager;
import ph.raltafen.raltaFen.Models.Network.HttpClientApi;
import ph.raltafen.raltaFen.Models.Services.Constants;
import ph.raltafen.raltaFen.Models.Services.Utilities;
import ph.raltafen.raltaFen.R;

public class AddressFormFragment extends BaseFormListFragment<ListItem, BaseFormListDataAdapter> implements ProvinceSelect {

    /**
     * Identifier read from the "key" argument; postSubmit returns it unchanged alongside the JSON
     * result.
     */
    protected String key;
    /**
     * Existing address used to prefill the rows; stays null when no "value" argument is given, and
     * every row then starts empty.
     */
    protected Address address;
    /**
     * When true, onLoadData leaves out the Unit / Building row.
     */
    protected boolean registration = false;
    /**
     * The "provinces" array from the last successful requestData; a failed request leaves it
     * unchanged, so it is null until one succeeds.
     */
    protected JsonArray jsonData;


    /**
     * Opens the bundled provinces JSON asset; the caller owns the returned stream and must close
     * it.
     */
    @Override
    public InputStream getFileJSON() throws IOException {
        return getActivity().getAssets().open("json/ph-provinces.json");
    }


    /**
     * Returns the array stored by setJSONData, or null before any successful load.
     */
    @Override
    public JsonArray getJSONData() {
        return jsonData;
    }


    @Override
    public void setJSONData(JsonArray data) {
        this.jsonData = data;
    }


    @Override
    public void initialize() {
        setHasOptionsMenu(true);
        super.initialize();

        // Assumes the host is an AppCompatActivity with a support action bar, since both are used
        // without checks.
        applyClose();
        ((AppCompatActivity) getActivity()).getSupportActionBar().setHomeAsUpIndicator(ContextCompat.getDrawable(getContext(), R.drawable.ic_arrow_back_black_24dp));

        // Get arguments
        Bundle args = getArguments();
        // Without arguments, key and address stay null and registration stays false, which gives a
        // blank form with every row.
        if (args != null) {
            this.key = args.getString("key");
            this.registration = args.getBoolean("registration", false);
            // address is reset first, so a missing "value" string leaves the form unfilled rather
            // than keeping an earlier address.
            this.address = null;
            if (args.getString("value") != null) {
                this.address = Address.initWithJson(args.getString("value"));
            }
        }
    }


    @Override
    public void setEnabled(boolean enabled) {
        // Applies the base enabled state, then copies it into the "enabled" attribute of each row
        // whose view type is 2001 and refreshes that row; other rows are left as they are.
        super.setEnabled(enabled);
        for (int index=0; index<adapter.getItems().size(); index++) {
            ListItem item = (ListItem) adapter.getItems().get(index);

            if (Arrays.asList(2001).contains(item.getViewType())) {
                item.setAttr(getString(R.string.enabled), enabled);
                updateItem(index, item);
            }
        }
    }


    /**
     * Makes no network call: it completes immediately with postData as the result and no error.
     */
    @Override
    public void requestSubmit(HashMap<String, Object> postData, ResultInterface result) {
        result.onComplete(postData, null);
    }


    @Override
    public void postSubmit(Object value) {
        super.postSubmit(value);

        // The value is cast to Map, so any other type throws ClassCastException; Gson writes the
        // map's entries as one JSON object string.
        Map data = (Map) value;
        String json = new Gson().toJson(data);

        Intent intent = new Intent();
        intent.putExtra(getString(R.string.KEY_KEY), key);
        intent.putExtra(getString(R.string.KEY_VALUE), json);

        // Closes this screen with RESULT_OK, carrying the key and the JSON under the extra names
        // taken from string resources.
        NavigationManager.popActivity(Activity.RESULT_OK, intent);
    }


    @Override
    public void validate(ResultInterface resultInterface) {
        // Checks each row whose view type is in the listed set: its rules come from the rules
        // attribute, with Required added when the row's required flag is set, and
        // Utilities.validateInput returns an error text or null, which is stored on the row or
        // cleared from it.
        boolean success = true;
        for (int index=0; index<adapter.getItems().size(); index++) {
            ListItem item = (ListItem) adapter.getItems().get(index);

            if (Arrays.asList(100, 101, 103, 104, 105, 106, 107, 102, 110, 108, 109, 111, 2001, 112).contains(item.getViewType())) {
                boolean enabled = (boolean) item.getAttr(getString(R.string.enabled), true);
                boolean required = (boolean) item.getAttr(getString(R.string.required), false);
                Map<Constants.Validation, Object> validators = (Map<Constants.Validation, Object>) item.getAttr(getString(R.string.rules), new HashMap());

                // Put required
                if (!validators.containsKey(Constants.Validation.Required) && required) {
                    validators.put(Constants.Validation.Required, true);
                }

                // The error message names the row by validation_name, defaulting to the lowercased
                // id; the barangay row overrides it with "barangay".
                String validationName = (String) item.getAttr("validation_name", item.getId().toLowerCase());
                String error = Utilities.validateInput(validators,
                        item.getAttr(getString(R.string.value)),
                        validationName);
                if (error == null) {
                    item.removeAttr(getString(R.string.error));
                } else {
                    item.setAttr(getString(R.string.error), error);
                }

                updateItem(index, item);
                // Only enabled rows with at least one rule affect the result. For example, the
                // Unit / Building row has no rules and no required flag, so its empty rules map
                // never fails the form, and a disabled row still shows its error without blocking.
                if (validators.size() > 0 && enabled) {
                    success = success && error == null;
                }
            }
        }

        if (success) {
            resultInterface.onComplete(success, null);
        } else {
            // On failure the callback runs only after the user dismisses the OK dialog, and it
            // receives false.
            UIManager.showOk(getString(R.string.MESSAGE_ERROR_FORM_INVALID), getString(R.string.TITLE_ERROR), (dialog) -> {
                resultInterface.onComplete(false, null);
            });
        }
    }


    @Override
    public void requestData(ResultInterface result) {
        // On success the response string is parsed as a JSON object and its "provinces" array is
        // stored; the callback receives the raw response and error in both cases.
        HttpClientApi.requestProvinces((response, error) -> {
            if (error == null) {
                JsonObject parentObject = new Gson().fromJson((String) response, JsonObject.class);
                setJSONData(parentObject.getAsJsonArray("provinces"));
            }

            result.onComplete(response, error);
        });
    }


    @Override
    public void onLoadData(Object data) {
        super.onLoadData(data);

        // Builds the rows in a fixed order: province, city, barangay, street, optional
        // unit/building, zip code. The change listeners look rows up by these ids, so the ids must
        // stay in step with them.
        List<ListItem> items = new ArrayList<>();
        ListItem item = new ListItem();

        // Province Select Item
        item = new ListItem();
        item.setId("province");
        item.setAttr("required", true);
        item.setViewType(BaseFormListDataAdapter.LIST_ITEM_FORM_INPUT_SELECT);
        item.setAttr("searchable", true);
        item.setAttr("label", "Province");
        item.setAttr("options", getProvinces(true));
        item.setAttr("value", address == null ? null : address.province);
        item.setAttr("placeholder", "select province");
        // Picking a province rebuilds the city options for it, clears the city value and disables
        // the city row when the new list is empty. The barangay row is emptied and disabled,
        // because no city is chosen yet.
        item.setAttr(getString(R.string.change_listener), (ValueChangeListener) (id, value) -> {
            ListItem listItem = (ListItem) adapter.getItemById("city");
            listItem.setAttr("options", getCitiesByProvince((String) value, true));
            listItem.setAttr("enabled", ((List) listItem.getAttr("options")).size() != 0);
            listItem.setAttr("value", null);
            adapter.updateItem(adapter.getPositionById("city"), listItem);

            // Reset barangay
            listItem = (ListItem) adapter.getItemById("baranggay");
            listItem.setAttr("options", new ArrayList<>());
            listItem.setAttr("value", null);
            listItem.setAttr("enabled", ((List) listItem.getAttr("options")).size() != 0);
            adapter.updateItem(adapter.getPositionById("baranggay"), listItem);
        });
        items.add(item);

        // City Select Item
        item = new ListItem();
        item.setId("city");
        item.setAttr("required", true);
        item.setViewType(BaseFormListDataAdapter.LIST_ITEM_FORM_INPUT_SELECT);
        item.setAttr("searchable", true);
        item.setAttr("label", "City/Town/District");
        item.setAttr("placeholder", "select city/town/district");
        item.setAttr("disabled_placeholder", "select province first");
        // Options come from the saved province, so an edit opens with the city list already
        // filled; with no address the province argument is null, and the row is enabled only if
        // that call returns a non-empty list.
        item.setAttr("options", getCitiesByProvince(address == null ? null : address.province, true));
        item.setAttr("value", address == null ? null : address.city);
        item.setAttr("enabled", ((List) item.getAttr("options")).size() != 0);
        // Picking a city reloads the barangay options from the province row's current value plus
        // the new city, and clears the barangay value.
        item.setAttr(getString(R.string.change_listener), (ValueChangeListener) (id, value) -> {
            ListItem listItem = (ListItem) adapter.getItemById("baranggay");
            listItem.setAttr("options", getBarangaysByCityProvince((String) ((ListItem) adapter.getItemById("province")).getAttr("value"), (String) value, true));
            listItem.setAttr("value", null);
            listItem.setAttr("enabled", ((List) listItem.getAttr("options")).size() != 0);
            adapter.updateItem(adapter.getPositionById("baranggay"), listItem);
        });
        items.add(item);

        // Baranggay Select Item
        item = new ListItem();
        item.setId("baranggay");
        item.setAttr("validation_name", "barangay");
        item.setAttr("searchable", true);
        item.setAttr("disabled_placeholder", "select city first");
        item.setViewType(BaseFormListDataAdapter.LIST_ITEM_FORM_INPUT_SELECT);
        item.setAttr("label", "Barangay");
        item.setAttr("placeholder", "select barangay");
        item.setAttr("options", getBarangaysByCityProvince(address == null ? null : address.province, (address == null ? null : address.city), true));
        // Enabled only when the saved province and city yield any barangay options.
        item.setAttr("enabled", ((List) item.getAttr("options")).size() != 0);
        item.setAttr("value", address == null ? null : address.baranggay);
        items.add(item);

        // Street Item
        item = new ListItem();
        item.setId("street");
        item.setAttr("required", true);
        item.setViewType(BaseFormListDataAdapter.LIST_ITEM_FORM_INPUT_TEXT);
        item.setAttr("label", "Home Number and Street Address");
        item.setAttr("value", address == null ? null : address.street);
        item.setAttr("placeholder", "Enter your home number and street address");
        items.add(item);

        // Building Item
        if (!registration) {
            item = new ListItem();
            item.setId("name");
            item.setViewType(BaseFormListDataAdapter.LIST_ITEM_FORM_INPUT_TEXT);
            item.setAttr("label", "Unit / Building");
            item.setAttr("placeholder", "enter unit / building");
            item.setAttr("value", address == null ? null : address.name);
            items.add(item);
        }

        // ZipCode Item
        item = new ListItem();
        item.setId("zip_code");
        item.setViewType(BaseFormListDataAdapter.LIST_ITEM_FORM_INPUT_TEXT);
        item.setAttr("value", address == null ? null : address.zip_code);
        item.setAttr("label", "Zip Code");
        item.setAttr("placeholder", "enter zip code");
        item.setAttr("required", true);
        // TYPE_CLASS_PHONE brings up a phone-style keypad, which offers digits for the zip code.
        item.setAttr("input_type", InputType.TYPE_CLASS_PHONE);
        items.add(item);

        adapter.addItems(items);
        // Rebuilds the options menu so that onCreateOptionsMenu checks the loading flag again and
        // can add the Submit action.
        invalidateOptionsMenu();
    }


    @Override
    public ListItem newResource(String JSON) {
        return (ListItem) ListItem.initWithJson(JSON, ListItem.class);
    }


    @Override
    public BillingFormDataAdapter newAdapter() {
        return new BillingFormDataAdapter(getContext());
    }


    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        if (!loading) {
            // Submit gets item id 0, which onOptionsItemSelected checks, and it is added only
            // while loading is false.
            MenuItem submitItem = menu.add(0, 0, 0, getString(R.string.TITLE_SUBMIT));
            submitItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        }

        super.onCreateOptionsMenu(menu, inflater);
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Id 0 triggers submit; every item, this one included, is still passed to super, whose
        // return value is used.
        if (item.getItemId() == 0) {
            submit();
        }

        return super.onOptionsItemSelected(item);
    }

}
