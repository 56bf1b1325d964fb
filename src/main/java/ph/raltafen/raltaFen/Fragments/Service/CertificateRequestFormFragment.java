/*
 * Builds and submits a certificate request form as a list of rows, either blank for a new request
 * or filled from a "user_request" argument for an existing one. Loading runs as a chain: loadData
 * refreshes the session user, then requestUserTicket, then loadNotices, then requestData, then
 * onLoadData, then loadComputationTransactionFee, and finally loadItems rebuilds every row. The
 * fields type, purpose, issue_date_preference, eventID, fees, transactionFee and the three notice
 * strings are shared by the row listeners, the fee computation, the submit-button gating in
 * onCreateOptionsMenu and preSubmit. Changing the type row re-runs most of that chain so that
 * notices, fees and rows match the new type.
 */
package ph.raltafen.raltaFen.Fragments.Service;

import com.pelvalin.core.Fragments.List.BaseListDataAdapter;
import com.pelvalin.core.Fragments.List.Form.BaseFormListDataAdapter;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.widget.LinearLayout;

import androidx.core.content.ContextCompat;

import com.pelvalin.core.Fragments.List.Form.BaseFormListFragment;
import com.pelvalin.core.Fragments.List.ListItem;
import com.pelvalin.core.Interfaces.ResultInterface;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

import ph.raltafen.raltaFen.Controllers.Home.Form.FormBillingActivity;
import ph.raltafen.raltaFen.Models.Listeners.ValueChangeListener;
import ph.raltafen.raltaFen.Models.Managers.NavigationManager;
import ph.raltafen.raltaFen.Models.Managers.SessionManager;
import ph.raltafen.raltaFen.Models.Managers.ShareManager;
import ph.raltafen.raltaFen.Models.Managers.UIManager;
import ph.raltafen.raltaFen.Models.Network.HttpClientApi;
import ph.raltafen.raltaFen.Models.Services.Constants;
import ph.raltafen.raltaFen.Models.Services.Utilities;
import ph.raltafen.raltaFen.Models.User;
import ph.raltafen.raltaFen.Models.UserTicket;
import ph.raltafen.raltaFen.R;

public class CertificateRequestFormFragment  extends BaseFormListFragment<ListItem, CertificateRequestDataAdapter> implements NoticesUIInterface {
    protected int type;
    protected String purpose;
    /**
     * -1 means no preference is chosen; the form row and onCreateOptionsMenu only treat values
     * above -1 as a selection.
     */
    protected int issue_date_preference = -1;
    /**
     * Non-null when an existing request is shown; the form becomes read-only when its status is 4
     * or 1 (see loadItems).
     */
    protected UserRequest userRequest;
    protected LinearLayout notice;
    /**
     * Replaced on every onLoadData; getAmountFees looks settings up in it by type.
     */
    List<RequestSetting> fees = new ArrayList<>();
    /**
     * Built from service_fees.transaction_fee in the settings response and handed unchanged to the
     * "total" row.
     */
    ListItem serviceFee = null;
    /**
     * Holds the last server-computed fee; it is reset to 0 whenever there is no purpose or no
     * positive type.
     */
    protected float transactionFee = 0;
    /**
     * The chosen event ticket id; it is cleared whenever the type switches to 6 or 7, so a ticket
     * from an earlier choice is never reused.
     */
    protected String eventID;
    /**
     * The three notice strings are set only through the setters at the end; hasNotices checks
     * noticeID and noticeAnnualDue, while hasAllNotices also checks noticePendingCase.
     */
    protected String noticeID = null;
    protected String noticePendingCase = null;
    protected String noticeAnnualDue = null;
    /**
     * Refreshed from the session user only when updateUser returns a response; it is one of the
     * conditions that show the Life Membership option.
     */
    protected boolean hasLifetimeRequest = false;

    /**
     * Loaded only for new requests of type 6 or 7, and left as it was when the ticket request
     * fails.
     */
    protected UserTicket userTicket = null;

    @Override
    protected int getLayoutId() {
        return R.layout.services_fragment;
    }

    @Override
    public void initialize() {
        setHasOptionsMenu(true);

        Bundle bundle = getArguments();
        // The request and its fields are read before super.initialize() so that type, purpose and
        // preference already hold the stored values when base initialization runs.
        userRequest = bundle != null ? (UserRequest) bundle.get("user_request") : null;
        if(userRequest != null) {
            type = userRequest.type;
            issue_date_preference = userRequest.issue_date_preference;
            purpose = userRequest.purpose;
        }
        super.initialize();
        // Container that renderNotices fills or clears; it is looked up from rootView after the
        // base initialization.
        notice = (LinearLayout) rootView.findViewById(R.id.notice);
        applyClose();
        listView.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.background));
        adapter.setOnItemSelectedListener((view, position, resource) -> {
            // View type 201 marks the file rows added at the end of loadItems; tapping one opens
            // the PDF viewer with the file's url and name, titled by the file type.
            if (resource.getViewType() == 201) {
                UserRequestFile file = (UserRequestFile) resource.getAttr("value");
                HashMap<String, Serializable> bundleArgs = new HashMap<>();
                bundleArgs.put("title", UserRequest.getTitle(file.type));
                bundleArgs.put("url", file.url);
                bundleArgs.put("filename", file.filename);
                NavigationManager.navigateFragment(view, R.id.pdfViewerFragment, bundleArgs);
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        applyClose();
    }

    /**
     * Fetches event tickets only for a new request of type 6 or 7; otherwise it completes at once
     * with an empty string so callers can chain on it. A failed fetch still completes (with the
     * error), so the caller's chain goes on.
     */
    protected void requestUserTicket(int type, ResultInterface callback) {
        if(Arrays.asList(6, 7).contains(type) && userRequest == null) {
            HashMap<String, Object> params = new HashMap<>();
            params.put("certification_request", type);
            params.put("user_id", SessionManager.auth().getId());
            HttpClientApi.loadUserTickets(params, (response) -> {
                userTicket = UserTicket.initWithJson((String) response);
                callback.onComplete(response, null);
            }, (error) -> {
                callback.onComplete(null, error);
            });
        } else {
            callback.onComplete("", null);
        }
    }

    @Override
    public void loadData(boolean loading, final ResultInterface callback) {
        // Each load clears the list first. Errors from updateUser and from the ticket request do
        // not stop the chain: notices and settings are still requested.
        resetData();
        setLoading(loading);
        SessionManager.updateUser((response, error) -> {
            if(response != null) {
                hasLifetimeRequest = SessionManager.auth().allow_certificate_life_membership;
            }
            requestUserTicket(type, (ticket, error2) -> {
                loadNotices(getContext(), type, (w, e) -> requestData(callback));
            });
        });
    }

    /**
     * Linear scan that parses each setting's type string with Integer.valueOf; when several
     * entries match, the last one wins, and the result is null when none match.
     */
    public RequestSetting getRequestSettingByType(List<RequestSetting> list, int type) {
        RequestSetting setting = null;
        for (int i = 0; i < list.size(); i++) {
            if( type == Integer.valueOf(list.get(i).type)) {
                setting = list.get(i);
            }
        }

        return setting;
    }

    /**
     * Fee before the transaction charge, computed as the per-type processing fee times the number
     * of comma-separated purposes. Type 1 also adds type 2's fee: with fees of 100 and 50 and
     * purpose "Employment,Others", the amount is (100 + 50) * 2 = 300. Without a purpose or a
     * positive type it returns 0.
     */
    protected float getAmountFees() {
        float amount = 0;
        if(purpose != null && !purpose.isEmpty() && type > 0) {
            float fee = getRequestSettingByType(fees, type).processing_fee;
            if(type == 1) {
                fee += getRequestSettingByType(fees, 2).processing_fee;
            }
            if(!purpose.isEmpty()) {
                amount = fee * purpose.split(",").length;
            }
        }

        return amount;
    }

    /**
     * Asks the server for the transaction fee on the amount from getAmountFees, then stores it in
     * the field before calling back. On a network error only UIManager.showError runs and the
     * callback is not invoked.
     */
    protected void loadComputationTransactionFee(ResultInterface callback) {
        HashMap<String , Object> params = new HashMap<>();
        float amount = getAmountFees();

        if(purpose != null && !purpose.isEmpty() && type > 0) {
            params.put("amount", amount);
            params.put("user_id", SessionManager.auth().getId());
            params.put("action", "compute");
            params.put("subject", "transaction-fee");
            HttpClientApi.postComputeTransactionFee(params, (feeResponse) -> {
                Log.e("Transaction Fee", String.valueOf(feeResponse) + " - " + amount);
                float transactionFee = 0;
                try {
                    // The "results" value arrives as a string; any parse failure leaves the fee at
                    // 0.
                    transactionFee = Float.valueOf(new JSONObject((String) feeResponse).getString("results")).floatValue();
                } catch (Exception exc) {

                }

                this.transactionFee = transactionFee;
                callback.onComplete(transactionFee, null);
            }, UIManager::showError);
        } else {
            transactionFee = 0;
            callback.onComplete(0, null);
        }
    }


    @Override
    public void requestData(final ResultInterface callback) {
        HashMap<String, Object> params = new HashMap<>();
        // Sends no filter parameters, so the server's full set of request settings comes back and
        // is parsed in onLoadData.
        HttpClientApi.loadRequestSettings(params, (response) -> {
            callback.onComplete(response, null);
        }, (exception) -> {
            callback.onComplete(null, exception);
        });
    }

    @Override
    public void onLoadData(Object response) {
        super.onLoadData(response);
        // fees is rebuilt from scratch, so a parse failure part-way leaves only the settings read
        // before it, and serviceFee keeps its earlier value.
        fees = new ArrayList<>();
        RequestSetting setting;
        JSONObject results;
        try {
            Log.e("Request", (String) response);
            results = new JSONObject((String) response);

            for (int i = 0; i < results.getJSONArray("request_settings").length(); i++) {
                setting = RequestSetting.initWithJson(results.getJSONArray("request_settings").getString(i));
                fees.add(setting);
            }

            serviceFee = new ListItem<>();
            serviceFee.setId("service_fees");
            serviceFee.setAttr("name", results.getJSONObject("service_fees").getJSONObject("transaction_fee").getString("name"));
            serviceFee.setAttr("value", results.getJSONObject("service_fees").getJSONObject("transaction_fee").getString("value"));

        }
        catch (Exception e) {
            Log.e("Error", e.getMessage() + " ");
        }

        // The fee is computed only after fees is filled, because getAmountFees reads it; rows are
        // then built with the fresh fee.
        loadComputationTransactionFee((resultTransaction, error) -> {
            loadItems();
            invalidateOptionsMenu();
        });
    }

    /**
     * Rebuilds every row from the current fields. loadData and the type listener call it again
     * after each change, so any state that must survive a rebuild has to live in fields, not in
     * rows.
     */
    protected void loadItems() {
        adapter.clear();

        List<ListItem> items = new ArrayList<>();
        ListItem item = new ListItem();
        Boolean required = true;
        List<ListItem> options;

        enabled = true;
        // An existing request with status 4 or 1 is read-only; a new request is always editable.
        enabled = userRequest == null || !Arrays.asList(4, 1).contains(userRequest.status);

        item = new ListItem();
        item.setViewType(BaseListDataAdapter.LIST_ITEM_SUB_HEADER);
        items.add(item);

        options = new ArrayList<>();
        options.add(ListItem.newInstance(String.valueOf(8), "Good Standing"));
        options.add(ListItem.newInstance(String.valueOf(2), "No Pending Case"));
        options.add(ListItem.newInstance(String.valueOf(1), "Good Standing and No Pending Case"));

        User auth = SessionManager.auth();

        // Life Membership (5) is offered only when the session allows it or an existing request is
        // shown, and only when the user is a lifetime member or the shown request is already of
        // type 5.
        if((hasLifetimeRequest || userRequest != null) &&
            ((auth != null && auth.isLifetimeMember())
            || (userRequest != null && String.valueOf(type).equals(String.valueOf(5))))) {
            options.add(ListItem.newInstance(String.valueOf(5), "Life Membership"));
        }

        options.add(ListItem.newInstance(String.valueOf(6), "Attendance/Appearance"));
        options.add(ListItem.newInstance(String.valueOf(7), "Participation"));

        item = new ListItem();
        item.setId("type");
        item.setAttr(getString(R.string.label), userRequest != null ? "Request Type" : getString(R.string.request_certification_label));
        item.setAttr(getString(R.string.placeholder),
                getString(R.string.request_certification_placeholder));
        // On a type change: type 5 fixes purpose to "Others" and preference to 1, because its
        // purpose and preference rows are not shown; preSubmit sends the same values. Then
        // tickets, notices, the fee and all rows are reloaded under a progress dialog.
        item.setAttr(getString(R.string.change_listener), (ValueChangeListener) (newValue, selectedOption) -> {
            ListItem total = adapter.getItemById("total");
            // Clearing the selection gives -1, which the menu check treats as no type.
            type = selectedOption == null ? -1 : Integer.valueOf((String) selectedOption);
            if(type == 5) {
                purpose = "Others";
                issue_date_preference = 1;
            }
            if(Arrays.asList(6, 7).contains(type)) {
                eventID = null;

            }

            // The "total" row is refreshed with its current attributes before the reload chain
            // rebuilds the list.
            int position = getPositionById("total");
            if(position > -1) {
                updateItem(position, total);
            }

            UIManager.showProgress();
            requestUserTicket(type, (ticket, error2) -> {
                loadNotices(getContext(), type, (w, e) -> {
                    renderNotices((String) selectedOption);
                    loadComputationTransactionFee((result, error) -> {
                        invalidateOptionsMenu();
                        loadItems();
                        UIManager.hideProgress();
                    });
                });
            });
        });

        // For an existing request the row only shows the matching option's value as plain text; it
        // gets no options or select view type, so the type cannot be changed.
        if(userRequest != null) {
            for(int i = 0; i < options.size(); i++) {
                ListItem listItem = options.get(i);
                if(listItem.getId().equals(String.valueOf(type))) {
                    item.setAttr(getString(R.string.value), listItem.getAttr("value", ""));
                    break;
                }
            }
        } else {
            item.setAttr(getString(R.string.required), required);
            item.setAttr(getString(R.string.KEY_OPTIONS), options);
            item.setAttr("value", String.valueOf(type));
            item.setViewType(BaseFormListDataAdapter.LIST_ITEM_FORM_INPUT_SELECT);
        }
        items.add(item);

        // Add information for request
        if(userRequest != null) {
            item = new ListItem();
            item.setId("status_divider");
            item.setViewType(BaseListDataAdapter.LIST_ITEM_SUB_HEADER);
            items.add(item);

            item = new ListItem();
            item.setId("status");
            item.setAttr("label", "Status");
            item.setAttr("value", userRequest.getStatus(true));
            items.add(item);

            item = new ListItem();
            item.setId("date_requested");
            item.setAttr("label", "Date Requested");
            item.setAttr("value", Utilities.formatDate(userRequest.insert_time, Constants.SHORT_DATETIME_FORMAT));
            items.add(item);

            if(userRequest.official_receipt != null && !userRequest.official_receipt.isEmpty()) {
                item = new ListItem();
                item.setId("order_number");
                item.setAttr("label", "O.R. Number");
                item.setAttr("value", userRequest.official_receipt);
                items.add(item);
            }
        }


        // Event tickets are picked only when creating a type 6 or 7 request; preSubmit picks up
        // the chosen ticket from this row's "user_ticket_id" key.
        if(Arrays.asList(6, 7).contains(type) && userRequest == null) {
            item = new ListItem();
            item.setId("event_divider");
            item.setViewType(BaseListDataAdapter.LIST_ITEM_SUB_HEADER);
            items.add(item);

            item = new ListItem();
            item.setId("user_ticket_id");
            item.setAttr("label", "Event");
            item.setAttr("placeholder", "Select event");
            if(enabled) {
                List<ListItem> listItems = new ArrayList<>();
                // userTicket stays null when the ticket request failed, which leaves the list
                // empty so the empty-state row is shown.
                for(int i = 0; userTicket != null && i < userTicket.getItems().size(); i++) {
                    UserTicket userTicket1 = userTicket.getItems().get(i);
                    listItems.add(ListItem.newInstance(userTicket1.getId(), userTicket1.event_title));
                }
                if(listItems.size() > 0) {
                    item.setViewType(BaseFormListDataAdapter.LIST_ITEM_FORM_INPUT_SELECT);
                    item.setAttr("options", listItems);
                    item.setAttr("value", eventID);
                    item.setAttr(getString(R.string.change_listener), (ValueChangeListener) (newValue, selectedOption) -> {
                        invalidateOptionsMenu();
                        eventID = (String) selectedOption;
                    });
                } else {
                    item.setAttr("layout", R.drawable.no_event_tickets);
                    item.setAttr("message", "No Tickets");
                    item.setViewType(BaseListDataAdapter.LIST_ITEM_EMPTY);
                }
            }
            items.add(item);
        }

        // Types 5, 8, 1 and 2 share the fee total; types other than 5 also get purpose and
        // issue-date rows.
        if(Arrays.asList(5, 8, 1, 2).contains(type)) {
            if(type != 5) {
                item = new ListItem();
                item.setId("divider");
                item.setViewType(BaseListDataAdapter.LIST_ITEM_SUB_HEADER);
                items.add(item);

                item = new ListItem();
                item.setId("purpose");
                item.setAttr(getString(R.string.required), required);
                item.setAttr(getString(R.string.label), getString(R.string.request_purpose_label));
                item.setAttr(getString(R.string.placeholder),
                        getString(R.string.request_purpose_placeholder));

                options = new ArrayList<>();
                List<String> typeValues = Arrays.asList("Notarial Commission", "Judicial and Bar Council", "Employment",
                        "State Bar", "Promotion", "Office of the Solicitor General", "Enrollment for Local and Foreign Study",
                        "IBP Lifetime Membership", "Others");

                for(int i = 0; i < typeValues.size(); i++) {
                    options.add(ListItem.newInstance(typeValues.get(i), typeValues.get(i)));
                }

                item.setAttr(getString(R.string.KEY_OPTIONS), options);
                // The selection is returned as option values; getAmountFees counts purposes by
                // splitting this value on commas.
                item.setAttr(getString(R.string.KEY_RETURN_TYPE), Constants.SelectReturn.Value);
                item.setAttr(getString(R.string.value), purpose);
                item.setViewType(BaseFormListDataAdapter.LIST_ITEM_FORM_INPUT_SELECT_MULTIPLE);

                // A purpose change updates the existing "total" row in place rather than
                // rebuilding the list, recomputing the transaction fee while the loading state is
                // shown.
                item.setAttr(getString(R.string.change_listener), (ValueChangeListener) (newValue, selectedOption) -> {
                    ListItem total = adapter.getItemById("total");
                    total.setAttr("purpose", selectedOption);
                    purpose = (String) selectedOption;
                    setLoading(true);
                    invalidateOptionsMenu();
                    loadComputationTransactionFee((result, error) -> {
                        total.setAttr("transaction_fee", transactionFee);
                        updateItem(getPositionById("total"), total);
                        setLoading(false);
                    });
                });
                items.add(item);
            }

            item = new ListItem();
            item.setId("total");
            if(enabled) {
                // View type 200 is the total row; it receives the type, purpose, settings, service
                // fee and computed fee it needs. A disabled form shows only a plain sub-header in
                // its place.
                item.setViewType(200);
                if(type != 5) {
                    item.setAttr(getString(R.string.description), getString(R.string.certification_request_total_description));
                }
                item.setAttr("type", type > -1 ? String.valueOf(type) : null);
                item.setAttr("purpose", purpose);
                item.setAttr("fees", fees);
                item.setAttr("service", serviceFee);
                item.setAttr("transaction_fee", transactionFee);
            } else {
                item.setViewType(BaseListDataAdapter.LIST_ITEM_SUB_HEADER);
            }
            items.add(item);

            if(type != 5) {
                item = new ListItem();
                item.setId("issue_date_preference");
                item.setAttr(getString(R.string.required), required);
                item.setAttr(getString(R.string.label), getString(R.string.issue_date_preference_label));
                item.setAttr(getString(R.string.placeholder), "select one");

                options = new ArrayList<>();
                // Values "0" and "1" are parsed back into issue_date_preference by the listener
                // below.
                options.add(ListItem.newInstance("0", "Dated yesterday (receive now)"));
                options.add(ListItem.newInstance("1", "Dated today (receive next business day)"));

                item.setAttr(getString(R.string.KEY_OPTIONS), options);
                item.setAttr(getString(R.string.value), issue_date_preference > -1 ? String.valueOf(issue_date_preference) : null);
                item.setViewType(BaseFormListDataAdapter.LIST_ITEM_FORM_INPUT_SELECT);

                item.setAttr(getString(R.string.change_listener), (ValueChangeListener) (newValue, selectedOption) -> {
                    issue_date_preference = selectedOption == null ? -1 : Integer.valueOf((String) selectedOption);
                    invalidateOptionsMenu();
                });
                items.add(item);

                // Caption row, left out when a read-only request already has files
                if(userRequest == null || userRequest.files == null || userRequest.files.length <= 0 || enabled){
                    item = new ListItem();
                    item.setId("description");
                    item.setViewType(BaseListDataAdapter.LIST_ITEM_SUB_HEADER);
                    if(enabled) {
                        item.setAttr(getString(R.string.description), getString(R.string.certification_request_total_caption));
                    }
                    items.add(item);
                }
            }
        }

        // Each attached file becomes a view type 201 row with id "file-" plus the file id;
        // initialize opens these rows in the PDF viewer.
        if(userRequest != null && userRequest.files != null && userRequest.files.length > 0) {
            item = new ListItem();
            item.setId("files");
            item.setViewType(BaseListDataAdapter.LIST_ITEM_SUB_HEADER);
            item.setAttr("value", "Files");
            items.add(item);
            UserRequestFile requestFile;
            for(int i = 0; i < userRequest.files.length; i++) {
                requestFile = userRequest.files[i];
                item = new ListItem();
                item.setId("file-" + requestFile.getId());
                item.setViewType(201);
                item.setAttr("value", requestFile);
                items.add(item);
            }
        }

        addItems(items);
        // The enabled state is applied after the rows are added, so it covers every new row.
        setEnabled(enabled);

        // For a lifetime member viewing a type 5 request, passing "5" to renderNotices clears the
        // notice area.
        if (SessionManager.auth().isLifetimeMember() && userRequest != null && userRequest.type == 5) {
            renderNotices(String.valueOf(userRequest.type));
        }

        invalidateOptionsMenu();
    }

    @Override
    public ListItem newResource(String json) {
        return (ListItem) ListItem.initWithJson(json, ListItem.class);
    }

    @Override
    public CertificateRequestDataAdapter newAdapter() {
        return new CertificateRequestDataAdapter(getContext());
    }

    @Override
    public HashMap<String, Object> preSubmit() {
        // Adds the user id to the base form values. An existing request is identified by
        // user_request_id and loses "type", so an update never changes it. A new type 5 request
        // gets the fixed purpose and preference that its missing rows cannot supply.
        HashMap<String, Object> params = super.preSubmit();
        params.put(getString(R.string.KEY_USER_ID), SessionManager.auth().getId());
        if(userRequest != null) {
            params.put("user_request_id", userRequest.getId());
            params.remove("type");
        } else if(type == 5) {
            params.put("purpose", "Others");
            params.put("issue_date_preference", "1");
        }

        // A read-only request sends its stored purpose and preference back unchanged.
        if(!enabled && userRequest != null) {
            params.put("purpose", userRequest.purpose);
            params.put("issue_date_preference", userRequest.issue_date_preference);
        }

        return params;
    }


    @Override
    public void requestSubmit(HashMap<String, Object> params, ResultInterface callback) {
        // Uses the stored type for an existing request, else the form's "type" value, which
        // Integer.valueOf then parses.
        final String type = userRequest != null ? String.valueOf(userRequest.type) : (String) params.get("type");
        // Notices are reloaded right before sending. If any blocking notice exists, the notices
        // are shown and the callback gets (null, null), so postSubmit does nothing.
        loadNotices(getContext(), Integer.valueOf(type), (w, e) -> {
            if(hasNotices()) {
                renderNotices(type);
                callback.onComplete(null, null);
            } else if(Arrays.asList(6, 7).contains(Integer.valueOf(type))) {
                HashMap<String, Object> params2 = new HashMap<>();
                params2.put("user_ticket_id", params.get("user_ticket_id"));
                params2.put("type", type);
                HttpClientApi.postUserCertificate(params2, callback);
            } else {
                if(userRequest == null) {
                    HttpClientApi.createUserRequest(params, (response) -> {
                        callback.onComplete(response, null);
                    }, (exception) -> {
                        callback.onComplete(null, exception);
                    });
                } else {
                    HttpClientApi.updateUserRequest(params, (response) -> {
                        callback.onComplete(response, null);
                    }, (exception) -> {
                        callback.onComplete(null, exception);
                    });
                }
            }
        });
    }

    @Override
    public void postSubmit(Object response) {
        super.postSubmit(response);
        // A null response means submission was blocked by notices, so nothing happens.
        if(response != null) {
            // Paid types show the rate-app prompt, then open billing for the request id parsed
            // from the response, with request code 1102. Types 6 and 7 show a success dialog and
            // close with result -1, the value of Activity.RESULT_OK.
            if(!Arrays.asList(6, 7).contains(type)) {
                ShareManager.rateApp(getContext(), getActivity(), (w, e) -> {
                    HashMap<String, Serializable> params = new HashMap<>();
                    params.put(getString(R.string.KEY_TYPE), Constants.PaymentType.UserRequest);
                    params.put("user_request_id", UserRequest.initWithJson((String) response).getId());
                    NavigationManager.pushActivity(FormBillingActivity.class, params, 1102);
                });
            } else {
                UIManager.showSuccess("Certificate generated.", "Submitted", (dialogInterface) -> {
                    NavigationManager.popActivity(-1, new Intent());
                });
            }
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater menuInflater) {
        // Decides whether the submit item is enabled; the type comes from the existing request,
        // else the selected form value, else the field.
        boolean canSubmit = enabled && !loading;
        int type = this.type;
        Log.e("Type", "" + getItemValueByKey(getString(R.string.KEY_TYPE)));
        if(userRequest != null) {
            type = userRequest.type;
        } else if (getItemValueByKey(getString(R.string.KEY_TYPE)) != null) {
            type = Integer.valueOf((String) getItemValueByKey(getString(R.string.KEY_TYPE)));
        }
        String purpose = (String) getItemValueByKey(getString(R.string.KEY_PURPOSE));
        String preference = (String) getItemValueByKey("issue_date_preference");
        String user_ticket_id = (String) getItemValueByKey("user_ticket_id");

        // Types other than 5 need a type, a purpose and a preference. For example, type 8 with
        // purpose "Employment" and preference "1" passes this step.
        if(type != 5) {
            canSubmit = canSubmit && type > 0 && purpose != null && preference != null;
        }
        // Type 5 is blocked only by noticeID or noticeAnnualDue, while other types are also
        // blocked by noticePendingCase. So a pending-case notice stops type 8 but not type 5.
        if(type > 0) {
            canSubmit = canSubmit &&
                    (((!hasAllNotices() && type != 5) ||
                    ((!hasNotices() && type == 5))));
        }
        // For 6 and 7 the result is replaced outright: only the absence of blocking notices and a
        // chosen ticket count. The earlier checks, including purpose and preference rows these
        // types never have, are discarded.
        if(Arrays.asList(6, 7).contains(type)) {
            canSubmit = !hasNotices() && user_ticket_id != null;
        }



        String buttonTitle = getString(R.string.TITLE_NEXT);
        // "Submit" for 6 and 7, which generate the certificate directly; "Next" for the others,
        // which continue to billing.
        if(Arrays.asList(6, 7).contains(type)) {
            buttonTitle = getString(R.string.TITLE_SUBMIT);
        }

        // Read-only existing requests get no button at all.
        if(userRequest == null || enabled) {
            menu.add(Menu.NONE, 0, Menu.NONE, buttonTitle)
                    .setEnabled(canSubmit)
                    .setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        }

        super.onCreateOptionsMenu(menu, menuInflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch(item.getItemId()) {
            // Id 0 is the button added in onCreateOptionsMenu.
            case 0:
                submit();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * A null type or type 5 clears the notice area; any other type delegates to the Context
     * overload to draw the notices.
     */
    public void renderNotices(String request_type) {
        if(request_type == null) {
            notice.removeAllViews();
        } else if(request_type.equals(String.valueOf(5))) {
            notice.removeAllViews();
        } else {
            renderNotices(getContext());
        }
    }

    /**
     * Used to block submission in requestSubmit for every type, and in the menu for type 5 and for
     * 6 and 7.
     */
    public boolean hasNotices() {
        return getNoticeID() != null || getNoticeAnnualDue() != null;
    }

    /**
     * Stricter check that also counts the pending-case notice; the menu uses it only for types
     * other than 5.
     */
    public boolean hasAllNotices() {
        return getNoticePendingCase() != null || getNoticeID() != null || getNoticeAnnualDue() != null;
    }

    public LinearLayout getNotice() {
        return notice;
    }

    public String getNoticeID() {
        return noticeID;
    }

    public String getNoticeAnnualDue() {
        return noticeAnnualDue;
    }

    public String getNoticePendingCase() {
        return noticePendingCase;
    }

    /**
     * The setters store the notice strings that hasNotices and hasAllNotices read.
     */
    public void setNoticeID(String noticeID) {
        this.noticeID = noticeID;
    }
    public void setNoticeAnnualDue(String noticeAnnualDue) {
        this.noticeAnnualDue = noticeAnnualDue;
    }
    public void setNoticePendingCase(String noticePendingCase) {
        this.noticePendingCase  = noticePendingCase;
    }
}
