/*
 * Shows a form where the signed-in user submits a government ID for verification, and uploads it.
 * initialize sets up the toolbar and turns on the options menu. onLoadData calls loadItems, which
 * rebuilds every row from the session user, decides from the verification status whether the form
 * is editable, and refreshes the menu. A Submit action appears only while the form is editable and
 * not loading, and it calls the inherited submit(). validate, requestSubmit and postSubmit
 * override the base form's hooks: validate blocks a photo that is still a web address,
 * requestSubmit uploads the photo and fields and then refreshes the session user, and postSubmit
 * closes the screen.
 */
package ph.raltafen.raltaFen.Fragments.Service;

import com.pelvalin.core.Fragments.List.BaseListDataAdapter;
import android.app.Activity;
import android.content.Intent;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.pelvalin.core.Fragments.List.BaseListViewHolder;
import com.pelvalin.core.Fragments.List.Form.BaseFormListDataAdapter;
import com.pelvalin.core.Fragments.List.Form.BaseFormListFragment;
import com.pelvalin.core.Fragments.List.ListItem;
import com.pelvalin.core.Fragments.List.ListItemInterface;
import com.pelvalin.core.Fragments.List.ListItemViewHolder;
import com.pelvalin.core.Interfaces.ResultInterface;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

import ph.raltafen.raltaFen.Models.Managers.NavigationManager;
import ph.raltafen.raltaFen.Models.Managers.SessionManager;
import ph.raltafen.raltaFen.Models.Managers.UIManager;
import ph.raltafen.raltaFen.Models.Network.HttpClientApi;
import ph.raltafen.raltaFen.Models.Services.Constants;
import ph.raltafen.raltaFen.Models.Services.Utilities;
import ph.raltafen.raltaFen.Models.User;
import ph.raltafen.raltaFen.R;

public class ValidIDFormFragment extends BaseFormListFragment<ListItem, BaseFormListDataAdapter>
{
    @Override
    public void initialize()
    {
        // Without this the fragment's onCreateOptionsMenu is never called, so the Submit action
        // would never be added.
        setHasOptionsMenu(true);
        super.initialize();

        // Set title...
        User user = SessionManager.auth();
        // Any status other than NONE picks the "valid" title. loadItems sets the title again from
        // the same rule, with a fallback for a null user.
        String title = (user.valid_identification_status != User.VALID_IDENTIFICATION_STATUS_NONE) ? getString(R.string.valid_id_form_activity_valid) : getString(R.string.valid_id_form_activity);
        ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle(title);

        // Basic Setup of Toolbar...
        ActionBar actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
        // The up button is shown with a close icon, so it reads as dismissing the form rather than
        // navigating back.
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayShowTitleEnabled(true);
        actionBar.setHomeAsUpIndicator(R.drawable.ic_baseline_close_24);
    }

    @Override
    public void onLoadData(Object array)
    {
        super.onLoadData(array);
        // This rebuilds the menu so the Submit action reflects the loading state the base class
        // has just changed.
        invalidateOptionsMenu();

        // loadItems starts by clearing the adapter, so the rows shown are the ones it builds from
        // the session user.
        loadItems();
    }

    @Override
    public void validate(ResultInterface resultInterface)
    {
        // This relies on loadItems having created a row with the id "id_photo".
        ListItem idPhotoItem = getItemById("id_photo");

        String photo = (String) idPhotoItem.getAttr(getString(R.string.value), null);
        if (photo != null && (photo.contains("https://") || photo.contains("http://")))
        {
            UIManager.showOk(getString(R.string.valid_id_form_resubmit_photo_message),
                             getString(R.string.valid_id_form_resubmit_photo_title),
                             null);
            return;
        }
        super.validate(resultInterface);
    }

    protected void loadItems()
    {
        // Clearing first keeps repeated calls from onLoadData from stacking duplicate rows.
        adapter.clear();

        List<ListItem> items = new ArrayList<>();

        User user = SessionManager.auth();

        // Headers...
        ListItem header = new ListItem<>();
        header.setId("header");
        header.setViewType(BaseListDataAdapter.LIST_ITEM_HEADER);
        header.setAttr(getString(R.string.KEY_VALUE), getString(R.string.valid_id_form_title));
        header.setAttr(getString(R.string.KEY_DESCRIPTION), getString(R.string.valid_id_form_description));
        items.add(header);

        // Valid ID details header...
        ListItem valid_id_details = new ListItem();
        valid_id_details.setId("valid_id_header");
        valid_id_details.setViewType(BaseListDataAdapter.LIST_ITEM_HEADER);
        valid_id_details.setAttr(getString(R.string.KEY_VALUE), getString(R.string.valid_id_details));
        items.add(valid_id_details);

        // Valid ID type
        ListItem type = new ListItem();
        type.setId("valid_identification_type");
        type.setAttr(getString(R.string.label), getString(R.string.government_issued_id));

        List<ListItem> type_options= new ArrayList<>();
        type.setAttr(getString(R.string.required), true);
        // The option ids are the strings "1" to "9" so they match the value set below. For
        // example, a user type of 7 becomes "7" and selects UMID.
        type_options.add((ListItem) ListItem.newInstance("1", "Driver's License"));
        type_options.add((ListItem) ListItem.newInstance("2", "IBP ID"));
        type_options.add((ListItem) ListItem.newInstance("3", "National ID"));
        type_options.add((ListItem) ListItem.newInstance("4", "PhilHealth ID"));
        type_options.add((ListItem) ListItem.newInstance("5", "Postal ID"));
        type_options.add((ListItem) ListItem.newInstance("6", "PRC ID"));
        type_options.add((ListItem) ListItem.newInstance("7", "UMID"));
        type_options.add((ListItem) ListItem.newInstance("8", "Voter's ID"));
        type_options.add((ListItem) ListItem.newInstance("9", "Passport"));
        type.setAttr(getString(R.string.KEY_OPTIONS), type_options);

        type.setAttr(getString(R.string.KEY_PLACEHOLDER), "Select type of ID");
        // A type of 0 or less maps to null, which leaves the select empty with its placeholder.
        type.setAttr(getString(R.string.value), (user != null && user.valid_identification_type > 0) ? String.valueOf(user.valid_identification_type) : null);
        type.setViewType(BaseFormListDataAdapter.LIST_ITEM_FORM_INPUT_SELECT);
        items.add(type);

        // Identification Number
        ListItem id_number = new ListItem<>();
        id_number.setId("valid_identification_number");
        id_number.setAttr(getString(R.string.required), true);
        id_number.setAttr(getString(R.string.label), getString(R.string.id_number));
        id_number.setAttr(getString(R.string.KEY_PLACEHOLDER), "Enter ID Number");
        if (user != null) id_number.setAttr(getString(R.string.value), user.valid_identification_number);
        id_number.setViewType(BaseFormListDataAdapter.LIST_ITEM_FORM_INPUT_TEXT);
        items.add(id_number);

        // Date of Issue
        Calendar calendar = Calendar.getInstance();
        // The date rows appear only when the form is editable or the user already has a date.
        // enabled is read here before setEnabled at the end of this method updates it, so it holds
        // the value left by the previous call.
        if (enabled || user.valid_identification_issue_date != null)
        {
            ListItem issue_date = new ListItem<>();
            issue_date.setId("valid_identification_issue_date");
            issue_date.setAttr(getString(R.string.label), getString(R.string.issued_on));

                // The issue date may not be later than the moment loadItems ran. The same Calendar
                // instant is used both as the rule bound and as the item's max-date attribute.
                HashMap<Constants.Validation, Object> rules = new HashMap<>();
                rules.put(Constants.Validation.isDate, calendar.getTime());
                rules.put(Constants.Validation.MaxDate, calendar.getTime());
            issue_date.setAttr(getString(R.string.KEY_MAX_DATE), calendar.getTime());
            issue_date.setAttr(getString(R.string.rules), rules);

            issue_date.setAttr(getString(R.string.KEY_PLACEHOLDER), "Enter issue date");
            if (user != null) issue_date.setAttr(getString(R.string.value), user.valid_identification_issue_date);
            issue_date.setViewType(BaseFormListDataAdapter.LIST_ITEM_FORM_INPUT_DATE);
            items.add(issue_date);
        }

        // Date of Expiration
        if (enabled || user.valid_identification_expiration_date != null)
        {
            ListItem expiration_date = new ListItem<>();
            expiration_date.setId("valid_identification_expiration_date");
            expiration_date.setAttr(getString(R.string.label), getString(R.string.valid_until));

                // This mirrors the issue date: the expiration date may not be earlier than the
                // moment loadItems ran.
                HashMap<Constants.Validation, Object> rules = new HashMap<>();
                rules.put(Constants.Validation.isDate, calendar.getTime());
                rules.put(Constants.Validation.MinDate, calendar.getTime());
            expiration_date.setAttr(getString(R.string.KEY_MIN_DATE), calendar.getTime());
            expiration_date.setAttr(getString(R.string.rules), rules);

            expiration_date.setAttr(getString(R.string.KEY_PLACEHOLDER), "Enter expiration date");
            if (user != null) expiration_date.setAttr(getString(R.string.value), user.valid_identification_expiration_date);
            expiration_date.setViewType(BaseFormListDataAdapter.LIST_ITEM_FORM_INPUT_DATE);
            items.add(expiration_date);
        }

        // ID Photo...
        ListItem photo = new ListItem<>();
        photo.setId("id_photo");
        photo.setAttr(getString(R.string.required), true);
        photo.setAttr(getString(R.string.label), "Government ID");
        photo.setAttr(getString(R.string.placeholder), "Upload Valid ID");
        // The photo starts as the stored file from the user record. Because of the check in
        // validate, the user has to pick a new image before submitting.
        if (user != null) photo.setAttr(getString(R.string.value), user.valid_identification_file);
        photo.setViewType(BaseFormListDataAdapter.LIST_ITEM_FORM_INPUT_FILE);
        items.add(photo);

        // Titles/Statuses
        int status = (user != null) ? user.valid_identification_status : User.VALID_IDENTIFICATION_STATUS_NONE;
        // If the user is null, the status falls back to NONE, so the plain form title is used.
        String title = (status != User.VALID_IDENTIFICATION_STATUS_NONE) ? getString(R.string.valid_id_form_activity_valid) : getString(R.string.valid_id_form_activity);
        ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle(title);

        if (status != User.VALID_IDENTIFICATION_STATUS_NONE)
        {
            // These defaults stay in place for any status code the switch below does not list.
            int color = R.color.black;
            String status_string = getString(R.string.valid_identification_status_none);

            // Codes 1 to 4 map to valid, submitted, invalid and expired. Invalid and expired share
            // the resubmit color.
            switch (user.valid_identification_status)
            {
                case 1:
                    status_string = getString(R.string.valid_identification_status_valid);
                    color = R.color.colorIDVerified;
                    break;
                case 2:
                    status_string = getString(R.string.valid_identification_status_submitted);
                    color = R.color.colorIDPending;
                    break;
                case 3:
                    status_string = getString(R.string.valid_identification_status_invalid);
                    color = R.color.colorIDResubmit;
                    break;
                case 4:
                    status_string = getString(R.string.valid_identification_status_expired);
                    color = R.color.colorIDResubmit;
                    break;
            }

            // Add to the items to display...
            ListItem item = new ListItem<>();
            item.setId("status");
            item.setAttr(getString(R.string.label), getString(R.string.status));
            item.setAttr(getString(R.string.value), status_string);
            // The adapter in newAdapter reads this color resource id to tint the value text. Rows
            // without it are tinted black.
            item.setAttr(getString(R.string.KEY_COLOR), color);
            items.add(item);

            // A submit date is shown for every non-NONE status except INVALID. It is reformatted
            // using the two date format constants.
            if (user.valid_identification_status != User.VALID_IDENTIFICATION_STATUS_INVALID)
            {
                // Date submitted...
                ListItem submit_date = new ListItem<>();
                submit_date.setId("submit_date");
                submit_date.setAttr(getString(R.string.label), getString(R.string.date_submitted_label));
                submit_date.setAttr(getString(R.string.value), Utilities.formatDate(user.valid_identification_submit_date, Constants.SHORT_DATE_FORMAT, Constants.MYSQL_DATE_ONLY_FORMAT));
                items.add(submit_date);
            }

            // If a user is invalid, show reason of rejection etc...
            if (user.valid_identification_status == User.VALID_IDENTIFICATION_STATUS_INVALID)
            {
                // A rejected submission shows the rejection reason and notes instead of the submit
                // date.
                ListItem item2 = new ListItem<>();
                item2.setId("reason_rejection");
                item2.setAttr(getString(R.string.label), getString(R.string.reason_rejection));
                item2.setAttr(getString(R.string.value), user.valid_identification_reason_rejection);
                items.add(item2);

                ListItem item3 = new ListItem<>();
                item3.setId("status_description");
                item3.setAttr(getString(R.string.label), getString(R.string.notes_label));
                item3.setAttr(getString(R.string.value), user.valid_identification_status_description);
                items.add(item3);
            }
        }

        // Add all items...
        addItems(items);
        // The form is editable only for status codes 0, 3 and 4; for example, status 2 (submitted)
        // or 1 (valid) locks it. setEnabled must run before invalidateOptionsMenu so the rebuilt
        // menu sees the new value.
        setEnabled(Arrays.asList(0, 3, 4).contains(status));
        invalidateOptionsMenu();
    }

    @Override
    public ListItem newResource(String item)
    {
        // Each loaded resource is parsed from JSON into a ListItem.
        return (ListItem) ListItem.initWithJson(item, ListItem.class);
    }

    @Override
    public BaseFormListDataAdapter newAdapter()
    {
        // This anonymous adapter keeps the base binding and then recolours the value text of each
        // row.
        return new BaseFormListDataAdapter(getContext())
        {
            @Override
            public void onBindViewHolder(@NonNull BaseListViewHolder holder, int position)
            {
                super.onBindViewHolder(holder, position);

                // Only rows bound to a ListItemViewHolder are recoloured. The attribute stores a
                // color resource id, which ContextCompat resolves to an actual color.
                if (holder instanceof  ListItemViewHolder)
                {
                    ListItemInterface listItem = (ListItemInterface) items.get(position);
                    ((TextView) holder.itemView.findViewById(R.id.value)).setTextColor(ContextCompat.getColor(context, (int) listItem.getAttr(ValidIDFormFragment.this.getString(R.string.KEY_COLOR), R.color.black)));
                }
            }
        };
    }

    @Override
    public void requestSubmit(final HashMap<String, Object> params, final ResultInterface resultInterface)
    {
        // The signed-in user's id is added to every submission.
        params.put(getString(R.string.KEY_USER_ID), SessionManager.auth().getId());

        // Get the filename of image to upload...
        String imagePath = (String) params.get("id_photo");
        // The image path is taken out of the field map so it is passed to the request as the file,
        // not sent as a form field.
        params.remove("id_photo");

        // A missing or empty expiration date is dropped from the request instead of being sent as
        // a blank value.
        if (params.get("valid_identification_expiration_date") == null || ((String) params.get("valid_identification_expiration_date")).isEmpty())
        {
            params.remove("valid_identification_expiration_date");
        }

        // Only the parameter names are logged, not their values.
        Log.e("Parameters", params.keySet().toString());

        // Make the request...
        HttpClientApi.requestUserIBPID(imagePath, params, response -> {

            // Update user...
            SessionManager.updateUser((success, error) -> {
                // After a successful upload, the session user is refreshed before reporting. If
                // the refresh fails, the caller gets that error instead of the upload response.
                if (error != null)
                {
                    resultInterface.onComplete(null, error);
                    return;
                }
                resultInterface.onComplete(response, null);
            });

        }, error -> {
            // If the upload fails, the error is passed straight to the caller and the session user
            // is not refreshed.
            resultInterface.onComplete(null, error);
        });
    }

    @Override
    public void postSubmit(Object data)
    {
        // Loading is cleared first. Confirming the success dialog then closes the screen with
        // RESULT_OK and an empty Intent.
        setLoading(false);

        // No errors, show success dialog.
        UIManager.showSuccess(getString(R.string.valid_id_form_success_message), getString(R.string.valid_id_form_success_title), (dialog -> {
            NavigationManager.popActivity(Activity.RESULT_OK, new Intent());
        }));
    }

    @Override
    public void onCreateOptionsMenu(@NonNull Menu menu, MenuInflater inflater)
    {
        // The Submit item uses id 0, which onOptionsItemSelected matches. It is left out while
        // loading or while the status locks the form.
        if (!loading && enabled)
        {
            menu.add(Menu.NONE, 0, Menu.NONE, getString(R.string.TITLE_SUBMIT)).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        }
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item)
    {
        // Id 0 starts the inherited submit(). The base handler still runs for every item,
        // including the up button.
        if (item.getItemId() == 0) submit();
        return super.onOptionsItemSelected(item);
    }
}
