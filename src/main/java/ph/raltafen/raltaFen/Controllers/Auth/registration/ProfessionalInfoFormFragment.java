/*
 * Builds the professional-information step of registration as a list of form rows. initialize
 * restores the form map from the fragment arguments, requestData fetches field-specialization and
 * law-school options one after the other, and onLoadData turns the combined result plus the form
 * map into rows. The employment switch and the two navigation rows first copy the current input
 * back into form with getForm, then re-render or open another screen. Screens opened with request
 * code 1092 report back through onActivityResult, which updates the matching row. postSubmit
 * passes the collected form on to the certificate/membership fragment.
 */
package ph.raltafen.raltaFen.Controllers.Auth.registration;

import com.pelvalin.core.Fragments.List.BaseListDataAdapter;
import com.pelvalin.core.Fragments.List.Form.BaseFormListDataAdapter;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;

import com.pelvalin.core.Fragments.List.ListItem;
import com.pelvalin.core.Interfaces.ResultInterface;
import com.google.gson.Gson;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import ph.raltafen.raltaFen.Controllers.Home.Form.AddressFormActivity;
import ph.raltafen.raltaFen.Controllers.Home.Form.RequireEmploymentFormActivity;
import ph.raltafen.raltaFen.Models.Address;
import ph.raltafen.raltaFen.Models.FieldSpecialization;
import ph.raltafen.raltaFen.Models.LawSchool;
import ph.raltafen.raltaFen.Models.Listeners.ValueChangeListener;
import ph.raltafen.raltaFen.Models.Managers.NavigationManager;
import ph.raltafen.raltaFen.Models.Network.HttpClientApi;
import ph.raltafen.raltaFen.Models.Services.Constants;
import ph.raltafen.raltaFen.R;

public class ProfessionalInfoFormFragment extends RegistrationFormListFragment {

    @Override
    public void initialize() {
        Bundle bundle = getArguments();
        // A previous step can hand over its "form" map so that values entered earlier are kept.
        // When there are no arguments or no such entry, form starts as an empty map.
        form = bundle != null ? (HashMap) bundle.get("form") : null;
        if(form == null) {
            form = new HashMap<>();
        }

        // form is assigned before super.initialize() and render() run, so any code reached from
        // them finds a non-null map.
        super.initialize();
        render();
    }

    @Override
    public void requestData(ResultInterface resultInterface) {
        // The requests are nested, so law schools are fetched only after the specialization list
        // has succeeded. A failure at either level ends with onComplete(null, error), and each
        // path reports back exactly once.
        HttpClientApi.loadFieldSpecialization(new HashMap<>(), fieldSpecializationJson -> {
            HttpClientApi.loadLawSchool(new HashMap<>(), lawSchoolJson -> {
                ListItem data = new ListItem();

                // Each JSON string is parsed into a wrapper whose getItems() holds the entries.
                // Every entry becomes an option built from its id and its display name.
                FieldSpecialization fieldSpecialization = (FieldSpecialization) FieldSpecialization.initWithJson((String) fieldSpecializationJson, FieldSpecialization.class);
                List<ListItem> fieldSpecializationItems = new ArrayList<>();
                for (int i = 0; i < fieldSpecialization.getItems().size(); i++) {
                    FieldSpecialization item = fieldSpecialization.getItems().get(i);
                    fieldSpecializationItems.add((ListItem) ListItem.newInstance(item.getId(), item.field));
                }

                // Options are ordered by their "value" attribute, ignoring case. For example,
                // "alpha" comes before "Beta", whereas a plain ordinal comparison would put "B"
                // (66) before "a" (97).
                Collections.sort(fieldSpecializationItems, (a, b) -> {
                    String nameA = (String) a.getAttr("value");
                    String nameB = (String) b.getAttr("value");
                    return nameA.compareToIgnoreCase(nameB);
                });
                // renderItems reads the options back under the keys "field_specialization" and
                // "law_school".
                data.setAttr("field_specialization", fieldSpecializationItems);


                LawSchool lawSchool = (LawSchool) LawSchool.initWithJson((String) lawSchoolJson, LawSchool.class);
                List<ListItem> lawSchoolItems = new ArrayList<>();
                for (int i = 0; i < lawSchool.getItems().size(); i++) {
                    LawSchool item = lawSchool.getItems().get(i);
                    lawSchoolItems.add((ListItem) ListItem.newInstance(item.getId(), item.school));
                }

                Collections.sort(lawSchoolItems, (a, b) -> {
                    String nameA = (String) a.getAttr("value");
                    String nameB = (String) b.getAttr("value");
                    return nameA.compareToIgnoreCase(nameB);
                });
                data.setAttr("law_school", lawSchoolItems);
                // Both sorted lists travel together in one ListItem, which arrives in onLoadData
                // as data.
                resultInterface.onComplete(data, null);
            }, error -> {
                resultInterface.onComplete(null, error);
            });
        }, error -> {
            resultInterface.onComplete(null, error);
        });
    }

    @Override
    public void onLoadData(Object data) {
        super.onLoadData(data);
        // Rows are rebuilt once the option lists have arrived, so the select fields get filled.
        // Before that, renderItems falls back to empty option lists because data is null.
        renderItems();
        setLoading(false);
        invalidateOptionsMenu();
    }

    /**
     * Rebuilds the whole list on every call: it clears the adapter, builds every row in display
     * order and adds them in one batch. Field values come only from form, so callers must refresh
     * form with getForm() first or the user's unsaved input is lost.
     */
    protected void renderItems() {
        ListItem d = (ListItem) data;
        adapter.clear();
        List<ListItem> items = new ArrayList<>();


        ListItem item;
        Map<Constants.Validation, Object> attrs;

        // PROFESSIONAL INFORMATION
        item = new ListItem();
        // The id "header" is what makes RegistrationFormListDataAdapter apply the large centred
        // title styling.
        item.setId("header");
        item.setViewType(BaseListDataAdapter.LIST_ITEM_HEADER);
        item.setAttr("value", getString(R.string.MESSAGE_PROFESSIONAL_INFO_TITLE));
        item.setAttr("description", getString(R.string.MESSAGE_PROFESSIONAL_INFO_DESCRIPTION));
        items.add(item);

        item = new ListItem();
        item.setId("law_school_id");
        item.setViewType(BaseFormListDataAdapter.LIST_ITEM_FORM_INPUT_SELECT);
        item.setAttr("searchable", true);
        item.setAttr("required", true);
        item.setAttr("label", "Law School");
        // Until the lists load, data is null and the select gets an empty option list instead of a
        // null one.
        item.setAttr("options", d != null ? d.getAttr("law_school") : new ArrayList<>  ());
        item.setAttr("value", form.get("law_school_id"));
        item.setAttr("validation_name", "law school");
        item.setAttr("placeholder", "Select one");
        items.add(item);

        item = new ListItem();
        item.setId("year_graduated");
        item.setViewType(BaseFormListDataAdapter.LIST_ITEM_FORM_INPUT_YEAR);
        item.setAttr("required", true);
        item.setAttr("label", "Year Graduated");
        item.setAttr("value", form.get("year_graduated"));
        // The current moment is the maximum date, so no graduation year later than this year can
        // be picked.
        item.setAttr("max_date", Calendar.getInstance().getTime());
        item.setAttr("placeholder", "YYYY");
        items.add(item);

        // EMPLOYMENT DETAILS
        item = new ListItem();
        item.setId("employment_header");
        item.setViewType(BaseListDataAdapter.LIST_ITEM_HEADER);
        item.setAttr("value", "Employment Details");
        items.add(item);

        item = new ListItem();
        item.setId("employed");
        item.setViewType(BaseFormListDataAdapter.LIST_ITEM_FORM_INPUT_SWITCH);
        item.setAttr("label", "Currently employed?");
        item.setAttr("value", form.get("employed"));
        // Toggling the switch saves the current input into form and rebuilds the list, which is
        // how the employment block below appears or disappears.
        item.setAttr("change_listener", (ValueChangeListener) (formId, value) -> {
            form = getForm();
            renderItems();
        });
        items.add(item);


        // The switch value is stored as a String. "1" shows the employment rows, while "0" or a
        // missing value (treated as 0) hides them.
        int employed = form.get("employed") != null ? Integer.parseInt((String) form.get("employed")) : 0;
        if(employed == 1) {
            // CONDITIONAL
            item = new ListItem();
            item.setId("field_specialization_id");
            item.setViewType(BaseFormListDataAdapter.LIST_ITEM_FORM_INPUT_SELECT);
            item.setAttr("searchable", true);
            item.setAttr("required", true);
            item.setAttr("label", "Field of Specialization");
            item.setAttr("validation_name", "field of specialization");
            item.setAttr("options", d != null ? d.getAttr("field_specialization") : new ArrayList<>  ());
            item.setAttr("value", form.get("field_specialization_id"));
            item.setAttr("placeholder", "Select one");
            items.add(item);

            item = new ListItem();
            item.setId("employment");
            item.setViewType(BaseFormListDataAdapter.LIST_ITEM_FORM_INPUT_DEFAULT);
            item.setAttr("required", true);
            item.setAttr("label", "Employment Sector");
            item.setAttr("value", form.get("employment"));
            item.setAttr("validation_name", "field of specialization");
            item.setAttr("placeholder", "Select your employment sector");
            item.setAttr("endIcon", getString(R.string.FA_ANGLE_RIGHT));
            // Opens the employment-sector chooser, pre-filled with the current value. Request code
            // 1092 routes the chosen value back through onActivityResult under the key
            // "employment".
            item.setAttr("onClickListener", (View.OnClickListener) (v -> {
                form = getForm();

                HashMap<String, Serializable> params = new HashMap<>();
                params.put("key", "employment");
                params.put("value", (String) form.get("employment"));
                NavigationManager.presentActivity(RequireEmploymentFormActivity.class, params, 1092);
            }));
            items.add(item);

            item = new ListItem();
            item.setId("firm");
            item.setViewType(BaseFormListDataAdapter.LIST_ITEM_FORM_INPUT_TEXT);
            item.setAttr("label", "Firm/Agency/Organization");
            item.setAttr("value", form.get("firm"));
            item.setAttr("placeholder", "Enter your firm/agency/organization");
            item.setAttr("endIcon", getString(R.string.FA_PENCIL));
            items.add(item);

            // form holds the business address as an Address object. The row value is null when the
            // key is absent or mapped to null.
            Address business_address = form.containsKey("business_address") && form.get("business_address") != null ? (Address) form.get("business_address") : null;
            item = new ListItem();
            item.setId("business_address");
            item.setViewType(BaseFormListDataAdapter.LIST_ITEM_FORM_INPUT_DEFAULT);
            item.setAttr("label", "Business Address");
            item.setAttr("value", business_address);
            item.setAttr("placeholder", "Enter your business address");
            item.setAttr("endIcon", getString(R.string.FA_ANGLE_RIGHT));
            item.setAttr("onClickListener", (View.OnClickListener) (v -> {
                form = getForm();

                HashMap<String, Serializable> params = new HashMap<>();
                params.put("key", "business_address");
                // The Address travels to the address screen as a JSON string. The result comes
                // back as JSON too and is parsed again in onActivityResult.
                params.put("value", form.get("business_address") != null ? new Gson().toJson((Address) form.get("business_address")) : null);
                params.put("registration", true);
                // This row uses pushActivity where the employment row uses presentActivity, but
                // both use request code 1092, so the returned key is what tells them apart.
                NavigationManager.pushActivity(AddressFormActivity.class, params, 1092);
            }));
            items.add(item);

            item = new ListItem();
            item.setId("business_phone");
            item.setViewType(BaseFormListDataAdapter.LIST_ITEM_FORM_INPUT_TEXT);
            item.setAttr("label", "Business Contact Number");
            item.setAttr("value", form.get("business_phone"));
            item.setAttr("placeholder", "Enter your business contact number");
            item.setAttr("endIcon", getString(R.string.FA_PENCIL));
            // The input-type attribute lets the field show a phone keypad. The email and website
            // fields below combine a text class with an email or URI variation.
            item.setAttr(getString(R.string.KEY_INPUT_TYPE), InputType.TYPE_CLASS_PHONE);
            items.add(item);

            attrs = new HashMap<>();
            // The rules map turns on email-format validation for this optional field. The website
            // field uses Url the same way.
            attrs.put(Constants.Validation.Email, true);
            item = new ListItem();
            item.setId("business_email");
            item.setViewType(BaseFormListDataAdapter.LIST_ITEM_FORM_INPUT_TEXT);
            item.setAttr("label", "Business Email");
            item.setAttr("value", form.get("business_email"));
            item.setAttr("placeholder", "Enter your business email");
            item.setAttr("endIcon", getString(R.string.FA_PENCIL));
            item.setAttr(getString(R.string.KEY_INPUT_TYPE), InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS | InputType.TYPE_CLASS_TEXT);
            item.setAttr("rules", attrs);
            items.add(item);

            attrs = new HashMap<>();
            attrs.put(Constants.Validation.Url, true);
            item = new ListItem();
            item.setId("business_website");
            item.setViewType(BaseFormListDataAdapter.LIST_ITEM_FORM_INPUT_TEXT);
            item.setAttr("label", "Business Website/URL");
            item.setAttr("value", form.get("business_website"));
            item.setAttr("placeholder", "Enter your business website");
            item.setAttr("endIcon", getString(R.string.FA_PENCIL));
            item.setAttr(getString(R.string.KEY_INPUT_TYPE), InputType.TYPE_TEXT_VARIATION_URI | InputType.TYPE_CLASS_TEXT);
            item.setAttr("rules", attrs);
            items.add(item);
        }

        // SUBMIT
        item = new ListItem();
        item.setId("submit");
        item.setViewType(BaseListDataAdapter.LIST_ITEM_BUTTON);
        // The button's enabled state follows the fragment's enabled field at the time of
        // rendering.
        item.setAttr(getString(R.string.enabled), enabled);
        item.setAttr("text", "Next");
        item.setAttr("onClick", (View.OnClickListener) (v) -> {
            // submit() runs the form flow, and postSubmit continues navigation once it succeeds.
            submit();
        });
        items.add(item);

        adapter.addItems(items);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Both launched screens share 1092. The returned key extra names the row id to update, and
        // the value extra carries the new value or null.
        if (requestCode == 1092 && resultCode == Activity.RESULT_OK) {
            String key = data.getStringExtra(getString(R.string.KEY_KEY));
            String value = data.getStringExtra(getString(R.string.KEY_VALUE));

            // The key must match the id of a row currently in the adapter, such as "employment" or
            // "business_address".
            ListItem item = adapter.getItemById(key);
            // update form for repeater
            if (item.getViewType() == 112 && value != null && value instanceof String) {
                List<String> v = (List<String>) item.getAttr("value");
                if (v == null) {
                    v = new ArrayList<>();
                }


                if (!v.contains(value)) {
                    v.add(value);
                }

                item.setAttr(getString(R.string.value), v);
            } else {
                // The returned address JSON is turned back into an Address, so the row holds the
                // same type that renderItems put there.
                if (key.equals("business_address")) {
                    item.setAttr(getString(R.string.value), value != null ? Address.initWithJson(value) : null);
                } else {
                    item.setAttr(getString(R.string.value), value);
                }
            }
            // The row is refreshed in place at its current position, not rebuilt through
            // renderItems.
            updateItem(adapter.getPositionById(key), item);
        }
    }

    @Override
    public void postSubmit(Object response) {
        HashMap<String, Serializable> params = new HashMap<>();
        // getForm() supplies the latest input under "form", the same key this fragment reads in
        // initialize. request is added as "data" only when it is set.
        params.put("form", getForm());
        if (request != null) {
            params.put("data", request);
        }

        NavigationManager.navigateFragment(rootView, R.id.certificateMembershipFormFragment, params);
        setLoading(false);
    }
}
