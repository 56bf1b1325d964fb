/*
 * Builds the government-ID step of registration as a list of form items, which are a header, an
 * optional rejection block, an ID-type select, an ID number, issue and expiration dates, and a
 * photo capture. initialize takes the "form" map from the arguments, or starts an empty one,
 * before the parent's initialize and render run. onLoadData rebuilds the items and refreshes the
 * options menu. The photo item's confirm button calls submit, and postSubmit passes the form and
 * any request on to the selfie step.
 */
package ph.raltafen.raltaFen.Controllers.Auth.registration;

import com.pelvalin.core.Fragments.List.BaseListDataAdapter;
import com.pelvalin.core.Fragments.List.Form.BaseFormListDataAdapter;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import com.pelvalin.core.Fragments.List.ListItem;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import ph.raltafen.raltaFen.Models.Managers.NavigationManager;
import ph.raltafen.raltaFen.Models.Services.Constants;
import ph.raltafen.raltaFen.R;

public class ValidGovernmentFormFragment extends RegistrationFormListFragment {

    @Override
    public void initialize() {

        // Without this flag the fragment's onCreateOptionsMenu is not called, so the info icon
        // would never appear.
        setHasOptionsMenu(true);

        Bundle args = getArguments();
        // init value
        form = (args != null) ? ((HashMap<String, Object>) args.get("form")) : null;
        // set default
        if (form == null) {
            // An empty map lets every form.get call in renderItems return null instead of failing
            // when no arguments were passed.
            form = new HashMap<>();
        }
        // form is assigned before the parent's initialize and render, so it is already in place
        // when they run.
        super.initialize();
        render();
    }

    @Override
    public void onLoadData(Object data) {
        super.onLoadData(data);
        // Items are rebuilt on every load, so the rejection block follows the current request
        // state.
        renderItems();

        setLoading(false);

        // Forces the options menu to be recreated once loading has finished.
        invalidateOptionsMenu();
    }

    /**
     * Clears the adapter before adding a fresh list, so repeated calls replace the rows instead of
     * appending to them. Each input takes its preset value from form under the same key as its
     * item id.
     */
    protected void renderItems() {
        adapter.clear();

        List<ListItem> items = new ArrayList<>();
        ListItem item = new ListItem();

        item = new ListItem();
        item.setId("header");
        item.setViewType(BaseListDataAdapter.LIST_ITEM_HEADER);
        item.setAttr("value", getString(R.string.MESSAGE_VALID_GOVERNMENT_TITLE));
        item.setAttr("description", getString(R.string.MESSAGE_VALID_GOVERNMENT_DESCRIPTION));
        items.add(item);


        // The rejection block appears only when a request exists and has an error recorded for
        // step "5". Otherwise the list goes straight from the title header to the inputs.
        ListItem errorByStep = (request != null) ? request.getErrorByStep("5") : null;
        if (request != null && errorByStep != null) {

            // header
            item = new ListItem();
            item.setId("id_status_header");
            item.setViewType(BaseListDataAdapter.LIST_ITEM_HEADER);
            item.setAttr("value", "ID Verification Status");
            items.add(item);

            // request status chip
            item = new ListItem();
            item.setId("request_status");
            item.setAttr("label", "Status");
            item.setAttr("value", request.getStatusText());
            items.add(item);

            // reason
            item = new ListItem();
            item.setId("request_reason");
            item.setAttr("label", "Reason For Rejection");
            // Reason and notes are copied from the attributes of that step's error item, so they
            // show whatever the request holds for step "5".
            item.setAttr("value", errorByStep.getAttr("reason"));
            item.setAttr("description", errorByStep.getAttr("notes"));
            items.add(item);

            // ID details header
            item = new ListItem();
            item.setId("id_header");
            item.setViewType(BaseListDataAdapter.LIST_ITEM_HEADER);
            item.setAttr("value", "ID Details");
            items.add(item);
        }

        item = new ListItem();
        item.setId("valid_identification_type");
        item.setAttr(getString(R.string.label), getString(R.string.government_issued_id));
        List<ListItem> idTypes = new ArrayList<>();
        item.setAttr(getString(R.string.required), true);
        // The strings "1" to "9" are the option ids for the select, and the value preset at the
        // end comes from form under "valid_identification_type".
        idTypes.add(ListItem.newInstance("1", "Driver's License"));
        idTypes.add(ListItem.newInstance("2", "IBP ID"));
        idTypes.add(ListItem.newInstance("3", "National ID"));
        idTypes.add(ListItem.newInstance("4", "PhilHealth ID"));
        idTypes.add(ListItem.newInstance("5", "Postal ID"));
        idTypes.add(ListItem.newInstance("6", "PRC ID"));
        idTypes.add(ListItem.newInstance("7", "UMID"));
        idTypes.add(ListItem.newInstance("8", "Voter's ID"));
        idTypes.add(ListItem.newInstance("9", "Passport"));

        item.setAttr(getString(R.string.KEY_OPTIONS), idTypes);
        item.setAttr(getString(R.string.KEY_PLACEHOLDER), "Select type of ID");
        item.setAttr(getString(R.string.value), form.get("valid_identification_type"));

        item.setViewType(BaseFormListDataAdapter.LIST_ITEM_FORM_INPUT_SELECT);
        items.add(item);

        // id number
        item = new ListItem();
        item.setId("valid_identification_number");
        item.setAttr(getString(R.string.required), true);
        item.setAttr(getString(R.string.label), getString(R.string.id_number));
        item.setAttr(getString(R.string.KEY_PLACEHOLDER), "Enter ID Number");
        item.setAttr("endIcon", getString(R.string.FA_PENCIL));
        item.setAttr(getString(R.string.value), form.get("valid_identification_number"));
        item.setViewType(BaseFormListDataAdapter.LIST_ITEM_FORM_INPUT_TEXT);
        items.add(item);

        // One Calendar snapshot feeds both date items, so the latest allowed issue date and the
        // earliest allowed expiration date are the same instant.
        Calendar today = Calendar.getInstance();

        // date issued
        item = new ListItem();
        item.setId("valid_identification_issue_date");
        item.setAttr(getString(R.string.label), getString(R.string.issued_on));
        item.setAttr("endIcon", getString(R.string.FA_PENCIL));
        Map<Constants.Validation, Object> rules = new HashMap<>();
        // MaxDate is today, so an issue date later than today fails validation. KEY_MAX_DATE
        // passes the same limit to the date input itself.
        rules.put(Constants.Validation.isDate, today.getTime());
        rules.put(Constants.Validation.MaxDate, today.getTime());
        item.setAttr(getString(R.string.KEY_MAX_DATE), today.getTime());
        item.setAttr(getString(R.string.rules), rules);
        item.setAttr(getString(R.string.KEY_PLACEHOLDER), "Enter issue date");
        item.setAttr(getString(R.string.value), form.get("valid_identification_issue_date"));
        item.setViewType(BaseFormListDataAdapter.LIST_ITEM_FORM_INPUT_DATE);
        items.add(item);

        // expiration date
        item = new ListItem();
        item.setId("valid_identification_expiration_date");
        item.setAttr(getString(R.string.label), getString(R.string.valid_until));
        item.setAttr("endIcon", getString(R.string.FA_PENCIL));
        rules = new HashMap<>();
        rules.put(Constants.Validation.isDate, today.getTime());
        // MinDate is today, so an expiration date earlier than today fails. An ID that has already
        // expired cannot be entered.
        rules.put(Constants.Validation.MinDate, today.getTime());
        item.setAttr(getString(R.string.KEY_MIN_DATE), today.getTime());
        item.setAttr(getString(R.string.rules), rules);
        item.setAttr(getString(R.string.KEY_PLACEHOLDER), "Enter expiration date");
        item.setAttr(getString(R.string.value), form.get("valid_identification_expiration_date"));
        item.setViewType(BaseFormListDataAdapter.LIST_ITEM_FORM_INPUT_DATE);
        items.add(item);

        // camera
        item = new ListItem();
        // The photo is required and is stored in form under "valid_gov_id". The 300 by 250 size
        // applies to the captured image as shown.
        item.setId("valid_gov_id");
        item.setViewType(BaseFormListDataAdapter.LIST_ITEM_FORM_INPUT_FILE);
        item.setAttr("value", form.get("valid_gov_id"));
        item.setAttr(getString(R.string.required), true);
        item.setAttr("label", "Government ID");
        item.setAttr("placeholder", "Take a photo of your gov ID");

        item.setAttr("reUploadText", "Re-upload");
        item.setAttr("confirmText", "Next");
        item.setAttr("imageHeight", 250);
        item.setAttr("imageWidth", 300);
        // This step has no separate submit button; the photo item's "Next" confirm action starts
        // submit, which in turn leads to postSubmit.
        item.setAttr("onConfirmClickListener", (View.OnClickListener) (view) -> {
            submit();
        });

        items.add(item);

        adapter.addItems(items);
    }

    @Override
    public void onCreateOptionsMenu(@NonNull Menu menu, @NonNull MenuInflater inflater) {

        // The icon is only added while the fragment is attached to a context, because both the
        // drawable and the colour are looked up through it.
        if (getContext() != null) {
            Drawable icon = ContextCompat.getDrawable(getContext(), R.drawable.outline_info_24);
            icon.setTint(ContextCompat.getColor(getContext(), R.color.white));
            // The item is given id Menu.NONE, which is the value onOptionsItemSelected switches on
            // to open the info dialog.
            menu.add(Menu.NONE, Menu.NONE, Menu.NONE, "")
                    .setIcon(icon)
                    .setShowAsActionFlags(MenuItem.SHOW_AS_ACTION_ALWAYS);
        }
        super.onCreateOptionsMenu(menu, inflater);

    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        switch(item.getItemId()) {
            // Any selected item whose id equals Menu.NONE opens the dialog, and there is no break.
            // The parent's handler still runs afterwards in every case.
            case (Menu.NONE):
                // build dialog
                AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                // inflate dialog layout
                View view = LayoutInflater.from(getContext()).inflate(R.layout.valid_government_info_layout, null);
                // The dialog body is the inflated info layout, and its only button dismisses it.
                builder.setView(view);

                builder.setTitle("Make sure to:");
                builder.setPositiveButton("Close", (DialogInterface.OnClickListener) (dialog, index) -> {
                    dialog.dismiss();
                });

                AlertDialog dialog = builder.create();
                dialog.show();
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void postSubmit(Object json) {
        // Builds the arguments for the selfie step: the form map under "form", plus the request
        // under "data" only when one is present.
        HashMap<String, Serializable> data = new HashMap<>();
        data.put("form", (HashMap) getForm());
        if (request != null) {
            data.put("data", request);
        }
        NavigationManager.navigateFragment(rootView, R.id.selfieFormFragment, data);
        // Loading is cleared after the navigation call has been made.
        setLoading(false);
    }
}
