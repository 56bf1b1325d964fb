/*
 * Shows a lifetime membership application form for a judge or justice, both as a blank new
 * application and as an existing one with its review status. loadData runs a fixed chain of steps:
 * it refreshes the session user, reads the judicial appointment, fetches request settings, loads
 * notices, and then fetches the application. onLoadData rebuilds every row from the loaded
 * application, the session user and the three notice strings. Whether the fields can be edited
 * depends on the application status and on the judicial appointment. preSubmit and requestSubmit
 * turn the rows into the server payload, and the menu item either submits or opens the payment
 * form.
 */
package ph.raltafen.raltaFen.Fragments.LifetimeMembership;

import com.pelvalin.core.Fragments.List.BaseListDataAdapter;
import com.pelvalin.core.Fragments.List.Form.BaseFormListDataAdapter;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.webkit.URLUtil;
import android.widget.LinearLayout;

import com.pelvalin.core.Fragments.List.Form.BaseFormListFragment;
import com.pelvalin.core.Fragments.List.ListItem;
import com.pelvalin.core.Interfaces.OnBackListener;
import com.pelvalin.core.Interfaces.ResultInterface;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

import ph.raltafen.raltaFen.Controllers.PageFragmentController;
import ph.raltafen.raltaFen.Fragments.Service.NoticesUIInterface;
import ph.raltafen.raltaFen.Models.Address;
import ph.raltafen.raltaFen.Models.Managers.NavigationManager;
import ph.raltafen.raltaFen.Models.Managers.SessionManager;
import ph.raltafen.raltaFen.Models.Managers.UIManager;
import ph.raltafen.raltaFen.Models.Network.HttpClientApi;
import ph.raltafen.raltaFen.Models.Services.Constants;
import ph.raltafen.raltaFen.Models.Services.Utilities;
import ph.raltafen.raltaFen.Models.User;
import ph.raltafen.raltaFen.R;

public class LifetimeMembershipJudgeFormFragment extends BaseFormListFragment<ListItem, LifetimeMembershipJudgeFormDataAdapter>  implements NoticesUIInterface, OnBackListener {
    /**
     * Notice container found in rootView during initialize and returned through getNotice for the
     * notice rendering helpers.
     */
    protected LinearLayout notice;

    /**
     * The three notice strings are written through the NoticesUIInterface setters. When any one of
     * them is non-null, onLoadData hides the applicant and chapter sections and the submit item is
     * disabled.
     */
    protected String noticeID = null;
    protected String noticePendingCase = null;
    protected String noticeAnnualDue = null;
    /**
     * Raw settings JSON kept from the requestSettings step of loadData.
     */
    protected String requestSettingJSON = null;

    /**
     * Application loaded by requestData. It is null for a new application, and most branches of
     * onLoadData, the menu and preSubmit depend on it.
     */
    protected LifetimeMembershipApplication request;
    protected JudicialAppointment judicialAppointment;

    /**
     * Court shown in the court row. onLoadData fills it only while it is null, and
     * onActivityResult replaces it after a pick, so a chosen court survives reloads.
     */
    protected Court court;

    /**
     * Id from the fragment arguments. When it is null or empty, requestData loads nothing and the
     * form starts as a new application.
     */
    protected String userRequestId;

    /**
     * Set after a result for request code 1098, so that onBackPress reports RESULT_OK to the
     * previous screen.
     */
    protected boolean hasUpdated = false;


    /**
     * True for a new application when the session user has a judicial appointment, and for an
     * existing application with no certificate file. When true, onLoadData locks the position,
     * court and date fields and leaves out the certificate upload row.
     */
    protected boolean hasJudicialAppointment () {
        return (request == null && judicialAppointment != null) || (request != null && request.certificate_file == null);
    }

    @Override
    public void initialize() {
        // The form is one fixed list of rows and is not loaded in pages.
        paginated = false;

        setHasOptionsMenu(true);
        Bundle bundle = getArguments();
        if (bundle != null) {
            // The id goes into the shared params map that requestData later passes to the
            // application request. Without arguments the key is removed, so an id left from an
            // earlier load is not sent again.
            userRequestId = bundle.getString("user_request_id");
            params.put("user_request_id", userRequestId);
        } else {
            params.remove("user_request_id");
        }

        super.initialize();

        // The notice view is looked up only after super.initialize() has run, because it is read
        // from rootView.
        notice  = (LinearLayout) rootView.findViewById(R.id.notice);

        adapter.setOnItemSelectedListener((view, position, item) -> {
            // Only the court row responds to a tap, and only while its enabled attribute is true.
            // Its error is cleared first so the row redraws without the validation message.
            if (item.getId().equals("court") && (Boolean) item.getAttr("enabled", false)) {
                item.removeAttr("error");
                updateItem(position, item);

                HashMap<String, Serializable> values = new HashMap<>();
                values.put("navigation_id", R.navigation.nav_main);
                values.put("destination_id", R.id.courtFormFragment);
                // The picker receives the current court value and the row key. The result comes
                // back to onActivityResult under request code 1092.
                values.put("value", (Serializable) adapter.getItemById("court").getValue());
                values.put("key", "court");
                values.put("pop", Constants.PopPage.SLIDE_LEFT_RIGHT);

                NavigationManager.pushActivity(PageFragmentController.class , values, 1092);

            }
        });

        // applyClose runs again in onResume so that it also applies when the fragment returns to
        // view.
        applyClose();
    }

    @Override
    public void onResume() {
        super.onResume();

        applyClose();
    }

    @Override
    public void loadData(boolean showProgress, ResultInterface resultInterface) {
        // Each step in this chain starts only after the previous callback returns. An error from
        // the user refresh or from the settings request ends the chain and is reported. An error
        // from loadNotices is ignored, and requestData still runs.
        resetData();
        setLoading(showProgress);

        SessionManager.updateUser((o, err) -> {
            if (err != null) {
                resultInterface.onComplete(null, err);
            } else {
                // The appointment is read only after updateUser succeeds, so it comes from the
                // refreshed session user.
                judicialAppointment = SessionManager.auth().judicialAppointment;
                requestSettings((json, err2) -> {
                    if (err2 != null) {
                        resultInterface.onComplete(null, err2);
                    } else {
                        requestSettingJSON = json;

                        // Notice type 9 is passed to loadNotices. Its result only decides when
                        // requestData starts, and the notices are read later through the getters.
                        loadNotices(getContext(), 9, (o1, err3) -> {
                            requestData(resultInterface);
                        });
                    }

                });
            }
        });

    }

    /**
     * Sends an empty parameter map of its own, which hides the params field. The result is cast to
     * String and handed to the callback, and on failure the callback receives only the error.
     */
    public void requestSettings (ResultInterface<String> resultInterface) {
        HashMap<String, Object> params = new HashMap<>();

        HttpClientApi.loadRequestSettings(params, result -> {
            resultInterface.onComplete((String) result, null);
        }, error -> {
            resultInterface.onComplete(null, error);
        });
    }

    @Override
    public void requestData(ResultInterface resultInterface) {
        // With no id the callback still runs, with no data and no error, after a 1000 ms timeout.
        // onLoadData then sees a null request and builds the new-application layout.
        if (userRequestId == null || userRequestId.isEmpty()) {
            Utilities.setTimeout(() -> {
                resultInterface.onComplete(null, null);
            }, 1000);
            return;
        }

        HttpClientApi.requestLifetimeMembershipApplication(params, (response, error) -> {
            LifetimeMembershipApplication obj  = null;
            if (response != null) {
                // The response is parsed as a collection, and only its first item is used. An
                // empty collection, or a null response, gives a null object, which is passed along
                // with any error.
                LifetimeMembershipApplication col = (LifetimeMembershipApplication) LifetimeMembershipApplication.initWithJson((String) response, LifetimeMembershipApplication.class);

                if (col.getItems().size() > 0) {
                    obj = col.getItems().get(0);
                }
            }

            resultInterface.onComplete(obj, error);
        });

    }

    @Override
    public HashMap<String, Object> preSubmit() {
        User user = SessionManager.auth();

        // Starts from the base payload built from the form rows, then adds the session user's id.
        HashMap<String, Object> hashMap = super.preSubmit();

        hashMap.put("user_id", user.getId());

        // The row holds a Court object, but the server receives only its id under court_id. A
        // missing court sends court_id as null.
        Court court = (Court) hashMap.get("court");
        hashMap.remove("court");

        // Including the id makes the post update the loaded application instead of creating a new
        // one.
        if (request != null) {
            hashMap.put("id", request.getId());
        }

        hashMap.put("court_id", court != null ? court.getId() : null);

        return hashMap;
    }

    @Override
    public void requestSubmit(HashMap<String, Object> params, ResultInterface resultInterface) {

        // A file value that is not an http or https URL is taken to be a local path. It is moved
        // from params into attachments so it is uploaded. A value that is already a network URL
        // stays in params as it is.
        String supportingDocument = (String) params.get("supporting_document");
        String certificateFile = (String) params.get("certificate_file");

        HashMap<String, String> attachments = new HashMap<>();

        if (supportingDocument != null && !URLUtil.isNetworkUrl(supportingDocument)) {
            params.remove("supporting_document");
            attachments.put("supporting_document", supportingDocument);
        }

        if (certificateFile != null && !URLUtil.isNetworkUrl(certificateFile)) {
            params.remove("certificate_file");
            attachments.put("certificate_file", certificateFile);
        }


        HttpClientApi.postLifetimeMembershipApplication(params, attachments, resultInterface);
    }

    @Override
    public void postSubmit(Object object) {
        // After the success dialog is dismissed, the screen closes with RESULT_OK.
        super.postSubmit(object);

        UIManager.showSuccess(getString(R.string.MESSAGE_INFO_LIFETIME_APPLICATION_CREATED), getString(R.string.TITLE_LIFETIME_APPLICATION_SUBMITTED), dialogInterface -> {
            NavigationManager.popActivity(Activity.RESULT_OK, new Intent());
        });

    }

    @Override
    public void onLoadData(Object data) {
        super.onLoadData(data);
        this.request = (LifetimeMembershipApplication) data;

        // The court is chosen once: first from the loaded application's court_id, otherwise from
        // the judicial appointment. If neither exists it stays null and the court row is empty.
        if (court == null) {
            if (this.request != null && this.request.court_id != null) {
                court = new Court();
                court.setId(request.court_id);
                court.name = request.court;
            } else if (judicialAppointment != null) {
                court = new Court();
                court.setId(judicialAppointment.court_id);
                court.name = judicialAppointment.court;
            }
        }

        // The form can be edited only for a new application or for one with status 2. Any other
        // status makes it read-only.
        enabled = this.request == null || Arrays.asList(2).contains(this.request.status);
        adapter.clear();

        User user = SessionManager.auth();

        // Example: for a new application (request null) whose user has a judicial appointment,
        // enabled is true but hasJudicialAppointment() is true. So isEnabled is false, and
        // position, court and date are shown locked but filled in from the appointment.
        boolean isEnabled = enabled && !hasJudicialAppointment();

        Log.e("LifetimeMembershipApplication", hasJudicialAppointment() ? "true" : "false");


        // The status block appears only for an existing application. Which extra rows it adds
        // depends on status: 2 or 3 adds review time, reason for rejection and notes, while 1 adds
        // review time, membership number, membership date and receipt.
        if (this.request != null) {
            ListItem status = new ListItem();
            status.setId("application_status");
            status.setAttr("value", "Application Status");
            status.setViewType(BaseListDataAdapter.LIST_ITEM_SUB_HEADER);
            addItem(status);

            ListItem date_submitted = new ListItem();
            date_submitted.setId("date_submitted");
            date_submitted.setAttr("label", "Date Submitted");
            date_submitted.setAttr("placeholder", "---");
            date_submitted.setAttr("value", Utilities.formatDate(this.request.insert_time, Constants.SHORT_DATETIME_FORMAT));
            addItem(date_submitted);

            ListItem status_item = new ListItem();
            status_item.setId("status");
            status_item.setAttr("label", "Status");
            status_item.setAttr("placeholder", "---");
            status_item.setAttr("value", LifetimeMembershipApplication.LIFETIME_MEMBER_APPLICATION_STATUSES.get(this.request.status));
            addItem(status_item);

            if (Arrays.asList(2, 3).contains(this.request.status)) {
                ListItem date_reviewed = new ListItem();
                date_reviewed.setId("review_time");
                date_reviewed.setAttr("label", "Date Reviewed");
                date_reviewed.setAttr("placeholder", "---");
                date_reviewed.setAttr("value", Utilities.formatDate(this.request.review_time, Constants.SHORT_DATETIME_FORMAT));
                addItem(date_reviewed);


                ListItem reason_rejection = new ListItem();
                reason_rejection.setId("reason_rejection");
                reason_rejection.setAttr("label", "Reason for Rejection");
                reason_rejection.setAttr("placeholder", "---");
                reason_rejection.setAttr("value", this.request.reason_rejection);
                addItem(reason_rejection);


                ListItem notes = new ListItem();
                notes.setId("reviewer_notes");
                notes.setAttr("label", "Notes");
                notes.setAttr("placeholder", "---");
                notes.setAttr("value", this.request.reviewer_notes);
                addItem(notes);
            }

            if (this.request.status == 1) {
                ListItem date_reviewed = new ListItem();
                date_reviewed.setId("review_time");
                date_reviewed.setAttr("label", "Date Reviewed");
                date_reviewed.setAttr("placeholder", "---");
                date_reviewed.setAttr("value", Utilities.formatDate(this.request.review_time, Constants.SHORT_DATETIME_FORMAT));
                addItem(date_reviewed);


                ListItem lifetime_roll_number = new ListItem();
                lifetime_roll_number.setId("lifetime_roll_number");
                lifetime_roll_number.setAttr("label", "Lifetime Membership Number");
                lifetime_roll_number.setAttr("placeholder", "---");
                // The membership number and date come from the application when present, and
                // otherwise from the session user.
                lifetime_roll_number.setAttr("value", this.request.lifetime_roll_number != null ? this.request.lifetime_roll_number : user.lifetime_roll_number);
                addItem(lifetime_roll_number);

                ListItem lifetime_membership_date = new ListItem();
                lifetime_membership_date.setId("lifetime_membership_date");
                lifetime_membership_date.setAttr("label", "Lifetime Membership Date");
                lifetime_membership_date.setAttr("placeholder", "---");
                lifetime_membership_date.setAttr("value", Utilities.formatDate(this.request.lifetime_membership_date != null ? this.request.lifetime_membership_date : user.lifetime_membership_date, Constants.SHORT_DATE_FORMAT, Constants.MYSQL_DATE_ONLY_FORMAT));
                addItem(lifetime_membership_date);

                ListItem official_receipt = new ListItem();
                official_receipt.setId("official_receipt");
                official_receipt.setAttr("label", "Official Receipt Number");
                official_receipt.setAttr("placeholder", "---");
                official_receipt.setAttr("value", this.request.official_receipt);
                addItem(official_receipt);
            }
        }


        // With any notice set, this applicant section is left out entirely and only the
        // requirements rows below are shown.
        if (noticeAnnualDue == null && noticePendingCase == null && noticeID == null) {
            if (enabled) {
                ListItem header_1 = new ListItem();
                header_1.setId("header_1");
                header_1.setAttr("description", "Incumbent Justices and Judges may avail Lifetime Membership in accordance with the Resolution approved on July 17, 2022 by the 25th Board of Governors.");
                header_1.setViewType(BaseListDataAdapter.LIST_ITEM_SUB_HEADER);
                addItem(header_1);
            }

            ListItem headerItem = new ListItem();
            headerItem.setId("application_details");
            headerItem.setAttr("value", "Applicant Details");
            headerItem.setViewType(BaseListDataAdapter.LIST_ITEM_SUB_HEADER);
            addItem(headerItem);

            ListItem position = new ListItem();

            List<ListItem> options = new ArrayList<>();
            options.add((ListItem) ListItem.newInstance("0", "Judge"));
            options.add((ListItem) ListItem.newInstance("1", "Justice"));

            position.setViewType(BaseFormListDataAdapter.LIST_ITEM_FORM_INPUT_SELECT);
            position.setId("position");
            position.setAttr("label",  "Current Position");
            position.setAttr("placeholder",  "Select one");
            position.setAttr("disabled_placeholder",  "---");
            position.setAttr("options", options);
            position.setAttr("enabled", isEnabled);
            position.setAttr("required", isEnabled);
            // The position value is the option key text, "0" or "1". It comes from the application
            // first and then from the appointment, or null when neither exists.
            position.setAttr("value", request != null ? request.position + "" : (judicialAppointment != null ? judicialAppointment.position + "" : null));
            addItem(position);

            ListItem court = new ListItem();
            court.setId("court");
            // View type 300 is the custom court row, and getFieldTypes adds it to the form field
            // types.
            court.setViewType(300);
            // Here the required marker is put into the label text instead of coming from an
            // attribute.
            court.setAttr("label",  "Court/Branch/Division".concat( isEnabled ? " *" : ""));
            court.setAttr("disabled_placeholder",  "---");
            court.setAttr("placeholder",  "Select one");
            court.setAttr("enabled", isEnabled);
            court.setAttr("required", isEnabled);
            court.setAttr("value", this.court);
            court.setAttr("more", isEnabled);
            addItem(court);


            ListItem date_of_appointment = new ListItem();
            date_of_appointment.setId("start_date");
            date_of_appointment.setViewType(BaseFormListDataAdapter.LIST_ITEM_FORM_INPUT_DATE);
            date_of_appointment.setAttr("label",  "Date of Appointment");
            date_of_appointment.setAttr("placeholder",  "Select date of appointment");
            date_of_appointment.setAttr("disabled_placeholder",  "---");
            date_of_appointment.setAttr("enabled", isEnabled);
            date_of_appointment.setAttr("required", isEnabled);
            // The appointment date is capped at the moment the form is built, so a future date
            // cannot be picked.
            date_of_appointment.setAttr("max_date", Calendar.getInstance().getTime());

            date_of_appointment.setAttr("value", request != null ? request.start_date : (judicialAppointment != null ? judicialAppointment.start_date : null));
            addItem(date_of_appointment);

            // The certificate upload row is shown only when hasJudicialAppointment() is false. For
            // those rows editing follows enabled, not isEnabled.
            if (!hasJudicialAppointment()) {
                ListItem sc_id_or_certificate = new ListItem();
                sc_id_or_certificate.setId("certificate_file");
                sc_id_or_certificate.setAttr("validation_name", "certificate file");
                sc_id_or_certificate.setAttr("label",  "Supreme Court-Issued or Certificate");
                sc_id_or_certificate.setAttr("placeholder",  "Take photo of SC ID or Certificate");
                // The key of the required attribute comes from a string resource, not from a
                // literal as in the other rows.
                sc_id_or_certificate.setAttr(getString(R.string.required), enabled);
                sc_id_or_certificate.setAttr("enabled", enabled);
                sc_id_or_certificate.setAttr("value", request != null ? request.certificate_file : null);
                sc_id_or_certificate.setViewType(BaseFormListDataAdapter.LIST_ITEM_FORM_INPUT_FILE);
                addItem(sc_id_or_certificate);


                if (enabled) {
                    ListItem header_2 = new ListItem();
                    header_2.setId("header_2");
                    header_2.setAttr("description", "Scan and upload your ID. Make sure you capture a clear and readable copy of your original ID.");
                    header_2.setViewType(BaseListDataAdapter.LIST_ITEM_SUB_HEADER);
                    addItem(header_2);
                }
            }

        }

        // The requirements rows are always added, even when notices are set.
        ListItem ntl_req_header = new ListItem();
        ntl_req_header.setId("requirements_national");
        ntl_req_header.setAttr("value", "Requirements from IBP National");
        ntl_req_header.setViewType(BaseListDataAdapter.LIST_ITEM_SUB_HEADER);
        addItem(ntl_req_header);

        ListItem item_3 = new ListItem();
        item_3.setId("annual_dues_status");
        item_3.setAttr("label", "Annual Dues Status");
        // The index comes from the user's membership status. Example: "0" gives "With Arrears"
        // with a warning, while "1" gives "Updated up to CY " followed by the user's calendar
        // year, or just "Updated" when that year is null.
        List<String> statuses = Arrays.asList("With Arrears", SessionManager.auth().membership_calendar_year != null ? "Updated up to CY " + SessionManager.auth().membership_calendar_year : "Updated");

        // Integer.parseInt throws NumberFormatException when membership_status is null or not an
        // integer string.
        int membership_status_index = Integer.parseInt(SessionManager.auth().membership_status);

        item_3.setAttr("placeholder",  "---");
        // An annual-due notice forces "With Arrears". An index outside 0..1, such as 2 or -1, sets
        // a null value so the placeholder is shown.
        item_3.setAttr("value", noticeAnnualDue != null ? statuses.get(0) : (statuses.size() > membership_status_index && membership_status_index > -1 ? statuses.get(membership_status_index) : null));

        if (membership_status_index == 0 || noticeAnnualDue != null) {
            item_3.setAttr("warning", true);
        }

        addItem(item_3);

        ListItem pending_case = new ListItem();
        pending_case.setId("has_pending_case");
        pending_case.setAttr("label", "Pending Case");
        List<String> yes_no = Arrays.asList("No", "Yes");

        pending_case.setAttr("placeholder",  "---");
        // The value is "Yes" when the user has a pending case or a pending-case notice is set, and
        // "No" otherwise. The same condition adds the warning.
        pending_case.setAttr("value", yes_no.get(SessionManager.auth().has_pending_case || noticePendingCase != null  ? 1 : 0));

        if (SessionManager.auth().has_pending_case || noticePendingCase != null) {
            pending_case.setAttr("warning", true);
        }

        addItem(pending_case);

        if (noticeAnnualDue == null && noticePendingCase == null && noticeID == null) {

            ListItem ibp_chapter_req_header = new ListItem();
            ibp_chapter_req_header.setId("requirements_chapter");
            ibp_chapter_req_header.setAttr("value", "Requirements from IBP Chapter");
            ibp_chapter_req_header.setViewType(BaseListDataAdapter.LIST_ITEM_SUB_HEADER);
            addItem(ibp_chapter_req_header);

            ListItem chapter_clearance = new ListItem();
            chapter_clearance.setId("supporting_document");
            chapter_clearance.setAttr("label", "IBP Chapter Clearance");
            chapter_clearance.setAttr("placeholder",  "Upload");
            chapter_clearance.setAttr("validation_name", "supporting document");
            chapter_clearance.setAttr(getString(R.string.required), enabled);
            chapter_clearance.setAttr("enabled", enabled);
            chapter_clearance.setAttr("value", request != null ? request.supporting_document : null);
            chapter_clearance.setViewType(BaseFormListDataAdapter.LIST_ITEM_FORM_INPUT_FILE);
            addItem(chapter_clearance);

            // The clearance hint appears only for a new application or one with status 2, the same
            // cases in which the form is editable.
            if (request == null || request.status == 2) {
                ListItem item_8 = new ListItem();
                item_8.setId("description");
                item_8.setAttr("description", "You need to secure clearance from your Chapter that you have no pending Chapter assessment.");
                item_8.setViewType(BaseListDataAdapter.LIST_ITEM_SUB_HEADER);
                addItem(item_8);
            }

        }

        if (request != null) {

            // Delivery details appear only for status 1. Mode 0 means delivery to the stored
            // address, and any other mode is shown as pick-up.
            if (request.status == 1) {
                ListItem delivery = new ListItem();
                delivery.setId("delivery");
                delivery.setViewType(BaseListDataAdapter.LIST_ITEM_SUB_HEADER);
                delivery.setAttr("value", request.mode_delivery == 0 ? "Delivery Address" : "Mode of Delivery");
                addItem(delivery);

                Address address = new Address();
                address.province = request.delivery_address_province;
                address.city = request.delivery_address_city;
                address.baranggay = request.delivery_address_baranggay;
                address.name = request.delivery_address_name;
                address.street = request.delivery_address_street;
                address.zip_code = request.delivery_address_zip_code;

                if (enabled) {
                    ListItem delivery_address = new ListItem();
                    delivery_address.setId("delivery_address");
                    delivery_address.setAttr("more", request.mode_delivery == 0);
                    delivery_address.setAttr("value", request.mode_delivery == 0 ? address.getText() : "Pick Up from IBP National Office");
                    delivery_address.setAttr("onClick", request.mode_delivery == 0 ? (View.OnClickListener) view -> {
                        boolean formEnabled = request.status == 12;
                        HashMap<String, Serializable> values = new HashMap<>();

                        HashMap<String, Object> form = new HashMap<>();
                        form.put("mode_delivery", String.valueOf(request.mode_delivery));
                        form.put("delivery_mobile", request.delivery_mobile);
                        form.put("delivery_address_province", request.delivery_address_province);
                        form.put("delivery_address_city", request.delivery_address_city);
                        form.put("delivery_address_baranggay", request.delivery_address_baranggay);
                        form.put("delivery_address_name", request.delivery_address_name);
                        form.put("delivery_address_street", request.delivery_address_street);
                        form.put("delivery_address_zip_code", request.delivery_address_zip_code);

                        form.putAll(values);

                        values.put("form", form);
                        values.put("enabled", formEnabled);
                        values.put("type", 9);

                        NavigationManager.navigateFragment(view, R.id.paymentFormFragment, values);
                    } : null);
                    addItem(delivery_address);
                } else {
                    // Read-only delivery rows. The contact number row is added only for address
                    // delivery, mode 0.
                    ListItem delivery_address = new ListItem();
                    delivery_address.setId("delivery_address");
                    delivery_address.setAttr("placeholder",  "---");
                    delivery_address.setAttr("value", request.mode_delivery == 0 ? address.getText() : "Pick Up from IBP National Office");
                    addItem(delivery_address);

                    if (request.mode_delivery == 0) {
                        ListItem delivery_mobile = new ListItem();
                        delivery_mobile.setId("delivery_mobile");
                        delivery_mobile.setAttr("label", "Contact Number");
                        delivery_mobile.setAttr("placeholder",  "---");
                        delivery_mobile.setAttr("value", request.delivery_mobile);
                        addItem(delivery_mobile);
                    }
                }
            }
        }

        // Notices are drawn after the rows are built, and the options menu is rebuilt so the
        // submit item reflects the new request and loading state.
        renderNotices(getContext());
        invalidateOptionsMenu();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // The action can be taken for a new application, status 2, or status 4. Status 4 changes
        // the label to "To Payment", and the item then leads to the payment form.
        boolean isEdit = request == null || Arrays.asList(4, 2).contains(request.status);
        String label = getString(R.string.TITLE_SUBMIT);

        if (request != null) {
            if (request.status == 4) {
                label = "To Payment";
            }
        }

        // The item is added only when there is no request id or the action can be taken. For
        // example, a loaded status 3 application with an id gets no menu item.
        if (userRequestId == null || isEdit) {
            // The item is enabled only when the action can be taken, nothing is loading, and no
            // notice is set. Any other combination adds it as a disabled item.
            menu.add(Menu.NONE, 0, Menu.NONE, label)
                    .setEnabled(!isEdit || loading || hasAllNotices() ? false : true)
                    .setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        }

        super.onCreateOptionsMenu(menu, inflater);
    }

    /**
     * Despite its name, returns true when at least one of the three notices is set.
     */
    public boolean hasAllNotices() {
        return getNoticePendingCase() != null || getNoticeID() != null || getNoticeAnnualDue() != null;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case 0:
                // For status 4, the payment form is opened with the application and its stored
                // delivery fields under type 9. The enabled flag is always true here, because the
                // status is 4 and not 2.
                if (request != null && request.status == 4) {
                    HashMap<String, Serializable> values = new HashMap<>();
                    values.put("application", request);
                    values.put("user_request_id", userRequestId);

                    HashMap<String, String> data = new HashMap<>();
                    data.put("mode_delivery", String.valueOf(request.mode_delivery));
                    data.put("delivery_mobile", request.delivery_mobile);
                    data.put("delivery_address_province", request.delivery_address_province);
                    data.put("delivery_address_city", request.delivery_address_city);
                    data.put("delivery_address_baranggay", request.delivery_address_baranggay);
                    data.put("delivery_address_name", request.delivery_address_name);
                    data.put("delivery_address_street", request.delivery_address_street);
                    data.put("delivery_address_zip_code", request.delivery_address_zip_code);

                    values.put("form", data);
                    values.put("enabled", request == null || request.status != 2 );
                    values.put("application", request);
                    values.put("type", 9);
                    // This second put replaces the argument id with the application's own
                    // user_request_id.
                    values.put("user_request_id", request.user_request_id);

                    NavigationManager.navigateFragment(rootView, R.id.paymentFormFragment, values);
                } else {
                    // Any other status runs the normal form submission, which leads through
                    // preSubmit and requestSubmit.
                    submit();
                }

                break;
            default:
                break;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 1092:
                // The base class has put the picked court into its row; keep it so reloads show
                // and submit it.
                if (resultCode == Activity.RESULT_OK) {
                    ListItem courtItem = adapter.getItemById("court");
                    if (courtItem != null && courtItem.getValue() != null) {
                        court = (Court) courtItem.getValue();
                    }
                }
                break;
            case 1098:
                if (resultCode == Activity.RESULT_OK) {
                    hasUpdated = true;
                    // A result under request code 1098 reloads the whole form and marks it
                    // updated, so onBackPress later returns RESULT_OK.
                    loadData(true);
                }
                break;
            default:
                break;
        }

    }

    @Override
    public List<Integer> getFieldTypes() {
        List<Integer> viewTypes = super.getFieldTypes();
        // Adds the court row's view type 300 to the inherited list of field types.
        viewTypes.add(300);
        return viewTypes;
    }

    @Override
    public ListItem newResource(String json) {
        // Builds a row from JSON using the ListItem model.
        return (ListItem) ListItem.initWithJson(json, ListItem.class);
    }

    @Override
    public LifetimeMembershipJudgeFormDataAdapter newAdapter() {
        // The adapter is created for the current context.
        return new LifetimeMembershipJudgeFormDataAdapter(getContext());
    }

    @Override
    protected int getLayoutId() {
        return R.layout.services_fragment;
    }

    @Override
    public LinearLayout getNotice() {
        return notice;
    }

    @Override
    public String getNoticeID() {
        return noticeID;
    }

    @Override
    public String getNoticeAnnualDue() {
        return noticeAnnualDue;
    }

    @Override
    public String getNoticePendingCase() {
        return noticePendingCase;
    }

    @Override
    public void setNoticeID(String noticeID) {
        this.noticeID = noticeID;
    }

    @Override
    public void setNoticeAnnualDue(String noticeAnnualDue) {
        this.noticeAnnualDue = noticeAnnualDue;
    }

    @Override
    public void setNoticePendingCase(String noticePendingCase) {
        this.noticePendingCase = noticePendingCase;
    }

    @Override
    public boolean onBackPress() {
        // Always consumes the back press. The screen is popped with RESULT_OK only after a 1098
        // reload, and otherwise without a result.
        if (hasUpdated) {
            NavigationManager.popActivity(Activity.RESULT_OK, new Intent());
        } else {
            NavigationManager.popActivity();
        }

        return true;
    }

}
