/*
 * Runs the form for requesting or editing an IBP ID card as a list of ListItem rows, keyed by id,
 * on top of a generic form-list fragment. requestData chains async calls: refresh the session
 * user, load request settings, load provinces, then fetch the user's IBP ID records. It either
 * reports an EXISTING_REQUEST error, which onError turns into a dialog, or passes the settings
 * JSON to onLoadData. onLoadData parses fees and calls loadItems; addCardReplacements and
 * addShippingItems then insert or remove dependent rows as select values change. The fields ibpID,
 * activeIBPID, userRequest and enabled decide which rows exist and whether they can be edited.
 */
package ph.raltafen.raltaFen.Fragments.IBPID;

import com.pelvalin.core.Fragments.List.BaseListDataAdapter;
import com.pelvalin.core.Fragments.List.Form.BaseFormListDataAdapter;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.webkit.URLUtil;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.pelvalin.core.Fragments.List.Form.BaseFormListFragment;
import com.pelvalin.core.Fragments.List.ListItem;
import com.pelvalin.core.Interfaces.ResultInterface;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

import ph.raltafen.raltaFen.Controllers.Services.IBPIDGenerateFormActivity;
import ph.raltafen.raltaFen.Fragments.Billing.ProvinceSelect;
import ph.raltafen.raltaFen.Fragments.Service.RequestSetting;
import ph.raltafen.raltaFen.Fragments.Service.UserRequest;
import ph.raltafen.raltaFen.Models.Address;
import ph.raltafen.raltaFen.Models.Listeners.ValueChangeListener;
import ph.raltafen.raltaFen.Models.Managers.NavigationManager;
import ph.raltafen.raltaFen.Models.Managers.SessionManager;
import ph.raltafen.raltaFen.Models.Managers.UIManager;
import ph.raltafen.raltaFen.Models.Network.HttpClientApi;
import ph.raltafen.raltaFen.Models.Services.Constants;
import ph.raltafen.raltaFen.Models.Services.Utilities;
import ph.raltafen.raltaFen.R;

/**
 * Implements ProvinceSelect through the three JSON accessors below; addShippingItems fills its
 * province, city and barangay options with getProvinces, getCitiesByProvince and
 * getBarangaysByCityProvince.
 */
public class IBPIDFormFragment extends BaseFormListFragment<ListItem,IBPIDFormDataAdapter> implements ProvinceSelect {
    /**
     * Message text of the exception that requestData reports when the user already has a request
     * to resume; onError matches on it.
     */
    public static String EXISTING_REQUEST = "EXISTING_REQUEST";
    /**
     * The IBP ID record tied to userRequest, loaded only when a user request is being edited; it
     * stays null for a new request.
     */
    protected IBPID ibpID;
    protected JsonArray jsonData;
    protected UserRequest userRequest;
    /**
     * Rebuilt from request_settings on each onLoadData and handed to the total row.
     */
    List<RequestSetting> fees = new ArrayList<>();
    /**
     * Fee rows built from service_fees in onLoadData; they stay null until that parse gets far
     * enough.
     */
    ListItem serviceFee = null;
    ListItem courierFee = null;
    /**
     * Holds values kept outside the adapter rows (proof, replacement_reason_notes) so
     * addCardReplacements can restore them each time it rebuilds those rows.
     */
    protected HashMap<String, Object> form  = new HashMap<>();
    /**
     * Set by requestData to the last scanned record whose status is 1, 2, 7 or 8; being non-null
     * is what hasID reports.
     */
    protected IBPID activeIBPID;
    protected LinearLayout notice;
    /**
     * Set by showPopUp so the card-replacement dialog appears at most once per fragment instance,
     * even when onLoadData runs again.
     */
    protected boolean popup = false;
    /**
     * Record found by requestData that stops a new request; set before the EXISTING_REQUEST error
     * is reported.
     */
    protected IBPID existingRequest;



    @Override
    public InputStream getFileJSON() throws IOException {
        // Province data comes from the app's bundled assets, so the fragment must be attached
        // (getActivity() non-null) when this is called.
        return getActivity().getAssets().open("json/ph-provinces.json");
    }

    @Override
    public JsonArray getJSONData() {
        return jsonData;
    }

    @Override
    public void setJSONData(JsonArray jsonData) {
        this.jsonData =jsonData;
    }
    /**
     * True once requestData has seen a record with status 1, 2, 7 or 8 for this user. That turns
     * on the replacement-reason row and the popup.
     */
    protected boolean hasID() {
        return activeIBPID != null;
    }
    @Override
    public void initialize() {
        setHasOptionsMenu(true);
        Bundle args = getArguments();
        // rootView must already be inflated at this point, because notice is looked up on it.
        notice = rootView.findViewById(R.id.notice);
        // userRequest decides the mode for the rest of the class: null means a new request,
        // non-null means an existing one is being edited or resumed.
        userRequest = args != null ? (UserRequest) args.get("user_request") : null;
        super.initialize();
        applyClose();
        // Casts the host to AppCompatActivity and assumes it has a support action bar; the close
        // icon takes the place of the usual back arrow.
        ActionBar actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayShowTitleEnabled(true);
        actionBar.setHomeAsUpIndicator(R.drawable.ic_baseline_close_24);
        // Gives the list the app background colour, resolved through ContextCompat.
        listView.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.background));
    }


    /**
     * Each stage runs only if the one before it succeeded, and the first failure goes to ri with
     * its own error. On success ri gets data1, the settings payload from loadRequestSettings, and
     * not the province or IBP ID responses. Those two are stored in fields instead.
     */
    @Override
    public void requestData(ResultInterface ri) {
        /**
         * Update active session
         */
        SessionManager.updateUser((data, error) -> {
            if (data != null) {
                HttpClientApi.loadRequestSettings(new HashMap<String, Object>(), (data1) -> {
                    HttpClientApi.requestProvinces(((data2, error2) -> {
                        if (error2 == null) {
                            // The province response arrives as a JSON string; only its "provinces"
                            // array is kept, as the data behind the ProvinceSelect lookups.
                            setJSONData(new Gson().fromJson((String) data2, JsonObject.class).getAsJsonArray("provinces"));
                            /* Check existing request */
                            HashMap<String,Object> params = new HashMap<String, Object>();
                            // Only records with these status values are fetched for the signed-in
                            // user; the loop below sorts them into active and blocking ones.
                            params.put("status",Arrays.asList(1,2,3,4,5,6,7,8,11,12));
                            params.put("user_id", SessionManager.auth().getId());
                            HttpClientApi.loadIBPID(params, (data3, error3) -> {
                                if (error3 == null) {
                                    IBPID ibpid = data3 != null ? IBPID.initWithJson(data3) : null;
                                    boolean exists = false;
                                    // Scans records in order. Status 1, 2, 7 or 8 updates
                                    // activeIBPID. When no userRequest was passed, status 11 or 12
                                    // blocks at once, and status 3 to 6 blocks only if inserted
                                    // within the last three days. Example: at day 10 noon the
                                    // cutoff is day 7 noon, so a record from day 8 blocks and one
                                    // from day 6 does not. The break ends the scan, so records
                                    // after a blocking one never update activeIBPID.
                                    if (ibpid != null && ibpid.getItems().size() > 0) {
                                        for (int i = 0; i < ibpid.getItems().size(); i++) {
                                            IBPID o = (ibpid.getItems().get(i));
                                            // insert_time is parsed with the MySQL format and used
                                            // only by the three-day check below.
                                            Date insert_time = Utilities.stringToDate(o.insert_time, Constants.MYSQL_DATE_FORMAT);
                                            if (Arrays.asList(1,2,7,8).contains(o.status)) {
                                                activeIBPID = o;
                                            }
                                            if (userRequest == null && Arrays.asList(11,12).contains(o.status)) {
                                                // request id not found and has pending request
                                                existingRequest = o;
                                                exists = true;
                                                break;
                                            } else {
                                                // Cutoff is the current time minus three calendar
                                                // days, built fresh for each record.
                                                Calendar cal = Calendar.getInstance();
                                                cal.add(Calendar.DATE, -3);
                                                // These log lines only print the insert time, the
                                                // cutoff and their comparison; they do not affect
                                                // the result.
                                                Log.e("IBPIDFormFragments",Utilities.dateToString(insert_time,Constants.SHORT_DATETIME_FORMAT) + " "+Utilities.dateToString(cal.getTime(),Constants.SHORT_DATETIME_FORMAT));
                                                Log.e("IBPIDFormFragments","before "+cal.getTime().before(insert_time));
                                                Log.e("IBPIDFormFragments","after "+cal.getTime().after(insert_time));

                                                if (userRequest == null && Arrays.asList(4,5,6,3).contains(o.status) && insert_time.after(cal.getTime())) {
                                                    // request id not found and has pending request
                                                    existingRequest = o;
                                                    exists = true;
                                                    break;
                                                }
                                            }
                                        }
                                    }
                                    // existingRequest was set before the error is raised, which
                                    // onError depends on when it builds its dialog.
                                    if (exists) {
                                        ri.onComplete(null,new Exception(EXISTING_REQUEST));
                                    } else {
                                        // When editing, the record tied to the user request is
                                        // loaded separately. Its first item becomes ibpID; if none
                                        // comes back, ibpID keeps its previous value and loading
                                        // still succeeds.
                                        if (userRequest != null) {
                                            HashMap<String,Object> params1 = new HashMap<>();
                                            params1.put("user_request_id",userRequest.getId());
                                            HttpClientApi.loadIBPID(params1,(data4,error4)->{
                                                if (error4 != null) {
                                                    ri.onComplete(null,error4);
                                                } else {
                                                    IBPID ibpID3 = data4 != null ? IBPID.initWithJson(data4) : null;
                                                    if (ibpID3 != null && ibpID3.getItems().size() > 0) {
                                                        ibpID = (ibpID3.getItems().get(0));
                                                    }
                                                    // Completes with the settings payload data1, so
                                                    // onLoadData parses the same data in both branches.
                                                    ri.onComplete(data1,null);
                                                }
                                            });
                                        } else {
                                            ri.onComplete(data1,null);
                                        }
                                    }
                                } else {
                                    ri.onComplete(null,error3);
                                }
                            });

                        } else {
                            ri.onComplete(null,error2);
                        }
                    }));
                },(error1)->{
                    ri.onComplete(null,error1);
                });
            } else {
                ri.onComplete(null,error);
            }
        });
    }
    @Override
    public void onError(Exception error) {
        String msg = error.getMessage();
        // existingRequest is set just before requestData reports the EXISTING_REQUEST error. This
        // branch checks that field and the message, so other errors fall through to the default
        // handling.
        if (existingRequest != null && EXISTING_REQUEST.equals(msg)) {
            setLoading(false);
            // The message depends on existingRequest.status: in review, rejected, or anything else
            // (unpaid). The first button makes userRequest point at the existing request and
            // reloads. The second run of requestData then skips the blocking checks and loads that
            // record into ibpID. The second button closes the screen.
            UIManager.showConfirm(
                    existingRequest.status == IBPID.IBP_ID_APPLICATION_STATUS_IN_REVIEW ? "You already have a pending IBP ID request that is currently being reviewed. Please wait for the final status of your request." :
                        existingRequest.status == IBPID.IBP_ID_APPLICATION_STATUS_REJECTED ? "You already have a pending IBP ID request that was rejected. Please resubmit the supporting document you provided." :
                                            "You have a pending IBP ID request that is unpaid. Please proceed to payment to continue with your request.",
                    "Lawyer ID Request",
                    (di)->{
                        userRequest = new UserRequest();
                        userRequest.setId(existingRequest.user_request_id);
                        loadData();
                        di.dismiss();
                    },
                    (di)->{
                        NavigationManager.popActivity();
                    },
                    existingRequest.status == IBPID.IBP_ID_APPLICATION_STATUS_IN_REVIEW ? "View" : "Proceed",
                            "Cancel"
            );

        } else {
            super.onError(error);
        }
    }

    @Override
    public void onLoadData(Object data) {
        // data is the request-settings JSON string that requestData passed to ri.
        super.onLoadData(data);
        String data2 = (String) data;

        // When an existing request is edited and the user already has an active ID, the stored
        // proof and notes are put into form, where addCardReplacements reads them.
        if (ibpID != null && userRequest != null && hasID()) {
            form.put("proof",ibpID.proof);
            form.put("replacement_reason_notes",ibpID.replacement_reason_notes);
        }
        // Fees are reset on every load so that repeated loads, for example after the onError
        // dialog, do not pile up entries.
        fees = new ArrayList<RequestSetting>();
        try {
            JSONObject data1 = new JSONObject(data2);
            // Each request_settings element is read as a string and parsed by
            // RequestSetting.initWithJson.
            for (int i = 0; i < data1.getJSONArray("request_settings").length(); i++) {
                RequestSetting requestSetting = RequestSetting.initWithJson(data1.getJSONArray("request_settings").getString(i));
                fees.add(requestSetting);
            }
            serviceFee = new ListItem();
            serviceFee.setId("service_fees");
            serviceFee.setAttr("name", data1.getJSONObject("service_fees").getJSONObject("transaction_fee").getString("name"));
            serviceFee.setAttr("value", data1.getJSONObject("service_fees").getJSONObject("transaction_fee").getString("value"));
            courierFee = new ListItem();
            courierFee.setId("courier_fees");
            courierFee.setAttr("name", data1.getJSONObject("service_fees").getJSONObject("courier_fee").getString("name"));
            courierFee.setAttr("value", data1.getJSONObject("service_fees").getJSONObject("courier_fee").getString("value"));
        } catch(Exception e) {
            Log.e("Error",e.getMessage()+" ");
        }

        // Rows are built whether or not parsing succeeded.
        loadItems();
        // The replacement prompt is shown only for a new request from a user with an active ID,
        // and only once.
        if (!popup && hasID() && userRequest == null) {
            showPopUp();
        }

    }
    /**
     * Requires activeIBPID to be non-null; the only call site checks hasID() first.
     */
    public void showPopUp() {
        popup = true;
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        String message = getString(R.string.MESSAGE_IBP_ID_CARD_REPLACEMENT_INFO);
        View view = LayoutInflater.from(getContext()).inflate(R.layout.ibp_id_card_replacement_info,null);
        builder.setView(view);
        builder.setTitle("Are you requesting for a card replacement?");
        TextView tx = (TextView) view.findViewById(R.id.message);
        // %date% becomes a bold date: issue_date converted from the date-only MySQL format when
        // present, otherwise update_time. Newlines become <br/> because Html.fromHtml treats raw
        // newlines as plain whitespace.
        tx.setText(
                Html.fromHtml(
                        message.replaceAll("%date%","<B>"+(activeIBPID.issue_date != null ? Utilities.formatDate(activeIBPID.issue_date,Constants.SHORT_DATE_FORMAT,Constants.MYSQL_DATE_ONLY_FORMAT) : Utilities.formatDate(activeIBPID.update_time,Constants.SHORT_DATE_FORMAT))+"</B>").replaceAll("\n","<br/>")
                )
        );

        // Proceed only closes the dialog and leaves the user on the form; Cancel also closes the
        // screen.
        builder.setPositiveButton("Proceed", (di,w)->di.dismiss());
        builder.setNegativeButton("Cancel",(di,w)->{
            di.dismiss();
            NavigationManager.popActivity();
        });
        builder.create().show();
    }
    /**
     * Rebuilds every row from the current fields; it runs again on each data load.
     */
    protected void loadItems() {
        adapter.clear();
        Log.e("IBPIDFormFragments",new Gson().toJson(ibpID));
        List<ListItem> items = new ArrayList<ListItem>();
        ListItem item = new ListItem();
        List<ListItem> options = new ArrayList<ListItem>();
        enabled = true;
        // Editing is blocked only when an existing user request is open and its record has status
        // 8, 4 or 11; new requests are always editable.
        enabled = userRequest == null || ibpID == null || !Arrays.asList(8,4,11).contains(ibpID.status);

        boolean hasID = hasID();
        // The replacement-reason select appears only for users with an active ID. It is pre-filled
        // only when editing, and its listener adds or removes the proof and notes rows.
        if (hasID) {
            item = new ListItem();
            item.setId("replacement_reason");
            item.setAttr(getString(R.string.required),true);
            item.setAttr(getString(R.string.label),"Reason for Card Replacement");
            item.setAttr(getString(R.string.placeholder),"select one");
            options = new ArrayList<ListItem>();
            options.add((ListItem) ListItem.newInstance("0","Damaged/Expired Card"));
            options.add((ListItem) ListItem.newInstance("1","Lost Card"));
            item.setAttr(getString(R.string.KEY_OPTIONS),options);
            item.setAttr(getString(R.string.value),userRequest != null && ibpID != null ? ibpID.replacement_reason : null);
            item.setViewType(BaseFormListDataAdapter.LIST_ITEM_FORM_INPUT_SELECT);
            item.setAttr(getString(R.string.change_listener),(ValueChangeListener) (k,v)->{
                addCardReplacements((String)v);
            });
            items.add(item);
        }

        item = new ListItem();
        item.setId("photo_header");
        item.setViewType(BaseListDataAdapter.LIST_ITEM_HEADER);
        // The photo guidance text is blanked when the form is read-only.
        item.setAttr(getString(R.string.description),enabled ? "Your frontal pose looking directly at the camera lens and showing your full face must be used. Rotation or tilting of the head either in an up/down or left/right direction must be avoided. The mid points of the mouth and the bridge of the nose should lie on an imaginary vertical line in the center of the image." : "");
        items.add(item);

        item = new ListItem();
        item.setId("photo");
        item.setAttr("label","Photo");
        item.setAttr("placeholder","Upload Photo");
        item.setAttr(getString(R.string.required),true);
        // Photo comes first from the edited record, then from the active ID, then from the
        // signed-in user's profile photo.
        item.setAttr("value", ibpID != null ? ibpID.photo : activeIBPID != null ? activeIBPID.photo : SessionManager.auth().photo);
        item.setViewType(BaseFormListDataAdapter.LIST_ITEM_FORM_INPUT_FILE);
        items.add(item);

        // Untitled sub-header used as a spacer between the photo and delivery sections.
        item = new ListItem();
        item.setViewType(BaseListDataAdapter.LIST_ITEM_SUB_HEADER);
        items.add(item);

        item = new ListItem();
        item.setId("mode_delivery");
        // Delivery mode can also be locked on its own: a rejected edited record keeps it fixed
        // even when the rest of the form is enabled.
        item.setAttr("enabled",enabled &&  (userRequest == null || ibpID == null || ibpID.status != IBPID.IBP_ID_APPLICATION_STATUS_REJECTED));
        item.setAttr(getString(R.string.required),true);
        item.setAttr(getString(R.string.label),getString(R.string.mode_delivery_label));
        item.setAttr(getString(R.string.placeholder),"select one");
        item.setAttr("disabled_placeholder","---");
        options = new ArrayList<ListItem>();
        options.add((ListItem) ListItem.newInstance("0","Courier"));
        options.add((ListItem) ListItem.newInstance("1","Pick up from IBP National Office"));
        item.setAttr(getString(R.string.KEY_OPTIONS),options);
        item.setAttr(getString(R.string.value), ibpID != null ? String.valueOf(ibpID.mode_delivery) : null);
        item.setViewType(BaseFormListDataAdapter.LIST_ITEM_FORM_INPUT_SELECT);
        // When the mode changes, it is copied into the total row so the fee summary can follow it.
        // The address rows are then added or removed, and the list scrolls to the zip-code row,
        // which is the last address row. After choosing pick-up that row is gone, getPositionById
        // gives -1, and no scroll happens.
        item.setAttr(getString(R.string.change_listener),(ValueChangeListener) (k,v)->{
            ListItem total = adapter.getItemById("total");
            total.setAttr("mode_delivery",v);
            updateItem(getPositionById("total"),total);
            addShippingItems((String)v);
            // scroll to the delivery address fields
            int pos = getPositionById("delivery_address_zip_code");
            if (pos > -1) {
                listView.smoothScrollToPosition(pos);
            }
        });
        items.add(item);

        item = new ListItem();
        item.setId("total");
        // The fee summary (view type 200, with fees and fee rows) appears under the same
        // conditions as an editable delivery select. Otherwise a plain sub-header keeps the id
        // "total", so the delivery listener can still find it.
        if (enabled && (userRequest == null || ibpID == null || ibpID.status != IBPID.IBP_ID_APPLICATION_STATUS_REJECTED))  {
            item.setViewType(200);
            item.setAttr("mode_delivery",ibpID != null ? String.valueOf(ibpID.mode_delivery) : null);
            item.setAttr("fees",fees);
            item.setAttr("service",serviceFee);
            item.setAttr("courier",courierFee);
        } else {
            item.setViewType(BaseListDataAdapter.LIST_ITEM_SUB_HEADER);
        }
        items.add(item);

        // Base rows are added first, because addCardReplacements inserts at fixed indices counted
        // from the top and addShippingItems appends at the end.
        addItems(items);


        // For an edited record the address rows are shown at once. A new request gets them only
        // after a delivery mode is picked.
        if (ibpID != null) {
            addShippingItems(String.valueOf(ibpID.mode_delivery));
        }

        // The replacement value is passed only when editing; for a new request this call with null
        // just removes any replacement rows.
        if (hasID) {
            addCardReplacements(ibpID != null ? ibpID.replacement_reason : null);
        }
        setEnabled(enabled);
        // The delivery row's own enabled rule is applied after setEnabled so the rejected-record
        // lock still holds. Its current value is copied back so a pick made by the user is kept.
        int position = adapter.getPositionById("mode_delivery");
        item = adapter.getItemById("mode_delivery");
        item.setAttr("enabled",enabled &&  (userRequest == null || ibpID == null || ibpID.status != IBPID.IBP_ID_APPLICATION_STATUS_REJECTED));
        item.setAttr("value", adapter.getItemById("mode_delivery").getValue());
        adapter.updateItem(position,item);
        // Rebuilds the options menu so the Submit action appears or disappears with the new
        // enabled value.
        invalidateOptionsMenu();
    }
    /**
     * A null value removes every replacement-related row. Otherwise the value must be "0"
     * (damaged/expired) or "1" (lost), since it is parsed as an int. Rows are inserted at fixed
     * indices below the replacement select at index 0, or updated in place if their id already
     * exists.
     */
    public void addCardReplacements(String value) {
        ListItem item = new ListItem();
        List<ListItem> options = new ArrayList<ListItem>();
        if (value == null) {
            adapter.removeItemById("reason_header");
            adapter.removeItemById("status_header");
            adapter.removeItemById("status");
            adapter.removeItemById("reason_rejection");
            adapter.removeItemById("reason_status_spacer");
            adapter.removeItemById("proof");
            adapter.removeItemById("replacement_reason_notes");
            adapter.removeItemById("reason_spacer");
        } else {
            int position = Integer.parseInt(value);
            item = new ListItem();
            item.setId("reason_header");
            item.setViewType(BaseListDataAdapter.LIST_ITEM_HEADER);
            if (enabled) {
                item.setAttr(getString(R.string.description),position == 0 ? "To continue with this request, take a photo of your damaged or expired ID. You Lawyer ID Card will be invalidated and you are required to surrender the same to the nearest IBP office." : "To continue with this request, you are required to submit an Affidavit of Loss.");
            } else {
                item.setAttr(getString(R.string.description)," ");
            }
            // reason_header goes at index 1, directly under the replacement-reason select.
            if (adapter.getPositionById("reason_header") <= -1) {
                adapter.addItem(item, 1);
            } else {
                adapter.updateItem(adapter.getPositionById("reason_header"), item);
            }

            // Notes edits are written to form so the text survives the next rebuild; proof has no
            // listener here and reaches form through onActivityResult.
            ValueChangeListener valueChangeListener = (k,v)->{
                form.put(k,v);
            };
            // start tracks the index of the last inserted row. Normal case: proof lands at 2 and
            // notes at 3. For a rejected user request the status rows take 2 to 4 and the spacer
            // takes 5, so proof goes to 6 and notes to 7.
            int start = 1;
            if (userRequest != null && userRequest.status == UserRequest.USER_REQUEST_STATUS_REJECTED) {
                item = new ListItem();
                item.setId("status_header");
                item.setViewType(BaseListDataAdapter.LIST_ITEM_HEADER);
                item.setAttr("value","ID REPLACEMENT STATUS");
                if (adapter.getPositionById("status_header") <= -1) {
                    adapter.addItem(item, 2);
                } else {
                    adapter.updateItem(adapter.getPositionById("status_header"), item);
                }

                item = new ListItem();
                item.setId("status");
                item.setAttr("label","Status");
                item.setAttr("value", "Rejected");
                if (adapter.getPositionById("status") <= -1) {
                    adapter.addItem(item,3);
                } else {
                    adapter.updateItem(adapter.getPositionById("status"),item);
                }

                item = new ListItem();
                item.setId("reason_rejection");
                item.setAttr("label","Reason For Rejection");
                // ibpID is dereferenced here, so this branch relies on requestData having loaded
                // the record for the rejected user request.
                item.setAttr("description",ibpID.reviewer_notes);
                item.setAttr("value","" + ibpID.reason_rejection);
                if (adapter.getPositionById("reason_rejection") <= -1) {
                    adapter.addItem(item,4);
                } else {
                    adapter.updateItem(adapter.getPositionById("reason_rejection"),item);
                }

                // When the spacer already exists, start becomes 4 rather than 5. Proof and notes
                // then already exist too, so they are updated in place and the index is not used.
                item = new ListItem();
                if (adapter.getPositionById("reason_status_spacer") <= -1) {
                    item = new ListItem();
                    item.setId("reason_status_spacer");
                    item.setViewType(BaseListDataAdapter.LIST_ITEM_HEADER);
                    item.setAttr(getString(R.string.description)," ");
                    adapter.addItem(item, start = 5);
                } else {
                    start = 4;
                }
            }
            start++;
            item = new ListItem();
            item.setId("proof");
            item.setAttr("required",true);
            item.setAttr("enabled",enabled);
            item.setViewType(BaseFormListDataAdapter.LIST_ITEM_FORM_INPUT_FILE);
            item.setAttr("placeholder", position == 0 ? "Take a photo of your ID"  :"Take a photo of affidavit");
            item.setAttr("label", position == 0 ? "Proof of Damaged/Expired ID"  :"Affidavit of Loss");
            // Proof value comes from form, which onLoadData seeds and onActivityResult updates.
            item.setAttr("value",form.get("proof"));
            if (adapter.getPositionById("proof") <= -1) {
                adapter.addItem(item,start);
            } else {
                adapter.updateItem(adapter.getPositionById("proof"),item);
            }

            start++;
            item = new ListItem();
            item.setId("replacement_reason_notes");
            item.setViewType(BaseFormListDataAdapter.LIST_ITEM_FORM_INPUT_TEXTAREA);
            item.setAttr("disabled_placeholder","---");
            item.setAttr("label","Notes (Optional)");
            item.setAttr("enabled",enabled);
            item.setAttr("placeholder","State additional details to support your request.");
            item.setAttr("value",form.get("replacement_reason_notes"));
            item.setAttr("change_listener",valueChangeListener);
            if (adapter.getPositionById("replacement_reason_notes") <= -1) {
                adapter.addItem(item,start);
            } else {
                adapter.updateItem(adapter.getPositionById("replacement_reason_notes"),item);
            }
        }

    }
    /**
     * "1" means pick-up and removes all delivery rows. Any other value, including null, adds them.
     * Defaults come from the session user's current address and mobile, or from the edited record
     * when it has a delivery province. Each row is added only if its id is missing, so repeated
     * calls keep the user's edits. New rows are appended in the order shown.
     */
    public void addShippingItems(String value) {
        if (value != null && value.equals("1")) {
            adapter.removeItemById("delivery_address_address");
            adapter.removeItemById("delivery_address_name");
            adapter.removeItemById("delivery_address_street");
            adapter.removeItemById("delivery_address_province");
            adapter.removeItemById("delivery_address_city");
            adapter.removeItemById("delivery_address_baranggay");
            adapter.removeItemById("delivery_address_zip_code");
            adapter.removeItemById("delivery_mobile");
        } else {
            ListItem item;
            item = new ListItem();
            // A user without a current address gets an empty Address, so every default below
            // starts as that object's field values.
            Address address = SessionManager.auth().current_address != null ? SessionManager.auth().current_address : new Address();
            String mobile = SessionManager.auth().mobile;
            String province = address.province;
            String city = address.city;
            String baranggay = address.baranggay;
            String name = address.name;
            String street = address.street;
            String zip_code = address.zip_code;
            // The edited record replaces all the defaults together, chosen by whether its delivery
            // province is set.
            if (ibpID != null && ibpID.delivery_address_province != null) {
                mobile = ibpID.delivery_mobile;
                province = ibpID.delivery_address_province;
                city = ibpID.delivery_address_city;
                baranggay = ibpID.delivery_address_baranggay;
                name = ibpID.delivery_address_name;
                street = ibpID.delivery_address_street;
                zip_code = ibpID.delivery_address_zip_code;
            }

            if (adapter.getPositionById("delivery_address_address") <= -1) {
                item = new ListItem();
                item.setId("delivery_address_address");
                item.setViewType(BaseListDataAdapter.LIST_ITEM_SUB_HEADER);
                item.setAttr("value", "Delivery Address");
                adapter.addItem(item);
            }

            if (adapter.getPositionById("delivery_mobile") <= -1) {
                item = new ListItem();
                item.setAttr("required", true);
                item.setId("delivery_mobile");
                item.setViewType(BaseFormListDataAdapter.LIST_ITEM_FORM_INPUT_TEXT);
                item.setAttr(getString(R.string.KEY_INPUT_TYPE),3);
                item.setAttr("label", "Contact Number");
                item.setAttr("disabled_placeholder","---");
                item.setAttr("placeholder", "enter contact number");
                item.setAttr("validation_name","contact number");
                item.setAttr("value", mobile);
                adapter.addItem(item);
            }

            if (adapter.getPositionById("delivery_address_province") <= -1) {
                item = new ListItem();
                item.setId("delivery_address_province");
                item.setAttr("required", true);
                item.setAttr("validation_name", "province");
                item.setViewType(BaseFormListDataAdapter.LIST_ITEM_FORM_INPUT_SELECT);
                item.setAttr("label","Province");
                item.setAttr("placeholder","select province");
                item.setAttr("searchable", true);
                item.setAttr("options", getProvinces(true));
                item.setAttr("value",province);
                item.setAttr("disabled_placeholder", "---");
                // Picking a province reloads the city options for it and clears the city. Barangay
                // is cleared too, with an empty option list, so a stale barangay cannot remain.
                // Each placeholder tells the user which parent to choose first when its list is
                // empty.
                item.setAttr(getString(R.string.change_listener),(ValueChangeListener) (k, o)->{
                    // and update city base on selected province
                    ListItem city_item = adapter.getItemById("delivery_address_city");
                    city_item.setAttr("options",getCitiesByProvince((String) o,true));
                    city_item.setAttr("placeholder",((List) city_item.getAttr("options")).size() != 0 ? "select city/town/district" : "select province first");
                    city_item.setAttr("value",null);
                    adapter.updateItem(adapter.getPositionById("delivery_address_city"),city_item);
                    city_item = adapter.getItemById("delivery_address_baranggay");
                    city_item.setAttr("options", new ArrayList<ListItem>());
                    city_item.setAttr("value",null);
                    city_item.setAttr("placeholder",((List) city_item.getAttr("options")).size() != 0 ? "select barangay" : "select city first");
                    adapter.updateItem(adapter.getPositionById("delivery_address_baranggay"),city_item);
                });
                adapter.addItem(item);
            }

            if (adapter.getPositionById("delivery_address_city") <= -1) {
                item = new ListItem();
                item.setId("delivery_address_city");
                item.setAttr("required",true);
                item.setAttr("validation_name","city");
                item.setAttr("disabled_placeholder", "---");
                item.setViewType(BaseFormListDataAdapter.LIST_ITEM_FORM_INPUT_SELECT);
                item.setAttr("label","City/Town/District");
                item.setAttr("searchable", true);
                // Initial options come from the default province, so a pre-filled address shows
                // its cities straight away.
                item.setAttr("options", getCitiesByProvince(province, true));
                item.setAttr("value",city);
                item.setAttr("placeholder", ((List) item.getAttr("options")).size() != 0 ? "select city/town/district" : "select province first");
                // Picking a city reloads barangays using the province row's current value, not the
                // default captured when the row was built.
                item.setAttr(getString(R.string.change_listener),(ValueChangeListener) (k, o)->{
                    // and update baranggay base on selected province and city
                    ListItem city_item = adapter.getItemById("delivery_address_baranggay");
                    city_item.setAttr("options",getBarangaysByCityProvince((String)adapter.getItemById("delivery_address_province").getAttr("value"),(String) o,true));
                    city_item.setAttr("value",null);
                    city_item.setAttr("placeholder",((List) city_item.getAttr("options")).size() != 0 ? "select barangay" : "select city first");
                    adapter.updateItem(adapter.getPositionById("delivery_address_baranggay"),city_item);
                });
                adapter.addItem(item);
            }

            if (adapter.getPositionById("delivery_address_baranggay") <= -1) {
                item = new ListItem();
                item.setId("delivery_address_baranggay");
                item.setAttr("validation_name","barangay");
                item.setViewType(BaseFormListDataAdapter.LIST_ITEM_FORM_INPUT_SELECT);
                item.setAttr("label","Barangay");
                item.setAttr("searchable", true);
                item.setAttr("disabled_placeholder", "---");
                // Barangay options start from the default province and city, matching the
                // pre-filled values.
                item.setAttr("options", getBarangaysByCityProvince(province, city, true));
                item.setAttr("placeholder", ((List) item.getAttr("options")).size() != 0 ? "select barangay" : "select city first");
                item.setAttr("value",baranggay);
                adapter.addItem(item);
            }


            if (adapter.getPositionById("delivery_address_street") <= -1) {
                item = new ListItem();
                item.setId("delivery_address_street");
                item.setAttr("validation_name","street");
                item.setAttr("required", true);
                item.setViewType(BaseFormListDataAdapter.LIST_ITEM_FORM_INPUT_TEXT);
                item.setAttr("label", "Street");
                item.setAttr("disabled_placeholder","---");
                item.setAttr("placeholder", "enter street");
                item.setAttr("value", street);
                adapter.addItem(item);
            }


            if (adapter.getPositionById("delivery_address_name") <= -1) {
                item = new ListItem();
                item.setId("delivery_address_name");
                item.setAttr("validation_name","name");
                item.setViewType(BaseFormListDataAdapter.LIST_ITEM_FORM_INPUT_TEXT);
                item.setAttr("label", "Unit / Building / Home Number");
                item.setAttr("disabled_placeholder","---");
                item.setAttr("placeholder", "enter unit / building / home number");
                item.setAttr("value", name);
                adapter.addItem(item);
            }


            if (adapter.getPositionById("delivery_address_zip_code") <= -1) {
                item = new ListItem();
                item.setId("delivery_address_zip_code");
                item.setViewType(BaseFormListDataAdapter.LIST_ITEM_FORM_INPUT_TEXT);
                item.setAttr("label", "Zip Code");
                item.setAttr("placeholder", "enter zip code");
                item.setAttr("input_type", 3);
                item.setAttr("placeholder", "enter zip code");
                item.setAttr("disabled_placeholder","---");
                item.setAttr("required",true);
                item.setAttr("value", zip_code);
                adapter.addItem(item);
            }
        }
    }
    @Override
    public ListItem newResource(String json) {
        // Builds a ListItem from a JSON string by calling ListItem.initWithJson with the ListItem
        // class.
        return (ListItem) ListItem.initWithJson(json,ListItem.class);
    }

    @Override
    public IBPIDFormDataAdapter newAdapter() {
        // Builds a new IBPIDFormDataAdapter on the fragment's context.
        return new IBPIDFormDataAdapter(getContext());
    }

    /**
     * Extends the base form parameters with the delivery mode and the user id. When editing, it
     * also adds the user request id and the record id (if the record was loaded). postSubmit calls
     * this again to get the same map.
     */
    @Override
    public HashMap<String, Object> preSubmit() {
        HashMap<String,Object> params = super.preSubmit();
        params.put("mode_delivery",getItemValueByKey("mode_delivery"));
        params.put(getString(R.string.KEY_USER_ID),SessionManager.auth().getId());
        if (userRequest != null) {
            params.put("user_request_id",userRequest.getId());
            if (ibpID != null) {
                params.put("id",ibpID.getId());
            }
        }
        return params;
    }

    @Override
    public void postSubmit(Object data) {
        // The base postSubmit runs before this class sends anything or moves to another screen.
        super.postSubmit(data);
        HashMap<String,Object> params = new HashMap<>(preSubmit());
        if (userRequest != null && ibpID != null && ibpID.status == IBPID.IBP_ID_APPLICATION_STATUS_REJECTED) {
            Map<String,String> files = new HashMap<String,String>();
            String photo = (String)params.get("photo");
            String proof = (String)params.get("proof");
            if (!URLUtil.isNetworkUrl(photo)) {
                params.remove("photo");
                files.put("photo", photo);
            }
            if (!URLUtil.isNetworkUrl(proof)) {
                params.remove("proof");
                files.put("proof", proof);
            }
            UIManager.showProgress();
            HttpClientApi.postIBPID(params,files,(data1,error1)->{
                if (error1 != null) {
                    UIManager.showError(error1);
                } else {
                    UIManager.hideProgress();
                    UIManager.showSuccess("The changes you submitted is in queue for review.","Submitted",(di)->{
                        NavigationManager.popActivity(Activity.RESULT_OK,new Intent());
                    });
                }
            });
        } else {
            // All other submissions pass the parameters to IBPIDGenerateFormActivity, started with
            // request code 1103.
            HashMap<String, Serializable> pass = new HashMap<String, Serializable>();
            pass.put("params", params);
            NavigationManager.pushActivity(IBPIDGenerateFormActivity.class, pass, 1103);
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // The Submit item (id 0) exists only while the form is editable and is greyed out during
        // loading.
        if (enabled) {
            menu.add(0, 0, 0, getString(R.string.TITLE_SUBMIT)).setEnabled(!loading).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        }
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        // Item id 0 is the Submit action added in onCreateOptionsMenu; every item still goes on to
        // the base handler.
        switch (menuItem.getItemId()) {
            case 0:
                submit();
                break;
        }
        return super.onOptionsItemSelected(menuItem);
    }
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            // Results for request code 1092 carry key and value extras; only a "proof" result is
            // stored, into form, so the next rebuild of the proof row shows it.
            case 1092:
                if (resultCode == Activity.RESULT_OK) {
                    String key = data.getStringExtra(getString(R.string.KEY_KEY));
                    Serializable value = data.getSerializableExtra(getString(R.string.KEY_VALUE));
                    if (key != null && key.equals("proof")) {
                        form.put(key,value);
                    }
                }
                break;
        }
    }

    @Override
    protected int getLayoutId() {
        // Uses the services_fragment layout, which must contain the notice view looked up in
        // initialize.
        return R.layout.services_fragment;
    }
}
