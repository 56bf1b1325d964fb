/*
 * Builds the delivery-and-fee form shown before payment and decides where a submitted form goes
 * next. initialize() copies the caller's arguments into fields, requestData() fetches request
 * settings and then the province list, and onLoadData() rebuilds the rows through renderItems().
 * Choosing a delivery mode calls addShippingItems(), which adds or removes the address rows. On
 * submit, preSubmit() assembles the post map from the rows plus the type-specific ids,
 * requestSubmit() picks the endpoint by standalone and type, and postSubmit() either returns the
 * map to the calling activity or navigates onward. The form map, type and standalone flag are read
 * at every step.
 */
package ph.raltafen.raltaFen.Fragments.Billing;

import com.pelvalin.core.Fragments.List.BaseListDataAdapter;
import com.pelvalin.core.Fragments.List.Form.BaseFormListDataAdapter;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.ArrayMap;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import androidx.annotation.NonNull;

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
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import ph.raltafen.raltaFen.Controllers.Home.Form.FormBillingActivity;
import ph.raltafen.raltaFen.Fragments.LifetimeMembership.LifetimeMembershipApplication;
import ph.raltafen.raltaFen.Models.Address;
import ph.raltafen.raltaFen.Models.Listeners.ValueChangeListener;
import ph.raltafen.raltaFen.Models.Managers.NavigationManager;
import ph.raltafen.raltaFen.Models.Managers.SessionManager;
import ph.raltafen.raltaFen.Models.Network.HttpClientApi;
import ph.raltafen.raltaFen.Models.Services.Constants;
import ph.raltafen.raltaFen.R;

public class PaymentFormFragment extends BaseFormListFragment<ListItem,PaymentDataAdapter> implements ProvinceSelect {

    /**
     * Sent back under KEY_KEY in the result intent when standalone, next to the submitted map, so
     * the caller can match the returned value.
     */
    protected String key;
    /**
     * Prefilled values from the caller: mode_delivery, the delivery_* address fields and, for type
     * 0, the request ids copied in preSubmit().
     */
    protected HashMap<String,Object> form;
    /**
     * Selects the fee flags, the submit endpoint and the next screen: 0 is the ID-fee path, 9 and
     * 10 the lifetime membership path, and any other value gets only the default handling.
     */
    protected int type;
    /**
     * Only its id is read, in preSubmit() for types 9 and 10.
     */
    protected LifetimeMembershipApplication application;
    /**
     * Raw settings string from loadRequestSettings, handed to the total row; it stays null until
     * the first successful load.
     */
    protected String requestSettingJSON = null;
    /**
     * Forwarded to the billing activity after a type 9 or 10 submit.
     */
    protected String userRequestId;
    /**
     * When true, the delivery select and total rows are not built, the action reads Submit, and
     * the result goes back to the caller instead of navigating on.
     */
    protected boolean standalone = false;

    /**
     * Gives form an empty map so renderItems() can read it when the fragment gets no arguments.
     */
    public PaymentFormFragment (){
        this.form = new HashMap<>();
        this.standalone = false;
    }

    /**
     * The arguments are read before super.initialize(), so every field is set by the time base
     * setup runs.
     */
    @Override
    public void initialize() {

        Bundle bundle = getArguments();

        if( bundle != null ){
            form = (HashMap<String,Object>)bundle.get("form");
            // getBoolean defaults to false, so without an explicit enabled=true the form stays
            // read-only and no menu action is added.
            enabled = bundle.getBoolean("enabled");
            // A missing type falls back to 0, the ID-fee path.
            type = bundle.getInt("type", 0);
            application = (LifetimeMembershipApplication)bundle.get("application");
            userRequestId = bundle.getString("user_request_id");
            standalone = bundle.getBoolean("standalone");
            key = bundle.getString("key");
        }

        // Without this the fragment's onCreateOptionsMenu is not consulted and the Next/Submit
        // action never appears.
        setHasOptionsMenu(true);
        super.initialize();
    }

    /**
     * Chains two calls: the provinces are requested only after the settings arrive. The caller is
     * completed once, with the settings object after both succeed, or with null and whichever
     * error came first.
     */
    @Override
    public void requestData(ResultInterface resultInterface) {

        HashMap<String, Object> params = new HashMap<>();

        HttpClientApi.loadRequestSettings(params, (object, error) -> {

            if( error != null ){
                resultInterface.onComplete(null, error);
            }
            else {

                requestSettingJSON = (String) object;

                HttpClientApi.requestProvinces((o, e) -> {

                    if( e == null ){

                        // The province response is parsed here and only its "provinces" array is
                        // kept, as the data behind the province, city and barangay selects.
                        JsonObject jo = new Gson().fromJson((String) o, JsonObject.class);
                        setJSONData(jo.getAsJsonArray("provinces"));
                        resultInterface.onComplete(object, null);
                    }
                    else
                        resultInterface.onComplete(null, e);
                });
            }
        });
    }

    /**
     * The rows are built before super.onLoadData() runs, and the menu is refreshed afterwards so
     * the action's enabled state reflects that loading has finished.
     */
    @Override
    public void onLoadData(Object response) {
        renderItems();
        super.onLoadData(response);
        invalidateOptionsMenu();
    }

    /**
     * Clears and rebuilds every row from the fields, so it can run on each reload without leaving
     * duplicates.
     */
    protected void renderItems(){

        adapter.clear();

        List<ListItem> items = new ArrayList<>();
        ListItem item = new ListItem();
        List<ListItem> options = new ArrayList<>();
        // "0" means courier and "1" means pick-up; null means nothing has been chosen yet, so no
        // address rows are added.
        String mode_delivery = (String)form.get("mode_delivery");

        if( enabled && !standalone ){

            item = new ListItem();
            item.setId("mode_delivery");
            item.setAttr(getString(R.string.required), true);
            item.setAttr(getString(R.string.label), getString(R.string.mode_delivery_label));
            item.setAttr(getString(R.string.placeholder), "select one");
            item.setAttr("enabled", enabled && !standalone);

            options = new ArrayList<>();
            options.add(ListItem.newInstance("0", "Courier"));
            options.add(ListItem.newInstance("1", "Pick up from IBP National Office"));
            item.setAttr(getString(R.string.KEY_OPTIONS), options);
            item.setAttr(getString(R.string.value), mode_delivery);
            item.setViewType(BaseFormListDataAdapter.LIST_ITEM_FORM_INPUT_SELECT);
            // On a new choice, the mode is pushed into the total row so it can show the matching
            // amount, the address rows are added or removed, and the list scrolls to the zip code
            // row, the last address row. After a pick-up choice that row is gone, the position is
            // -1 and nothing scrolls.
            item.setAttr(getString(R.string.change_listener), (ValueChangeListener)(id, value) -> {

                // The total row is always present here, because it is built under the same enabled
                // && !standalone condition as this select.
                ListItem total = adapter.getItemById("total");
                total.setAttr("mode_delivery", value);
                updateItem(getPositionById("total"), total);
                addShippingItems((String) value);

                int zipPosition = getPositionById("delivery_address_zip_code");
                if( zipPosition > -1 ){
                    listView.smoothScrollToPosition(zipPosition);
                }
            });

            items.add(item);
        }

        item = new ListItem();
        item.setId("total");

        if( enabled && !standalone) {

            item.setViewType(200);
            item.setAttr("mode_delivery", mode_delivery);
            // Example: type 0 gives has_id_fee true and has_lifetime_fee false. Type 9 gives the
            // reverse and also gets the certificate description below.
            item.setAttr("has_id_fee", Arrays.asList(0).contains(type));
            item.setAttr("has_lifetime_fee", Arrays.asList(9, 10).contains(type));
            item.setAttr("settings", requestSettingJSON);

            if(Arrays.asList(9, 10).contains(type)){
                item.setAttr("description","Choose an option on how you want to receive your Certificate of Life Membership.");
            }

            items.add(item);
        }

        addItems(items);

        // Restores the address rows for a mode saved in form, so a reload keeps a previous courier
        // choice.
        if( mode_delivery != null)
            addShippingItems(mode_delivery);

        setEnabled(enabled);

        // This runs after setEnabled() so the select's own flag is written last; the later of the
        // two assignments wins, leaving it editable only when enabled and not standalone. The item
        // is null whenever the select was never added.
        int position = adapter.getPositionById("mode_delivery");
        item = adapter.getItemById("mode_delivery");
        if( item != null ) {
            item.setAttr("enabled", enabled);
            item.setAttr("value", item.getValue());
            item.setAttr("enabled", (enabled && !standalone));
            adapter.updateItem(position, item);
        }

        invalidateOptionsMenu();
    }

    /**
     * Any mode except "1", null included in the check, shows the address block: a sub-header, then
     * mobile, province, city, barangay, street, unit and zip. Null or "1" removes those same eight
     * ids. Each row is added only if its id is absent, so repeat calls neither duplicate rows nor
     * overwrite values already entered.
     */
    public void addShippingItems(String mode_delivery){
        ListItem item;

        // An empty Address stands in when the session has no current address, so the field reads
        // below still work.
        Address current_address = SessionManager.auth().current_address != null ? SessionManager.auth().current_address : new Address();

        if( mode_delivery != null && !mode_delivery.equals("1")) {

            item = new ListItem();

            if( adapter.getPositionById("delivery_address_address") <= -1){

                item = new ListItem();
                item.setId("delivery_address_address");
                item.setViewType(BaseListDataAdapter.LIST_ITEM_SUB_HEADER);
                item.setAttr("value", "Delivery Address");
                adapter.addItem(item);
            }

            String mobile = SessionManager.auth().mobile;
            String province = current_address.province;
            String city = current_address.city;
            String baranggay = current_address.baranggay;
            String name = current_address.name;
            String street = current_address.street;
            String zip_code = current_address.zip_code;

            // A province key in form makes every delivery value come from form, replacing all of
            // the session defaults, even ones form leaves null.
            if( form.get("delivery_address_province") != null ){
                mobile = (String) form.get("delivery_mobile");
                province = (String)form.get("delivery_address_province");
                city = (String)form.get("delivery_address_city");
                baranggay = (String)form.get("delivery_address_baranggay");
                name = (String)form.get("delivery_address_name");
                street = (String)form.get("delivery_address_street");
                zip_code = (String)form.get("delivery_address_zip_code");
            }


            if( adapter.getPositionById("delivery_mobile") <= -1){
                item = new ListItem();
                item.setAttr("required", true);
                item.setId("delivery_mobile");
                item.setViewType(BaseFormListDataAdapter.LIST_ITEM_FORM_INPUT_TEXT);
                item.setAttr(getString(R.string.KEY_INPUT_TYPE), 3);
                item.setAttr("label", "Contact Number");
                item.setAttr("placeholder", "enter contact number");
                item.setAttr("disabled_placeholder", "---");
                item.setAttr("validation_name", "contact number");
                item.setAttr("value", mobile);
                adapter.addItem(item);
            }

            if( adapter.getPositionById("delivery_address_province") <= -1){
                item = new ListItem();
                item.setId("delivery_address_province");
                item.setAttr("required", true);
                item.setAttr("validation_name", "province");
                item.setViewType(BaseFormListDataAdapter.LIST_ITEM_FORM_INPUT_SELECT);
                item.setAttr("label", "Province");
                item.setAttr("placeholder", "select province");
                item.setAttr("disabled_placeholder", "---");
                item.setAttr("searchable", true);
                item.setAttr("options", getProvinces(true));
                item.setAttr("value", province);
                // Changing the province swaps in that province's cities and clears the city
                // choice. It also empties and clears the barangays, because they belong to a city
                // that is no longer selected.
                item.setAttr(getString(R.string.change_listener), (ValueChangeListener)(id, value) -> {

                    ListItem cityItem = adapter.getItemById("delivery_address_city");
                    cityItem.setAttr("options", getCitiesByProvince((String) value, true));
                    cityItem.setAttr("value", null);
                    // An empty city list changes the prompt to "select province first".
                    cityItem.setAttr("placeholder", ((List<ListItem>)cityItem.getAttr("options")).size() != 0 ? "select city/town/district" : "select province first");
                    adapter.updateItem(adapter.getPositionById("delivery_address_city"), cityItem);

                    ListItem baranggayItem = adapter.getItemById("delivery_address_baranggay");
                    baranggayItem.setAttr("options", new ArrayList<>());
                    baranggayItem.setAttr("value", null);
                    baranggayItem.setAttr("placeholder", ((List<ListItem>)baranggayItem.getAttr("options")).size() != 0 ? "select barangay" : "select city first");
                    adapter.updateItem(adapter.getPositionById("delivery_address_baranggay"), baranggayItem);
                });

                adapter.addItem(item);
            }

            if( adapter.getPositionById("delivery_address_city") <= -1){
                item = new ListItem();
                item.setId("delivery_address_city");
                item.setAttr("required", true);
                item.setAttr("validation_name", "city");
                item.setViewType(BaseFormListDataAdapter.LIST_ITEM_FORM_INPUT_SELECT);
                item.setAttr("label", "City/Town/District");
                item.setAttr("placeholder", "select city/town/district");
                item.setAttr("searchable", true);
                item.setAttr("disabled_placeholder", "---");
                item.setAttr("options", getCitiesByProvince(province, true));
                item.setAttr("value", city);
                // The placeholder is recomputed from the actual options, replacing the one set a
                // few lines above.
                item.setAttr("placeholder", ((List<ListItem>)item.getAttr("options")).size() != 0 ? "select city/town/district" : "select province first");
                item.setAttr(getString(R.string.change_listener), (ValueChangeListener)(id, value) -> {
                    ListItem baranggayItem = adapter.getItemById("delivery_address_baranggay");
                    // The province is read from the province row's current value rather than the
                    // initial variable, so it follows the user's edits.
                    baranggayItem.setAttr("options", getBarangaysByCityProvince((String)adapter.getItemById("delivery_address_province").getAttr("value"), (String) value, true));
                    baranggayItem.setAttr("value", null);
                    baranggayItem.setAttr("placeholder", ((List<ListItem>)baranggayItem.getAttr("options")).size() != 0 ? "select barangay" : "select city first");
                    adapter.updateItem(adapter.getPositionById("delivery_address_baranggay"), baranggayItem);
                });
                adapter.addItem(item);
            }

            // Unlike most of the address rows, the barangay and unit rows carry no required flag.
            if( adapter.getPositionById("delivery_address_baranggay") <= -1){

                item = new ListItem();
                item.setId("delivery_address_baranggay");
                item.setAttr("validation_name", "barangay");
                item.setViewType(BaseFormListDataAdapter.LIST_ITEM_FORM_INPUT_SELECT);
                item.setAttr("label", "Barangay");
                item.setAttr("searchable", true);
                item.setAttr("disabled_placeholder", "---");
                item.setAttr("options", getBarangaysByCityProvince(province, city, true));
                item.setAttr("placeholder", ((List<ListItem>)item.getAttr("options")).size() != 0 ? "select barangay" : "select city first");
                item.setAttr("value", baranggay);
                adapter.addItem(item);
            }

            if( adapter.getPositionById("delivery_address_street") <= -1) {
                item = new ListItem();
                item.setId("delivery_address_street");
                item.setAttr("validation_name", "street");
                item.setAttr("required", true);
                item.setViewType(BaseFormListDataAdapter.LIST_ITEM_FORM_INPUT_TEXT);
                item.setAttr("label", "Street");
                item.setAttr("placeholder", "enter street");
                item.setAttr("disabled_placeholder", "---");
                item.setAttr("value", street);
                adapter.addItem(item);
            }

            if( adapter.getPositionById("delivery_address_name") <= -1) {
                item = new ListItem();
                item.setId("delivery_address_name");
                item.setAttr("validation_name", "name");
                item.setViewType(BaseFormListDataAdapter.LIST_ITEM_FORM_INPUT_TEXT);
                item.setAttr("label", "Unit / Building / Home Number");
                item.setAttr("placeholder", "enter unit / building / home number");
                item.setAttr("disabled_placeholder", "---");
                item.setAttr("value", name);
                adapter.addItem(item);
            }

            if( adapter.getPositionById("delivery_address_zip_code") <= -1) {

                item = new ListItem();
                item.setId("delivery_address_zip_code");
                item.setViewType(BaseFormListDataAdapter.LIST_ITEM_FORM_INPUT_TEXT);
                item.setAttr("label", "Zip Code");
                item.setAttr("input_type", 3);
                item.setAttr("placeholder", "enter zip code");
                item.setAttr("disabled_placeholder", "---");
                item.setAttr("value", zip_code);
                item.setAttr("required", true);

                adapter.addItem(item);
            }
        }
        else {
            // Removes all eight rows added above, including the sub-header, so switching back to
            // courier rebuilds them from the current values.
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

    /**
     * Starts from the base map and adds type-specific ids. Types 9 and 10 take the application id;
     * type 0 copies only those request keys that form actually contains; other types add nothing
     * extra. user_id is added for every type. postSubmit() calls this again to build the map it
     * returns or forwards.
     */
    @Override
    public HashMap<String, Object> preSubmit() {

        HashMap<String,Object> post = super.preSubmit();

        switch(type){
            case 9:
            case 10:
                post.put("id", application.getId());
                break;
            case 0:
                if( form.containsKey("id"))
                    post.put("id", form.get("id"));
                if( form.containsKey("user_request_id"))
                    post.put("user_request_id", form.get("user_request_id"));
                if( form.containsKey("photo"))
                    post.put("photo", form.get("photo"));
                if( form.containsKey("replacement_reason"))
                    post.put("replacement_reason", form.get("replacement_reason"));
                if( form.containsKey("proof"))
                    post.put("proof", form.get("proof"));
                if( form.containsKey("replacement_reason_notes"))
                    post.put("replacement_reason_notes", form.get("replacement_reason_notes"));
                break;
        }

        post.put("user_id", SessionManager.auth().getId());
        return post;
    }

    /**
     * Standalone forms always use the base submission. Otherwise types 9 and 10 post a lifetime
     * membership application with an empty ArrayMap, and every other type falls back to the base
     * submission.
     */
    @Override
    public void requestSubmit(HashMap<String, Object> params, ResultInterface resultInterface) {

        if( standalone )
            super.requestSubmit(params, resultInterface);
        else {

            switch(type){
                case 9:
                case 10:
                    HttpClientApi.postLifetimeMembershipApplication(params, new ArrayMap<>(), resultInterface);
                    break;
                default:
                    super.requestSubmit(params, resultInterface);
                    break;
            }
        }
    }

    /**
     * Standalone returns the key and a freshly built map to the calling activity with RESULT_OK.
     * Types 9 and 10 open the billing activity for the user request with request code 1100. Other
     * types navigate to the ID generation screen, with the map under "params".
     */
    @Override
    public void postSubmit(Object response) {

        HashMap<String, Serializable> params = new HashMap<>();

        if(standalone){

            Intent intent = new Intent();
            intent.putExtra(getString(R.string.KEY_KEY), key);
            intent.putExtra(getString(R.string.KEY_VALUE), preSubmit());
            NavigationManager.popActivity(Activity.RESULT_OK, intent);
        }
        else {

            switch (type) {
                case 9:
                case 10:

                    params.put(getString(R.string.KEY_TYPE), Constants.PaymentType.UserRequest);
                    params.put("user_request_id", userRequestId);
                    params.put("disable_cancel_message", true);
                    NavigationManager.pushActivity(FormBillingActivity.class, params, 1100);
                    break;
                default:
                    params.put("params", preSubmit());
                    NavigationManager.navigateFragment(rootView, R.id.ibpIDGenerateFragment, params);
                    break;
            }
        }
    }

    /**
     * Adds a single action, titled Submit or Next depending on standalone, and only when the form
     * is enabled; it stays disabled while a load is in progress.
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {

        if( enabled ) {
            MenuItem menuItem = menu.add(Menu.NONE, Menu.NONE, Menu.NONE, standalone ? "Submit" : "Next");
            menuItem.setShowAsActionFlags(MenuItem.SHOW_AS_ACTION_ALWAYS);
            menuItem.setEnabled(enabled && !loading);
        }

        super.onCreateOptionsMenu(menu, inflater);
    }

    /**
     * The action is added with id Menu.NONE, so any menu item with that id starts submit(); the
     * base handler still runs afterwards.
     */
    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {

        switch (item.getItemId()){
            case Menu.NONE:
                submit();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public ListItem newResource(String json) {
        return ListItem.initWithJson(json, ListItem.class);
    }

    @Override
    public PaymentDataAdapter newAdapter() {
        return new PaymentDataAdapter(getContext());
    }


    /**
     * Province array from the latest server response, replaced on each successful load.
     */
    protected JsonArray jsonData;

    /**
     * Opens the bundled asset json/ph-provinces.json; whoever calls this must close the returned
     * stream.
     */
    @Override
    public InputStream getFileJSON() throws IOException {
        return getActivity().getAssets().open("json/ph-provinces.json");
    }

    @Override
    public JsonArray getJSONData() {
        return jsonData;
    }

    @Override
    public void setJSONData(JsonArray data) {
        jsonData = data;
    }

    /**
     * 1100 is the request code used in postSubmit(). Cancelling the billing activity reloads the
     * data and so re-renders the form, while any other result code is ignored.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch( requestCode ){
            case 1100:
                if( resultCode == Activity.RESULT_CANCELED )
                    loadData();
                break;
        }
    }
}
