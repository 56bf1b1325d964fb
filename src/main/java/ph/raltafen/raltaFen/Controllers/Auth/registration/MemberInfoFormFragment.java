/*
 * Drives the member-details step of registration: it fetches the chapter list, builds a form of
 * roll number, name parts, birth date, email, admission date and chapter, then verifies or
 * forwards what was entered. initialize restores earlier values from the "form" argument.
 * requestData loads chapters, and onLoadData parses them and rebuilds the items from the stored
 * form values. Whether the inherited request field is set decides three things: whether fields are
 * editable, what requestSubmit sends, and which screen postSubmit opens.
 */
package ph.raltafen.raltaFen.Controllers.Auth.registration;

import com.pelvalin.core.Fragments.List.BaseListDataAdapter;
import com.pelvalin.core.Fragments.List.Form.BaseFormListDataAdapter;
import android.os.Bundle;
import android.view.View;

import com.android.volley.Response;
import com.pelvalin.core.Fragments.List.ListItem;
import com.pelvalin.core.Interfaces.ResultInterface;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import ph.raltafen.raltaFen.Models.Chapter;
import ph.raltafen.raltaFen.Models.Managers.NavigationManager;
import ph.raltafen.raltaFen.Models.Network.HttpClientApi;
import ph.raltafen.raltaFen.Models.Services.Constants;
import ph.raltafen.raltaFen.R;

public class MemberInfoFormFragment extends RegistrationFormListFragment {
    /**
     * Starts as an empty Chapter, so renderItems still has an object to read when onLoadData skips
     * parsing because the response is not a String.
     */
    Chapter resource = new Chapter();

    @Override
    public void initialize() {
        final Bundle arguments = this.getArguments();
        // A missing bundle or missing "form" entry both end with an empty map, so every later
        // form.get(...) in renderItems returns null instead of throwing.
        this.form = (arguments != null) ? (HashMap<String, Object>) arguments.get("form") : null;
        if (this.form == null) {
            this.form = new HashMap<>();
        }
        super.initialize();
        this.render();
    }

    @Override
    public void render() {
        // render only applies the close action; the list items themselves are built separately by
        // renderItems.
        this.applyClose();
    }

    @Override
    public void requestData(final ResultInterface resultInterface) {
        // Folds Volley's separate success and error callbacks into one ResultInterface call:
        // success passes (response, null), failure passes (null, error).
        HttpClientApi.loadChapters(
                (Response.Listener<String>) response -> resultInterface.onComplete(response, null),
                error -> resultInterface.onComplete(null, error));
    }
    @Override
    public void onLoadData(Object response) {
        super.onLoadData(response);
        // Only a String response is parsed into chapters; any other value keeps the previous
        // resource but still rebuilds the list and clears loading below.
        if (response instanceof String) {
            this.resource = Chapter.initWithJson((String) response);
        }

        this.render();
        this.renderItems();
        this.setLoading(false);
        this.invalidateOptionsMenu();
    }

    protected void renderItems() {
        // Clearing first makes each call rebuild the whole list instead of appending a second copy
        // of every field.
        this.adapter.clear();

        final List<ListItem> items = new ArrayList<>();
        ListItem item = new ListItem<>();
        List<ListItem> options = new ArrayList<>();
        HashMap<Constants.Validation, Object> rules = new HashMap<>();
        ListItem optionItem;

        item = new ListItem<>();
        item.setId("header");
        item.setViewType(BaseListDataAdapter.LIST_ITEM_HEADER);
        item.setAttr("value", this.getString(R.string.MESSAGE_MEMBER_INFO_TITLE));
        item.setAttr("description", this.getString(R.string.MESSAGE_MEMBER_INFO_DESCRIPTION));
        items.add(item);

        item = new ListItem<>();
        item.setId("roll_number");
        item.setAttr(this.getString(R.string.label), "Roll Number");
        item.setAttr(this.getString(R.string.required), true);
        item.setAttr(this.getString(R.string.placeholder), "12345");
        item.setViewType(BaseFormListDataAdapter.LIST_ITEM_FORM_INPUT_TEXT);
        // Input fields are editable only while the fragment is enabled and no request is attached,
        // so an attached request shows the entered values locked.
        item.setAttr(this.getString(R.string.enabled), this.enabled && this.request == null);
        item.setAttr("startIcon", this.getString(R.string.FA_GAVEL));
        item.setAttr("value", this.form.get("roll_number"));
        items.add(item);

        item = new ListItem<>();
        item.setId("given_name");
        item.setAttr(this.getString(R.string.label), "First Name");
        item.setAttr(this.getString(R.string.required), true);
        item.setAttr(this.getString(R.string.placeholder), "your first name");
        item.setViewType(BaseFormListDataAdapter.LIST_ITEM_FORM_INPUT_TEXT);
        item.setAttr(this.getString(R.string.enabled), this.enabled && this.request == null);
        item.setAttr("startIcon", this.getString(R.string.FA_USER));
        item.setAttr("value", this.form.get("given_name"));
        items.add(item);

        item = new ListItem<>();
        item.setId("middle_name");
        item.setAttr(this.getString(R.string.label), "Middle Name");
        item.setAttr(this.getString(R.string.placeholder), "your middle name");
        item.setViewType(BaseFormListDataAdapter.LIST_ITEM_FORM_INPUT_TEXT);
        item.setAttr(this.getString(R.string.enabled), this.enabled && this.request == null);
        item.setAttr("startIcon", this.getString(R.string.FA_USER));
        item.setAttr("value", this.form.get("middle_name"));
        items.add(item);

        item = new ListItem<>();
        item.setId("last_name");
        item.setAttr(this.getString(R.string.label), "Last Name");
        item.setAttr(this.getString(R.string.required), true);
        item.setAttr(this.getString(R.string.placeholder), "your last name");
        item.setViewType(BaseFormListDataAdapter.LIST_ITEM_FORM_INPUT_TEXT);
        item.setAttr(this.getString(R.string.enabled), this.enabled && this.request == null);
        item.setAttr("startIcon", this.getString(R.string.FA_USER));
        item.setAttr("value", this.form.get("last_name"));
        items.add(item);

        item = new ListItem<>();
        item.setId("suffix");
        item.setAttr(this.getString(R.string.label), "Suffix");
        item.setAttr(this.getString(R.string.placeholder), "ex. I, II, III, Jr., leave blank if not applicable");
        item.setViewType(BaseFormListDataAdapter.LIST_ITEM_FORM_INPUT_TEXT);
        item.setAttr(this.getString(R.string.enabled), this.enabled && this.request == null);
        item.setAttr("startIcon", this.getString(R.string.FA_USER));
        item.setAttr("value", this.form.get("suffix"));
        items.add(item);

        item = new ListItem<>();
        item.setId("birth_date");
        item.setAttr(this.getString(R.string.label), "Date of Birth");
        item.setAttr(this.getString(R.string.required), true);
        item.setAttr(this.getString(R.string.placeholder), this.getString(R.string.MESSAGE_DATE_OF_BIRTH_PLACEHOLDER));
        item.setViewType(BaseFormListDataAdapter.LIST_ITEM_FORM_INPUT_DATE);
        item.setAttr(this.getString(R.string.enabled), this.enabled && this.request == null);
        // Members must be at least 18 years old
        final Calendar cal = Calendar.getInstance();
        // Moving the current time back 18 years keeps month, day and time, so the newest
        // selectable birth date is exactly 18 years before now.
        cal.add(Calendar.YEAR, -18);
        item.setAttr("max_date", cal.getTime());
        item.setAttr("startIcon", this.getString(R.string.FA_CALENDAR));
        item.setAttr("value", this.form.get("birth_date"));
        items.add(item);

        item = new ListItem<>();
        // A fresh rules map carries the Email validation flag for this field only.
        rules = new HashMap<>();
        rules.put(Constants.Validation.Email, true);
        item.setId("email");
        item.setAttr(this.getString(R.string.label), "Email");
        item.setAttr(this.getString(R.string.required), true);
        item.setAttr(this.getString(R.string.placeholder), "your email address");
        item.setViewType(BaseFormListDataAdapter.LIST_ITEM_FORM_INPUT_TEXT);
        item.setAttr(this.getString(R.string.enabled), this.enabled && this.request == null);
        item.setAttr("startIcon", this.getString(R.string.FA_ENVELOPE));
        item.setAttr("rules", rules);
        item.setAttr("value", this.form.get("email"));
        items.add(item);

        item = new ListItem<>();
        item.setId("admitted_date");
        item.setAttr(this.getString(R.string.label), "Date Admitted to Bar");
        item.setAttr(this.getString(R.string.required), true);
        item.setAttr(this.getString(R.string.placeholder), "MMM DD YYY");
        // Capping at the current moment keeps the admission date from being set in the future.
        item.setAttr("max_date", Calendar.getInstance().getTime());
        item.setViewType(BaseFormListDataAdapter.LIST_ITEM_FORM_INPUT_DATE);
        item.setAttr(this.getString(R.string.enabled), this.enabled && this.request == null);
        item.setAttr("startIcon", this.getString(R.string.FA_CALENDAR));
        item.setAttr("value", this.form.get("admitted_date"));
        items.add(item);

        item = new ListItem<>();
        options = new ArrayList<>();
        final List<Chapter> chapters = (List) this.resource.getItems();
        // The comparison ignores case, so "alpha" sorts before "Beta", whereas a plain compareTo
        // would put "Beta" first because uppercase letters order before lowercase.
        Collections.sort(chapters, (lhs, rhs) -> lhs.name.compareToIgnoreCase(rhs.name));
        for (int i = 0; i < chapters.size(); i++) {
            final Chapter listitem = chapters.get(i);
            // Each option pairs the chapter id with its name, so the value stored under
            // "chapter_id" is the id, not the displayed name.
            optionItem = (ListItem) ListItem.newInstance(listitem.getId(), listitem.name);
            options.add(optionItem);
        }
        item.setId("chapter_id");
        item.setAttr(this.getString(R.string.label), "IBP Chapter");
        item.setAttr(this.getString(R.string.required), true);
        item.setAttr("searchable", true);
        item.setAttr(this.getString(R.string.placeholder), "Select your IBP Chapter");
        item.setAttr("options", new ArrayList<>());
        item.setViewType(BaseFormListDataAdapter.LIST_ITEM_FORM_INPUT_SELECT);
        item.setAttr(this.getString(R.string.enabled), this.enabled && this.request == null);
        item.setAttr("startIcon", this.getString(R.string.FA_SITEMAP));
        item.setAttr("options", options);
        item.setAttr("value", this.form.get("chapter_id"));
        items.add(item);

        item = new ListItem<>();
        item.setId("submit");
        item.setViewType(BaseListDataAdapter.LIST_ITEM_BUTTON);
        // Unlike the input fields, the button ignores the request field, so "Next" stays usable
        // when the inputs are locked.
        item.setAttr(this.getString(R.string.enabled), this.enabled);
        item.setAttr("text", "Next");
        item.setAttr("onClick", (View.OnClickListener) view -> submit());
        items.add(item);

        this.adapter.addItems(items);
    }

    @Override
    public HashMap<String, Object> preSubmit() {
        return super.preSubmit();
    }
    @Override
    public void requestSubmit(final HashMap<String, Object> params, final ResultInterface resultInterface) {
        // Without a request, only email and roll number go to the server with action "verify". The
        // remaining fields are not sent here; they travel onward in the form that postSubmit
        // passes to the next screen.
        if (this.request == null) {
            final HashMap<String, Object> form = new HashMap<>();
            form.put("action", "verify");
            form.put("email", params.get("email"));
            form.put("roll_number", params.get("roll_number"));
            HttpClientApi.postRegistration(form, resultInterface);
        } else {
            super.requestSubmit(params, resultInterface);
        }
    }
    @Override
    public void postSubmit(final Object response) {
        final HashMap<String, Serializable> params = new HashMap<String, Serializable>();
        // With a request attached, the response is not parsed. The form and the request, under
        // "data", go straight to the personal-info step, and the return keeps control out of the
        // JSON handling below.
        if (this.request != null) {
            params.put("form", (Serializable) this.getForm());
            if (this.request != null) {
                params.put("data", this.request);
            }
            NavigationManager.navigateFragment(this.rootView, R.id.personalInfoFormFragment, params);
            return;
        }
        try {
            // The response must be a JSON string holding a boolean "result". A non-string value,
            // malformed text or a missing key throws, and the catch below hands the failure to
            // onError with no navigation.
            final JSONObject json = new JSONObject((String) response);
            if (json.getBoolean("result")) {
                params.put("form", (Serializable) this.getForm());
                if (this.request != null) {
                    params.put("request", this.request);
                }
                // A true result opens the confirmation screen with the entered form.
                NavigationManager.navigateFragment(this.rootView, R.id.memberInfoConfirmFragment, params);
            } else {
                final List<ListItem> items = new ArrayList<>();

                // On a false result, each row of the optional "data" array becomes a Phone. Its id
                // is the row's number, and its other fields are copied key by key. Any missing key
                // throws and ends in onError instead of the error screen.
                if (json.has("data")) {
                    final JSONArray data = json.getJSONArray("data");
                    for (int i = 0; i < data.length(); i++) {
                        final JSONObject row = data.getJSONObject(i);
                        final Phone phone = new Phone();
                        phone.setId(row.getString("number"));
                        phone.type = row.getString("type");
                        phone.icon = row.getString("icon");
                        phone.url = row.getString("url");
                        phone.text = row.getString("text");
                        phone.number = row.getString("number");
                        phone.color = row.getString("color");
                        phone.background_color = row.getString("background_color");
                        items.add((ListItem) phone);
                    }

                    // A separate Phone holds the collected rows through setItems and is passed
                    // under "phones". With no "data" array, that key is absent from the
                    // parameters.
                    final Phone phone = new Phone();
                    phone.setItems(items);
                    params.put("phones", phone);
                }
                // The error screen opens on every false result, with or without the phone list.
                NavigationManager.navigateFragment(this.rootView, R.id.registrationErrorFragment, params);
            }
            // Loading is cleared only after a parsed response. The request branch above returns
            // before reaching this line, and the exception path leaves the clearing to onError.
            this.setLoading(false);
        }
        catch(final Exception e) {
            this.onError(e);
        }
    }
}
