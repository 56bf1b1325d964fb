/*
 * Form for the signed-in user's membership details: mostly read-only display rows plus one
 * editable admitted-to-bar input. Switch values become public-field flags. initialize caches the
 * session user and turns switches on. initializeItems lays out the rows. onViewCreated starts
 * loadData. requestData fetches membership info by user id, and onLoadData fills the rows and
 * switches after an 800 ms delay. A Submit menu item appears only when data is set and nothing is
 * loading; it calls submitForm, while onSubmit posts the form values plus public-field flags and
 * navigates up after the success dialog.
 */
package ph.raltafen.raltaFen.Fragments.Profile.Form;

import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;

import androidx.navigation.Navigation;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

import ph.raltafen.raltaFen.Models.Components.DisplayItem;
import ph.raltafen.raltaFen.Models.Components.FormItem;
import ph.raltafen.raltaFen.Models.Interfaces.ResultInterface;
import ph.raltafen.raltaFen.Models.Managers.SessionManager;
import ph.raltafen.raltaFen.Models.Managers.UIManager;
import ph.raltafen.raltaFen.Models.Network.HttpClientApi;
import ph.raltafen.raltaFen.Models.Services.Constants;
import ph.raltafen.raltaFen.Models.Services.Utilities;
import ph.raltafen.raltaFen.Models.User;
import ph.raltafen.raltaFen.R;
import ph.raltafen.raltaFen.Views.Fragments.Base.FormFragment;

public class MembershipFormFragment extends FormFragment {

    /**
     * Snapshot of the session user taken in initialize. onLoadData fills most rows from it, not
     * from the server response.
     */
    protected User user;

    @Override
    public void initialize() {
        // The options menu must be enabled for onCreateOptionsMenu to add the Submit item.
        setHasOptionsMenu(true);
        user = SessionManager.auth();
        switchable = true;
        super.initialize();
    }

    @Override
    protected void initializeItems() {
        // Clearing first keeps repeated initialization from duplicating rows.
        items.clear();
        DisplayItem item;
        Constants.ComponentType type;

        type = Constants.ComponentType.DisplayDefault;
        item = new DisplayItem(getString(R.string.KEY_ATTORNEY_NAME), type);
        item.label = getString(R.string.TITLE_NAME_IN_ROLL_OF_ATTORNEYS);
        item.placeholder = getString(R.string.MESSAGE_NOT_SPECIFIED);
        addItem(item);

        item = new DisplayItem(getString(R.string.KEY_ROLL_NUMBER), type);
        item.label = getString(R.string.TITLE_ROLL_NUMBER);
        item.placeholder = getString(R.string.MESSAGE_NOT_SPECIFIED);
        addItem(item);

        // This is the only editable row. Its input-type attribute and hasSwitch flag give it a
        // switch that feeds getSwitchValues.
        FormItem formItem = new FormItem(getString(R.string.KEY_YEAR_ADMITTED_BAR), Constants.ComponentType.FormInputText);
        formItem.putAttr(getString(R.string.KEY_INPUT_TYPE), 3);
        formItem.label = getString(R.string.TITLE_DATE_ADMITTED_TO_BAR);
        formItem.placeholder = getString(R.string.MESSAGE_DATE_ADMITTED_TO_BAR_PLACEHOLDER);
        formItem.hasSwitch = true;
        addItem(formItem);

        // The row is keyed by chapter id, but onLoadData stores the chapter name in it, and only
        // when chapter_id is positive.
        item = new DisplayItem(getString(R.string.KEY_CHAPTER_ID), Constants.ComponentType.DisplayDefault);
        item.label = getString(R.string.TITLE_CHAPTER);
        item.placeholder = getString(R.string.MESSAGE_NOT_SPECIFIED);
        addItem(item);

        // The membership row uses its own component type. Its value is JSON built from status and
        // type, and setMembership adds payment attributes to it.
        item = new DisplayItem(getString(R.string.KEY_MEMBERSHIP), Constants.ComponentType.DisplayMembershipItem);
        item.label = getString(R.string.TITLE_MEMBERSHIP);
        item.placeholder = getString(R.string.MESSAGE_NOT_SPECIFIED);
        addItem(item);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The membership request starts as soon as the view exists.
        loadData();
    }

    @Override
    public void setLoading(boolean status) {
        super.setLoading(status);
        if(status) {
            startLoading();
        } else {
            stopLoading(null);
        }
        // Invalidating re-runs onCreateOptionsMenu, so the Submit item's visibility is checked
        // again on every loading change.
        getActivity().invalidateOptionsMenu();
    }

    @Override
    protected void onSubmit(ResultInterface result) {

        // The cast assumes getValues returns a HashMap. The public-field list is added to the same
        // map, so the server gets one payload.
        HashMap<String, Object> map = (HashMap<String, Object>) getValues();
        map.put(getString(R.string.KEY_PUBLIC_FIELDS), getPublicFields());
        HttpClientApi.updateUser(map, object -> {
            // Both callbacks clear loading first. Success navigates up only after the dialog is
            // dismissed; failure goes to onError.
            setLoading(false);
            UIManager.showOk("Your membership details has been updated", "Success",
                    (di) -> {
                        Navigation.findNavController(convertView).navigateUp();
                    });
        }, error -> {
            setLoading(false);
            onError(error);
        });
    }

    public List<?> getPublicFields() {
        // Each switch entry becomes its own single-entry map, for example {a=true, b=false}
        // becomes [{a=true}, {b=false}]. The order follows the entry set's iteration, and an empty
        // switch map gives an empty list.
        Set<HashMap.Entry<String, Boolean>> set = getSwitchValues().entrySet();
        List items = new ArrayList<>();
        for (Object anSet : set) {
            HashMap.Entry<String, Boolean> me = (HashMap.Entry<String, Boolean>) anSet;
            HashMap<String, Object> item = new HashMap<>();
            item.put(me.getKey(), me.getValue());
            items.add(item);
        }
        return items;
    }

    public void setMembership(String __data) {
        // All three keys are read before any attribute is stored. A missing key, wrong type or bad
        // JSON is caught and logged, and in that case no attribute is stored. calendar_year is
        // stored as the payment date.
        try {
            DisplayItem item = (DisplayItem) getItemByKey(getString(R.string.KEY_MEMBERSHIP));
            JSONObject json = new JSONObject(__data);
            Boolean allow_payment = json.getBoolean("allow_payment");
            String payment_date = json.getString("calendar_year");
            String lifetime_roll_number = json.getString("lifetime_roll_number");
            item.putAttr(getString(R.string.KEY_ALLOW_PAYMENT), allow_payment);
            item.putAttr(getString(R.string.KEY_PAYMENT_DATE), payment_date);
            item.putAttr(getString(R.string.KEY_LIFETIME_ROLL_NUMBER), lifetime_roll_number);

            // Redraws the list so the membership row picks up the new attributes.
            adapter.notifyDataSetChanged();
        } catch(Exception e) {
            Log.e(Constants.TAG, e.getMessage() + " ");
        }
    }

    @Override
    public void requestData(com.pelvalin.core.Interfaces.ResultInterface result) {
        HashMap<String, Object> map = new HashMap<>();
        map.put(getString(R.string.KEY_USER_ID), SessionManager.auth().id);
        // The raw response is passed on as data. On failure, the callback gets null data and the
        // error.
        HttpClientApi.loadMembership(map, object -> {
            result.onComplete(object, null);
        }, error -> {
            result.onComplete(null, error);
        });
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onLoadData(Object data) {

        // The work runs after 800 ms, and the isAdded check drops it if the fragment was detached
        // in the meantime.
        Utilities.setTimeout(() -> {
            if(!isAdded()) return;
            if(data != null) {
                // data is expected to be the membership JSON string, which setMembership parses.
                setMembership((String) data);
                Map<String, Object> map = new HashMap<>();

                map.put(getString(R.string.KEY_ATTORNEY_NAME), user.getFullname());
                map.put(getString(R.string.KEY_ROLL_NUMBER), user.roll_number);
                map.put(getString(R.string.KEY_YEAR_ADMITTED_BAR), user.year_admitted_bar);
                // A chapter_id of zero or below leaves the chapter row without a value.
                if(user.chapter_id > 0) {
                    map.put(getString(R.string.KEY_CHAPTER_ID), user.chapter);
                }
                map.put(getString(R.string.KEY_MEMBERSHIP), Utilities.getJsonFromKeyValue(user.membership_status, user.membership_type));

                setValues(map);

                Map<String, Boolean> switchValues = new HashMap<>();
                // Each entry is turned back into JSON with Gson so its field and public keys can
                // be read. Only public == 1 counts as true. An entry missing a key is logged and
                // skipped, and for a repeated field name the later entry wins.
                for(Object field : user.public_fields) {
                    try {
                        String jsonString = new Gson().toJson(field);
                        JSONObject json = new JSONObject(jsonString);
                        String fname = json.getString("field");
                        boolean fpublic = json.getInt("public") == 1;
                        switchValues.put(fname, fpublic);
                    } catch(JSONException je) {
                        je.printStackTrace();
                    }
                }
                setSwitchValues(switchValues);

            }
            // The menu is refreshed even when data was null, so the Submit check runs after every
            // load.
            getActivity().invalidateOptionsMenu();
        }, 800);
    }
    
    @Override
    public void onCreateOptionsMenu(final Menu menu, MenuInflater inflater) {
        // Item id 0 is the one onOptionsItemSelected matches to submit.
        if(data != null && !loading) {
            MenuItem item = menu.add(Menu.NONE, 0, Menu.NONE, getString(R.string.TITLE_SUBMIT));
            item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        }
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if(item.getItemId() == 0) {
            // The event still goes to super after submitting.
            submitForm(null);
        }
        return super.onOptionsItemSelected(item);
    }
}
