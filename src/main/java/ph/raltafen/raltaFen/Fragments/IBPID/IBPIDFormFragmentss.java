/*
 * Builds the list form for a lawyer ID request and decides whether one may start at all.
 * requestData refreshes the session user and loads that user's ID records, and it may load the
 * record tied to a user request. It sets the shared fields activeIBPID, existingRequest and ibpID,
 * which onError, onLoadData and loadItems then read. loadItems lays out rows. addCardReplacements
 * inserts or updates the replacement rows just below the reason select. On submit, preSubmit
 * gathers the criteria, and postSubmit either uploads a resubmission directly or hands the
 * criteria to the payment form; activity results patch form and ibpID.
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

import androidx.core.content.ContextCompat;

import com.pelvalin.core.Fragments.List.Form.BaseFormListFragment;
import com.pelvalin.core.Fragments.List.ListItem;
import com.pelvalin.core.Interfaces.ResultInterface;
import com.google.gson.Gson;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import ph.raltafen.raltaFen.Controllers.PageFragmentController;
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

public class IBPIDFormFragmentss extends BaseFormListFragment<ListItem, IBPIDFormDataAdapter> {

  /**
   * The record linked to userRequest, taken as the first item of the second load in requestData.
   * It supplies row values, the delivery rows and the submitted delivery fields, and it is left
   * unchanged when that load returns no items.
   */
  protected IBPID ibpID;
  /**
   * Local values for the proof and notes rows. It is filled from ibpID in onLoadData, by the notes
   * change listener and by the 1092 activity result, and addCardReplacements reads it back so the
   * values survive a rebuild.
   */
  protected HashMap<String, Object> form = new HashMap<>();
  protected LinearLayout notice;
  /**
   * Null means a fresh request. It is set from the "user_request" argument or by the positive
   * button of the existing-request dialog.
   */
  protected UserRequest userRequest;
  /**
   * The last record with status 1, 2, 7 or 8 seen before the scan in requestData stops. It is only
   * ever assigned, never cleared, so a match from an earlier load persists.
   */
  protected IBPID activeIBPID;
  /**
   * The record that blocked a new request, set alongside the sentinel error so that onError can
   * word its dialog.
   */
  protected IBPID existingRequest;
  /**
   * Guards showPopUp so it runs at most once per fragment instance, even though onLoadData runs on
   * every load.
   */
  protected boolean popup = false;

  protected boolean hasID() {
    return activeIBPID != null;
  }

  @Override
  protected int getLayoutId() {
    return R.layout.services_fragment;
  }

  @Override
  public void initialize() {
    setHasOptionsMenu(true);
    Bundle intent = getArguments();
    notice = rootView.findViewById(R.id.notice);

    // A null bundle or a missing key leaves userRequest null, which takes the fresh-request path.
    // It is read before super.initialize() so the field is already set while the base class
    // initializes.
    userRequest = intent != null ? (UserRequest) intent.get("user_request") : null;
    super.initialize();

    applyClose();

    listView.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.background));
  }

  @Override
  public void onResume() {
    super.onResume();
    applyClose();
  }

  /**
   * Sentinel exception message passed from requestData to onError to tell the blocking case apart
   * from real failures.
   */
  public static String EXISTING_REQUEST = "EXISTING_REQUEST";

  /**
   * Chains up to three async steps: a user refresh, then a status-filtered load of the user's
   * records, then, only when userRequest is set and nothing blocked, a load by user_request_id.
   * Every path ends in exactly one result.onComplete call, with data or with an error.
   */
  @Override
  public void requestData(final ResultInterface result) {
    SessionManager.updateUser(
        (user, error) -> {
          if (user != null) {

            HashMap<String, Object> data = new HashMap<>();
            HashMap<String, Object> criteria = new HashMap<>();
            // Records with any status outside this list are not fetched, so they can neither block
            // a new request nor count as the active ID.
            criteria.put("status", Arrays.asList(1, 2, 3, 4, 5, 6, 7, 8, 11, 12));
            criteria.put("user_id", SessionManager.auth().getId());
            HttpClientApi.loadIBPID(
                criteria,
                (loadDataResult, loadDataError) -> {
                  if (loadDataError != null) {
                    result.onComplete(null, loadDataError);
                    return;
                  }

                  // A null payload leaves resource null, so the scan is skipped and found stays
                  // false.
                  IBPID resource =
                      loadDataResult != null ? IBPID.initWithJson(loadDataResult) : null;
                  // Set when a request that blocks a new one is found in this load
                  boolean found = false;
                  if (resource != null && resource.getItems().size() > 0) {

                    for (int i = 0; i < resource.getItems().size(); i++) {

                      IBPID request = resource.getItems().get(i);

                      Date insert_time =
                          Utilities.stringToDate(request.insert_time, Constants.MYSQL_DATE_FORMAT);

                      // This check runs before the blocking checks, so any active match seen
                      // before a break is kept. A later match overwrites an earlier one.
                      if (Arrays.asList(new Integer[] {1, 2, 7, 8}).contains(request.status)) {
                        activeIBPID = request;
                      }
                      // Without a user request, a record in status 11 or 12 blocks regardless of
                      // its age.
                      if (userRequest == null && Arrays.asList(11, 12).contains(request.status)) {
                        existingRequest = request;
                        found = true;
                        break;
                      } else {
                        // Cutoff of three days before now. Example: at noon on the 10th the cutoff
                        // is noon on the 7th, so a status-4 record inserted on the 8th blocks and
                        // one inserted on the 6th does not.
                        Calendar today = Calendar.getInstance();
                        today.add(Calendar.DATE, -3);

                        if (userRequest == null
                            && Arrays.asList(new Integer[] {4, 5, 6, 3}).contains(request.status)
                            && insert_time.after(today.getTime())) {
                          existingRequest = request;
                          found = true;
                          break;
                        }
                      }
                    }
                  }
                  if (found) {
                    // No data goes with the sentinel; onError recognises it only by the message
                    // text.
                    result.onComplete(null, new Exception(EXISTING_REQUEST));
                    return;
                  } else if (userRequest != null) {
                    HashMap<String, Object> requestData = new HashMap<>();
                    requestData.put("user_request_id", userRequest.getId());
                    // The second load is keyed only by user_request_id, so the blocking scan never
                    // applies to a request being edited.
                    HttpClientApi.loadIBPID(
                        requestData,
                        (requestResult, requestError) -> {
                          if (requestError != null) {
                            result.onComplete(null, requestError);
                          } else {
                            IBPID requestResource =
                                requestResult != null ? IBPID.initWithJson(requestResult) : null;
                            if (requestResource != null && requestResource.getItems().size() > 0) {
                              ibpID = requestResource.getItems().get(0);
                            }
                            // The base class receives the first load's list, not requestResult;
                            // the linked record reaches the UI only through ibpID.
                            result.onComplete(loadDataResult, null);
                          }
                        });
                  } else {
                    result.onComplete(loadDataResult, null);
                  }
                });
          } else {
            result.onComplete(null, error);
          }
        });
  }

  @Override
  public void onError(Exception e) {
    e.getMessage();
    // Only the sentinel from requestData shows this dialog. Other errors take the generic path.
    if (existingRequest != null && EXISTING_REQUEST.equals(e.getMessage())) {
      // Loading is stopped here because the base error handler, which is skipped on this path, is
      // not run.
      setLoading(false);
      UIManager.showConfirm(
          existingRequest.status == IBPID.IBP_ID_APPLICATION_STATUS_IN_REVIEW
              ? "You already have a pending IBP ID request that is currently"
                  + " being reviewed. Please wait for the final status of your request."
              : existingRequest.status == IBPID.IBP_ID_APPLICATION_STATUS_REJECTED
                  ? "You already have a pending IBP ID request that was rejected. Please resubmit"
                      + " the supporting document you provided."
                  : "You have a pending IBP ID request that is unpaid. Please proceed"
                      + " to payment to continue with your request.",
          "Lawyer ID Request",
          confirmListener -> {
            // The new request carries only the id. Once it is stored, loadData reruns requestData,
            // which now skips blocking and loads that record into ibpID.
            UserRequest r = new UserRequest();
            r.setId(existingRequest.user_request_id);
            userRequest = r;
            loadData();
            confirmListener.dismiss();
          },
          popListener -> NavigationManager.popActivity(),
          (existingRequest.status == IBPID.IBP_ID_APPLICATION_STATUS_IN_REVIEW) ? "View" : "Proceed",
          "Cancel");
    } else {
      super.onError(e);
    }
  }

  @Override
  public void onLoadData(Object data) {

    // The base handling runs first. The code below then reads ibpID, which requestData set before
    // completing.
    super.onLoadData(data);

    // Proof and notes are copied into form only when editing a linked request while an active ID
    // exists, so that addCardReplacements can prefill those rows.
    if (ibpID != null && userRequest != null) {
      if (hasID()) {
        form.put("proof", ibpID.proof);
        form.put("replacement_reason_notes", ibpID.replacement_reason_notes);
      }
    }

    loadItems();

    // The replacement prompt appears only when a fresh request is started while an active ID
    // already exists, and only the first time.
    if (!popup && hasID() && userRequest == null) {
      showPopUp();
    }
  }

  /**
   * Requires activeIBPID to be non-null; the only caller checks hasID() first.
   */
  public void showPopUp() {
    // Set before the dialog is built, so a reload while the dialog is open will not open a second
    // one.
    popup = true;
    AlertDialog.Builder builder = new AlertDialog.Builder(getContext());

    String message = getString(R.string.MESSAGE_IBP_ID_CARD_REPLACEMENT_INFO);
    View view =
        LayoutInflater.from(getContext()).inflate(R.layout.ibp_id_card_replacement_info, null);
    builder.setView(view);
    builder.setTitle("Are you requesting for a card replacement?");

    TextView tv = view.findViewById(R.id.message);

    tv.setText(
        Html.fromHtml(
            message
                .replaceAll(
                    "%date%",
                    "<B>"
                        + (activeIBPID.issue_date != null
                            ? Utilities.formatDate(
                                activeIBPID.issue_date,
                                Constants.SHORT_DATE_FORMAT,
                                Constants.MYSQL_DATE_ONLY_FORMAT)
                            : Utilities.formatDate(
                                activeIBPID.update_time, Constants.SHORT_DATE_FORMAT))
                        + "</B>")
                .replaceAll("\n", "<br/>")));

    // Proceed only dismisses the dialog and keeps the form; Cancel also leaves the screen.
    builder.setPositiveButton("Proceed", (dialog, which) -> dialog.dismiss());
    builder.setNegativeButton(
        "Cancel",
        (dialog, which) -> {
          dialog.dismiss();
          NavigationManager.popActivity();
        });
    builder.create().show();
  }

  protected void loadItems() {
    // Every call rebuilds the whole list from scratch, so rows added earlier by
    // addCardReplacements are dropped and re-added below.
    adapter.clear();
    Log.e("IBPIDFormFragmentss", new Gson().toJson(ibpID));
    List<ListItem> items = new ArrayList<>();

    ListItem o = new ListItem();
    List<ListItem> options = new ArrayList<>();

    enabled = true;
    // The form becomes read-only when viewing a linked record in status 8, 4 or 11. The photo
    // guidance header is then omitted, the adapter is disabled and no menu item is shown.
    enabled =
        !(userRequest != null && ibpID != null && Arrays.asList(8, 4, 11).contains(ibpID.status));

    boolean showCardReplacements = hasID();

    // The reason select appears only when an active ID exists, and it sits at position 0.
    // addCardReplacements relies on that position.
    if (showCardReplacements) {
      o = new ListItem();
      o.setId("replacement_reason");
      o.setAttr(getString(R.string.required), showCardReplacements);
      o.setAttr(getString(R.string.label), "Reason for Card Replacement");
      o.setAttr(getString(R.string.placeholder), "select one");
      options = new ArrayList<>();
      // The option ids "0" and "1" are the strings that addCardReplacements parses with
      // Integer.parseInt.
      options.add((ListItem) ListItem.newInstance("0", "Damaged/Expired Card"));
      options.add((ListItem) ListItem.newInstance("1", "Lost Card"));
      o.setAttr(getString(R.string.KEY_OPTIONS), options);
      o.setAttr(
          getString(R.string.value),
          (userRequest != null) && (ibpID != null) ? ibpID.replacement_reason : null);
      o.setViewType(BaseFormListDataAdapter.LIST_ITEM_FORM_INPUT_SELECT);
      // Picking a reason re-runs addCardReplacements, which inserts or updates the dependent rows
      // without rebuilding the list.
      o.setAttr(
          getString(R.string.change_listener),
          (ValueChangeListener)
              (key, value) -> {
                addCardReplacements((String) value);
              });
      items.add(o);
    }

    if (enabled) {
      o = new ListItem();
      o.setId("photo_header");
      o.setViewType(BaseListDataAdapter.LIST_ITEM_HEADER);
      o.setAttr(
          getString(R.string.description),
          "Your frontal pose looking directly at the camera lens and showing your full face"
              + " must be used. Rotation or tilting of the head either in an up/down or left/right"
              + " direction must be avoided. The mid points of the mouth and the bridge of the nose"
              + " should lie on an imaginary vertical line in the center of the image.");
      items.add(o);
    }

    o = new ListItem();
    o.setId("photo");
    o.setAttr("label", "Photo");
    o.setAttr("placeholder", "Upload Photo");
    o.setAttr(getString(R.string.required), true);
    // Photo precedence: the linked record's photo first, then the active ID's photo, then the
    // session user's profile photo.
    if (ibpID != null) {
      o.setAttr("value", ibpID.photo);
    } else if (activeIBPID != null) {
      o.setAttr("value", activeIBPID.photo);
    } else {
      o.setAttr("value", SessionManager.auth().photo);
    }
    o.setViewType(BaseFormListDataAdapter.LIST_ITEM_FORM_INPUT_FILE);
    items.add(o);

    // Delivery rows exist only for linked records in status 11 or 12. Only the rejected status
    // gets the header text and a tappable address row; any other status gets read-only rows.
    if (ibpID != null && Arrays.asList(11, 12).contains(ibpID.status)) {

      boolean showDeliveryDetails = ibpID.status == IBPID.IBP_ID_APPLICATION_STATUS_REJECTED;

      o = new ListItem();
      o.setId("delivery_details");
      o.setAttr("value", showDeliveryDetails ? "Delivery Address" : null);
      o.setViewType(BaseListDataAdapter.LIST_ITEM_HEADER);
      items.add(o);

      Address address = new Address();
      address.province = ibpID.delivery_address_province;
      address.city = ibpID.delivery_address_city;
      address.baranggay = ibpID.delivery_address_baranggay;
      address.name = ibpID.delivery_address_name;
      address.street = ibpID.delivery_address_street;
      address.zip_code = ibpID.delivery_address_zip_code;

      if (showDeliveryDetails) {
        o = new ListItem();
        o.setId("delivery_address");
        // Only the delivery mode 0 shows a "more" affordance and gets a click handler; any other
        // mode shows fixed pickup text.
        o.setAttr("more", ibpID.mode_delivery == 0);
        o.setAttr(
            "value",
            (ibpID.mode_delivery == 0) ? address.getText() : "Pick Up from IBP National Office");
        o.setAttr(
            "onClick",
            (ibpID.mode_delivery == 0)
                ? (View.OnClickListener)
                    v -> {
                      boolean enabled = ibpID.status == IBPID.IBP_ID_APPLICATION_STATUS_REJECTED;
                      HashMap<String, String> criteria = new HashMap<>();
                      HashMap<String, String> form = new HashMap<>();

                      HashMap<String, Serializable> intent = new HashMap<>();

                      // Passes the current delivery fields as the editor's starting form. Edits
                      // come back through onActivityResult with code 1105.
                      form.put("mode_delivery", String.valueOf(ibpID.mode_delivery));
                      form.put("delivery_mobile", ibpID.delivery_mobile);
                      form.put("delivery_address_province", ibpID.delivery_address_province);
                      form.put("delivery_address_city", ibpID.delivery_address_city);
                      form.put("delivery_address_baranggay", ibpID.delivery_address_baranggay);
                      form.put("delivery_address_name", ibpID.delivery_address_name);
                      form.put("delivery_address_street", ibpID.delivery_address_street);
                      form.put("delivery_address_zip_code", ibpID.delivery_address_zip_code);
                      form.putAll(criteria);

                      intent.put("form", form);
                      intent.put("enabled", enabled);
                      intent.put("type", 0);

                      if (showDeliveryDetails) {
                        intent.put("navigation_id", R.navigation.nav_ibp_id_form);
                        intent.put("destination_id", R.id.paymentFormFragment);
                        intent.put("standalone", true);
                        intent.put("key", "address");
                        intent.put("pop", Constants.PopPage.SLIDE_LEFT_RIGHT);
                        // Request code 1105 is the one onActivityResult matches to apply the
                        // edited address.
                        NavigationManager.pushActivity(PageFragmentController.class, intent, 1105);
                      }
                    }
                : null);
        items.add(o);
      } else {
        // The read-only variant labels the row by delivery mode and shows a contact number only
        // for mode 0.
        o = new ListItem();
        o.setId("delivery_address");
        o.setAttr("label", (ibpID.mode_delivery == 0) ? "Delivery Address" : "Mode of Delivery");
        o.setAttr("placeholder", "---");
        o.setAttr(
            "value",
            (ibpID.mode_delivery == 0) ? address.getText() : "Pick Up from IBP National Office");
        items.add(o);

        if (ibpID.mode_delivery == 0) {
          o = new ListItem();
          o.setId("delivery_mobile");
          o.setAttr("label", "Contact Number");
          o.setAttr("placeholder", "---");
          o.setAttr("value", ibpID.delivery_mobile);
          items.add(o);
        }
      }
    }

    // Rows must be in the adapter before addCardReplacements runs, since that method places rows
    // by index relative to the select at 0.
    addItems(items);

    if (showCardReplacements) {
      // With no linked record the reason is null, so any replacement rows are removed instead of
      // added.
      addCardReplacements(ibpID != null ? ibpID.replacement_reason : null);
    }

    setEnabled(enabled);
    // Rebuilds the menu so that the submit item follows the new enabled value.
    invalidateOptionsMenu();
  }

  /**
   * Adds or updates the rows that depend on the chosen replacement reason. Each row is looked up
   * by id first, so choosing a reason again never duplicates rows.
   */
  public void addCardReplacements(String replacement_reason) {
    ListItem o;
    int n;
    List<ListItem> options = new ArrayList<>();

    // A null reason removes every row this method can add. Removing an id that is absent is part
    // of the normal flow.
    if (replacement_reason == null) {
      adapter.removeItemById("reason_header");
      adapter.removeItemById("status_header");
      adapter.removeItemById("status");
      adapter.removeItemById("reason_rejection");
      adapter.removeItemById("reason_status_spacer");
      adapter.removeItemById("proof");
      adapter.removeItemById("replacement_reason_notes");
      adapter.removeItemById("reason_spacer");
      return;
    }

    // Accepts only numeric text such as the option ids "0" or "1". Any value other than 0 is
    // treated as a lost card.
    n = Integer.parseInt(replacement_reason);

    o = new ListItem();
    o.setId("reason_header");
    o.setViewType(BaseListDataAdapter.LIST_ITEM_HEADER);
    if (enabled) {
      o.setAttr(
          getString(R.string.description),
          n == 0
              ? "To continue with this request, take a photo of your damaged or expired ID. You "
                  + "Lawyer ID Card will be invalidated and you are required to surrender the "
                  + "same to the nearest IBP office."
              : "To continue with this request, you are required to submit an Affidavit of Loss.");
    } else {
      // Read-only mode keeps the header row but blanks its instructions.
      o.setAttr(getString(R.string.description), " ");
    }
    if (adapter.getPositionById("reason_header") <= -1) {
      adapter.addItem(o, 1);
    } else {
      adapter.updateItem(adapter.getPositionById("reason_header"), o);
    }
    // i holds the index of the last replacement row placed. It starts at the reason header, index
    // 1, just below the select.
    int i = 1;

    ValueChangeListener onValueChanged =
        (key, value) -> {
          // Stores typed notes under the row's key in form, so that a later rebuild reads them
          // back through form.get.
          form.put(key, value);
        };
    ValueChangeListener cardReplacementNoteChangeListener = onValueChanged;

    // Status rows appear only for a rejected user request. They read reviewer_notes and
    // reason_rejection from ibpID, so ibpID must be set here.
    if (userRequest != null && userRequest.status == UserRequest.USER_REQUEST_STATUS_REJECTED) {
      o = new ListItem();
      o.setId("status_header");
      o.setViewType(BaseListDataAdapter.LIST_ITEM_HEADER);
      o.setAttr("value", "ID REPLACEMENT STATUS");
      if (adapter.getPositionById("status_header") <= -1) {
        adapter.addItem(o, i + 1);
      } else {
        adapter.updateItem(adapter.getPositionById("status_header"), o);
      }

      o = new ListItem();
      o.setId("status");
      o.setAttr("label", "Status");
      o.setAttr("value", "Rejected");
      o.setAttr("warning", true);
      if (adapter.getPositionById("status") <= -1) {
        adapter.addItem(o, i + 2);
      } else {
        adapter.updateItem(adapter.getPositionById("status"), o);
      }

      o = new ListItem();
      o.setId("reason_rejection");
      o.setAttr("label", "Reason For Rejection");
      o.setAttr("description", ibpID.reviewer_notes);
      o.setAttr("value", "" + ibpID.reason_rejection);
      if (adapter.getPositionById("reason_rejection") <= -1) {
        adapter.addItem(o, i + 3);
      } else {
        adapter.updateItem(adapter.getPositionById("reason_rejection"), o);
      }

      if (adapter.getPositionById("reason_status_spacer") <= -1) {
        o = new ListItem();
        o.setId("reason_status_spacer");
        o.setViewType(BaseListDataAdapter.LIST_ITEM_HEADER);
        o.setAttr(getString(R.string.description), " ");
        // Traced: with no status rows present, they take indexes 2 to 5 and i becomes 5, so proof
        // goes to 6 and notes to 7. Without a rejected request, proof goes to 2 and notes to 3.
        adapter.addItem(o, i + 4);
        i += 4;
      } else {
        // When the spacer already exists, the other status rows were updated in place rather than
        // added.
        i += 3;
      }
    }

    o = new ListItem();
    o.setId("proof");
    o.setAttr("required", true);
    o.setAttr("enabled", enabled);
    o.setViewType(BaseFormListDataAdapter.LIST_ITEM_FORM_INPUT_FILE);
    o.setAttr(
        "placeholder", n == 0 ? "Take a photo of your ID" : "Take a photo of affidavit");
    o.setAttr("label", n == 0 ? "Proof of Damaged/Expired ID" : "Affidavit of Loss");
    // Takes the proof value from form, which onLoadData or the 1092 result fills, rather than from
    // the adapter.
    o.setAttr("value", form.get("proof"));
    if (adapter.getPositionById("proof") <= -1) {
      adapter.addItem(o, i + 1);
    } else {
      adapter.updateItem(adapter.getPositionById("proof"), o);
    }

    o = new ListItem();
    o.setId("replacement_reason_notes");
    o.setViewType(BaseFormListDataAdapter.LIST_ITEM_FORM_INPUT_TEXTAREA);
    o.setAttr("label", "Notes (Optional)");
    o.setAttr("enabled", enabled);
    o.setAttr("placeholder", "State additional details to support your request.");
    o.setAttr("value", form.get("replacement_reason_notes"));
    o.setAttr("change_listener", cardReplacementNoteChangeListener);
    if (adapter.getPositionById("replacement_reason_notes") <= -1) {
      adapter.addItem(o, i + 2);
    } else {
      adapter.updateItem(adapter.getPositionById("replacement_reason_notes"), o);
    }
  }

  @Override
  public ListItem newResource(String json) {
    // Parses one JSON object into a ListItem.
    return (ListItem) ListItem.initWithJson(json, ListItem.class);
  }

  @Override
  public IBPIDFormDataAdapter newAdapter() {
    return new IBPIDFormDataAdapter(getContext());
  }

  @Override
  public HashMap<String, Object> preSubmit() {
    // Starts from the base criteria and adds the session user id. When editing a linked record, it
    // also adds the ids and the delivery fields from ibpID, including any changes applied from the
    // 1105 result.
    HashMap<String, Object> criteria = super.preSubmit();

    criteria.put(getString(R.string.KEY_USER_ID), SessionManager.auth().getId());

    if (userRequest != null) {
      criteria.put("user_request_id", userRequest.getId());
      if (ibpID != null) {
        criteria.put("id", ibpID.getId());
        criteria.put("mode_delivery", String.valueOf(ibpID.mode_delivery));
        criteria.put("delivery_mobile", ibpID.delivery_mobile);
        criteria.put("delivery_address_province", ibpID.delivery_address_province);
        criteria.put("delivery_address_city", ibpID.delivery_address_city);
        criteria.put("delivery_address_baranggay", ibpID.delivery_address_baranggay);
        criteria.put("delivery_address_name", ibpID.delivery_address_name);
        criteria.put("delivery_address_street", ibpID.delivery_address_street);
        criteria.put("delivery_address_zip_code", ibpID.delivery_address_zip_code);
      }
    }
    return criteria;
  }

  @Override
  public void postSubmit(Object data) {
    // Criteria are rebuilt from preSubmit and copied, so removing entries below does not touch any
    // map held elsewhere.
    HashMap<String, Object> criteria = new HashMap<>(preSubmit());
    // Resubmitting a rejected linked record posts at once. Any other case goes to the payment form
    // with the collected data.
    if (userRequest != null && ibpID.status == IBPID.IBP_ID_APPLICATION_STATUS_REJECTED) {
      super.postSubmit(data);
      Map<String, String> files = new HashMap<>();

      String photo = (String) criteria.get("photo");
      String proof = (String) criteria.get("proof");

      boolean isPhotoNetworkUrl = URLUtil.isNetworkUrl(photo);
      boolean isProofNetworkUrl = URLUtil.isNetworkUrl(proof);

      // Local files are uploaded separately; remote URLs stay in the form data
      if (!isPhotoNetworkUrl) {
        criteria.remove("photo");
        files.put("photo", photo);
      }

      if (!isProofNetworkUrl) {
        criteria.remove("proof");
        files.put("proof", proof);
      }

      UIManager.showProgress();
      HttpClientApi.postIBPID(
          criteria,
          files,
          (postResult, error) -> {
            if (error != null) {
              UIManager.showError(error);
            } else {
              UIManager.hideProgress();
              // On success the screen closes with RESULT_OK, so the caller can react to the
              // resubmission.
              UIManager.showSuccess(
                  "The changes you submitted is in queue for review.",
                  "Submitted",
                  resultListener -> {
                    NavigationManager.popActivity(Activity.RESULT_OK, new Intent());
                  });
            }
          });
    } else {
      // user_request_id goes at the top level of the navigation arguments, while the form data is
      // nested under "form".
      HashMap<String, Serializable> intent = new HashMap<>();

      HashMap<String, Object> criteria2 = new HashMap<>();
      if (userRequest != null) {
        intent.put("user_request_id", userRequest.getId());
      }
      if (ibpID != null) {
        criteria2.put("mode_delivery", String.valueOf(ibpID.mode_delivery));
        criteria2.put("delivery_mobile", ibpID.delivery_mobile);
        criteria2.put("delivery_address_province", ibpID.delivery_address_province);
        criteria2.put("delivery_address_city", ibpID.delivery_address_city);
        criteria2.put("delivery_address_baranggay", ibpID.delivery_address_baranggay);
        criteria2.put("delivery_address_name", ibpID.delivery_address_name);
        criteria2.put("delivery_address_street", ibpID.delivery_address_street);
        criteria2.put("delivery_address_zip_code", ibpID.delivery_address_zip_code);
      } else {
        // A fresh request with no linked record defaults the delivery mode to "0".
        criteria2.put("mode_delivery", String.valueOf(0));
      }
      // Applied last, so any criteria entry overrides the same key copied from ibpID above.
      criteria2.putAll(criteria);

      intent.put("form", criteria2);
      // The payment form opens read-only for a rejected user request and editable otherwise.
      intent.put("enabled", !(userRequest != null && userRequest.status == UserRequest.USER_REQUEST_STATUS_REJECTED));
      intent.put("type", 0);
      NavigationManager.navigateFragment(rootView, R.id.paymentFormFragment, intent);
      super.postSubmit(data);
    }
  }

  @Override
  public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
    // The single action exists only while the form is editable. It reads Submit for a rejected
    // user request and Next otherwise, and it is disabled while loading so it cannot be triggered
    // mid-load.
    if (enabled) {
      MenuItem mi =
          menu.add(
              Menu.NONE,
              Menu.NONE,
              Menu.NONE,
              (userRequest != null && userRequest.status == UserRequest.USER_REQUEST_STATUS_REJECTED)
                  ? getString(R.string.TITLE_SUBMIT)
                  : "Next");
      mi.setEnabled(!loading);
      mi.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
    }
    super.onCreateOptionsMenu(menu, inflater);
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    // The added item has id Menu.NONE (0), so any item with id 0 triggers submit; the base handler
    // still runs afterwards.
    if (item.getItemId() == Menu.NONE) {
      submit();
    }
    return super.onOptionsItemSelected(item);
  }

  @SuppressWarnings("unchecked")
  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    // Only a "proof" key is kept, stored in form. The proof row shows it the next time
    // addCardReplacements reads form.
    if (requestCode == 1092 && resultCode == Activity.RESULT_OK) {
      final String key = data.getStringExtra(getString(R.string.KEY_KEY));
      final Serializable value =
          data.getSerializableExtra(getString(R.string.KEY_VALUE));
      if (key != null && key.equals("proof")) {
        form.put(key, value);
      }
    } else if (requestCode == 1105 && resultCode == Activity.RESULT_OK) {
      final String key = data.getStringExtra(getString(R.string.KEY_KEY));
      final HashMap<String, String> value =
          (HashMap<String, String>)
              data.getSerializableExtra(getString(R.string.KEY_VALUE));

      if (key != null && key.equals("address") && value != null) {

        ibpID.delivery_mobile = value.get("delivery_mobile");
        ibpID.delivery_address_province = value.get("delivery_address_province");
        ibpID.delivery_address_city = value.get("delivery_address_city");
        ibpID.delivery_address_baranggay = value.get("delivery_address_baranggay");
        ibpID.delivery_address_name = value.get("delivery_address_name");
        ibpID.delivery_address_street = value.get("delivery_address_street");
        ibpID.delivery_address_zip_code = value.get("delivery_address_zip_code");

        // The existing delivery row is updated in place, keeping its click handler, instead of
        // rebuilding the whole list.
        int position = adapter.getPositionById("delivery_address");
        ListItem address = adapter.getItemById("delivery_address");
        if (ibpID.mode_delivery == 0) {
          Address a = new Address();
          a.province = ibpID.delivery_address_province;
          a.city = ibpID.delivery_address_city;
          a.baranggay = ibpID.delivery_address_baranggay;
          a.name = ibpID.delivery_address_name;
          a.street = ibpID.delivery_address_street;
          a.zip_code = ibpID.delivery_address_zip_code;
          address.setAttr("value", a.getText());
        } else {
          address.setAttr("value", "Pick up from IBP National Office");
        }
        adapter.updateItem(position, address);
      }
    }
  }
}
