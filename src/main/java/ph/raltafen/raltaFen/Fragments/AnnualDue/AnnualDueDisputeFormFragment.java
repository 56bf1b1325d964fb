/*
 * Builds a form for disputing an annual due, in one of two modes chosen by requestID: "0" starts a
 * new dispute from the signed-in user's calendar years, and any other value loads that existing
 * dispute. requestData picks the server call, and onLoadData sends the reply to loadAddItems or
 * loadEditItems. Each of those clears the adapter and rebuilds its rows, which are keyed by string
 * ids such as "amount" and "calendar_year". The Submit menu item appears only when loading is
 * false, enabled is true and years is non-empty. A submit runs preSubmit, then requestSubmit
 * (create, or update plus an optional image upload), then postSubmit, which broadcasts a change
 * and closes the activity.
 */
package ph.raltafen.raltaFen.Fragments.AnnualDue;

import com.pelvalin.core.Fragments.List.BaseListDataAdapter;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.android.volley.error.VolleyError;
import com.pelvalin.core.Fragments.List.Form.BaseFormListDataAdapter;
import com.pelvalin.core.Fragments.List.Form.BaseFormListFragment;
import com.pelvalin.core.Fragments.List.ListItem;
import com.pelvalin.core.Interfaces.ResultInterface;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import ph.raltafen.raltaFen.Models.Listeners.ValueChangeListener;
import ph.raltafen.raltaFen.Models.Managers.BroadcastManager;
import ph.raltafen.raltaFen.Models.Managers.NavigationManager;
import ph.raltafen.raltaFen.Models.Managers.SessionManager;
import ph.raltafen.raltaFen.Models.Managers.UIManager;
import ph.raltafen.raltaFen.Models.Network.HttpClientApi;
import ph.raltafen.raltaFen.Models.Services.Constants;
import ph.raltafen.raltaFen.Models.Services.Utilities;
import ph.raltafen.raltaFen.R;

public class AnnualDueDisputeFormFragment extends BaseFormListFragment<AnnualDueDispute, BaseFormListDataAdapter> {

    /**
     * Holds "0" for a new dispute, or the ID of an existing one. requestData, onLoadData and
     * requestSubmit all branch on it, so it is set in initialize before super.initialize() runs.
     */
    protected String requestID = "0";
    /**
     * Set only by loadEditItems. requestSubmit uses its id for the update and for the image
     * upload, so it is only read in edit mode.
     */
    protected AnnualDueDispute dispute;
    /**
     * In add mode, this holds the parsed calendar years that feed the year options and the arrears
     * lookup. In edit mode, it holds one empty placeholder. Its size is part of the Submit menu
     * check.
     */
    List<AnnualDue> years = new ArrayList<>();



    @Override
    public void initialize() {
        setHasOptionsMenu(true);

        Bundle args = getArguments();
        // If there are no arguments or no ID key, requestID falls back to "0", which is add mode.
        this.requestID = (args !=null) ? args.getString(this.getString(R.string.KEY_ID), "0") : "0";

        super.initialize();

        applyClose();

        AppCompatActivity activity = (AppCompatActivity)getActivity();
        // Gives the action bar a solid background colour from the app's colour resources.
        activity.getSupportActionBar().setBackgroundDrawable(new ColorDrawable(ContextCompat.getColor(getContext(), R.color.background)));

        ((ImageView)this.listEmpty.findViewById(R.id.emptyImage)).setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.no_dues));
        ((TextView)this.listEmpty.findViewById(R.id.emptyText)).setText("It doesn’t seem like there’s anything to dispute since your annual dues are up to date. ");
    }

    @Override
    public void requestData(final ResultInterface ri) {
        // For a new dispute, the current user's id is put into the shared params map, and that map
        // is sent with the calendar-year request.
        if (this.requestID.equals("0")) {
            this.params.put(this.getString(R.string.KEY_USER_ID), SessionManager.auth().getId());
            HttpClientApi.loadCalendarYears(this.params, (Object result) -> {
                ri.onComplete(result, null);
            }, (VolleyError error) -> {
                ri.onComplete(null, error);
            });
        }
        else {
            // For an existing dispute, only its ID is sent. In both branches each callback passes
            // either the result or the error to ri, never both.
            HttpClientApi.loadAnnualDueDispute(this.requestID, (Object result) -> {
                ri.onComplete(result, null);
            }, (VolleyError error) -> {
                ri.onComplete(null, error);
            });
        }
    }

    @Override
    public void onLoadData(Object result) {
        super.onLoadData(result);

        // Loading is cleared before the rows are rebuilt, so the invalidateOptionsMenu call below
        // sees loading as false and can show Submit.
        this.setLoading(false);
        if (this.requestID.equals("0")) {
            this.loadAddItems(result);
        }
        else {
            // Edit mode expects the response as a String holding the dispute JSON.
            this.loadEditItems((String)result);
        }

        this.invalidateOptionsMenu();
    }

    /**
     * Parses the response as a JSON array of AnnualDue records and builds eleven rows in a fixed
     * order. The first is the upper description header, and the last is the additional description
     * header.
     */
    protected void loadAddItems(Object result) {
        this.adapter.clear();


        this.years = new ArrayList<>();
        // Parse errors are swallowed. Years parsed before a bad entry are kept, and an unparseable
        // response leaves the list empty.
        try {
            JSONArray values = new JSONArray((String)result);

            for (int x = 0; x < values.length(); x++) {
                JSONObject value = values.getJSONObject(x);
                this.years.add(AnnualDue.initWithJson(value.toString()));
            }
        }
        catch (Exception e) {

        }

        // With no years, the adapter stays cleared so the empty view with the "up to date" message
        // shows. The menu is refreshed so that Submit stays hidden.
        if (this.years.size() == 0) {
            this.invalidateOptionsMenu();
            return;
        }

        List<AnnualDueDispute> data = new ArrayList<>();

        AnnualDueDispute item1 = new AnnualDueDispute();
        item1.setId("upper_description");
        item1.setViewType(BaseListDataAdapter.LIST_ITEM_SUB_HEADER);
        item1.setAttr(this.getString(R.string.KEY_DESCRIPTION), this.getString(R.string.annual_dues_dispute_form_upper_description));
        data.add(item1);

        AnnualDueDispute item2 = new AnnualDueDispute();
        item2.setId("header");
        item2.setViewType(BaseListDataAdapter.LIST_ITEM_SUB_HEADER);
        item2.setAttr(this.getString(R.string.KEY_VALUE), this.getString(R.string.dispute_details));
        data.add(item2);

        AnnualDueDispute item3 = new AnnualDueDispute();
        item3.setId("calendar_year");
        item3.setAttr(this.getString(R.string.required), true);
        item3.setAttr(this.getString(R.string.label), this.getString(R.string.dispute_calendar_year_label));
        item3.setAttr(this.getString(R.string.placeholder), this.getString(R.string.dispute_calendar_year_placeholder));

        List<ListItem> yearComboValues = new ArrayList<>();
        for (int x = 0; x < this.years.size(); x++) {
            AnnualDue year = this.years.get(x);
            // Each option uses the calendar year string as both its id and its shown value.
            yearComboValues.add((ListItem) ListItem.newInstance(year.calendar_year, year.calendar_year));
        }
        item3.setAttr(this.getString(R.string.KEY_OPTIONS), yearComboValues);

        item3.setViewType(BaseFormListDataAdapter.LIST_ITEM_FORM_INPUT_SELECT);
        // When a year is picked, this finds the row with id "amount" and sets its description to
        // the arrears for that year. For example, a year with amount 1500 and late_fee 300 gives
        // "Arrears on record" followed by formatCurrency(1800). If several entries share the year,
        // the last match wins. If no entry matches, the balance stays 0.
        item3.setAttr(this.getString(R.string.change_listener), (ValueChangeListener) (String key, Object value) -> {

            // The lookup uses the "amount" id, so that id must stay the same as the amount row's
            // id below.
            AnnualDueDispute amount = (AnnualDueDispute) adapter.getItemById("amount");
            float balance = 0;
            for (int x = 0; x < this.years.size(); x++) {
                AnnualDue due = this.years.get(x);

                if (due.calendar_year.equals(value))
                    balance = due.amount + due.late_fee;

            }
            // A null value or "0" counts as no selection and clears the description.
            amount.setAttr(this.getString(R.string.description), (value != null && !value.equals("0")) ?
                    "Arrears on record " + Utilities.formatCurrency(balance) : "");
            // The row is written back at its current position so the adapter redraws it.
            adapter.updateItem(adapter.getPositionById("amount"), amount);
        });
        data.add(item3);

        AnnualDueDispute item4 = new AnnualDueDispute();
        item4.setId("official_receipt");
        item4.setAttr(this.getString(R.string.label), this.getString(R.string.or_number_label));
        item4.setAttr(this.getString(R.string.placeholder), this.getString(R.string.or_number_placeholder));
        item4.setViewType(BaseFormListDataAdapter.LIST_ITEM_FORM_INPUT_TEXT);
        data.add(item4);

        AnnualDueDispute item5 = new AnnualDueDispute();
        item5.setId("payment_date");
        item5.setAttr(this.getString(R.string.label), this.getString(R.string.payment_date_label));
        item5.setAttr(this.getString(R.string.placeholder), this.getString(R.string.payment_date_placeholder));
        item5.setViewType(BaseFormListDataAdapter.LIST_ITEM_FORM_INPUT_DATE);
        data.add(item5);

        AnnualDueDispute item6 = new AnnualDueDispute();
        item6.setId("amount");
        item6.setAttr(this.getString(R.string.required), true);
        item6.setAttr(this.getString(R.string.label), this.getString(R.string.amount_paid_label));
        item6.setAttr(this.getString(R.string.placeholder), this.getString(R.string.amount_paid_placeholder));
        item6.setAttr(this.getString(R.string.KEY_INPUT_TYPE), 3);
        item6.setViewType(BaseFormListDataAdapter.LIST_ITEM_FORM_INPUT_TEXT);
        data.add(item6);

        // payment mode
        AnnualDueDispute item7 = new  AnnualDueDispute();
        item7.setId("mode_payment");
        item7.setAttr(this.getString(R.string.required), true);
        item7.setAttr(this.getString(R.string.label), this.getString(R.string.payment_mode_label));

        List<ListItem> modeOptions = new ArrayList<>();
        // Each option's id equals its label. Edit mode looks up the stored mode_payment by these
        // ids, so changing a label changes which stored values match.
        modeOptions.add((ListItem) ListItem.newInstance("Online thru RaltaFen", "Online thru RaltaFen"));
        modeOptions.add((ListItem) ListItem.newInstance("Onsite at IBP National Office", "Onsite at IBP National Office"));
        modeOptions.add((ListItem) ListItem.newInstance("Paid to Chapter", "Paid to Chapter"));
        modeOptions.add((ListItem) ListItem.newInstance("Via BDO Payment Facility", "Via BDO Payment Facility"));

        item7.setAttr(this.getString(R.string.KEY_OPTIONS), modeOptions);
        item7.setAttr(this.getString(R.string.KEY_PLACEHOLDER), this.getString(R.string.payment_mode_placeholder));
        item7.setViewType(BaseFormListDataAdapter.LIST_ITEM_FORM_INPUT_SELECT);
        data.add(item7);

        // proof of pament
        AnnualDueDispute item8 = new AnnualDueDispute();
        item8.setId("image");
        item8.setAttr(this.getString(R.string.label), this.getString(R.string.proof_payment_label));
        item8.setAttr(this.getString(R.string.placeholder), this.getString(R.string.proof_payment_placeholder));
        item8.setViewType(BaseFormListDataAdapter.LIST_ITEM_FORM_INPUT_FILE);
        data.add(item8);

        AnnualDueDispute item9 = new AnnualDueDispute();
        item9.setId("lower_description");
        item9.setViewType(BaseListDataAdapter.LIST_ITEM_SUB_HEADER);
        item9.setAttr(this.getString(R.string.KEY_DESCRIPTION), this.getString(R.string.annual_dues_dispute_form_lower_description));
        data.add(item9);

        AnnualDueDispute item10 = new AnnualDueDispute();
        item10.setId("additional_details");
        item10.setAttr(this.getString(R.string.label), this.getString(R.string.additional_payment_details_label));
        item10.setAttr(this.getString(R.string.placeholder), this.getString(R.string.additional_payment_details_placeholder));
        item10.setViewType(BaseFormListDataAdapter.LIST_ITEM_FORM_INPUT_TEXTAREA);
        data.add(item10);

        AnnualDueDispute item11 = new AnnualDueDispute();
        item11.setId("additional_description");
        item11.setViewType(BaseListDataAdapter.LIST_ITEM_SUB_HEADER);
        item11.setAttr(this.getString(R.string.KEY_DESCRIPTION), this.getString(R.string.annual_dues_dispute_form_additional_description));
        data.add(item11);

        // All rows are added in one call, after the list is fully built.
        this.addItems(data);
    }


    /**
     * Parses the dispute and takes the first item of its list. It then builds read-only info rows:
     * submit date and status, a review date for any status other than 0, and the rejection reason
     * and notes for status 2. After those come the form rows, whose enabled flag and view type
     * follow this.enabled.
     */
    protected void loadEditItems(String result) {

        // If the parsed items list is empty, get(0) throws IndexOutOfBoundsException.
        this.dispute = AnnualDueDispute.initWithJson(result).getItems().get(0);


        this.adapter.clear();

        this.years = new ArrayList<>();

        // Only status 2, shown as "Unverified", makes the fields editable. Statuses 0 and 1 are
        // shown read-only, and Submit stays hidden for them.
        this.enabled = (this.dispute.status == 2);
        List<AnnualDueDispute> data = new ArrayList<>();
        AnnualDueDispute item = new AnnualDueDispute();

        if (this.dispute != null) {

            AnnualDueDispute item1b = new AnnualDueDispute();
            item1b.setId("submitted_date");
            item1b.setAttr(this.getString(R.string.label), this.getString(R.string.date_submitted_label));
            // The submit time is parsed as a date-only value and shown as a short date. The review
            // time below is parsed and shown with the datetime formats.
            item1b.setAttr(this.getString(R.string.value), Utilities.formatDate(dispute.submit_time, Constants.SHORT_DATE_FORMAT, Constants.MYSQL_DATE_ONLY_FORMAT));

            data.add(item1b);

            // Any status code other than 0, 1 or 2 leaves the status text null.
            String status = null;

            switch (this.dispute.status) {
                case 0:
                    status = "Pending Review";
                    break;
                case 1:
                    status = "Approved";
                    break;
                case 2:
                    status = "Unverified";
                    break;
            }

            AnnualDueDispute item2 = new AnnualDueDispute();
            item2.setId("status");
            item2.setAttr(this.getString(R.string.label), this.getString(R.string.status_label));
            item2.setAttr(this.getString(R.string.value), status);

            data.add(item2);

            // A review date is shown once the dispute has left status 0, that is, for approved or
            // unverified disputes.
            if (dispute.status != 0) {
                AnnualDueDispute item3 = new AnnualDueDispute();
                item3.setId("reviewed_date");
                item3.setAttr(this.getString(R.string.label), this.getString(R.string.date_reviewed_label));
                item3.setAttr(this.getString(R.string.value), Utilities.formatDate(dispute.review_time, Constants.SHORT_DATETIME_FORMAT, Constants.MYSQL_DATE_FORMAT));

                data.add(item3);
            }

            // Only unverified disputes show the rejection reason and the reviewer's notes.
            if (dispute.status == 2) {
                AnnualDueDispute item4 = new AnnualDueDispute();
                item4.setId("reason_rejection");
                item4.setAttr(this.getString(R.string.label), this.getString(R.string.reason_rejection));
                item4.setAttr(this.getString(R.string.value), dispute.reason_rejection);
                data.add(item4);

                AnnualDueDispute item5 = new AnnualDueDispute();
                item5.setId("reviewer_notes");
                item5.setAttr(this.getString(R.string.label), this.getString(R.string.notes_label));
                item5.setAttr(this.getString(R.string.value), dispute.reviewer_notes);
                data.add(item5);
            }
        }


        if (this.enabled) {
            AnnualDueDispute item1 = new AnnualDueDispute();
            item1.setId("upper_description");
            item1.setViewType(BaseListDataAdapter.LIST_ITEM_SUB_HEADER);
            item1.setAttr(this.getString(R.string.KEY_DESCRIPTION), this.getString(R.string.annual_dues_dispute_form_upper_description));
            data.add(item1);
        }

        // The header row is always added, but it gets its title only when the form is editable.
        AnnualDueDispute item1 = new AnnualDueDispute();
        item1.setId("header");
        item1.setViewType(BaseListDataAdapter.LIST_ITEM_SUB_HEADER);
        if (this.enabled)
            item1.setAttr(this.getString(R.string.KEY_VALUE), this.getString(R.string.dispute_details));
        data.add(item1);

        AnnualDueDispute item2 = new AnnualDueDispute();
        item2.setId("calendar_year");
        item2.setAttr(this.getString(R.string.required), true);
        item2.setAttr(this.getString(R.string.label), this.getString(R.string.dispute_calendar_year_label));
        // Unlike the fields below, the calendar year row gets no view type and no enabled flag; it
        // only shows the stored year.
        item2.setAttr(this.getString(R.string.value), this.dispute.calendar_year);



        // This single empty entry makes years.size() greater than 0, so the Submit check in
        // onCreateOptionsMenu can pass in edit mode. There is no change listener in this mode that
        // would read it.
        this.years.add(new AnnualDue());

        data.add(item2);

        AnnualDueDispute item4 = new AnnualDueDispute();
        item4.setId("official_receipt");
        item4.setAttr(this.getString(R.string.label), this.getString(R.string.or_number_label));
        item4.setAttr(this.getString(R.string.placeholder), this.getString(R.string.or_number_placeholder));
        item4.setViewType(BaseFormListDataAdapter.LIST_ITEM_FORM_INPUT_TEXT);
        item4.setAttr(this.getString(R.string.enabled), this.enabled);
        item4.setAttr(this.getString(R.string.value), this.dispute.official_receipt);

        data.add(item4);

        AnnualDueDispute item5 = new AnnualDueDispute();
        item5.setId("payment_date");
        item5.setAttr(this.getString(R.string.label), this.getString(R.string.payment_date_label));
        item5.setAttr(this.getString(R.string.placeholder), this.getString(R.string.payment_date_placeholder));
        item5.setViewType(BaseFormListDataAdapter.LIST_ITEM_FORM_INPUT_DATE);
        item5.setAttr(this.getString(R.string.enabled), this.enabled);
        item5.setAttr(this.getString(R.string.value), this.dispute.payment_date);
        data.add(item5);

        AnnualDueDispute item6 = new AnnualDueDispute();
        item6.setId("amount");
        item6.setAttr(this.getString(R.string.required), true);
        item6.setAttr(this.getString(R.string.label), this.getString(R.string.amount_paid_label));
        item6.setAttr(this.getString(R.string.placeholder), this.getString(R.string.amount_paid_placeholder));

        // When editable, the amount goes into a text input as the plain string form of the number.
        // When read-only, it is shown as formatted currency.
        if (this.enabled) {
            item6.setAttr(this.getString(R.string.KEY_INPUT_TYPE), 3);
            item6.setViewType(BaseFormListDataAdapter.LIST_ITEM_FORM_INPUT_TEXT);
            item6.setAttr(this.getString(R.string.enabled), this.enabled);
            item6.setAttr(this.getString(R.string.value), this.dispute.amount + "");
        }
        else {
            item6.setAttr(this.getString(R.string.value), Utilities.formatCurrency(this.dispute.amount));
        }

        data.add(item6);

        // payment mode
        AnnualDueDispute item7 = new  AnnualDueDispute();
        item7.setId("mode_payment");
        item7.setAttr(this.getString(R.string.required), true);
        item7.setAttr(this.getString(R.string.label), this.getString(R.string.payment_mode_label));

        List<ListItem> modeOptions = new ArrayList<>();
        modeOptions.add((ListItem) ListItem.newInstance("Online thru RaltaFen", "Online thru RaltaFen"));
        modeOptions.add((ListItem) ListItem.newInstance("Onsite at IBP National Office", "Onsite at IBP National Office"));
        modeOptions.add((ListItem) ListItem.newInstance("Paid to Chapter", "Paid to Chapter"));
        modeOptions.add((ListItem) ListItem.newInstance("Via BDO Payment Facility", "Via BDO Payment Facility"));

        item7.setAttr(this.getString(R.string.KEY_OPTIONS), modeOptions);
        // When editable, the stored mode is given as the select's value. When read-only, a linear
        // search finds the option whose id equals the stored mode, and that option's "value"
        // attribute is shown. No match gives null, and an empty or null stored mode sets no value
        // at all.
        if (this.enabled) {
            item7.setViewType(BaseFormListDataAdapter.LIST_ITEM_FORM_INPUT_SELECT);
            item7.setAttr(this.getString(R.string.value), this.dispute.mode_payment);
        }
        else if (this.dispute.mode_payment != null && !this.dispute.mode_payment.isEmpty()) {

            ListItem selected  = null;
            int x = 0;
            while (x < modeOptions.size()) {
                if (modeOptions.get(x).getId().equals(this.dispute.mode_payment)) {
                    selected = modeOptions.get(x);
                    break;
                }
                x ++;
            }

            item7.setAttr(this.getString(R.string.value), (selected != null ? selected.getAttr("value") : null));
        }
        item7.setAttr(this.getString(R.string.KEY_PLACEHOLDER), this.getString(R.string.payment_mode_placeholder));
        data.add(item7);

        // proof of pament
        if (this.enabled || (this.dispute.image != null && !this.dispute.image.isEmpty())) {
            AnnualDueDispute item8 = new AnnualDueDispute();
            item8.setId("image");
            item8.setAttr(this.getString(R.string.label), this.getString(R.string.proof_payment_label));
            item8.setAttr(this.getString(R.string.placeholder), this.getString(R.string.proof_payment_placeholder));
            item8.setViewType(BaseFormListDataAdapter.LIST_ITEM_FORM_INPUT_FILE);
            item8.setAttr(this.getString(R.string.enabled), this.enabled);
            item8.setAttr(this.getString(R.string.value), this.dispute.image);
            data.add(item8);
        }

        // The explanatory header rows are only added when the form is editable.
        if (this.enabled) {
            AnnualDueDispute item9 = new AnnualDueDispute();
            item9.setId("lower_description");
            item9.setViewType(BaseListDataAdapter.LIST_ITEM_SUB_HEADER);
            item9.setAttr(this.getString(R.string.KEY_DESCRIPTION), this.getString(R.string.annual_dues_dispute_form_lower_description));
            data.add(item9);
        }

        // The additional-details row appears when the form is editable or when details were
        // stored.
        if (this.enabled || (this.dispute.additional_details != null && !this.dispute.additional_details.isEmpty())) {
            AnnualDueDispute item10 = new AnnualDueDispute();
            item10.setId("additional_details");
            item10.setAttr(this.getString(R.string.label), this.getString(R.string.additional_payment_details_label));
            item10.setAttr(this.getString(R.string.placeholder), this.getString(R.string.additional_payment_details_placeholder));
            item10.setViewType(BaseFormListDataAdapter.LIST_ITEM_FORM_INPUT_TEXTAREA);
            item10.setAttr(this.getString(R.string.enabled), this.enabled);
            item10.setAttr(this.getString(R.string.value), this.dispute.additional_details);
            data.add(item10);
        }

        if (this.enabled) {
            AnnualDueDispute item11 = new AnnualDueDispute();
            item11.setId("additional_description");
            item11.setViewType(BaseListDataAdapter.LIST_ITEM_SUB_HEADER);
            item11.setAttr(this.getString(R.string.KEY_DESCRIPTION), this.getString(R.string.annual_dues_dispute_form_additional_description));
            data.add(item11);
        }

        this.addItems(data);

        // The menu is refreshed now that enabled and years are set for edit mode.
        this.invalidateOptionsMenu();
    }

    @Override
    public HashMap<String, Object> preSubmit() {

        // Takes the field values gathered by the base form and adds the current user's id before
        // submitting.
        HashMap<String,Object> params = super.preSubmit();
        params.put(this.getString(R.string.KEY_USER_ID), SessionManager.auth().getId());
        return params;
    }

    @Override
    public void requestSubmit(HashMap<String, Object> params, final ResultInterface ri) {

        // For a new dispute, the image path is taken out of params and passed separately to
        // createAnnualDueDispute.
        if (this.requestID.equals("0")) {
            final String imagePath = (String)params.get("image");

            params.remove("image");
            HttpClientApi.createAnnualDueDispute(imagePath, params, (Object result) -> {
                ri.onComplete(result, null);
            }, (VolleyError error) -> {
                ri.onComplete(null, error);
            });
        }
        else {

            final String imagePath = (String)params.get("image");
            // an already uploaded image is not sent again
            if (imagePath != null && !imagePath.isEmpty() && (imagePath.contains("http://") || imagePath.contains("https://")))
                params.remove("image");

            HttpClientApi.updateAnnualDueDispute(this.dispute.getId(), params, (Object result) -> {
                if (imagePath == null || imagePath.isEmpty() || imagePath.contains("http://") || imagePath.contains("https://")) {
                    ri.onComplete(result, null);
                }
                else {
                    ArrayList<String> imagePaths = new ArrayList<>();
                    imagePaths.add(imagePath);

                    // The upload is linked to the dispute's id. On success, ri gets the update's
                    // result. If the upload fails, ri gets the upload error even though the update
                    // already succeeded.
                    HttpClientApi.uploadImage(imagePaths, "annual_dues_dispute", "annual_dues_dispute_id", dispute.getId(), (Object result2) -> {
                        ri.onComplete(result, null);
                    }, (VolleyError error) -> {
                        ri.onComplete(null, error);
                    });
                }
            }, (VolleyError error) -> {
                ri.onComplete(null, error);
            });
        }
    }

    @Override
    public void postSubmit(Object result) {
        // Clears loading and shows a success dialog. When the dialog is dismissed, the
        // "annual-dispute-changed" broadcast is sent first and then the activity is closed with
        // RESULT_OK. Receivers must listen for that exact action name.
        this.setLoading(false);
        UIManager.showSuccess(this.getString(R.string.annual_due_dispute_form_success_message), this.getString(R.string.annual_due_dispute_form_success_title), (DialogInterface dialog) -> {
            BroadcastManager.sendBroadcast(this.getContext(), "annual-dispute-changed");
            NavigationManager.popActivity(Activity.RESULT_OK, new Intent());
        });
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // The Submit item uses item id 0, which onOptionsItemSelected checks for.
        if (!this.loading && this.enabled && this.years.size() > 0)
            menu.add(0, 0, 0, this.getString(R.string.TITLE_SUBMIT)).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // A tap on item 0 starts the form submit. The event is still passed to super for every
        // item.
        if (item.getItemId() == 0) {
            this.submit();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public AnnualDueDispute newResource(String result) {
        // Turns a JSON string into one AnnualDueDispute resource for the base list fragment.
        return (AnnualDueDispute) AnnualDueDispute.initWithJson(result, AnnualDueDispute.class);
    }

    @Override
    public BaseFormListDataAdapter newAdapter() {
        // Every row is shown with the shared form adapter, which uses this fragment's context.
        return new BaseFormListDataAdapter(this.getContext());
    }
}
