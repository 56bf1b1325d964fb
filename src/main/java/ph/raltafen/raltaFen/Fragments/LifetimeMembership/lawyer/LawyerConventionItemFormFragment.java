/*
 * Edits a single convention entry in a form list and hands the result back to the screen that
 * opened it. The arguments supply a key, an optional existing Convention to prefill, and a list of
 * titles already used. renderItems turns these into title, start date, end date and certificate
 * inputs, and the two date pickers bound each other. Submitting from the menu runs validate, which
 * marks each input's error and blocks when any enabled field with rules fails. postSubmit then
 * copies the form values into a Convention and pops the activity with RESULT_OK, the key and the
 * Convention as extras.
 */
package ph.raltafen.raltaFen.Fragments.LifetimeMembership.lawyer;

import com.pelvalin.core.Fragments.List.Form.BaseFormListDataAdapter;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import com.pelvalin.core.Fragments.List.Form.BaseFormListFragment;
import com.pelvalin.core.Fragments.List.ListItem;
import com.pelvalin.core.Interfaces.ResultInterface;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import ph.raltafen.raltaFen.Fragments.LifetimeMembership.Convention;
import ph.raltafen.raltaFen.Models.Listeners.ValueChangeListener;
import ph.raltafen.raltaFen.Models.Managers.NavigationManager;
import ph.raltafen.raltaFen.Models.Managers.UIManager;
import ph.raltafen.raltaFen.Models.Services.Constants;
import ph.raltafen.raltaFen.Models.Services.Utilities;
import ph.raltafen.raltaFen.R;

public class LawyerConventionItemFormFragment extends BaseFormListFragment<ListItem, LawyerConventionItemDataAdapter> {

    /**
     * Identifier read from the arguments and returned unchanged alongside the result under
     * KEY_KEY.
     */
    protected String key = null;
    /**
     * Existing convention when editing; null means a new entry. postSubmit writes into this same
     * object when it is present, otherwise into a fresh one.
     */
    protected Convention value = null;
    /**
     * Titles already present; validate compares the trimmed, lower-cased title against them, so
     * entries match only if they are stored trimmed and in lower case.
     */
    protected List<String> titles = new ArrayList<String>();

    /**
     * Pulls key, value and titles from the arguments before the base initialization runs; missing
     * arguments leave the defaults of null, null and an empty list. It also turns on the options
     * menu that carries Submit.
     */
    @Override
    public void initialize() {
        setHasOptionsMenu(true);

        Bundle bundle = getArguments();

        if(bundle != null) {
            this.key = bundle.getString("key");

            if(bundle.get("value") != null)
                this.value = (Convention) bundle.get("value");

            if(bundle.get("titles") != null)
                this.titles = (List<String>) bundle.get("titles");
        }

        super.initialize();
    }

    /**
     * After the base class loads, rebuilds the inputs and invalidates the options menu so the
     * Submit item's enabled state (enabled && !loading) is read again.
     */
    @Override
    public void onLoadData(Object data) {
        super.onLoadData(data);
        renderItems();
        invalidateOptionsMenu();
    }

    /**
     * Clears the adapter and adds four inputs in a fixed order: title, start date, end date,
     * certificate. Each is prefilled from value when editing. Their ids are the keys that
     * postSubmit reads and that the date listeners look up.
     */
    protected void renderItems() {
        adapter.clear();

        // initialize items
        List<ListItem> items = new ArrayList<ListItem>();
        ListItem item = new ListItem();
        List<ValueChangeListener> valueChangeListeners = new ArrayList<>();
        Map<String, Object> rules = new HashMap<>();

        // event title
        item = new ListItem();
        item.setId("event_title");
        item.setViewType(BaseFormListDataAdapter.LIST_ITEM_FORM_INPUT_TEXT);
        item.setAttr("required", true);
        item.setAttr("label", "Convention Title");
        item.setAttr("value", value != null ? value.event_title : null);
        item.setAttr("placeholder", "Enter convention title");
        items.add(item);

        item = new ListItem();
        item.setViewType(BaseFormListDataAdapter.LIST_ITEM_FORM_INPUT_DATE);
        item.setId("event_start");
        item.setAttr("required", true);
        item.setAttr("label", "Start Date");
        item.setAttr("value", value != null ? value.event_start : null);
        // The start date cannot be later than today.
        item.setAttr("max_date", Calendar.getInstance().getTime());
        // Picking a start date raises the end picker's minimum to it. The value arrives as a
        // string in MYSQL_DATE_ONLY_FORMAT and is parsed back to a Date; the end row is then
        // redrawn at its position.
        item.setAttr("change_listener", new ValueChangeListener() {
            @Override
            public void onValueChange(String fieldName, Object value) {

                // get end_date
                ListItem item = adapter.getItemById("event_end");
                if(item != null) {
                    item.setAttr("min_date", Utilities.stringToDate((String)value, Constants.MYSQL_DATE_ONLY_FORMAT));
                    updateItem(adapter.getPositionById("event_end"), item);
                }
            }
        });

        item.setAttr("placeholder", "Select start date");
        items.add(item);

        item = new ListItem();
        item.setViewType(BaseFormListDataAdapter.LIST_ITEM_FORM_INPUT_DATE);
        // When editing, the end picker starts with its minimum at the stored start date, so an
        // earlier end cannot be chosen even before start is touched.
        if(value != null)
            item.setAttr("min_date", Utilities.stringToDate(value.event_start, Constants.MYSQL_DATE_ONLY_FORMAT));

        item.setAttr("max_date", Calendar.getInstance().getTime());
        item.setId("event_end");
        item.setAttr("required", true);
        item.setAttr("label", "End Date");
        item.setAttr("value", value != null ? value.event_end : null);
        item.setAttr("placeholder", "Select end date");
        // Picking an end date lowers the start picker's maximum to it, mirroring the start
        // listener, so the two pickers keep start on or before end.
        item.setAttr("change_listener", new ValueChangeListener() {
            @Override
            public void onValueChange(String fieldName, Object value) {

                // get start_date
                ListItem itemS = adapter.getItemById("event_start");
                if(itemS != null) {
                    itemS.setAttr("max_date", Utilities.stringToDate((String)value, Constants.MYSQL_DATE_ONLY_FORMAT));
                    updateItem(adapter.getPositionById("event_start"), itemS);
                } else {
                    itemS.setAttr("max_date", Calendar.getInstance().getTime());
                    updateItem(adapter.getPositionById("event_start"), itemS);
                }
            }
        });

        items.add(item);

        // The certificate is a file input whose value is stored as a string on the Convention.
        item = new ListItem();
        item.setId("certificate_attendance");
        item.setAttr("required", true);
        item.setViewType(BaseFormListDataAdapter.LIST_ITEM_FORM_INPUT_FILE);
        item.setAttr("label", "Certificate of Attendance");
        item.setAttr("value", value != null ? value.certificate_attendance : null);
        item.setAttr("placeholder", "Take a photo of certificate");
        items.add(item);

        adapter.addItems(items);
    }

    /**
     * Runs after a successful submit. preSubmit collects the input values keyed by item id; each
     * one is cast to String, so every field's value must be a string or null.
     */
    @Override
    public void postSubmit(Object data) {
        super.postSubmit(data);

        HashMap<String, Object> form = preSubmit();

        Convention value = this.value;
        if(value == null)
            value = new Convention();

        value.event_title = (String) form.get("event_title");
        value.event_start = (String) form.get("event_start");
        value.event_end = (String) form.get("event_end");
        value.certificate_attendance = (String) form.get("certificate_attendance");

        // return form values to the calling screen
        Intent intent = new Intent();
        // Extras are keyed by string resources, so the caller reads the result back under the same
        // KEY_KEY and KEY_VALUE keys.
        intent.putExtra(getString(R.string.KEY_KEY), key);
        intent.putExtra(getString(R.string.KEY_VALUE), value);
        NavigationManager.popActivity(Activity.RESULT_OK, intent);
    }


    /**
     * Adds a single Submit action with id 0, always shown in the bar and disabled while loading or
     * when the form is not enabled.
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        menu.add(0, 0, 0, "Submit")
                .setShowAsActionFlags(MenuItem.SHOW_AS_ACTION_ALWAYS)
                .setEnabled(enabled && !loading);
        super.onCreateOptionsMenu(menu, inflater);
    }

    /**
     * Id 0 is the Submit action added above; the base handler is still called afterwards, and any
     * other id goes straight to it.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if(item.getItemId() == 0) {
            submit();
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public ListItem newResource(String json) {
        return (ListItem) ListItem.initWithJson(json, ListItem.class);
    }

    @Override
    public LawyerConventionItemDataAdapter newAdapter() {
        return new LawyerConventionItemDataAdapter(getContext());
    }

    /**
     * Checks every input item in adapter order, writes or clears its error attribute and redraws
     * it. All messages therefore appear at once rather than stopping at the first failure.
     */
    @Override
    public void validate(ResultInterface resultInterface) {
        boolean valid = true;

        // loop through results
        ListItem item = null;
        for (int i = 0; i < adapter.getItems().size(); i++) {
            item = adapter.getItems().get(i);

            // check if view type contains is input type or not
            if(getFieldTypes().contains(item.getViewType())) {
                String error = null;

                // get input properties
                boolean fieldEnabled = (boolean) item.getAttr(getString(R.string.enabled), true);
                boolean fieldRequired = (boolean) item.getAttr(getString(R.string.required), false);
                Map<Constants.Validation, Object> fieldRules = (Map<Constants.Validation, Object>) item.getAttr(getString(R.string.rules), new HashMap<>());

                // check if required
                if(!fieldRules.containsKey(Constants.Validation.Required) && fieldRequired)
                    fieldRules.put(Constants.Validation.Required, true);

                // get input value
                String fieldName = (String) item.getAttr("validation_name", item.getId().toLowerCase());
                Object fieldValue = item.getAttr("value");

                error = Utilities.validateInput(fieldRules, fieldValue, fieldName);

                // check image value
                if(item.getViewType() == 104) {
                    if(fieldValue != null) {
                        String newMessage = (String) item.getAttr("require_new");
                        String value = (String) fieldValue;

                        if (newMessage != null) {
                            if(value.contains("https://") || value.contains("http://")) {
                                error = newMessage;
                            }
                        }
                    }
                }

                // check if title already added
                if(item.getId().equals("event_title") && titles.size() > 0) {
                    if(fieldValue != null) {
                        String value = (String) fieldValue;
                        value = value.trim();
                        value = value.toLowerCase();

                        if(titles.contains(value)) {
                            error = "Convention title already added.";
                        }
                    }
                }

                // check if invalid
                if(error == null)
                    item.removeAttr(getString(R.string.error));
                else
                    item.setAttr(getString(R.string.error), error);

                // update item
                updateItem(i, item);

                // check if validation rules
                if(fieldRules.size() > 0 && fieldEnabled && valid) {
                    if(error == null)
                        valid = true; // is okay
                    else
                        valid = false; // has error
                }
            }
        }

        // show error
        if(valid)
            resultInterface.onComplete(valid, null);
        else
            UIManager.showOk(getString(R.string.MESSAGE_ERROR_FORM_INVALID), getString(R.string.TITLE_ERROR),
                    dialog -> resultInterface.onComplete(false, null));
    }
}
