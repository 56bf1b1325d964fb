/*
 * Shared base for change-request forms. It reads an optional existing change request from the
 * fragment arguments; subclasses build the rows in loadItems and give the request type in getType.
 * On submit, preSubmit reshapes the form values into the request payload, requestSubmit creates or
 * updates the request and uploads a local supporting document, and postSubmit confirms and closes
 * the screen. getHeaders supplies read-only date, status and review rows for an existing request.
 */
package ph.raltafen.raltaFen.Fragments.Correction;

import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.pelvalin.core.Fragments.List.Form.BaseFormListFragment;
import com.pelvalin.core.Fragments.List.ListItem;
import com.pelvalin.core.Interfaces.ResultInterface;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import ph.raltafen.raltaFen.Fragments.AnnualDue.AnnualDueDispute;
import ph.raltafen.raltaFen.Fragments.Service.UserRequest;
import ph.raltafen.raltaFen.Models.Managers.BroadcastManager;
import ph.raltafen.raltaFen.Models.Managers.NavigationManager;
import ph.raltafen.raltaFen.Models.Managers.SessionManager;
import ph.raltafen.raltaFen.Models.Managers.UIManager;
import ph.raltafen.raltaFen.Models.Network.HttpClientApi;
import ph.raltafen.raltaFen.Models.Services.Constants;
import ph.raltafen.raltaFen.Models.Services.Utilities;
import ph.raltafen.raltaFen.R;

public class CorrectionFormFragment extends BaseFormListFragment<ListItem, CorrectionFormDataAdapter> {
    /**
     * Null when creating a new request. A non-null value switches each submit step to update
     * behaviour and drives the header rows.
     */
    protected ChangeRequest changeRequest;
    protected UserRequest userRequest;

    public void initialize() {
        this.setHasOptionsMenu(true);
        Bundle bundle = this.getArguments();
        // Both extras are read before super.initialize() so they are already set when base
        // initialization runs.
        userRequest = bundle!=null ? (UserRequest) bundle.get("user_request") : null;
        changeRequest = bundle!=null ? (ChangeRequest) bundle.get("change_request") : null;
        super.initialize();

        // Requires the host to be an AppCompatActivity with a support action bar; the close icon
        // replaces the up arrow.
        AppCompatActivity activity = (AppCompatActivity)this.getActivity();
        ActionBar actionBar = activity.getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayShowTitleEnabled(true);
        actionBar.setHomeAsUpIndicator(R.drawable.ic_baseline_close_24);
        listView.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.background));
    }

    /**
     * Default type code sent for a new request; subclasses override it.
     */
    protected int getType() {
        return 0;
    }

    protected void loadItems() {

    }

    /**
     * Hook for subclasses to reshape the detail fields; the base returns the map unchanged.
     */
    HashMap<String, Object> getChangeRequestDetailsParams(HashMap<String, Object> params) {
        return params;
    }

    /**
     * Rebuilds the rows on every data load, after the base class has handled the data.
     */
    public void onLoadData(Object data) {
        super.onLoadData(data);

        if (changeRequest!=null)
            Log.e("Change Request", new Gson().toJson(changeRequest));
        this.loadItems();
    }

    public ListItem newResource(String json) {
        return ListItem.initWithJson(json, ListItem.class);
    }

    public CorrectionFormDataAdapter newAdapter() {
        return new CorrectionFormDataAdapter(this.getContext());
    }

    /**
     * Splits form values into top-level fields and details. For a new request with inputs
     * {chapter_id: 5, notes: x, supporting_document: /a.jpg}, the result holds the user id and
     * type keys plus notes, supporting_document and details[chapter_id]=5. An update omits user id
     * and type and nests the remaining values as one details map.
     */
    public HashMap<String, Object> preSubmit() {
        HashMap<String, Object> formParams = super.preSubmit();
        HashMap<String, Object> params = new HashMap<>();
        if (changeRequest==null)
        {
            params.put(getString(R.string.KEY_USER_ID), SessionManager.auth().getId());
            params.put(getString(R.string.KEY_TYPE), this.getType());
        }

        String supportingDocument;
        // These two are moved out of formParams so they are not repeated among the details.
        if (formParams.containsKey("supporting_document")) {
            supportingDocument = (String) formParams.get("supporting_document");
            formParams.remove("supporting_document");
            params.put("supporting_document", supportingDocument);
        }

        String notes;
        if (formParams.containsKey("notes")) {
            notes = (String) formParams.get("notes");
            formParams.remove("notes");
            params.put("notes", notes);
        }

        if (changeRequest==null)
        {
            // New requests send details as bracketed keys, one entry per remaining form value.
            for (Map.Entry<String, Object> entry : getChangeRequestDetailsParams(formParams).entrySet()) {
                params.put("details[" + entry.getKey() + "]", entry.getValue());
            }
        }
        else
        {
            params.put("details", getChangeRequestDetailsParams(formParams));
        }

        Log.e("params", ""+params);
        return params;
    }

    public void requestSubmit(HashMap<String, Object> params, ResultInterface callback) {
        String supportingDocument = null;
        if (params.containsKey("supporting_document") && !((String)params.get("supporting_document")).contains("http://") && !((String)params.get("supporting_document")).contains("https://")) {
             supportingDocument = (String) params.get("supporting_document");
            params.remove("supporting_document");
        }

        if (changeRequest==null) {
            // Creation passes the local file path alongside the params in the same call.
            HttpClientApi.createChangeRequest(params, supportingDocument, response -> {
                callback.onComplete(response, null);
            }, error -> callback.onComplete(null, error));
        }
        else
        {
            Log.e("Params", "" + params);
            // Copied into an effectively final local so the lambda below can capture it.
            String finalSupportingDocument = supportingDocument;
            HttpClientApi.updateChangeRequest(changeRequest.getId(), params, response -> {
                // The upload starts only after the update succeeds, and callback receives the
                // update response rather than the upload response.
                if (finalSupportingDocument !=null && !finalSupportingDocument.isEmpty() && !finalSupportingDocument.contains("http://") && !finalSupportingDocument.contains("https://"))
                {
                    ArrayList<String> supportingDocuments = new ArrayList<>();
                    supportingDocuments.add(finalSupportingDocument);
                    HttpClientApi.uploadImage(supportingDocuments, "change_request", "change_request_id", changeRequest.getId(), response1 -> {
                        callback.onComplete(response, null);
                    }, error -> callback.onComplete(null, error));
                }
                else
                {
                    callback.onComplete(response, null);
                }
            }, error -> callback.onComplete(null, error));
        }

    }

    public void postSubmit(Object data) {
        super.postSubmit(data);
        // The OK handler sends the "change-request" broadcast and then closes the activity.
        UIManager.showOk(getString(changeRequest!=null ? R.string.change_request_form_success_message_updated : R.string.change_request_form_success_message_created), getString(R.string.change_request_form_success_title), dialog -> {
            BroadcastManager.sendBroadcast(this.getContext(), "change-request");
            NavigationManager.dismissActivity(-1, null);
        });
    }

    public void onCreateOptionsMenu(final Menu menu, final MenuInflater menuInflater) {
        // Submit is offered only when not loading and the form is editable; loadItems refreshes
        // the menu after setting enabled.
        if (!loading && enabled)
            menu.add(Menu.NONE, 0, Menu.NONE, getString(R.string.TITLE_SUBMIT)).setShowAsAction(2);
        super.onCreateOptionsMenu(menu, menuInflater);
    }

    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        // Id 0 matches the submit item added in onCreateOptionsMenu.
        if (itemId == 0) {
            this.submit();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Returns no rows for a new request. For an existing one it always adds the submitted date and
     * status. It adds the review date for any status except SUBMITTED, and the rejection reason
     * and reviewer notes only for REJECTED or CLOSED.
     */
    public List<ListItem> getHeaders() {
        List<ListItem> items = new ArrayList<>();
        if (changeRequest != null) {
            ListItem item = new ListItem();
            item = new ListItem();
            item.setId("submitted_date");
            item.setAttr(this.getString(R.string.label), getString(R.string.date_submitted_label));
            item.setAttr(this.getString(R.string.value), Utilities.formatDate(changeRequest.submit_time, Constants.SHORT_DATETIME_FORMAT, Constants.MYSQL_DATE_FORMAT));
            items.add(item);

            String status = null;
            // A status outside the four constants leaves the displayed value null.
            switch (changeRequest.status) {
                case ChangeRequest.CHANGE_REQUEST_STATUS_SUBMITTED:
                    status = "Pending Review";
                    break;
                case ChangeRequest.CHANGE_REQUEST_STATUS_UPDATED:
                    status = "Updated";
                    break;
                case ChangeRequest.CHANGE_REQUEST_STATUS_REJECTED:
                    status = "Resubmit";
                    break;
                case ChangeRequest.CHANGE_REQUEST_STATUS_CLOSED:
                    status = "Closed";
                    break;
            }
            item = new ListItem();
            item.setId("status");
            item.setAttr(this.getString(R.string.label), getString(R.string.status_label));
            item.setAttr(this.getString(R.string.value), status);
            items.add(item);

            if (changeRequest.status != ChangeRequest.CHANGE_REQUEST_STATUS_SUBMITTED) {
                item = new ListItem();
                item.setId("reviewed_date");
                item.setAttr(this.getString(R.string.label), getString(R.string.date_reviewed_label));
                item.setAttr(this.getString(R.string.value), Utilities.formatDate(changeRequest.review_time, Constants.SHORT_DATETIME_FORMAT, Constants.MYSQL_DATE_FORMAT));
                items.add(item);
            }

            if (changeRequest.status == ChangeRequest.CHANGE_REQUEST_STATUS_REJECTED || changeRequest.status == ChangeRequest.CHANGE_REQUEST_STATUS_CLOSED) {
                item = new ListItem();
                item.setId("reason_rejection");
                item.setAttr(this.getString(R.string.label), getString(R.string.reason_rejection));
                item.setAttr(this.getString(R.string.value), changeRequest.reason_rejection);
                items.add(item);

                AnnualDueDispute annualDue = new AnnualDueDispute();
                annualDue.setId("reviewer_notes");
                annualDue.setAttr(this.getString(R.string.label), getString(R.string.notes_label));
                annualDue.setAttr(this.getString(R.string.value), changeRequest.reviewer_notes);
                items.add(annualDue);
            }
        }
        return items;
    }
}
