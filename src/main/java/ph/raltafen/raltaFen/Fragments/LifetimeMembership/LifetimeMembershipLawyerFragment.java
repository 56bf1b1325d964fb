/*
 * Shows a lawyer's lifetime membership application as a list of status, requirement and delivery
 * rows, loaded from the server for the request id passed in the fragment arguments. initialize
 * reads the arguments and wires taps on the conventions and certificate rows to their detail
 * screens. requestData fetches the application, onLoadData keeps the first returned item, and
 * renderItems rebuilds every row from it. The notice fields are filled through the
 * NoticesUIInterface setters and only change the rows on the next renderItems call. When a screen
 * returns OK for request code 1098, the data is reloaded, and the back press then reports
 * RESULT_OK to the caller.
 */
package ph.raltafen.raltaFen.Fragments.LifetimeMembership;

import com.pelvalin.core.Fragments.List.BaseListDataAdapter;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import androidx.core.content.ContextCompat;

import com.pelvalin.core.Fragments.List.BaseListFragment;
import com.pelvalin.core.Fragments.List.ListItem;
import com.pelvalin.core.Interfaces.OnBackListener;
import com.pelvalin.core.Interfaces.ResultInterface;

import java.io.Serializable;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import ph.raltafen.raltaFen.Fragments.Service.NoticesUIInterface;
import ph.raltafen.raltaFen.Fragments.Service.UserRequest;
import ph.raltafen.raltaFen.Models.Address;
import ph.raltafen.raltaFen.Models.Managers.NavigationManager;
import ph.raltafen.raltaFen.Models.Managers.SessionManager;
import ph.raltafen.raltaFen.Models.Network.HttpClientApi;
import ph.raltafen.raltaFen.Models.Services.Constants;
import ph.raltafen.raltaFen.Models.Services.Utilities;
import ph.raltafen.raltaFen.Models.User;
import ph.raltafen.raltaFen.R;

public class LifetimeMembershipLawyerFragment extends BaseListFragment<ListItem, LifetimeMembershipLawyerDataAdapter> implements NoticesUIInterface, OnBackListener {

    /**
     * Id sent with every data request; it comes from the "user_request_id" argument and stays null
     * when no arguments were given.
     */
    protected String userRequestId;
    protected UserRequest userRequest;
    /**
     * First application item from the last load that returned at least one item; it is null until
     * then, and every row and click handler in renderItems reads it.
     */
    protected LifetimeMembershipApplication lifetimeMembershipLawyer;
    protected LinearLayout notice;
    /**
     * Notice values set through the NoticesUIInterface setters; a non-null annual due or pending
     * case value turns the matching requirement row into a warning.
     */
    protected String noticeID = null;
    protected String noticePendingCase = null;
    protected String noticeAnnualDue = null;
    /**
     * Set once an OK result for request code 1098 arrives, so onBackPress can tell the caller that
     * the application changed.
     */
    protected boolean changed = false;

    @Override
    public void initialize( ) {
        // Both arguments are optional; without a bundle, userRequest and userRequestId keep their
        // null defaults.
        Bundle arguments = getArguments();
        if (arguments != null) {
            userRequest = (UserRequest) arguments.get("user_request");
            userRequestId = arguments.getString("user_request_id");
        }

        super.initialize();


        if (refreshLayout != null) {
            // Pull-to-refresh is turned off, so in this class the list is reloaded only by the
            // loadData call in onActivityResult.
            refreshLayout.setEnabled(false);
        }

        // Row taps are matched by item id: "conventions" opens the convention screen and
        // "certification_type" opens the legal aid screen, each given the current application
        // under "application". Taps on rows with other ids do nothing. Those two rows also carry
        // an onClick attribute that leads to the same screens.
        this.adapter.setOnItemSelectedListener((view, i, item) -> {
            HashMap<String, Serializable> params = new HashMap<>();
            if (item.getId().equals("conventions")) {
                params.put("application", lifetimeMembershipLawyer);
                NavigationManager.navigateFragment(view, R.id.lawyerConventionFragment, params);
            }
            else if (item.getId().equals("certification_type")) {
                params.put("application", lifetimeMembershipLawyer);
                NavigationManager.navigateFragment(view, R.id.lawyerLegalAidFragment, params);
            }
        });
    }

    @Override
    public void onResume( ) {
        super.onResume();
        applyClose();
    }

    @Override
    public void requestData(ResultInterface callback) {
        // params is the map inherited from the base list fragment; the request id is written into
        // it before each request.
        params.put("user_request_id", userRequestId);
        HttpClientApi.requestLifetimeMembershipApplicationLawyer(params, callback);
    }

    @Override
    public void onLoadData(Object data) {
        // The response is a JSON string whose items list holds applications, and only the first
        // one is shown. A null parse result or an empty list keeps the previous application and
        // skips re-rendering.
        super.onLoadData(data);
        LifetimeMembershipApplication application = (LifetimeMembershipApplication) LifetimeMembershipApplication.initWithJson((String) data, LifetimeMembershipApplication.class);
        if (application != null) {
            if (application.getItems().size() > 0) {
                lifetimeMembershipLawyer = application.getItems().get(0);
                renderItems();
            }
        }
    }

    protected void renderItems( ) {
        // The adapter is cleared first, so a reload after a 1098 result replaces the rows instead
        // of appending to them.
        adapter.clear();
        User user = SessionManager.auth();
        // The membership years of the session user drive the ten-year continuous membership check
        // below.
        final int membership_years = SessionManager.auth().membership_years;

        // The Application Status section appears only for status 1, the same status that gets the
        // delivery section at the end.
        if (lifetimeMembershipLawyer != null && lifetimeMembershipLawyer.status == 1) {
            ListItem item = new ListItem();
            item.setId("application_status");
            item.setViewType(BaseListDataAdapter.LIST_ITEM_HEADER);
            item.setAttr("value", "Application Status");
            addItem(item);

            item = new ListItem();
            item.setId("date_submitted");
            item.setAttr("label", "Date Submitted");
            item.setAttr("placeholder", "---");
            item.setAttr("value", Utilities.formatDate(lifetimeMembershipLawyer.insert_time, Constants.SHORT_DATETIME_FORMAT));
            addItem(item);

            item = new ListItem();
            item.setId("status");
            item.setAttr("label", "Status");
            item.setAttr("placeholder", "---");
            item.setAttr("value", LifetimeMembershipApplication.LIFETIME_MEMBER_APPLICATION_STATUSES.get(lifetimeMembershipLawyer.status));
            addItem(item);

            item = new ListItem();
            item.setId("review_time");
            item.setAttr("label", "Date Reviewed");
            item.setAttr("placeholder", "---");
            item.setAttr("value", Utilities.formatDate(lifetimeMembershipLawyer.review_time, Constants.SHORT_DATETIME_FORMAT));
            addItem(item);

            item = new ListItem();
            item.setId("lifetime_member_number");
            item.setAttr("label", "Lifetime Membership Number");
            item.setAttr("value", lifetimeMembershipLawyer.lifetime_roll_number);
            item.setAttr("placeholder", "---");
            addItem(item);

            item = new ListItem();
            item.setId("lifetime_membership_date");
            item.setAttr("label", "Lifetime Membership Date");
            item.setAttr("placeholder", "---");
            // Uses the application's lifetime membership date, falls back to the session user's
            // date when the application has none, and formats it with the short date and MySQL
            // date-only patterns.
            item.setAttr("value", Utilities.formatDate((
                lifetimeMembershipLawyer.lifetime_membership_date != null ?
                    lifetimeMembershipLawyer.lifetime_membership_date : user.lifetime_membership_date
             ),
                Constants.SHORT_DATE_FORMAT,
                Constants.MYSQL_DATE_ONLY_FORMAT
             )
            );

            addItem(item);

            item = new ListItem();
            item.setId("official_receipt_number");
            item.setAttr("label", "Official Receipt Number");
            item.setAttr("value", lifetimeMembershipLawyer.official_receipt);
            item.setAttr("placeholder", "---");
            addItem(item);
        }

        ListItem item = new ListItem();
        item.setId("header");
        item.setViewType(BaseListDataAdapter.LIST_ITEM_HEADER);
        item.setAttr("value", "Requirements");
        adapter.addItem(item);

        // For this row, warning and checked are always opposites, so any annual due notice marks
        // it as a warning.
        item = new ListItem();
        item.setId("annual_dues_status");
        item.setAttr("warning", noticeAnnualDue != null);
        item.setAttr("checked", noticeAnnualDue == null);
        item.setAttr("label", "Annual Dues Status");
        // Index 0 holds the arrears label and index 1 the updated label, which names the calendar
        // year when the session user has one.
        List<String> statuses = Arrays.asList("With Arrears", (SessionManager.auth().membership_calendar_year != null ? "Updated up to CY " + SessionManager.auth().membership_calendar_year : "Updated"));
        int memberStatus = Integer.parseInt(SessionManager.auth().membership_status);
        item.setAttr("placeholder", "---");
        // With an annual due notice the value is always "With Arrears". Otherwise
        // membership_status picks the label: "1" gives the updated label and "0" gives arrears,
        // while any other number leaves the value null.
        item.setAttr("value", noticeAnnualDue != null ? statuses.get(0) : (statuses.size() > memberStatus && memberStatus > -1 ? statuses.get(memberStatus) : null));
        addItem(item);

        item = new ListItem();
        item.setId("pending_case");
        item.setAttr("label", "Pending Case");
        item.setAttr("placeholder", "---");
        // The row shows Yes whenever a pending case notice is set, and its warning and checked
        // flags are again opposites.
        item.setAttr("value", noticePendingCase != null ? "Yes" : "No");
        item.setAttr("warning", noticePendingCase != null);
        item.setAttr("checked", noticePendingCase == null);
        addItem(item);

        item = new ListItem();
        item.setId("continuous_membership_header");
        item.setViewType(BaseListDataAdapter.LIST_ITEM_HEADER);
        item.setAttr("value", "Continuous Membership");
        addItem(item);

        item = new ListItem();
        item.setId("continuous_membership");
        item.setAttr("label", "Years of Continuous Membership (10 years and above)");
        item.setAttr("value", ""+membership_years);
        // Ten years is the threshold: 8 years gives warning true and checked false, and 10 years
        // gives the reverse.
        item.setAttr("warning", membership_years < 10);
        item.setAttr("checked", membership_years >= 10);
        addItem(item);

        item = new ListItem();
        item.setId("ibp_clearance");
        item.setViewType(BaseListDataAdapter.LIST_ITEM_HEADER);
        item.setAttr("value", "IBP Chapter Clearance");
        addItem(item);

        // The clearance image row needs a loaded application, so before the first load only its
        // header is shown.
        if (lifetimeMembershipLawyer != null) {
            item = new ListItem();
            item.setId("ibp_clearance");
            item.setAttr("hide_value", true);
            item.setViewType(0);
            item.setAttr("image", lifetimeMembershipLawyer.chapter_clearance);
            addItem(item);
        }

        item = new ListItem();
        item.setId("legal_aid_service_rendered");
        item.setViewType(BaseListDataAdapter.LIST_ITEM_HEADER);
        item.setAttr("value", "Legal Aid Service Rendered");
        addItem(item);

        item = new ListItem();
        item.setId("certification_type");
        item.setAttr("label", "Certificate Type");
        // certification_type holds a numeric string: "0" reads as the bar exam volunteer
        // certificate and any other number as the 120-hour compliance certificate. With no
        // application or no type, the value is null.
        item.setAttr("value", (lifetimeMembershipLawyer != null && lifetimeMembershipLawyer.certification_type != null) ? ( Integer.parseInt(lifetimeMembershipLawyer.certification_type) == 0 ? "Volunteer in Bar Exams" : "Certificate of Compliance (120 hours)") : null);
        item.setAttr("placeholder", "---");
        item.setAttr("onClick", (View.OnClickListener) v -> {
            HashMap<String, Serializable> params = new HashMap<>();
            params.put("application", lifetimeMembershipLawyer);
            NavigationManager.navigateFragment(v, R.id.lawyerLegalAidFragment, params);
        });
        item.setAttr("more", true);
        addItem(item);

        item = new ListItem();
        item.setId("conventions_attended");
        item.setViewType(BaseListDataAdapter.LIST_ITEM_HEADER);
        item.setAttr("value", "Conventions attended");
        addItem(item);

        // The required number of conventions follows the certificate type: 4 for type "0", 5 for
        // any other type, and 0 when no type is set. For example, type "1" with 3 conventions
        // reads "Complete 3 of 5".
        int conventionsRequired = (lifetimeMembershipLawyer != null && lifetimeMembershipLawyer.certification_type != null) ? (
                Integer.parseInt(lifetimeMembershipLawyer.certification_type) == 0 ? 4 : 5
            )
            : 0;
        String conventionsTotal = (lifetimeMembershipLawyer != null) ? "Complete " + lifetimeMembershipLawyer.getConventions().size() + " of " + conventionsRequired : null;
        item = new ListItem();
        item.setId("conventions");
        item.setAttr("label", "Conventions");
        item.setAttr("value", conventionsTotal);
        item.setAttr("placeholder", "---");
        item.setAttr("more", true);
        item.setAttr("onClick", (View.OnClickListener) v -> {
            HashMap<String, Serializable> params = new HashMap<>();
            params.put("application", lifetimeMembershipLawyer);
            NavigationManager.navigateFragment(v, R.id.lawyerConventionFragment, params);
        });
        addItem(item);

        // The primary colour background stays for every status except 1, whose branch below
        // switches it to white.
        rootView.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.colorPrimary));
        // Statuses 0, 2 and 4 get a row of view type 2000 that carries the whole application and a
        // payment click handler. Status 1 gets the delivery section instead, and any other status
        // gets neither.
        if (Arrays.asList(0, 2, 4).contains(lifetimeMembershipLawyer.status)) {
            item = new ListItem();
            item.setId("status");
            item.setViewType(2000);
            item.setAttr("value", lifetimeMembershipLawyer);
            item.setAttr("onPayment", (View.OnClickListener) v -> {
                HashMap<String, Serializable> params = new HashMap<>();
                // The payment form is prefilled from the application's saved delivery mode and
                // address, with mode_delivery converted to a string.
                HashMap<String, String> form = new HashMap<>();
                form.put("mode_delivery", String.valueOf(lifetimeMembershipLawyer.mode_delivery));
                form.put("delivery_mobile", lifetimeMembershipLawyer.delivery_mobile);
                form.put("delivery_address_province", lifetimeMembershipLawyer.delivery_address_province);
                form.put("delivery_address_city", lifetimeMembershipLawyer.delivery_address_city);
                form.put("delivery_address_baranggay", lifetimeMembershipLawyer.delivery_address_baranggay);
                form.put("delivery_address_name", lifetimeMembershipLawyer.delivery_address_name);
                form.put("delivery_address_street", lifetimeMembershipLawyer.delivery_address_street);
                form.put("delivery_address_zip_code", lifetimeMembershipLawyer.delivery_address_zip_code);

                params.put("form", form);
                // Inside this branch the status is 0, 2 or 4, so the form opens editable for 0 and
                // 4 and read-only for 2.
                params.put("enabled", (
                    (lifetimeMembershipLawyer == null || lifetimeMembershipLawyer.status != 2)
                ));
                params.put("application", lifetimeMembershipLawyer);
                params.put("user_request_id", userRequestId);
                params.put("type", 10);
                NavigationManager.navigateFragment(v, R.id.paymentFormFragment, params);
        	});

            addItem(item);
        }
        else if (lifetimeMembershipLawyer.status == 1) {
            rootView.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.white));
            item = new ListItem();
            item.setId("delivery");
            item.setViewType(BaseListDataAdapter.LIST_ITEM_HEADER);
            // mode_delivery 0 means delivery to an address; any other value shows the pickup text
            // in the rows below.
            item.setAttr("value", lifetimeMembershipLawyer.mode_delivery == 0 ? "Delivery Address" : "Mode of Delivery");
            addItem(item);

            // The delivery fields are copied into an Address so that its getText can build the
            // displayed address line.
            Address address = new Address();
            address.province = lifetimeMembershipLawyer.delivery_address_province;
            address.city = lifetimeMembershipLawyer.delivery_address_city;
            address.baranggay = lifetimeMembershipLawyer.delivery_address_baranggay;
            address.name = lifetimeMembershipLawyer.delivery_address_name;
            address.street = lifetimeMembershipLawyer.delivery_address_street;
            address.zip_code = lifetimeMembershipLawyer.delivery_address_zip_code;

            boolean canChange = lifetimeMembershipLawyer.status == 12;
            if (canChange) {
                item = new ListItem();
                item.setId("delivery_address");
                item.setAttr("more", lifetimeMembershipLawyer.mode_delivery == 0);
                item.setAttr("value", lifetimeMembershipLawyer.mode_delivery == 0 ? address.getText() : "Pick Up from IBP National Office");
                item.setAttr("onClick", lifetimeMembershipLawyer.mode_delivery == 0 ? (View.OnClickListener) v -> {
                    HashMap<String, Serializable> params = new HashMap<>();
                    HashMap<String, String> form = new HashMap<>();
                    form.put("mode_delivery", String.valueOf(lifetimeMembershipLawyer.mode_delivery));
                    form.put("delivery_mobile", lifetimeMembershipLawyer.delivery_mobile);
                    form.put("delivery_address_province", lifetimeMembershipLawyer.delivery_address_province);
                    form.put("delivery_address_city", lifetimeMembershipLawyer.delivery_address_city);
                    form.put("delivery_address_baranggay", lifetimeMembershipLawyer.delivery_address_baranggay);
                    form.put("delivery_address_name", lifetimeMembershipLawyer.delivery_address_name);
                    form.put("delivery_address_street", lifetimeMembershipLawyer.delivery_address_street);
                    form.put("delivery_address_zip_code", lifetimeMembershipLawyer.delivery_address_zip_code);

                    form.putAll((HashMap) params);
                    params.put("form", form);
                    params.put("enabled", canChange);
                    params.put("type", 10);
                    NavigationManager.navigateFragment(v, R.id.paymentFormFragment, params);
                } : null);
                addItem(item);
            }
            else {
                item = new ListItem();
                item.setId("delivery_address");
                item.setAttr("placeholder", "---");
                // Address delivery shows the built address and any other mode shows the pickup
                // text; the contact number row follows only for address delivery.
                item.setAttr("value", (lifetimeMembershipLawyer.mode_delivery == 0 ? address.getText() : "Pick Up from IBP National Office"));
                addItem(item);
                if (lifetimeMembershipLawyer.mode_delivery == 0) {
                    item = new ListItem();
                    item.setId("delivery_mobile");
                    item.setAttr("label", "Contact Number");
                    item.setAttr("placeholder", "---");
                    item.setAttr("value", lifetimeMembershipLawyer.delivery_mobile);
                    addItem(item);
                }
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only request code 1098 with RESULT_OK counts as a change: it flags the result for the
        // back press and reloads the application.
        if (requestCode == 1098 && resultCode == Activity.RESULT_OK) {
            changed = true;
            loadData();
        }
    }

    @Override
    public boolean onBackPress( ) {
        if (changed) {
            // The caller receives RESULT_OK with an empty intent only after such a reload;
            // otherwise the plain pop is used.
            NavigationManager.popActivity(Activity.RESULT_OK, new Intent());
        }
        else {
            NavigationManager.popActivity();
        }
        return true;
    }

    @Override
    public ListItem newResource(String content) {
        // Each list entry is built from its JSON text as a ListItem.
        return (ListItem) ListItem.initWithJson(content, ListItem.class);
    }

    @Override
    public LifetimeMembershipLawyerDataAdapter newAdapter() {
        return new LifetimeMembershipLawyerDataAdapter(getContext());
    }

    @Override
    protected int getLayoutId() {
        return R.layout.lifetime_membership_lawyer_fragment;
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

    /**
     * The stored notice values take effect only when renderItems next runs; the setters themselves
     * do not redraw the list.
     */
    @Override
    public void setNoticeID(String notice) {
        this.noticeID = notice;
    }

    @Override
    public void setNoticeAnnualDue(String due) {
        this.noticeAnnualDue = due;

    }

    @Override
    public void setNoticePendingCase(String pending) {
        this.noticePendingCase = pending;
    }
}
