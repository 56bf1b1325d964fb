/*
 * Last registration step, which collects the selfie photo and sends the whole accumulated form as
 * a registration request. initialize takes the earlier steps' values from the "form" argument, and
 * renderItems builds the list with an avatar input plus, when the server rejected this step, a
 * status and reason section. Confirming submits at once if terms were agreed or an existing
 * request is being resubmitted; otherwise the terms screen opens and its result triggers the
 * submit. requestSubmit splits local image paths into uploaded files and flattens the business
 * address, and postSubmit moves to the success screen with the server's registration.
 */
package ph.raltafen.raltaFen.Controllers.Auth.registration;

import com.pelvalin.core.Fragments.List.BaseListDataAdapter;
import com.pelvalin.core.Fragments.List.Form.BaseFormListDataAdapter;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.pelvalin.core.Fragments.List.ListItem;
import com.pelvalin.core.Interfaces.ResultInterface;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

import ph.raltafen.raltaFen.Controllers.Home.Form.FormTermsActivity;
import ph.raltafen.raltaFen.Models.Address;
import ph.raltafen.raltaFen.Models.Managers.NavigationManager;
import ph.raltafen.raltaFen.Models.Network.HttpClientApi;
import ph.raltafen.raltaFen.Models.Services.Utilities;
import ph.raltafen.raltaFen.R;

public class SelfieFormFragment extends RegistrationFormListFragment {
    protected boolean agreed = false;

    @Override
    public void initialize(){
        Bundle data = getArguments();
        // Set before super.initialize(), which reads only the "data" argument, so the carried-over
        // values are in place when the list is built.
        this.form = data != null ? (HashMap<String, Object>) data.get("form") : null;
        if( this.form == null ) {
            this.form = new HashMap<String, Object>();
        }
        super.initialize();
        this.render();
    }

    @Override
    public void onLoadData(Object data) {
        super.onLoadData(data);
        this.renderItems();

        this.setLoading(false);

        this.invalidateOptionsMenu();
    }

    protected void renderItems() {
        // Clears the adapter so reloading does not duplicate the rows.
        this.adapter.clear();
        List<ListItem> items = new ArrayList();
        ListItem header = new ListItem();
        List<ListItem> properties = new ArrayList<>();
        HashMap<String, Object> field = new HashMap<>();
        header = new ListItem();
        header.setId("header");
        header.setViewType(BaseListDataAdapter.LIST_ITEM_HEADER);
        header.setAttr("value", this.getString(R.string.MESSAGE_SELFIE_TITLE));
        header.setAttr("description", this.getString(R.string.MESSAGE_SELFIE_DESCRIPTION));
        items.add(header);
        // Step id "6" is the zero-based id that getErrors produces for a server step of 7, the
        // selfie step.
        ListItem error = (this.request != null) ? this.request.getErrorByStep("6") : null;

        // The rejection rows appear only for a returned request that has an error on this step.
        if(this.request != null && error != null) {
            header = new ListItem();
            header.setId("selfie_status_header");
            header.setViewType(BaseListDataAdapter.LIST_ITEM_HEADER);
            header.setAttr("value", "Selfie Status");
            items.add(header);

            ListItem item = new ListItem();
            item.setId("request_status");
            item.setAttr("label", "Status");
            item.setAttr("value", this.request.getStatusText());
            items.add(item);

            item = new ListItem();
            item.setId("request_reason");
            item.setAttr("label", "Reason For Rejection");
            item.setAttr("value", error.getAttr("reason"));
            item.setAttr("description", error.getAttr("notes"));
            items.add(item);

            header = new ListItem();
            header.setId("selfie_header");
            header.setViewType(BaseListDataAdapter.LIST_ITEM_HEADER);
            header.setAttr("value", "Selfie Details");
            items.add(header);
        }

        ListItem i = new ListItem();
        i.setId("selfie");
        i.setViewType(BaseFormListDataAdapter.LIST_ITEM_FORM_INPUT_AVATAR);
        // Prefills with any selfie value already in form, such as one restored from saved state.
        i.setAttr("value", this.form.get("selfie"));
        i.setAttr(this.getString(R.string.required), true);
        i.setAttr("label", "Selfie Photo");
        i.setAttr("placeholder", "Take a selfie");
        i.setAttr("description", "When taking a selfie: \nMake sure you position your face within the frame and that there are no items obstructing your face.");
        i.setAttr("reUploadText", "Re-take");
        i.setAttr("confirmText", "Submit");
        i.setAttr("onConfirmClickListener", (View.OnClickListener) v -> {
            // A request being resubmitted skips the terms screen; otherwise the current agreed
            // value goes to FormTermsActivity under request code 1089.
            if( agreed || this.request != null) {
                this.submit();
            } else {
                HashMap<String, Serializable> data = new HashMap<>();
                data.put(this.getString(R.string.KEY_AGREE),  agreed);
                NavigationManager.pushActivity(FormTermsActivity.class, data, 1089);
            }

        });
        items.add(i);
        this.adapter.addItems(items);
    }

    @Override
    public void requestSubmit(HashMap<String, Object> map, ResultInterface response) {
        HashMap<String, Object> data = new HashMap<>();
        // Form values fill keys missing from map, and values already in map are kept, before the
        // loop copies them.
        HashMap<String, Object> merged = new HashMap<>(this.form);
        merged.putAll(map);
        map.putAll(merged);
        data.put("action", UserRegistration.USER_REGISTRATION_ACTION_REGISTER);
        if(this.request != null) {
            data.put("id", this.request.getId());
        }
        Map<String, String> files = new HashMap<>();
        // Fields holding a local path are uploaded as files; values that already contain an http
        // or https URL are not added to files.
        List<String> imageFields = Arrays.asList("selfie", "certificate_membership", "valid_gov_id");

        for (Map.Entry<String, Object> entry : map.entrySet()){
            String key = entry.getKey();
            Object value = entry.getValue();
            if (imageFields.contains(key) && value != null) {
                String stringValue = (String) value;
                if(!stringValue.contains("https://") && !stringValue.contains("http://")) {
                    files.put(key, stringValue);
                } else {
                    data.put("key", value);
                }
            } else {
                // All other entries, including null values in image fields, are copied into the
                // request data as they are.
                data.put(key, value);
            }
        }
        // The employed flag never reaches the request.
        data.remove("employed");
        data.remove("key");
        // business address
        Address address = (Address) this.form.get("business_address");
        if(address != null) {
            data.put("business_address_province", address.province);
            data.put("business_address_city", address.city);
            data.put("business_address_barangay", address.baranggay);
            data.put("business_address_street", address.street);
            data.put("business_address_zip_code", address.zip_code);
        }
        // remove the combined address object
        data.remove("business_address");
        HttpClientApi.postRegistration(data, files, response);
    }

    @Override
    public void postSubmit(Object response) {
        try {
            // The response must be a JSON string whose "data" field holds the HAL registration;
            // any parse or navigation failure goes to onError.
            JSONObject data = new JSONObject((String) response);
            HashMap<String, Serializable> params = new HashMap<>();
            params.put("form", this.getForm());
            params.put("data", UserRegistration.initWithJson(data.getString("data")));
            NavigationManager.navigateFragment(rootView, R.id.registrationSuccessFragment, params);
            this.setLoading(false);
        } catch (Exception x) {
            this.onError(x);
        }
    }

    @Override
    public void onActivityResult( int requestCode, int resultCode, final Intent intent )
    {
        super.onActivityResult(requestCode, resultCode, intent);
        // On OK from the terms screen, the returned agreement is stored and submit runs after 500
        // ms through Utilities.setTimeout.
        if(resultCode == Activity.RESULT_OK && requestCode == 1089) {
            this.agreed = intent.getBooleanExtra(this.getString(R.string.KEY_AGREE), false);
            Utilities.setTimeout(() -> this.submit(), 500);
        }
    }
}
