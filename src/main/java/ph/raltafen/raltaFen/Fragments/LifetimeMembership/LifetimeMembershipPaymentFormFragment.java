/*
 * Builds a payment form for a lifetime membership application, made of a delivery-mode selector, a
 * total row and, when the chosen mode is not "1", a block of delivery contact and address rows.
 * Loading chains two requests, settings and then provinces, keeping the settings string for the
 * total row and the province array behind getJSONData. Choosing a mode updates the total row and
 * adds or removes the address rows through addShippingItems, whose province and city listeners
 * cascade option lists down to city and barangay. Submitting posts the rows with the application
 * and user ids, then opens the billing form under request code 1100.
 */
package ph.raltafen.raltaFen.Fragments.LifetimeMembership;

import com.pelvalin.core.Fragments.List.BaseListDataAdapter;
import com.pelvalin.core.Fragments.List.Form.BaseFormListDataAdapter;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.util.ArrayMap;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import com.pelvalin.core.Fragments.List.Form.BaseFormListFragment;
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

import ph.raltafen.raltaFen.Controllers.Home.Form.FormBillingActivity;
import ph.raltafen.raltaFen.Fragments.Billing.ProvinceSelect;
import ph.raltafen.raltaFen.Models.Address;
import ph.raltafen.raltaFen.Models.Listeners.ValueChangeListener;
import ph.raltafen.raltaFen.Models.Managers.NavigationManager;
import ph.raltafen.raltaFen.Models.Managers.SessionManager;
import ph.raltafen.raltaFen.Models.Network.HttpClientApi;
import ph.raltafen.raltaFen.Models.Services.Constants;
import ph.raltafen.raltaFen.R;

/**
 * Implements ProvinceSelect, whose getProvinces, getCitiesByProvince and
 * getBarangaysByCityProvince calls fill the address option lists; the JSON getter, setter and
 * asset opener at the end of the class are overridden for that interface.
 */
public class LifetimeMembershipPaymentFormFragment extends BaseFormListFragment<ListItem, LifetimeMembershipPaymentDataAdapter> implements ProvinceSelect {

    /**
     * Taken from the "application" argument; stays null when no bundle or key was supplied, and
     * then the form starts without stored values and the mode row is editable whenever the form is
     * enabled.
     */
    protected LifetimeMembershipApplication application;
    /**
     * Array under the "provinces" key of the provinces response; null until the second request in
     * requestData succeeds.
     */
    protected JsonArray jsonData;
    /**
     * Raw settings string from loadRequestSettings, handed unparsed to the total row as its
     * "settings" attribute.
     */
    protected String requestSettingJSON = null;



    @Override
    public void initialize(){
        Bundle bundle = getArguments();
        if(bundle != null){
            // The cast requires the stored value to be a LifetimeMembershipApplication or null.
            application = (LifetimeMembershipApplication) bundle.get("application");
        }
        // Without this, onCreateOptionsMenu is not called and the Next item never appears.
        setHasOptionsMenu(true);
        super.initialize();
    }

    @Override
    public void requestData(ResultInterface ri) {
        // Provinces are requested only after settings succeed, so a settings failure reports its
        // error and skips the second call. On success ri receives the settings value, not the
        // provinces response.
        HttpClientApi.loadRequestSettings(new HashMap<String, Object>(), (value, error) -> {
            if(error != null){
                ri.onComplete(null, error);
            }
            else {
                // Stored before the provinces call so the settings are already in the field when
                // ri completes.
                requestSettingJSON = (String)value;
                HttpClientApi.requestProvinces((value1, error1) -> {
                    if(error1 == null){
                        Gson gson = new Gson();
                        // A response without a "provinces" member makes getAsJsonArray return
                        // null, which is then stored as the province data.
                        JsonObject json = gson.fromJson((String) value1, JsonObject.class);
                        setJSONData(json.getAsJsonArray("provinces"));
                        ri.onComplete(value, null);
                    }
                    else {
                        ri.onComplete(null, error1);
                    }
                });
            }
        });
    }

    @Override
    public void onLoadData(Object result)
    {
        // Rows are rebuilt before the base handling runs, and the menu is then refreshed so Next
        // reflects the new enabled and loading state.
        renderItems();
        super.onLoadData(result);
        invalidateOptionsMenu();
    }

    protected void renderItems()
    {
        // Clearing makes each load rebuild the list from scratch; addShippingItems only adds rows
        // whose ids are absent, so it relies on this to get fresh default values.
        adapter.clear();

        List<ListItem> bodyItems = new ArrayList<>();

        ListItem message = new ListItem();
        List<ListItem> buttons = new ArrayList<>();

        ListItem mode_delivery = new ListItem();
        mode_delivery.setId("mode_delivery");
        mode_delivery.setAttr(getString(R.string.required), true);
        mode_delivery.setAttr(getString(R.string.label), getString(R.string.mode_delivery_label));
        mode_delivery.setAttr(getString(R.string.placeholder), "select one");
        // Editable only while the form is enabled and there is no application or its status is not
        // 2; the same condition picks the total row's view type and is reapplied to this row after
        // setEnabled.
        mode_delivery.setAttr("enabled", (enabled && (application == null || (application != null && application.status != 2))));
        List<ListItem> options = new ArrayList<>();
        // Option "0" keeps the address block and "1" removes it, because addShippingItems treats
        // only "1" and null as no shipping.
        options.add((ListItem) ListItem.newInstance("0", "Courier"));
        options.add((ListItem) ListItem.newInstance("1", "Pick up from IBP National Office"));
        mode_delivery.setAttr(getString(R.string.KEY_OPTIONS), options);
        // The stored mode is turned into a string so it matches the option ids, e.g. mode_delivery
        // 0 gives "0", which selects Courier.
        mode_delivery.setAttr(getString(R.string.value), application !=null? String.valueOf(application.mode_delivery) : null);
        mode_delivery.setViewType(BaseFormListDataAdapter.LIST_ITEM_FORM_INPUT_SELECT);
        // On change the total row receives the new mode and is redrawn, the address block is added
        // or removed, and the list scrolls to the zip code row, which exists only when shipping
        // rows are present.
        mode_delivery.setAttr(getString(R.string.change_listener), (ValueChangeListener) (sender, value) -> {
            ListItem item = adapter.getItemById("total");
            item.setAttr("mode_delivery", value);
            updateItem(getPositionById("total"), item);

            addShippingItems((String) value);

            int position = getPositionById("delivery_address_zip_code");
            if (position > -1) {
                listView.smoothScrollToPosition(position);
            }
        });
        bodyItems.add(mode_delivery);

        ListItem total = new ListItem();
        total.setId("total");

        // In the editable case the row uses view type 200 and carries the mode and settings
        // string; otherwise it is a plain sub header with neither attribute.
        if(enabled && (application == null || (application != null && application.status != 2))) {
            total.setViewType(200);
            total.setAttr("mode_delivery", application != null ? String.valueOf(application.mode_delivery) : null);
            total.setAttr("settings", requestSettingJSON);
        }
        else {
            total.setViewType(BaseListDataAdapter.LIST_ITEM_SUB_HEADER);
        }

        bodyItems.add(total);

        addItems(bodyItems);

        // Shipping rows are appended after the total row; with no application they appear only
        // once a mode is chosen.
        if(application != null)
            addShippingItems(String.valueOf(application.mode_delivery));

        setEnabled(enabled);

        // The mode row is fetched back after setEnabled and its enabled flag and value set again,
        // so the status condition holds whatever setEnabled applied to it.
        int index = adapter.getPositionById("mode_delivery");
        ListItem mode = adapter.getItemById("mode_delivery");
        mode.setAttr("enabled", (enabled && (application == null || (application != null && application.status != 2))));
        mode.setAttr("value", mode.getValue());
        adapter.updateItem(index, mode);

        invalidateOptionsMenu();

    }


    /**
     * Adds the delivery block when value is non-null and not "1", otherwise removes it. Each row
     * is added only if its id is absent, so a second call with a shipping mode, e.g. from
     * renderItems and then from the mode listener, keeps existing rows and their typed values.
     */
    public void addShippingItems(String value){
        Address address;
        // Defaults come from the session's current address, or from a new Address when the session
        // has none.
        if(SessionManager.auth().current_address != null)
            address = SessionManager.auth().current_address;
        else
            address = new Address();


        if(value != null && !value.equals("1")) {
            ListItem mode = new ListItem();

            if(adapter.getPositionById("delivery_address_address") <= -1){
                mode = new ListItem();
                mode.setId("delivery_address_address");
                mode.setViewType(BaseListDataAdapter.LIST_ITEM_SUB_HEADER);
                mode.setAttr("value", "Delivery Address");
                adapter.addItem(mode);
            }


            String mobile = SessionManager.auth().mobile;
            String province = address.province;
            String city = address.city;
            String baranggay = address.baranggay;
            String name = address.name;
            String street = address.street;
            String zip_code = address.zip_code;

            // An application that has a delivery province replaces every default, the mobile
            // number included, so saved delivery details take precedence over session values.
            if(application != null && application.delivery_address_province != null){
                mobile = application.delivery_mobile;
                province = application.delivery_address_province;
                city = application.delivery_address_city;
                baranggay = application.delivery_address_baranggay;
                name = application.delivery_address_name;
                street = application.delivery_address_street;
                zip_code = application.delivery_address_zip_code;
            }

            if(adapter.getPositionById("delivery_mobile") <= -1){
                mode = new ListItem();
                mode.setAttr("required", true);
                mode.setId("delivery_mobile");
                mode.setViewType(BaseFormListDataAdapter.LIST_ITEM_FORM_INPUT_TEXT);
                mode.setAttr(getString(R.string.KEY_INPUT_TYPE), InputType.TYPE_CLASS_PHONE);
                mode.setAttr("label", "Contact Number");
                mode.setAttr("placeholder", "enter contact number");
                mode.setAttr("validation_name", "contact number");
                mode.setAttr("value", mobile);
                adapter.addItem(mode);
            }

            int position = adapter.getPositionById("delivery_address_province");
            if(position <= -1) {
                mode = new ListItem();
                mode.setId("delivery_address_province");
                mode.setAttr("required", true);
                mode.setAttr("validation_name", "province");
                mode.setViewType(BaseFormListDataAdapter.LIST_ITEM_FORM_INPUT_SELECT);
                mode.setAttr("label", "Province");
                mode.setAttr("placeholder", "enter province");
                mode.setAttr("searchable", true);
                mode.setAttr("options", getProvinces(true));
                mode.setAttr("value", province);
                // Changing province reloads city options for the chosen province and clears the
                // city value, then empties the barangay options and value; each row is enabled
                // only when its option list is non-empty. The city and barangay rows are looked up
                // by id, which works because this call adds them right after this row.
                mode.setAttr(getString(R.string.change_listener), (ValueChangeListener) (sender, sender_value) -> {
                    ListItem city_item = adapter.getItemById("delivery_address_city");
                    city_item.setAttr("options", getCitiesByProvince((String) sender_value, true));
                    city_item.setAttr("enabled", ((List) city_item.getAttr("options")).size() != 0);
                    city_item.setAttr("value", null);
                    adapter.updateItem(adapter.getPositionById("delivery_address_city"), city_item);

                    ListItem baranggay_item = adapter.getItemById("delivery_address_baranggay");
                    baranggay_item.setAttr("options", new ArrayList<>());
                    baranggay_item.setAttr("value", null);
                    baranggay_item.setAttr("enabled", ((List) baranggay_item.getAttr("options")).size() != 0);
                    adapter.updateItem(adapter.getPositionById("delivery_address_baranggay"), baranggay_item);
                });
                adapter.addItem(mode);
            }



            int city_position = adapter.getPositionById("delivery_address_city");
            if(city_position <= -1){
                mode = new ListItem();
                mode.setId("delivery_address_city");
                mode.setAttr("required", true);
                mode.setAttr("validation_name", "city");
                mode.setAttr("disabled_placeholder", "select province first");
                mode.setViewType(BaseFormListDataAdapter.LIST_ITEM_FORM_INPUT_SELECT);

                mode.setAttr("label", "City/Town/District");
                mode.setAttr("placeholder", "enter city/town/district");
                mode.setAttr("searchable", true);
                // City options start from the starting province, so a prefilled address opens with
                // its city list ready; an empty list leaves the row disabled.
                mode.setAttr("options", getCitiesByProvince(province, true));
                mode.setAttr("value", city);
                mode.setAttr("enabled", ((List) mode.getAttr("options")).size() != 0);
                // Barangays are looked up with the province row's current value rather than the
                // starting province, so the list follows a province the user changed before
                // picking a city.
                mode.setAttr(getString(R.string.change_listener), (ValueChangeListener) (sender, sender_value) -> {
                    ListItem baranggay_item = adapter.getItemById("delivery_address_baranggay");
                    baranggay_item.setAttr("options", getBarangaysByCityProvince(
                            (String)adapter.getItemById("delivery_address_province").getAttr("value"), (String)sender_value, true
                    ));
                    baranggay_item.setAttr("value", null);
                    baranggay_item.setAttr("enabled", ((List) baranggay_item.getAttr("options")).size() != 0);
                    adapter.updateItem(adapter.getPositionById("delivery_address_baranggay"), baranggay_item);
                });
                adapter.addItem(mode);
            }

            int baranggay_position = adapter.getPositionById("delivery_address_baranggay");
            // Barangay, like unit and zip code, is not marked required, whereas mobile, province,
            // city and street are.
            if(baranggay_position <= -1){
                mode = new ListItem();
                mode.setId("delivery_address_baranggay");
                mode.setAttr("validation_name", "barangay");
                mode.setViewType(BaseFormListDataAdapter.LIST_ITEM_FORM_INPUT_SELECT);
                mode.setAttr("label", "Barangay");
                mode.setAttr("searchable", true);
                mode.setAttr("placeholder", "enter barangay");
                mode.setAttr("disabled_placeholder", "select city first");
                mode.setAttr("options", getBarangaysByCityProvince(province, city, true));
                mode.setAttr("enabled", ((List) mode.getAttr("options")).size() != 0);
                mode.setAttr("value", baranggay);
                adapter.addItem(mode);
            }

            int street_number = adapter.getPositionById("delivery_address_street");
            if(street_number <= -1){
                mode = new ListItem();
                mode.setId("delivery_address_street");
                mode.setAttr("validation_name", "street");
                mode.setAttr("required", true);
                mode.setViewType(BaseFormListDataAdapter.LIST_ITEM_FORM_INPUT_TEXT);
                mode.setAttr("label", "Street");
                mode.setAttr("placeholder", "enter street");
                mode.setAttr("value", street);
                adapter.addItem(mode);
            }

            int house_number_position = adapter.getPositionById("delivery_address_name");
            if(house_number_position <= -1) {
                mode = new ListItem();
                mode.setId("delivery_address_name");
                mode.setAttr("validation_name", "name");
                mode.setViewType(BaseFormListDataAdapter.LIST_ITEM_FORM_INPUT_TEXT);
                mode.setAttr("label", "Unit / Building / Home Number");
                mode.setAttr("placeholder", "enter unit / building / home number");
                mode.setAttr("value", name);
                adapter.addItem(mode);
            }



            int zip_position = adapter.getPositionById("delivery_address_zip_code");
            if(zip_position <= -1) {
                mode = new ListItem();
                mode.setId("delivery_address_zip_code");
                mode.setViewType(BaseFormListDataAdapter.LIST_ITEM_FORM_INPUT_TEXT);
                mode.setAttr("label", "Zip Code");
                mode.setAttr("placeholder", "enter zip code");
                mode.setAttr("value", zip_code);
                adapter.addItem(mode);
            }
        }
        else {
            // Every row of the block is removed by id, the sub header included, so choosing
            // pick-up clears the whole block; switching back to courier rebuilds it from defaults
            // and loses typed values.
            adapter.removeItemById("delivery_address_address");
            adapter.removeItemById("delivery_address_name");
            adapter.removeItemById("delivery_address_street");
            adapter.removeItemById("delivery_address_province");
            adapter.removeItemById("delivery_address_city");
            adapter.removeItemById("delivery_address_baranggay");
            adapter.removeItemById("delivery_address_zip_code");
            adapter.removeItemById("delivery_mobile");
        }
    }


    @Override
    public HashMap<String, Object> preSubmit(){
        // Base parameters come from the form rows; the application id and signed-in user id are
        // put on top and overwrite any row value with the same key.
        HashMap<String, Object> params = super.preSubmit();

        params.put("id", application.getId());
        params.put("user_id", SessionManager.auth().getId());

        return params;
    }


    @Override
    public void requestSubmit(HashMap<String, Object> params, ResultInterface rInterface) {
        // The form values travel only in params; the second argument is an empty ArrayMap.
        HttpClientApi.postLifetimeMembershipApplication(params, new ArrayMap<>(), rInterface);
    }

    @Override
    public void postSubmit(Object result){
        // Billing opens for the application's user request with the cancel message disabled;
        // request code 1100 is the one onActivityResult checks to reload.
        HashMap<String, Serializable> data = new HashMap<>();
        data.put(getString(R.string.KEY_TYPE), Constants.PaymentType.UserRequest);
        data.put("user_request_id",  application.user_request_id);
        data.put("disable_cancel_message", true);
        NavigationManager.pushActivity(FormBillingActivity.class, data, 1100);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater){
        // Item id 0 is what onOptionsItemSelected treats as Next; it is disabled while loading or
        // when the form is disabled, which is why onLoadData and renderItems invalidate the menu.
        MenuItem item = menu.add(0, 0, 0, "Next");
        item.setShowAsActionFlags(MenuItem.SHOW_AS_ACTION_ALWAYS);
        item.setEnabled(enabled && !loading);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if(item.getItemId() == 0){
            // Base handling still runs after submit, and its result is returned unchanged.
            submit();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public ListItem newResource(String json){
        return (ListItem) ListItem.initWithJson(json, ListItem.class);
    }

    @Override
    public LifetimeMembershipPaymentDataAdapter newAdapter(){
        return new LifetimeMembershipPaymentDataAdapter(getContext());
    }


    @Override
    public InputStream getFileJSON() throws IOException {
        // Opens the bundled province asset on each call; the stream is returned open for the
        // caller to read and close.
        return getActivity().getAssets().open("json/ph-provinces.json");
    }

    @Override
    public JsonArray getJSONData() {
        // Returns the array stored by setJSONData from the provinces response, or null before
        // requestData has stored one.
        return jsonData;
    }

    @Override
    public void setJSONData(JsonArray jsonData) {
        this.jsonData = jsonData;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data){
        super.onActivityResult(requestCode, resultCode, data);
        // reload when the billing form was cancelled
        if (requestCode == 1100 && resultCode == Activity.RESULT_CANCELED) {
            loadData();
        }
    }

}
