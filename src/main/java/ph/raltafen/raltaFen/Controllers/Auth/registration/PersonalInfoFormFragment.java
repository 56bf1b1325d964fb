/*
 * Builds the personal information page of the registration flow as a list of adapter items: a
 * header, gender, civil status, birthplace, current and permanent address, contact numbers and a
 * Next button. The "form" map passed in the fragment arguments seeds the input values, and once
 * data has loaded, onLoadData calls renderItems, which clears and refills the adapter from that
 * map. Province, city and barangay selects are chained through change listeners that reload the
 * next level's options and clear its value. After submitting, postSubmit forwards the form, plus
 * any request object, to the professional information page.
 */
package ph.raltafen.raltaFen.Controllers.Auth.registration;

import com.pelvalin.core.Fragments.List.BaseListDataAdapter;
import com.pelvalin.core.Fragments.List.Form.BaseFormListDataAdapter;
import android.os.Bundle;
import android.view.View;

import com.pelvalin.core.Fragments.List.ListItem;
import com.pelvalin.core.Interfaces.ResultInterface;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import ph.raltafen.raltaFen.Fragments.Billing.ProvinceSelect;
import ph.raltafen.raltaFen.Models.Listeners.ValueChangeListener;
import ph.raltafen.raltaFen.Models.Managers.NavigationManager;
import ph.raltafen.raltaFen.Models.Network.HttpClientApi;
import ph.raltafen.raltaFen.R;

public class PersonalInfoFormFragment extends RegistrationFormListFragment implements ProvinceSelect {
    /**
     * Province data taken from the network response in requestData; it stays null until a request
     * succeeds or setJSONData is called.
     */
    protected JsonArray jsonData;

    @Override
    public InputStream getFileJSON() throws IOException {
        // Opens the province JSON bundled in the app assets; an IOException from opening it goes
        // to the caller.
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
    public void requestData(ResultInterface resultInterface) {
        // The callback is forwarded to resultInterface whether or not there is an error, so the
        // caller sees failures too; jsonData is replaced only when err is null and otherwise keeps
        // its previous value.
        HttpClientApi.requestProvinces((o, err) -> {
            if(err == null) {
                // Expects the response body as a string holding a JSON object with a "provinces"
                // array, for example {"provinces":[...]}; that array becomes jsonData.
                setJSONData(new Gson().fromJson((String) o, JsonObject.class).getAsJsonArray("provinces"));
            }
            resultInterface.onComplete(o, err);
        });
    }

    @Override
    public void initialize() {
        Bundle args = getArguments();
        // A missing argument bundle and a bundle without "form" both end in an empty map, so later
        // form.get calls never run on a null map.
        form = args != null ? (HashMap) args.get("form") : null;
        if(form == null)
            form = new HashMap<>();

        // Defaults the switch to "1" unless the incoming form already has the key, so a first
        // visit hides the permanent address fields. It must be set before the items are built,
        // because renderItems reads it to decide which fields to add.
        if(!form.containsKey("same_current_address"))
            form.put("same_current_address", "1");
        super.initialize();
        render();
    }

    @Override
    public void onLoadData(Object data) {
        // The base handling runs first and the list is rebuilt after it; the loading state is
        // cleared and the options menu refreshed only once the items are in place.
        super.onLoadData(data);
        renderItems();
        setLoading(false);
        invalidateOptionsMenu();
    }

    /**
     * Rebuilds the whole adapter from the form map: it clears the adapter, collects every item in
     * a local list and adds them together at the end. Each input's value is read from form, so
     * anything typed but not yet copied into form is dropped by a rebuild; the switch listener
     * below calls getForm() first for that reason.
     */
    protected void renderItems() {
        // Initialize adapter items
        adapter.clear();
        List<ListItem> items = new ArrayList<>();
        ListItem listItem = new ListItem();
        List<ListItem> options = new ArrayList<>();
        HashMap<String, Object> attr = new HashMap<>();

        // Add header item
        listItem = new ListItem();
        listItem.setId("header");
        listItem.setViewType(BaseListDataAdapter.LIST_ITEM_HEADER);
        listItem.setAttr("value", getString(R.string.MESSAGE_PERSONAL_INFO_TITLE));
        listItem.setAttr("description", getString(R.string.MESSAGE_PERSONAL_INFO_DESCRIPTION));
        items.add(listItem);

        // Add Personal Info Section
        listItem = new ListItem();
        listItem.setId("personal_info");
        listItem.setViewType(BaseListDataAdapter.LIST_ITEM_HEADER);
        listItem.setAttr("value", "Personal Info");
        items.add(listItem);

        // gender
        listItem = new ListItem();
        options = new ArrayList<>();
        listItem.setId("gender");
        // The "None" entry with an empty value lets the user leave the select blank.
        options.add(ListItem.newInstance("", "None"));
        options.add(ListItem.newInstance("Male", "Male"));
        options.add(ListItem.newInstance("Female", "Female"));
        options.add(ListItem.newInstance("LGBTQ+", "LGBTQ+"));
        options.add(ListItem.newInstance("I'd rather not say", "I'd rather not say"));
        listItem.setViewType(BaseFormListDataAdapter.LIST_ITEM_FORM_INPUT_SELECT);
        listItem.setAttr("searchable", true);
        listItem.setAttr("label", "Gender");
        listItem.setAttr("options", options);
        listItem.setAttr("value", form.get("gender"));
        listItem.setAttr("placeholder", "Select one");
        items.add(listItem);

        // civil_status
        listItem = new ListItem();
        options = new ArrayList<>();
        listItem.setId("civil_status");
        // As with gender, the empty-value "None" entry allows no selection.
        options.add(ListItem.newInstance("", "None"));
        options.add(ListItem.newInstance("Single", "Single"));
        options.add(ListItem.newInstance("Married", "Married"));
        options.add(ListItem.newInstance("Divorced", "Divorced"));
        options.add(ListItem.newInstance("Separated", "Separated"));
        options.add(ListItem.newInstance("Widowed", "Widowed"));
        listItem.setViewType(BaseFormListDataAdapter.LIST_ITEM_FORM_INPUT_SELECT);
        listItem.setAttr("searchable", true);
        listItem.setAttr("label", "Civil Status");
        listItem.setAttr("options", options);
        listItem.setAttr("value", form.get("civil_status"));
        listItem.setAttr("placeholder", "Select one");
        items.add(listItem);

        // place_birth
        listItem = new ListItem();
        listItem.setId("place_birth");
        listItem.setViewType(BaseFormListDataAdapter.LIST_ITEM_FORM_INPUT_TEXT);
        listItem.setAttr("searchable", true);
        listItem.setAttr("required", true);
        listItem.setAttr("endIcon", getString(R.string.FA_PENCIL));
        listItem.setAttr("label", "Place of Birth");
        listItem.setAttr("value", form.get("place_birth"));
        listItem.setAttr("placeholder", "Enter your place of birth");
        items.add(listItem);

        // Add Current Address Section
        listItem = new ListItem();
        listItem.setId("current_address");
        listItem.setViewType(BaseListDataAdapter.LIST_ITEM_HEADER);
        listItem.setAttr("value", "Current Address");
        items.add(listItem);

        // current_address_province
        listItem = new ListItem();
        listItem.setId("current_address_province");
        listItem.setAttr("required", true);
        listItem.setViewType(BaseFormListDataAdapter.LIST_ITEM_FORM_INPUT_SELECT);
        listItem.setAttr("searchable", true);
        listItem.setAttr("label", "Province");
        // The saved province is restored as the value, and the city and barangay items below are
        // built from the same saved values so the three levels match.
        listItem.setAttr("options", getProvinces(true));
        listItem.setAttr("value", form.get("current_address_province"));
        listItem.setAttr("placeholder", "Select province");
        // A new province invalidates both lower levels: the city list is reloaded for it and its
        // selection cleared, and the barangay list is emptied, because a city must be picked again
        // before barangays can be listed. Each enabled flag follows whether the options list is
        // non-empty, so the barangay select always ends up disabled here.
        listItem.setAttr(getString(R.string.change_listener), (ValueChangeListener) (name,value) -> {
            ListItem c_address_city = adapter.getItemById("current_address_city");
            c_address_city.setAttr("options", getCitiesByProvince((String) value, true));
            c_address_city.setAttr("enabled", ((List) c_address_city.getAttr("options")).size() != 0);
            c_address_city.setAttr("value", null);
            // The items are changed in place, and updateItem at their current position redraws
            // them; getPositionById finds each position by id, so it does not depend on where the
            // item sits in the list.
            adapter
                    .updateItem(adapter.getPositionById("current_address_city"), c_address_city);
            ListItem c_address_barangay = adapter.getItemById("current_address_barangay");
            c_address_barangay.setAttr("options", new ArrayList<>());
            c_address_barangay.setAttr("value", null);
            c_address_barangay.setAttr("enabled", ((List) c_address_barangay.getAttr("options")).size() != 0);
            adapter
                    .updateItem(adapter.getPositionById("current_address_barangay"), c_address_barangay);
        });
        items.add(listItem);

        // current_address_city
        listItem = new ListItem();
        listItem.setId("current_address_city");
        listItem.setAttr("required", true);
        listItem.setViewType(BaseFormListDataAdapter.LIST_ITEM_FORM_INPUT_SELECT);
        listItem.setAttr("searchable", true);
        listItem.setAttr("label", "City/Town/District");
        listItem.setAttr("placeholder", "Enter city/town/district");
        listItem.setAttr("disabled_placeholder", "Select province first");
        // Loaded from the saved province so a returning user sees the matching cities instead of
        // an empty list.
        listItem.setAttr("options", getCitiesByProvince((String) form.get("current_address_province"), true));
        listItem.setAttr("value", form.get("current_address_city"));
        // Set after options because it reads the options attribute back from the item; an empty
        // list gives false and disables the select.
        listItem.setAttr("enabled", ((List) listItem.getAttr("options")).size() != 0);
        listItem.setAttr(getString(R.string.change_listener), (ValueChangeListener) (name,value) -> {
            ListItem c_address_barangay = adapter.getItemById("current_address_barangay");
            // The province comes from the adapter item rather than from form, since form is not
            // updated on each change. For example, choosing province A and then city B loads the
            // barangays for (A, B) even though form still holds the older values.
            c_address_barangay.setAttr("options", getBarangaysByCityProvince((String)adapter.getItemById("current_address_province").getAttr("value"), (String) value, true));
            c_address_barangay.setAttr("value", null);
            c_address_barangay.setAttr("enabled", ((List) c_address_barangay.getAttr("options")).size() != 0);
            adapter
                    .updateItem(adapter.getPositionById("current_address_barangay"), c_address_barangay);
        });
        items.add(listItem);

        // current_address_barangay
        listItem = new ListItem();
        listItem.setId("current_address_barangay");
        // Unlike city and street, this item sets no "required" flag, and it has no change listener
        // because no field depends on the barangay.
        listItem.setAttr("validation_name", "barangay");
        listItem.setAttr("searchable", true);
        listItem.setAttr("disabled_placeholder", "Select city first");
        listItem.setViewType(BaseFormListDataAdapter.LIST_ITEM_FORM_INPUT_SELECT);
        listItem.setAttr("label", "Barangay");
        listItem.setAttr("placeholder", "Enter barangay");
        // Both saved province and city are needed; if either gives no barangays, the enabled flag
        // below is false.
        listItem.setAttr("options", getBarangaysByCityProvince((String) form.get("current_address_province"), (String) form.get("current_address_city"), true));
        listItem.setAttr("enabled", ((List) listItem.getAttr("options")).size() != 0);
        listItem.setAttr("value", form.get("current_address_barangay"));
        items.add(listItem);

        // current_address_street
        listItem = new ListItem();
        listItem.setId("current_address_street");
        listItem.setAttr("required", true);
        listItem.setViewType(BaseFormListDataAdapter.LIST_ITEM_FORM_INPUT_TEXT);
        listItem.setAttr("label", "Home Number and Street Address");
        listItem.setAttr("value", form.get("current_address_street"));
        listItem.setAttr("placeholder", "Enter your home number and street address");
        listItem.setAttr("endIcon", getString(R.string.FA_PENCIL));
        items.add(listItem);

        // current_address_zip_code
        listItem = new ListItem();
        listItem.setId("current_address_zip_code");
        listItem.setViewType(BaseFormListDataAdapter.LIST_ITEM_FORM_INPUT_TEXT);
        listItem.setAttr("value", form.get("current_address_zip_code"));
        listItem.setAttr("label", "Zip Code");
        listItem.setAttr("placeholder", "Enter zip code");
        listItem.setAttr("endIcon", getString(R.string.FA_PENCIL));
        items.add(listItem);

        // Add Permanent Address Section
        listItem = new ListItem();
        listItem.setId("permanent_address");
        listItem.setViewType(BaseListDataAdapter.LIST_ITEM_HEADER);
        listItem.setAttr("value", "Permanent Address");
        items.add(listItem);

        // same_current_address
        listItem = new ListItem();
        listItem.setId("same_current_address");
        listItem.setViewType(BaseFormListDataAdapter.LIST_ITEM_FORM_INPUT_SWITCH);
        listItem.setAttr("label", "Same as Current Address");
        listItem.setAttr("value", form.get("same_current_address"));
        // Toggling copies the current inputs into form with getForm() and rebuilds the whole list,
        // so the permanent address block appears or disappears without losing what was typed
        // elsewhere.
        listItem.setAttr("change_listener", ((ValueChangeListener) (name,value) -> {
            form = getForm();
            renderItems();
        }));
        items.add(listItem);

        // The switch value is stored as a string and parsed here; a missing value counts as 0. For
        // example, "1" gives 1 and skips the permanent block, while "0" gives 0 and adds its five
        // fields.
        Integer same_current_address = form.get("same_current_address") != null ? Integer.parseInt((String) form.get("same_current_address")) : 0;

        if(same_current_address == 0) {
            // permanent_address_province
            ListItem p_address_province = new ListItem();
            p_address_province.setId("permanent_address_province");
            p_address_province.setAttr("required", true);
            p_address_province.setViewType(BaseFormListDataAdapter.LIST_ITEM_FORM_INPUT_SELECT);
            p_address_province.setAttr("searchable", true);
            p_address_province.setAttr("label", "Province");
            p_address_province.setAttr("options", getProvinces(true));
            p_address_province.setAttr("value", form.get("permanent_address_province"));
            p_address_province.setAttr("placeholder", "Select province");
            // Mirrors the current address chain for the permanent fields: a new province reloads
            // and clears the city and empties and disables the barangay select.
            p_address_province.setAttr(getString(R.string.change_listener), (ValueChangeListener) (name, value) -> {
                ListItem p_address_city = adapter.getItemById("permanent_address_city");
                p_address_city.setAttr("options", getCitiesByProvince((String) value, true));
                p_address_city.setAttr("enabled", ((List) p_address_city.getAttr("options")).size() != 0);
                p_address_city.setAttr("value", null);
                adapter
                        .updateItem(adapter.getPositionById("permanent_address_city"), p_address_city);
                ListItem p_address_barangay = adapter.getItemById("permanent_address_barangay");
                p_address_barangay.setAttr("options", new ArrayList<>());
                p_address_barangay.setAttr("value", null);
                p_address_barangay.setAttr("enabled", ((List) p_address_barangay.getAttr("options")).size() != 0);
                adapter
                        .updateItem(adapter.getPositionById("permanent_address_barangay"), p_address_barangay);
            });
            items.add(p_address_province);

            // permanent_address_city
            ListItem p_address_city = new ListItem();
            p_address_city.setId("permanent_address_city");
            p_address_city.setAttr("required", true);
            p_address_city.setViewType(BaseFormListDataAdapter.LIST_ITEM_FORM_INPUT_SELECT);
            p_address_city.setAttr("searchable", true);
            p_address_city.setAttr("label", "City/Town/District");
            p_address_city.setAttr("placeholder", "Enter city/town/district");
            p_address_city.setAttr("disabled_placeholder", "Select province first");

            // Restores the saved permanent province's cities, as the current address block does,
            // so a re-render after the switch keeps previous choices selectable.
            p_address_city.setAttr("options", getCitiesByProvince((String) form.get("permanent_address_province"), true));
            p_address_city.setAttr("value", form.get("permanent_address_city"));
            // Computed after options for the same reason as the current city: it reads that
            // attribute back.
            p_address_city.setAttr("enabled", ((List) p_address_city.getAttr("options")).size() != 0);

            p_address_city.setAttr(getString(R.string.change_listener), (ValueChangeListener) (name, value) -> {
                ListItem p_address_barangay = adapter.getItemById("permanent_address_barangay");
                // Reads the permanent province from its adapter item, which is in the adapter only
                // while this block is rendered, that is, while the switch value is 0.
                p_address_barangay.setAttr("options", getBarangaysByCityProvince((String) adapter.getItemById("permanent_address_province").getAttr("value"), (String) value, true));
                p_address_barangay.setAttr("value", null);
                p_address_barangay.setAttr("enabled", ((List) p_address_barangay.getAttr("options")).size() != 0);
                adapter
                        .updateItem(adapter.getPositionById("permanent_address_barangay"), p_address_barangay);
            });
            items.add(p_address_city);

            // permanent_address_barangay
            ListItem p_address_barangay = new ListItem();
            p_address_barangay.setId("permanent_address_barangay");
            p_address_barangay.setAttr("validation_name", "barangay");
            p_address_barangay.setAttr("searchable", true);
            p_address_barangay.setAttr("disabled_placeholder", "Select city first");
            p_address_barangay.setViewType(BaseFormListDataAdapter.LIST_ITEM_FORM_INPUT_SELECT);
            p_address_barangay.setAttr("label", "Barangay");
            p_address_barangay.setAttr("placeholder", "Enter barangay");
            // The barangay list needs both the saved permanent province and city; with either
            // missing, the select starts disabled.
            p_address_barangay.setAttr("options", getBarangaysByCityProvince((String) form.get("permanent_address_province"), (String) form.get("permanent_address_city"), true));
            p_address_barangay.setAttr("enabled", ((List) p_address_barangay.getAttr("options")).size() != 0);
            p_address_barangay.setAttr("value", form.get("permanent_address_barangay"));
            items.add(p_address_barangay);

            // permanent_address_street
            ListItem p_address_street = new ListItem();
            p_address_street.setId("permanent_address_street");
            p_address_street.setAttr("required", true);
            p_address_street.setViewType(BaseFormListDataAdapter.LIST_ITEM_FORM_INPUT_TEXT);
            p_address_street.setAttr("label", "Home Number and Street Address");
            p_address_street.setAttr("value", form.get("permanent_address_street"));
            p_address_street.setAttr("placeholder", "Enter your home number and street address");
            p_address_street.setAttr("endIcon", getString(R.string.FA_PENCIL));
            items.add(p_address_street);

            // permanent_address_zip_code
            ListItem p_zip_code = new ListItem();
            p_zip_code.setId("permanent_address_zip_code");
            p_zip_code.setViewType(BaseFormListDataAdapter.LIST_ITEM_FORM_INPUT_TEXT);
            p_zip_code.setAttr("value", form.get("permanent_address_zip_code"));
            p_zip_code.setAttr("label", "Zip Code");
            p_zip_code.setAttr("placeholder", "Enter zip code");
            // Unlike the current address zip code, this item sets no endIcon.
            items.add(p_zip_code);
        }

        // Add Contact Number Section
        listItem = new ListItem();
        listItem.setId("contact_number");
        listItem.setViewType(BaseListDataAdapter.LIST_ITEM_HEADER);
        listItem.setAttr("value", "Contact Number");
        items.add(listItem);

        // mobile
        ListItem mobile = new ListItem();
        mobile.setId("mobile");
        mobile.setViewType(BaseFormListDataAdapter.LIST_ITEM_FORM_INPUT_TEXT);
        mobile.setAttr("required", true);
        // Mobile is required here, while the landline below is optional.
        mobile.setAttr("value", form.get("mobile"));
        mobile.setAttr("label", "Mobile Number");
        mobile.setAttr("placeholder", "ex. 09876543210");
        items.add(mobile);

        // phone
        ListItem phone = new ListItem();
        phone.setId("phone");
        phone.setViewType(BaseFormListDataAdapter.LIST_ITEM_FORM_INPUT_TEXT);
        phone.setAttr("value", form.get("phone"));
        phone.setAttr("label", "Landline Number");
        phone.setAttr("placeholder", "ex. 02 1234 5678");
        items.add(phone);

        // Add Submit Button
        listItem = new ListItem();
        listItem.setId("submit");
        // The button's enabled state is taken from the inherited enabled field at the moment the
        // list is built.
        listItem.setAttr(getString(R.string.enabled), enabled);
        listItem.setAttr("text", "Next");
        listItem.setViewType(BaseListDataAdapter.LIST_ITEM_BUTTON);
        listItem.setAttr("onClick", (View.OnClickListener) view -> {
            // Clicking hands off to the inherited submit().
            submit();
        });
        items.add(listItem);

        // Items are added in the order built, which sets the positions that getPositionById later
        // returns to the change listeners.
        adapter.addItems(items);
    }

    @Override
    public void postSubmit(Object data) {
        // Puts the form under "form", the same key initialize reads, and adds the request under
        // "data" only when it is not null, before moving on to the professional info page.
        HashMap<String, Serializable> args = new HashMap<>();
        args.put("form", getForm());
        if(request != null)
            args.put("data", request);
        NavigationManager.navigateFragment(rootView, R.id.professionalInfoFormFragment, args);
        // Loading is cleared after navigation has been requested.
        setLoading(false);
    }
}
