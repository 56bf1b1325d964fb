/*
 * Builds the lawyer ID card request form as a list of rows, loads the data it needs, and sends the
 * finished form on. requestData chains the session refresh, fee settings, province list and the
 * user's ID records, and either reports a blocking pending request or hands the fee JSON to
 * onLoadData. onLoadData parses the fees, then loadItems rebuilds the rows. addCardReplacements
 * and addShippingItems add or remove dependent rows by id as the user changes selections. The
 * fields ibpID, activeIBPID, existingRequest, userRequest, form and enabled are shared by all
 * these steps, and preSubmit/postSubmit read them to pick between a direct upload and the next
 * screen.
 */
package ph.raltafen.raltaFen.Fragments.IBPID;

import com.pelvalin.core.Fragments.List.BaseListDataAdapter;
import com.pelvalin.core.Fragments.List.Form.BaseFormListDataAdapter;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.InputType;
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
import ph.raltafen.raltaFen.Models.Listeners.ValueChangeListener;
import ph.raltafen.raltaFen.Models.Managers.NavigationManager;
import ph.raltafen.raltaFen.Models.Managers.SessionManager;
import ph.raltafen.raltaFen.Models.Managers.UIManager;
import ph.raltafen.raltaFen.Models.Network.HttpClientApi;
import ph.raltafen.raltaFen.Models.Services.Constants;
import ph.raltafen.raltaFen.Models.Services.Utilities;
import ph.raltafen.raltaFen.R;

public class IBPIDFormFragments extends BaseFormListFragment<ListItem, IBPIDFormDataAdapter> implements ProvinceSelect {

    /**
     * Sent as the exception message when a pending request blocks a new one; onError decides by
     * existingRequest, not by this text.
     */
    public static String EXISTING_REQUEST = "EXISTING_REQUEST";

    protected JsonArray jsonData;
    protected LinearLayout notice;
    /**
     * ibpID is the record behind the userRequest being edited; activeIBPID is the last scanned
     * record with status 1, 2, 7 or 8, and its presence turns the form into a replacement request;
     * existingRequest is the record that blocks a new request.
     */
    protected IBPID ibpID,activeIBPID, existingRequest;
    /**
     * Parsed from "request_settings" in onLoadData and passed to the total row.
     */
    List<RequestSetting> fees = new ArrayList<>();
    protected UserRequest userRequest;
    /**
     * Stay null until onLoadData parses them, and stay null if that parse fails first.
     */
    ListItem serviceFee = null, courierFee = null;
    /**
     * Holds proof and notes values so they survive each rebuild of the replacement rows; filled by
     * onLoadData, the notes listener and onActivityResult.
     */
    protected HashMap<String, Object> form = new HashMap<>();
    /**
     * Keeps the replacement info dialog to one showing, because onLoadData runs again on every
     * reload.
     */
    protected boolean popup = false;

    @Override
    public InputStream getFileJSON() throws IOException {
        // Reads the bundled province list from assets.
        return getActivity().getAssets().open("json/ph-provinces.json");
    }

    @Override
    public JsonArray getJSONData() {
        return jsonData;
    }

    @Override
    public void setJSONData(JsonArray jsonData) {
        this.jsonData = jsonData;
    }

    /**
     * A non-null activeIBPID means the user already holds an ID, so the form asks for a
     * replacement reason.
     */
    protected boolean hasID(){
        return activeIBPID != null;
    }

    @Override
    public void initialize(){
        setHasOptionsMenu(true);
        Bundle bundle = getArguments();
        notice = rootView.findViewById(R.id.notice);
        // A missing bundle or argument leaves userRequest null, which means a new request rather
        // than an edit.
        userRequest = bundle != null ? (UserRequest) bundle.get("user_request") : null;
        super.initialize();

        applyClose();

        // Replaces the up arrow with a close icon.
        ActionBar actionBar = ((AppCompatActivity)getActivity()).getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayShowTitleEnabled(true);
        actionBar.setHomeAsUpIndicator(R.drawable.ic_baseline_close_24);
        listView.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.background));
    }

    @Override
    public void requestData(ResultInterface ri) {
        // The user is refreshed first; a null result ends the chain with that call's error.
        SessionManager.updateUser((o, e) -> {
            if(o != null)
                HttpClientApi.loadRequestSettings(new HashMap<>(), o1 -> {
                    // Provinces from the server replace jsonData, so the address pickers use this
                    // list.
                    HttpClientApi.requestProvinces((o2, e2) -> {
                        if(e2 == null){
                            setJSONData(new Gson().fromJson((String) o2, JsonObject.class).getAsJsonArray("provinces"));
                            HashMap<String, Object> params0 = new HashMap<>();
                            // Fetches every record of the current user with one of these statuses,
                            // to find an active ID and any pending request.
                            params0.put("status",Arrays.asList(1, 2, 3, 4, 5, 6, 7, 8, 11, 12));
                            params0.put("user_id", SessionManager.auth().getId());
                            HttpClientApi.loadIBPID(params0, (o3, e3) -> {
                                if(e3 != null)
                                    ri.onComplete(null, e3);
                                else{
                                    boolean hasPending = false;

                                    IBPID availIBPID = o3 != null ? IBPID.initWithJson(o3) : null;
                                    if(availIBPID != null && availIBPID.getItems().size() > 0){
                                        for(int i = 0; i < availIBPID.getItems().size(); i++){
                                            IBPID ibpid = availIBPID.getItems().get(i);
                                            Date date = Utilities.stringToDate(ibpid.insert_time, Constants.MYSQL_DATE_FORMAT);
                                            // Later matches overwrite earlier ones, so the last
                                            // matching item before any break becomes activeIBPID.
                                            if(Arrays.asList(1, 2, 7, 8).contains(ibpid.status))
                                                activeIBPID = ibpid;
                                            // Only a new request (no userRequest) is blocked;
                                            // status 11 or 12 blocks at once, and the break also
                                            // stops the activeIBPID search for later items.
                                            if(userRequest == null && Arrays.asList(11, 12).contains(ibpid.status)){
                                                existingRequest = ibpid;
                                                hasPending = true;
                                                break;
                                            }else{
                                                // requests made within the last three days still count as pending
                                                Calendar minimum = Calendar.getInstance();
                                                // Example: if now is day 10 the minimum is day 7, so
                                                // a record inserted on day 8 blocks and one from day
                                                // 6 does not.
                                                minimum.add(Calendar.DATE, -3);
                                                Log.e("IBPIDFormFragments", Utilities.dateToString(date, Constants.SHORT_DATETIME_FORMAT)+" "+Utilities.dateToString(minimum.getTime(), Constants.SHORT_DATETIME_FORMAT));
                                                Log.e("IBPIDFormFragments", "before "+minimum.getTime().before(date)+"");
                                                Log.e("IBPIDFormFragments", "after "+minimum.getTime().after(date)+"");
                                                if(userRequest == null && Arrays.asList(4, 5, 6, 3).contains(ibpid.status) && date.after(minimum.getTime())){
                                                    existingRequest = ibpid;
                                                    hasPending = true;
                                                    break;
                                                }
                                            }
                                        }
                                    }

                                    // Reporting the pending request as an error routes control to
                                    // onError, which offers to open it.
                                    if(hasPending)
                                        ri.onComplete(null, new Exception(EXISTING_REQUEST));
                                    else
                                        if(userRequest != null){
                                            // When editing, the record is looked up by
                                            // user_request_id and the first returned item is used.
                                            HashMap<String, Object> params = new HashMap<>();
                                            params.put("user_request_id", userRequest.getId());
                                            // If the lookup returns no items, ibpID stays null,
                                            // and the form is then built as for a request with
                                            // no record.
                                            HttpClientApi.loadIBPID(params, (o4, e4) -> {
                                                if(e4 != null)
                                                    ri.onComplete(null, e4);
                                                else{
                                                    IBPID requestIBPID = o4 != null ? IBPID.initWithJson(o4) : null;
                                                    if(requestIBPID != null && requestIBPID.getItems().size() > 0){
                                                        ibpID = requestIBPID.getItems().get(0);
                                                    }
                                                    // o1 is the request settings response; onLoadData
                                                    // reads it as the fee JSON string.
                                                    ri.onComplete(o1, null);
                                                }
                                            });
                                        }else
                                            ri.onComplete(o1, null);
                                }
                            });
                        }else
                            ri.onComplete(null, e2);
                    });
                }, e1 -> {
                    ri.onComplete(null, e1);
                });
            else
                ri.onComplete(null, e);
        });
    }

    @Override
    public void onError(Exception e){
        e.getMessage();

        // existingRequest is set only by the pending check, so other failures fall through to the
        // base handler.
        if(existingRequest != null){
            setLoading(false);
            // Message picks by status: rejected asks for resubmission, in review asks to wait, any
            // other status asks for payment.
            UIManager.showConfirm(existingRequest.status == IBPID.IBP_ID_APPLICATION_STATUS_REJECTED ? "You already have a pending IBP ID request that was rejected. Please resubmit the supporting document you provided." : existingRequest.status == IBPID.IBP_ID_APPLICATION_STATUS_IN_REVIEW ? "You already have a pending IBP ID request that is currently being reviewed. Please wait for the final status of your request." : "You have a pending IBP ID request that is unpaid. Please proceed to payment to continue with your request.", "Lawyer ID Request", dialog -> {
                // Proceeding turns the pending record into the request being edited; with
                // userRequest set, the reload skips the pending check and loads that record.
                userRequest = new UserRequest();
                userRequest.setId(existingRequest.user_request_id);
                existingRequest = null;
                loadData();
                dialog.dismiss();
            }, dialog -> {
                // Cancel leaves the screen entirely.
                NavigationManager.popActivity();
            }, existingRequest.status == IBPID.IBP_ID_APPLICATION_STATUS_IN_REVIEW ? "View" : "Proceed", "Cancel");
        }else
            super.onError(e);
    }

    @Override
    public void onLoadData(Object o){
        super.onLoadData(o);

        // The result is the request settings JSON passed on by requestData.
        String json = (String) o;

        // Proof and notes are pre-filled only when editing a replacement request, before loadItems
        // builds rows that read form.
        if(ibpID != null && userRequest != null && hasID()){
            form.put("proof", ibpID.proof);
            form.put("replacement_reason_notes", ibpID.replacement_reason_notes);
        }

        // Reset first so a reload does not append the same settings twice.
        fees = new ArrayList<>();
        // Any missing key is only logged; rows built before the failure are kept and loadItems
        // still runs.
        try {
            // This local shadows the field; this.fees is the list being filled.
            JSONObject fees = new JSONObject(json);
            for (int i = 0; i < fees.getJSONArray("request_settings").length(); i++){
                RequestSetting requestSetting = RequestSetting.initWithJson(fees.getJSONArray("request_settings").getString(i));
                this.fees.add(requestSetting);
            }

            serviceFee = new ListItem();
            serviceFee.setId("service_fees");
            serviceFee.setAttr("name",fees.getJSONObject("service_fees").getJSONObject("transaction_fee").getString("name"));
            serviceFee.setAttr("value",fees.getJSONObject("service_fees").getJSONObject("transaction_fee").getString("value"));

            courierFee = new ListItem();
            courierFee.setId("courier_fees");
            courierFee.setAttr("name",fees.getJSONObject("service_fees").getJSONObject("courier_fee").getString("name"));
            courierFee.setAttr("value",fees.getJSONObject("service_fees").getJSONObject("courier_fee").getString("value"));
        }catch (Exception e){
            Log.e("Error", e.getMessage()+" ");
        }

        loadItems();
        // The replacement prompt appears only for a new request from a user who already holds an
        // ID.
        if(!popup && hasID() && userRequest == null)
            showPopUp();
    }

    public void showPopUp(){
        popup = true;
        AlertDialog.Builder alert = new AlertDialog.Builder(getContext());
        // %date% becomes the bold issue date, reformatted from a date-only value, or the last
        // update time when no issue date is set; newlines become <br/> because Html.fromHtml
        // ignores plain newlines.
        String message = getString(R.string.MESSAGE_IBP_ID_CARD_REPLACEMENT_INFO);
        View view = LayoutInflater.from(getContext()).inflate(R.layout.ibp_id_card_replacement_info,null);
        alert.setView(view);
        alert.setTitle("Are you requesting for a card replacement?");
        ((TextView) view.findViewById(R.id.message)).setText(Html.fromHtml(message.replaceAll("%date%", "<B>" + (activeIBPID.issue_date != null ? Utilities.formatDate(activeIBPID.issue_date, Constants.SHORT_DATE_FORMAT, Constants.MYSQL_DATE_ONLY_FORMAT) : Utilities.formatDate(activeIBPID.update_time, Constants.SHORT_DATE_FORMAT)) + "</B>").replaceAll("\n","<br/>")));
        alert.setPositiveButton("Proceed", (dialog, which) -> dialog.dismiss());
        // Declining the replacement closes the screen.
        alert.setNegativeButton("Cancel", (dialog, which) -> {
            dialog.dismiss();
            NavigationManager.popActivity();
        });
        alert.create().show();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.services_fragment;
    }

    /**
     * Rebuilds every row from scratch. ibpID may be null even when userRequest is set.
     */
    protected void loadItems(){
        adapter.clear();
        Log.e("IBPIDFormFragments", new Gson().toJson(ibpID));
        List<ListItem> list = new ArrayList<>();
        
        ListItem item = new ListItem();
        List<ListItem> options = new ArrayList<>();

        // The whole form is read-only when editing a record in status 8, 4 or 11.
        enabled = true;

        if(userRequest != null && ibpID != null && Arrays.asList(8, 4, 11).contains(ibpID.status))
            enabled = false;

        boolean replacement = hasID();

        if(replacement){
            item = new ListItem();
            item.setId("replacement_reason");
            item.setAttr(getString(R.string.required), true);
            item.setAttr(getString(R.string.label), "Reason for Card Replacement");
            item.setAttr(getString(R.string.placeholder), "select one");
            options = new ArrayList<>();
            options.add(ListItem.newInstance("0","Damaged/Expired Card"));
            options.add(ListItem.newInstance("1","Lost Card"));
            item.setAttr(getString(R.string.KEY_OPTIONS),options);
            // A saved reason is shown only when editing; a new replacement starts unselected.
            item.setAttr(getString(R.string.value), userRequest != null && ibpID != null ? ibpID.replacement_reason : null);
            item.setViewType(BaseFormListDataAdapter.LIST_ITEM_FORM_INPUT_SELECT);
            // Each choice adds or rewrites the proof and notes rows for that reason.
            item.setAttr(getString(R.string.change_listener), (ValueChangeListener) (key, value) -> {
                addCardReplacements((String) value);
            });
            list.add(item);
        }

        item = new ListItem();
        item.setId("photo_header");
        item.setViewType(BaseListDataAdapter.LIST_ITEM_HEADER);
        // The photo guidance is shown only while the form can be edited.
        item.setAttr(getString(R.string.description), enabled ? "Your frontal pose looking directly at the camera lens and showing your full face must be used. Rotation or tilting of the head either in an up/down or left/right direction must be avoided. The mid points of the mouth and the bridge of the nose should lie on an imaginary vertical line in the center of the image." : "");
        list.add(item);
        
        item = new ListItem();
        item.setId("photo");
        item.setAttr("label", "Photo");
        item.setAttr("placeholder", "Upload Photo");
        item.setAttr(getString(R.string.required), true);
        // Photo source in order: the record being edited, then the active ID, then the user's
        // profile photo.
        if(ibpID != null)
            item.setAttr("value", ibpID.photo);
        else if(activeIBPID != null)
            item.setAttr("value", activeIBPID.photo);
        else
            item.setAttr("value", SessionManager.auth().photo);
        item.setViewType(BaseFormListDataAdapter.LIST_ITEM_FORM_INPUT_FILE);
        list.add(item);
        
        item = new ListItem();
        item.setViewType(BaseListDataAdapter.LIST_ITEM_SUB_HEADER);
        list.add(item);

        item = new ListItem();
        item.setId("mode_delivery");
        // Delivery mode is also locked when editing a rejected record, since only the documents
        // are resubmitted.
        item.setAttr("enabled",enabled && (userRequest == null || ibpID == null || ibpID.status != IBPID.IBP_ID_APPLICATION_STATUS_REJECTED));
        item.setAttr(getString(R.string.required), true);
        item.setAttr(getString(R.string.label),getString(R.string.mode_delivery_label));
        item.setAttr(getString(R.string.placeholder),"select one");
        options = new ArrayList<>();
        options.add(ListItem.newInstance("0","Courier"));
        options.add(ListItem.newInstance("1","Pick up from IBP National Office"));
        item.setAttr(getString(R.string.KEY_OPTIONS),options);
        item.setAttr(getString(R.string.value),ibpID != null ? String.valueOf(ibpID.mode_delivery) : null);
        item.setViewType(BaseFormListDataAdapter.LIST_ITEM_FORM_INPUT_SELECT);
        // A change updates the total row so it can show the matching fee, swaps the address rows,
        // then scrolls to the zip code row if it exists.
        item.setAttr(getString(R.string.change_listener), (ValueChangeListener) (key, value) -> {
            ListItem total = adapter.getItemById("total");
            total.setAttr("mode_delivery", value);
            updateItem(getPositionById("total"), total);

            addShippingItems((String) value);

            int pos = getPositionById("delivery_address_zip_code");
            if(pos > -1)
                listView.smoothScrollToPosition(pos);
        });
        list.add(item);

        item = new ListItem();
        item.setId("total");
        // Read-only or rejected forms show no fee breakdown; otherwise view type 200 carries the
        // fees, service and courier rows.
        if(!enabled || (userRequest != null && ibpID != null && ibpID.status == IBPID.IBP_ID_APPLICATION_STATUS_REJECTED))
            item.setViewType(BaseListDataAdapter.LIST_ITEM_SUB_HEADER);
        else{
            item.setViewType(200);
            item.setAttr("mode_delivery",ibpID != null ? String.valueOf(ibpID.mode_delivery) : null);
            item.setAttr("fees",fees);
            item.setAttr("service",serviceFee);
            item.setAttr("courier",courierFee);
        }
        list.add(item);
        
        // Base rows go in first because the dependent rows below are placed by position or
        // appended after them.
        addItems(list);

        // Address rows appear at load only when a saved record exists; a new form gets them
        // through the delivery listener.
        if(ibpID != null)
            addShippingItems(String.valueOf(ibpID.mode_delivery));

        // With no record the reason is null, which just clears any replacement rows.
        if(replacement)
            addCardReplacements(ibpID != null ? ibpID.replacement_reason : null);

        // After setEnabled, the delivery row's own lock rule is written again and the row
        // refreshed with its current value.
        setEnabled(enabled);
        int pos = adapter.getPositionById("mode_delivery");
        ListItem delivery = adapter.getItemById("mode_delivery");
        delivery.setAttr("enabled",enabled && (userRequest == null || ibpID == null || ibpID.status != IBPID.IBP_ID_APPLICATION_STATUS_REJECTED));
        delivery.setAttr("value", delivery.getValue());
        adapter.updateItem(pos, delivery);

        // Rebuilds the menu so Submit matches the new enabled state.
        invalidateOptionsMenu();
    }

    /**
     * Null removes every replacement row; "0" (damaged/expired) and "1" (lost) insert or rewrite
     * them, and parseInt throws on any non-numeric value.
     */
    public void addCardReplacements(String value){
        ListItem item = new ListItem();

        if(value == null){
            adapter.removeItemById("reason_header");
            adapter.removeItemById("status_header");
            adapter.removeItemById("status");
            adapter.removeItemById("reason_rejection");
            adapter.removeItemById("reason_status_spacer");
            adapter.removeItemById("proof");
            adapter.removeItemById("replacement_reason_notes");
            adapter.removeItemById("reason_spacer");
        }else{
            int replacement = Integer.parseInt(value);
            item = new ListItem();
            item.setId("reason_header");
            item.setViewType(BaseListDataAdapter.LIST_ITEM_HEADER);
            if(enabled)
                item.setAttr(getString(R.string.description), replacement == 0 ? "To continue with this request, take a photo of your damaged or expired ID. You Lawyer ID Card will be invalidated and you are required to surrender the same to the nearest IBP office." : "To continue with this request, you are required to submit an Affidavit of Loss.");
            else
                item.setAttr(getString(R.string.description), " ");

            // Position 1 puts the header right after the reason selector at 0; an existing row is
            // rewritten in place.
            if(adapter.getPositionById("reason_header") <= -1)
                adapter.addItem(item,1);
            else
                adapter.updateItem(adapter.getPositionById("reason_header"),item);

            int index;

            // Notes typed by the user go into form so a rebuild keeps them.
            ValueChangeListener listener = (key1, value1) -> {
                form.put(key1, value1);
            };

            // A rejected user request adds status rows at 2 to 4 and a spacer at 5, and reads
            // ibpID, so that record must be loaded.
            if(userRequest != null && userRequest.status == UserRequest.USER_REQUEST_STATUS_REJECTED){
                item = new ListItem();
                item.setId("status_header");
                item.setViewType(BaseListDataAdapter.LIST_ITEM_HEADER);
                item.setAttr("value","ID REPLACEMENT STATUS");

                if(adapter.getPositionById("status_header") <= -1)
                    adapter.addItem(item,2);
                else
                    adapter.updateItem(adapter.getPositionById("status_header"),item);

                item = new ListItem();
                item.setId("status");
                item.setAttr("label","Status");
                item.setAttr("value","Rejected");

                if(adapter.getPositionById("status") <= -1)
                    adapter.addItem(item,3);
                else
                    adapter.updateItem(adapter.getPositionById("status"),item);

                item = new ListItem();
                item.setId("reason_rejection");
                item.setAttr("label","Reason For Rejection");
                item.setAttr("description",ibpID.reviewer_notes);
                item.setAttr("value","" + ibpID.reason_rejection);

                if(adapter.getPositionById("reason_rejection") <= -1)
                    adapter.addItem(item,4);
                else
                    adapter.updateItem(adapter.getPositionById("reason_rejection"),item);

                if(adapter.getPositionById("reason_status_spacer") <= -1){
                    item = new ListItem();
                    item.setId("reason_status_spacer");
                    item.setViewType(BaseListDataAdapter.LIST_ITEM_HEADER);
                    item.setAttr(getString(R.string.description), " ");

                    adapter.addItem(item,5);
                    index = 5;
                }else
                    index = 4;
            }else
                index = 1;

            // Example: with no status rows index goes 1 to 2, so proof lands at 2 and notes at 3;
            // after a new spacer, proof lands at 6 and notes at 7.
            index++;
            item = new ListItem();
            item.setId("proof");
            item.setAttr("required", true);
            item.setAttr("enabled", enabled);
            item.setViewType(BaseFormListDataAdapter.LIST_ITEM_FORM_INPUT_FILE);
            item.setAttr("placeholder", replacement == 0 ? "Take a photo of your ID" : "Take a photo of affidavit");
            item.setAttr("label", replacement == 0 ? "Proof of Damaged/Expired ID" : "Affidavit of Loss");
            // Proof has no change listener here; its value comes from form, which onActivityResult
            // fills.
            item.setAttr("value", form.get("proof"));

            if(adapter.getPositionById("proof") <= -1)
                adapter.addItem(item,index);
            else
                adapter.updateItem(adapter.getPositionById("proof"),item);

            index++;
            item = new ListItem();
            item.setId("replacement_reason_notes");
            item.setViewType(BaseFormListDataAdapter.LIST_ITEM_FORM_INPUT_TEXTAREA);
            item.setAttr("label", "Notes (Optional)");
            item.setAttr("enabled", enabled);
            item.setAttr("placeholder", "State additional details to support your request.");
            item.setAttr("value", form.get("replacement_reason_notes"));
            item.setAttr("change_listener", listener);

            if(adapter.getPositionById("replacement_reason_notes") <= -1)
                adapter.addItem(item,index);
            else
                adapter.updateItem(adapter.getPositionById("replacement_reason_notes"),item);
        }
    }

    public void addShippingItems(String value){
        // "1" is pickup, so every delivery row is removed; any other value, null included, adds
        // the address rows.
        if(value != null && value.equals("1")){
            adapter.removeItemById("delivery_address_address");
            adapter.removeItemById("delivery_address_name");
            adapter.removeItemById("delivery_address_street");
            adapter.removeItemById("delivery_address_province");
            adapter.removeItemById("delivery_address_city");
            adapter.removeItemById("delivery_address_baranggay");
            adapter.removeItemById("delivery_address_zip_code");
            adapter.removeItemById("delivery_mobile");
        }else{
            ListItem item = new ListItem();

            // Each row is appended only if absent, so repeated calls keep what the user typed and
            // add no duplicates.
            if(adapter.getPositionById("delivery_address_address") <= -1){
                item = new ListItem();
                item.setId("delivery_address_address");
                item.setViewType(BaseListDataAdapter.LIST_ITEM_SUB_HEADER);
                item.setAttr("value","Delivery Address");

                adapter.addItem(item);
            }

            if(adapter.getPositionById("delivery_mobile") <= -1){
                item = new ListItem();
                item.setAttr("required", true);
                item.setId("delivery_mobile");
                item.setViewType(BaseFormListDataAdapter.LIST_ITEM_FORM_INPUT_TEXT);
                item.setAttr(getString(R.string.KEY_INPUT_TYPE),InputType.TYPE_CLASS_PHONE);
                item.setAttr("label", "Contact Number");
                item.setAttr("placeholder", "enter contact number");
                item.setAttr("validation_name", "contact number");
                item.setAttr("value", ibpID != null ? ibpID.delivery_mobile : null);

                adapter.addItem(item);
            }

            if(adapter.getPositionById("delivery_address_province") <= -1){
                item = new ListItem();
                item.setId("delivery_address_province");
                item.setAttr("required", true);
                item.setAttr("validation_name", "province");
                item.setViewType(BaseFormListDataAdapter.LIST_ITEM_FORM_INPUT_SELECT);
                item.setAttr("label", "Province");
                item.setAttr("placeholder", "enter province");
                item.setAttr("searchable", true);
                item.setAttr("options", getProvinces(true));
                item.setAttr("value", ibpID != null ? ibpID.delivery_address_province : null);
                // Choosing a province reloads the city list, clears the city and empties and
                // clears the barangay, since both depend on the province.
                item.setAttr(getString(R.string.change_listener), (ValueChangeListener) (key, selected) -> {
                    ListItem city = adapter.getItemById("delivery_address_city");
                    city.setAttr("options", getCitiesByProvince((String) selected,true));
                    city.setAttr("enabled",((List)city.getAttr("options")).size() != 0);
                    city.setAttr("value", null);
                    adapter.updateItem(adapter.getPositionById("delivery_address_city"), city);

                    ListItem barangay = adapter.getItemById("delivery_address_baranggay");
                    barangay.setAttr("options", new ArrayList<>());
                    barangay.setAttr("value", null);
                    barangay.setAttr("enabled",((List)barangay.getAttr("options")).size() != 0);
                    adapter.updateItem(adapter.getPositionById("delivery_address_baranggay"), barangay);
                });

                adapter.addItem(item);
            }

            if(adapter.getPositionById("delivery_address_city") <= -1){
                item = new ListItem();
                item.setId("delivery_address_city");
                item.setAttr("required", true);
                item.setAttr("validation_name", "city");
                item.setAttr("disabled_placeholder", "select province first");
                item.setViewType(BaseFormListDataAdapter.LIST_ITEM_FORM_INPUT_SELECT);
                item.setAttr("label", "City/Town/District");
                item.setAttr("placeholder", "enter city/town/district");
                item.setAttr("searchable", true);
                // Cities are preloaded from the saved province; with no options the row stays
                // disabled and shows its disabled placeholder.
                item.setAttr("options", getCitiesByProvince(ibpID != null ? ibpID.delivery_address_province : null,true));
                item.setAttr("value", ibpID != null ? ibpID.delivery_address_city : null);
                item.setAttr("enabled",((List)item.getAttr("options")).size() != 0);
                // Barangays are loaded for the current province together with the chosen city.
                item.setAttr(getString(R.string.change_listener), (ValueChangeListener) (key, selected) -> {
                    ListItem barangay = adapter.getItemById("delivery_address_baranggay");
                    barangay.setAttr("options", getBarangaysByCityProvince((String)adapter.getItemById("delivery_address_province").getAttr("value"), (String) selected,true));
                    barangay.setAttr("value", null);
                    barangay.setAttr("enabled",((List)barangay.getAttr("options")).size() != 0);
                    adapter.updateItem(adapter.getPositionById("delivery_address_baranggay"), barangay);
                });

                adapter.addItem(item);
            }

            if(adapter.getPositionById("delivery_address_baranggay") <= -1){
                item = new ListItem();
                item.setId("delivery_address_baranggay");
                item.setAttr("validation_name", "barangay");
                item.setViewType(BaseFormListDataAdapter.LIST_ITEM_FORM_INPUT_SELECT);
                item.setAttr("label", "Barangay");
                item.setAttr("searchable", true);
                item.setAttr("placeholder", "enter barangay");
                item.setAttr("disabled_placeholder", "select city first");
                // Preloaded from the saved province and city, or left empty and disabled for a new
                // form.
                item.setAttr("options", getBarangaysByCityProvince(ibpID != null ? ibpID.delivery_address_province : null,ibpID != null ? ibpID.delivery_address_city : null,true));
                item.setAttr("enabled",((List)item.getAttr("options")).size() != 0);
                item.setAttr("value", ibpID != null ? ibpID.delivery_address_baranggay : null);

                adapter.addItem(item);
            }

            if(adapter.getPositionById("delivery_address_street") <= -1){
                item = new ListItem();
                item.setId("delivery_address_street");
                item.setAttr("validation_name", "street");
                item.setAttr("required", true);
                item.setViewType(BaseFormListDataAdapter.LIST_ITEM_FORM_INPUT_TEXT);
                item.setAttr("label", "Street");
                item.setAttr("placeholder", "enter street");
                item.setAttr("value", ibpID != null ? ibpID.delivery_address_street : null);

                adapter.addItem(item);
            }

            if(adapter.getPositionById("delivery_address_name") <= -1){
                item = new ListItem();
                item.setId("delivery_address_name");
                item.setAttr("validation_name", "name");
                item.setViewType(BaseFormListDataAdapter.LIST_ITEM_FORM_INPUT_TEXT);
                item.setAttr("label", "Unit / Building / Home Number");
                item.setAttr("placeholder", "enter unit / building / home number");
                item.setAttr("value", ibpID != null ? ibpID.delivery_address_name : null);

                adapter.addItem(item);
            }

            if(adapter.getPositionById("delivery_address_zip_code") <= -1){
                item = new ListItem();
                item.setId("delivery_address_zip_code");
                item.setViewType(BaseFormListDataAdapter.LIST_ITEM_FORM_INPUT_TEXT);
                item.setAttr("label", "Zip Code");
                item.setAttr("placeholder", "enter zip code");
                item.setAttr("value", ibpID != null ? ibpID.delivery_address_zip_code : null);

                adapter.addItem(item);
            }
        }
    }

    @Override
    public ListItem newResource(String json) {
        return ListItem.initWithJson(json, ListItem.class);
    }

    @Override
    public IBPIDFormDataAdapter newAdapter() {
        return new IBPIDFormDataAdapter(getContext());
    }
    
    @Override
    public HashMap<String, Object> preSubmit() {
        HashMap<String, Object> data = super.preSubmit();
        // Adds the delivery choice, the user id and, when editing, the request id and the record
        // id to the base form values.
        data.put("mode_delivery", getItemValueByKey("mode_delivery"));
        data.put(getString(R.string.KEY_USER_ID), SessionManager.auth().getId());
        if(userRequest != null){
            data.put("user_request_id", userRequest.getId());
            if(ibpID != null){
                data.put("id", ibpID.getId());
            }
        }
        return data;
    }

    @Override
    public void postSubmit(Object o) {
        super.postSubmit(o);
        // preSubmit runs again to rebuild the parameters; the copy lets entries move out into
        // files.
        HashMap<String, Object> params = new HashMap<>(preSubmit());

        // Only a rejected record being edited is uploaded from here; every other case goes to the
        // next screen.
        if(userRequest != null && ibpID != null && ibpID.status == IBPID.IBP_ID_APPLICATION_STATUS_REJECTED){
            Map<String, String> files = new HashMap<>();
            String photo = (String) params.get("photo");
            String proof = (String) params.get("proof");
            // A network URL is already on the server and stays a parameter; a local path is moved
            // into files for upload.
            if(!URLUtil.isNetworkUrl(photo)){
                params.remove("photo");
                files.put("photo", photo);
            }

            if(!URLUtil.isNetworkUrl(proof)){
                params.remove("proof");
                files.put("proof", proof);
            }

            UIManager.showProgress();
            HttpClientApi.postIBPID(params, files, (o1, e) -> {
                // On failure showError is called; on success the progress is hidden and the screen
                // closes with RESULT_OK once the dialog ends.
                if(e != null)
                    UIManager.showError(e);
                else{
                    UIManager.hideProgress();
                    UIManager.showSuccess("The changes you submitted is in queue for review.", "Submitted", dialog -> NavigationManager.popActivity(Activity.RESULT_OK, new Intent()));
                }
            });
        }else{
            HashMap<String, Serializable> data = new HashMap<>();
            data.put("params", params);
            // Hands the parameters to IBPIDGenerateFormActivity under request code 1103.
            NavigationManager.pushActivity(IBPIDGenerateFormActivity.class, data, 1103);
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Submit appears only when the form is editable and is greyed out while loading.
        if(enabled)
            menu.add(Menu.NONE, Menu.NONE, Menu.NONE, getString(R.string.TITLE_SUBMIT)).setEnabled(!loading).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()){
            // The Submit item was added with id Menu.NONE, so that id triggers submit; the base
            // handler still runs afterwards.
            case Menu.NONE:
                submit();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode){
            // For request code 1092, only a returned "proof" value is kept in form, where the next
            // rebuild of the proof row reads it.
            case 1092:{
                if(resultCode == Activity.RESULT_OK){
                    String key = data.getStringExtra(getString(R.string.KEY_KEY));
                    Serializable value = data.getSerializableExtra(getString(R.string.KEY_VALUE));
                    if(key != null){
                        if(key.equals("proof"))
                            form.put(key, value);
                    }
                }
            } break;
        }
    }
}
