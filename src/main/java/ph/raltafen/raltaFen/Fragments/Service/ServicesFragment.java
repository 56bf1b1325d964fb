/*
 * Shows the signed-in user's service requests as a paginated list under two header rows, and sends
 * a tapped request to the screen or form that matches its type and status. loadData first loads
 * notices, then requestData fetches the user's requests newest-updated first. setResource puts the
 * header rows in front of the fetched rows, and onLoadData renders the notices once the list has
 * loaded. The three notice fields are the shared state here: the NoticesUIInterface getters and
 * setters expose them to the notice helpers, and getHeaderItems reads them to decide which request
 * links the header offers. Forms opened with the lifetime, dispute or IBP ID request code reload
 * the list when they return RESULT_OK.
 */
package ph.raltafen.raltaFen.Fragments.Service;

import com.pelvalin.core.Fragments.List.BaseListDataAdapter;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.core.content.ContextCompat;

import com.pelvalin.core.Fragments.List.BaseListFragment;
import com.pelvalin.core.Fragments.List.ListItem;
import com.pelvalin.core.Interfaces.OnBadgeChangeListener;
import com.pelvalin.core.Interfaces.OnBroadcastReceivedListener;
import com.pelvalin.core.Interfaces.ResultInterface;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import ph.raltafen.raltaFen.Controllers.PageFragmentController;
import ph.raltafen.raltaFen.Controllers.Services.AnnualDueDisputeFormActivity;
import ph.raltafen.raltaFen.Controllers.Services.CertificateRequestFormActivity;
import ph.raltafen.raltaFen.Controllers.Services.CorrectionChapterFormActivity;
import ph.raltafen.raltaFen.Controllers.Services.CorrectionMembershipFormActivity;
import ph.raltafen.raltaFen.Controllers.Services.CorrectionNameFormActivity;
import ph.raltafen.raltaFen.Controllers.Services.IBPIDFormActivity;
import ph.raltafen.raltaFen.Controllers.Services.LifetimeMembershipFragmentController;
import ph.raltafen.raltaFen.Fragments.Correction.ChangeRequest;
import ph.raltafen.raltaFen.Fragments.LifetimeMembership.LifetimeMembershipApplication;
import ph.raltafen.raltaFen.Models.Managers.NavigationManager;
import ph.raltafen.raltaFen.Models.Managers.SessionManager;
import ph.raltafen.raltaFen.Models.Managers.UIManager;
import ph.raltafen.raltaFen.Models.Network.HttpClientApi;
import ph.raltafen.raltaFen.Models.Services.Constants;
import ph.raltafen.raltaFen.R;

public class ServicesFragment extends BaseListFragment<UserRequest, ServiceDataAdapter> implements NoticesUIInterface, OnBadgeChangeListener, OnBroadcastReceivedListener {

    // Activity request codes used when opening request forms from this list
    private static final int REQUEST_LIFETIME_MEMBERSHIP_FORM = 1100;
    /**
     * Only the lifetime membership, dispute and IBP ID codes trigger a reload in onActivityResult;
     * a certificate form returning RESULT_OK does not refresh the list.
     */
    private static final int REQUEST_DISPUTE_FORM = 1101;
    private static final int REQUEST_CERTIFICATE_FORM = 1102;
    private static final int REQUEST_IBP_ID_FORM = 1103;

    /**
     * Container handed to the notice helpers through getNotice.
     */
    protected LinearLayout notice;


    /**
     * Each notice value is null when that notice is absent; getHeaderItems treats any non-null
     * value as a reason to hide some request links.
     */
    protected String noticeID = null;
    protected String noticePendingCase = null;
    protected String noticeAnnualDue = null;


    @Override
    protected int getLayoutId() { return R.layout.services_fragment; }


    @Override
    public void initialize() {
        this.paginated = true;
        notice = rootView.findViewById(R.id.notice);

        super.initialize();

        ((ImageView) listEmpty.findViewById(R.id.emptyImage)).setImageDrawable(ContextCompat.getDrawable(this.getContext(), R.drawable.no_certs));

        // Routes a tapped row by request type. Types with no case here, such as 4 (application), 6
        // (attendance) or 7 (participation), do nothing on tap.
        adapter.setOnItemSelectedListener((view, position, item) -> {
            HashMap data = new HashMap<>();
            UserRequest userRequest = (UserRequest) item;
            switch (userRequest.type) {
                case UserRequest.USER_REQUEST_TYPE_ID:
                    data.put("user_request", item);
                    data.put("user_request_id", item.getId());

                    // An ID request at delivered, for printing, printed or delivering opens the ID
                    // fragment in place. Any other status, for example 7 (rejected), reopens the
                    // form activity with REQUEST_IBP_ID_FORM, so a RESULT_OK return reloads the
                    // list.
                    switch (userRequest.status) {
                        case UserRequest.USER_REQUEST_STATUS_DELIVERED:
                        case UserRequest.USER_REQUEST_STATUS_FOR_PRINTING:
                        case UserRequest.USER_REQUEST_STATUS_PRINTED:
                        case UserRequest.USER_REQUEST_STATUS_DELIVERING:
                            NavigationManager.navigateFragment(view, R.id.ibpIDFragment, data);
                            break;

                        default:
                            NavigationManager.pushActivity(IBPIDFormActivity.class, data, REQUEST_IBP_ID_FORM);
                            break;
                    }
                    break;

                // Certificate types 1, 2 and 5 share the certificate form; its request code is not
                // one that onActivityResult reloads on.
                case UserRequest.USER_REQUEST_TYPE_CERTIFICATE_GOOD_STANDING_NO_PENDING_CASE:
                case UserRequest.USER_REQUEST_TYPE_CERTIFICATE_NO_PENDING_CASE:
                case UserRequest.USER_REQUEST_TYPE_CERTIFICATE_LIFETIME_MEMBERSHIP:
                    data.put("user_request", item);
                    NavigationManager.pushActivity(CertificateRequestFormActivity.class, data, REQUEST_CERTIFICATE_FORM);
                    break;

                // Fetches the change request tied to this user request, then picks the correction
                // form by its type: 0 opens the chapter form, 1 or 2 the membership form, 3 the
                // name form. Any other type, or an empty result, opens nothing. Failures go to
                // UIManager.showError.
                case UserRequest.USER_REQUEST_TYPE_CHANGE_REQUEST:
                    UIManager.showProgress();
                    HashMap params = new HashMap<>();
                    params.put("user_request_id", item.getId());
                    HttpClientApi.loadChangeRequestByRequestId(params, response -> {
                        UIManager.hideProgress();
                        ChangeRequest changeRequests = ChangeRequest.initWithJson((String) response);
                        // Only the first returned change request is used.
                        if (changeRequests.getItems().size() > 0) {
                            ChangeRequest ch = changeRequests.getItems().get(0);
                            HashMap<String, Serializable> data2 = new HashMap<>();
                            data2.put("user_request", item);
                            data2.put("change_request", ch);
                            switch (ch.type) {
                                case 0:
                                    NavigationManager.pushActivity(CorrectionChapterFormActivity.class, data2);
                                    break;

                                case 1:
                                case 2:
                                    NavigationManager.pushActivity(CorrectionMembershipFormActivity.class, data2);
                                    break;

                                case 3:
                                    NavigationManager.pushActivity(CorrectionNameFormActivity.class, data2);
                                    break;
                            }
                        }
                    }, UIManager::showError);
                    break;

                // Type 8 opens the same certificate form as types 1, 2 and 5, with the same map.
                case UserRequest.USER_REQUEST_TYPE_CERTIFICATE_GOOD_STANDING:
                    data.put("user_request", item);
                    NavigationManager.pushActivity(CertificateRequestFormActivity.class, data, REQUEST_CERTIFICATE_FORM);
                    break;

                // Opens the lifetime navigation graph at the judge form inside
                // PageFragmentController. Both the request id and the full item are passed.
                case UserRequest.USER_REQUEST_TYPE_LIFETIME_MEMBERSHIP: {
                    data.put("navigation_id", R.navigation.nav_lifetime);
                    data.put("destination_id", R.id.lifetimeMembershipJudgeForm);
                    data.put("pop", Constants.PopPage.SLIDE_LEFT_RIGHT);
                    data.put("user_request_id", item.getId());
                    data.put("user_request", item);
                    NavigationManager.pushActivity(PageFragmentController.class, data, REQUEST_LIFETIME_MEMBERSHIP_FORM);
                    break;
                }

                // A rejected lawyer application is fetched first, so the form reopens at the step
                // named by its first error. Any other status opens
                // LifetimeMembershipFragmentController straight away with the basic map.
                case UserRequest.USER_REQUEST_TYPE_LIFETIME_MEMBERSHIP_LAWYER: {
                    data.put("navigation_id", R.navigation.nav_lifetime);
                    data.put("destination_id", R.id.lifetimeMembershipLawyerFragment);
                    data.put("pop", Constants.PopPage.SLIDE_LEFT_RIGHT);
                    data.put("user_request_id", item.getId());
                    if (userRequest.status == UserRequest.USER_REQUEST_STATUS_REJECTED) {
                        UIManager.showProgress();
                        HashMap params2 = new HashMap<>();
                        params2.put("user_request_id", userRequest.getId());
                        HttpClientApi.requestLifetimeMembershipApplicationLawyer(params2, (result, error) -> {
                            // On error the message is shown and nothing is opened.
                            if (error != null) {
                                UIManager.showError(error);
                                return;
                            }

                            LifetimeMembershipApplication application = (LifetimeMembershipApplication) LifetimeMembershipApplication.initWithJson((String) result, LifetimeMembershipApplication.class);
                            if (application != null && application.getItems().size() > 0) {
                                LifetimeMembershipApplication forms = application.getItems().get(0);
                                HashMap formData = new HashMap<>();
                                HashMap<String, Serializable> newData = new HashMap<>();
                                // The default step is steps.get(1). If the first error carries a
                                // "step" attribute, for example "3", it parses to 3 and
                                // steps.get(3) replaces the default. A missing attribute gives -1,
                                // which keeps the default.
                                newData.put("step", LifetimeMembershipFragmentController.steps.get(1));
                                if (forms.getErrors().size() > 0) {
                                    ListItem error2 = forms.getErrors().get(0);
                                    Integer errorStep = error2 != null && error2.hasAttr("step") ? Integer.parseInt((String) error2.getAttr("step", "-1")) : -1;
                                    if (errorStep > -1)
                                        newData.put("step", LifetimeMembershipFragmentController.steps.get(errorStep));
                                }
                                // Copies four values from the fetched application into the map
                                // passed under "form".
                                formData.put("chapter_clearance", forms.chapter_clearance);
                                formData.put("legal_aid_certificate", forms.legal_aid_certificate);
                                formData.put("certification_type", forms.certification_type);
                                formData.put("conventions", forms.getConventions());

                                newData.put("form", formData);
                                newData.put("destination_id", R.id.lawyerRequirementsFormFragment);
                                newData.put("navigation_id", R.navigation.nav_lifetime);
                                newData.put("pop", Constants.PopPage.SLIDE_LEFT_RIGHT);
                                newData.put("user_request_id", item.getId());
                                newData.put("application", forms);
                                UIManager.hideProgress();
                                NavigationManager.pushActivity(LifetimeMembershipFragmentController.class, newData, REQUEST_LIFETIME_MEMBERSHIP_FORM);
                            } else {
                                UIManager.showError("No records found.");
                            }
                        });
                        // Returns here because navigation for a rejected application happens
                        // inside the async callback; without the return the direct push below
                        // would also run.
                        return;
                    }
                    NavigationManager.pushActivity(LifetimeMembershipFragmentController.class, data, REQUEST_LIFETIME_MEMBERSHIP_FORM);
                    break;
                }

                // A dispute form receives only the request id, stored under the key read from the
                // KEY_ID string resource.
                case UserRequest.USER_REQUEST_TYPE_ANNUAL_DUES_DISPUTE: {
                    HashMap<String, Serializable> data2 = new HashMap<>();
                    data2.put(getString(R.string.KEY_ID), item.getId());
                    NavigationManager.pushActivity(AnnualDueDisputeFormActivity.class, data2, REQUEST_DISPUTE_FORM);
                    break;
                }
            }
        });
    }


    /**
     * Clears the current data and sets the loading state, then loads notices before requesting the
     * list. requestData runs from the notice callback whether or not that load failed, because
     * both the result and the error are ignored there.
     */
    @Override
    public void loadData(boolean reset, ResultInterface result) {
        resetData();
        setLoading(reset);

        loadNotices(getContext(), (result1, error) -> {
            requestData(result);

        });

    }


    /**
     * Writes the user id and a descending update_time sort into the shared params map. Repeated
     * calls overwrite the same keys, so nothing piles up across reloads. A success reaches result
     * as (response, null) and a failure as (null, error).
     */
    @Override
    public void requestData(ResultInterface result) {
        params.put(getString(R.string.KEY_USER_ID), SessionManager.auth().getId());

        HashMap<String, Object> sorts = new HashMap<>();
        sorts.put("update_time", "DESC");
        params.put("sorts", sorts);
        HttpClientApi.loadUserRequests(params, response -> {
            result.onComplete(response, null);
        }, error -> {
            result.onComplete(null, error);

        });
    }


    /**
     * In paginate mode, rebuilds the resource's own item list as the header rows followed by the
     * fetched requests. For example, zero fetched requests gives three rows: the link row, the "My
     * Requests" header and a "requests_empty" placeholder that shows the no_certs drawable.
     */
    @Override
    public void setResource(UserRequest resource, boolean paginate) {
        if (paginate) {
            List<UserRequest> newItems = resource.getItems();
            // The rows must be copied into a separate list before the clear below, because
            // newItems is the same list that resource.getItems() returns; clearing first would
            // drop the fetched requests.
            List<UserRequest> items = new ArrayList<>();
            items.addAll(getHeaderItems());
            if (newItems.size() > 0) {
                items.addAll(newItems);
            } else {
                UserRequest item = new UserRequest();
                item.setId("requests_empty");
                item.setViewType(BaseListDataAdapter.LIST_ITEM_EMPTY);
                item.setAttr(getString(R.string.KEY_MESSAGE), "No data here.");
                item.setAttr(getString(R.string.KEY_LAYOUT), R.drawable.no_certs);
                items.add(item);
            }
            resource.getItems().clear();
            resource.getItems().addAll(items);
        }
        super.setResource(resource, paginate);
    }


    /**
     * Builds the two rows shown above the requests: a link row of view type 5 carrying flags for
     * the request shortcuts, and a "My Requests" section header.
     */
    public List<UserRequest> getHeaderItems() {
        List<UserRequest> items = new ArrayList<>();

        UserRequest headerItem4 = new UserRequest();
        headerItem4.setId("link");
        headerItem4.setViewType(5);
        headerItem4.setAttr("annual_dues_dispute", true);


        // For a member who is not a lifetime member, good standing shows when there is no ID
        // notice and at least one of the pending-case or annual-due notices is null. For example,
        // with only a pending-case notice set, both good standing and the ID link show. With
        // pending-case and annual-due notices both set, good standing is hidden, and so is the ID
        // link, since it also needs no annual-due notice.
        boolean showGoodStanding = (noticePendingCase == null || noticeAnnualDue == null) && noticeID == null;

        boolean showID = noticeAnnualDue == null && noticeID == null;

        // Lifetime members ignore the pending-case notice for good standing, and their ID link
        // depends only on there being no ID notice.
        if (SessionManager.auth().isLifetimeMember()) {
            showGoodStanding = noticeAnnualDue == null && noticeID == null;

            showID = noticeID == null;
        }

        headerItem4.setAttr("certification_request", showGoodStanding);
        headerItem4.setAttr("ibp_id_request", showID);
        headerItem4.setAttr("lifetime_member", true);
        items.add(headerItem4);


        UserRequest headerItem1 = new UserRequest();
        headerItem1.setId("request_header");
        headerItem1.setViewType(BaseListDataAdapter.LIST_ITEM_HEADER);
        headerItem1.setAttr(getString(R.string.value), getString(R.string.my_requests));
        items.add(headerItem1);

        return items;
    }


    /**
     * Notices are rendered after the base class has handled the loaded list.
     */
    @Override
    public void onLoadData(Object result) {
        super.onLoadData(result);
        renderNotices(getContext());
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK && (requestCode == REQUEST_LIFETIME_MEMBERSHIP_FORM || requestCode == REQUEST_DISPUTE_FORM || requestCode == REQUEST_IBP_ID_FORM))
            loadData();
    }


    /**
     * Logs the raw response, then parses it as a HAL resource whose embedded user_request entries
     * fill items.
     */
    @Override
    public UserRequest newResource(String result) {
        Log.e("User Request", result);
        return (UserRequest) UserRequest.initWithJson(result, UserRequest.class);
    }


    @Override
    public ServiceDataAdapter newAdapter() { return new ServiceDataAdapter(getContext()); }


    /**
     * Hands badge changes to the notice helper, passing this fragment as the NoticesUIInterface
     * whose fields it can update.
     */
    @Override
    public void onBadgeChange(String key, String value) {
        noticeOnBadgeChange(key, value, this);
    }


    @Override
    public void onBroadcastReceived(String key, Bundle extras) {
        noticeOnBroadcastReceived(key, extras, this);
    }


    // NoticesUIInterface overrides
    @Override
    public LinearLayout getNotice() { return notice; }

    @Override
    public String getNoticeID() { return noticeID; }

    @Override
    public String getNoticeAnnualDue() { return noticeAnnualDue; }

    @Override
    public String getNoticePendingCase() { return noticePendingCase; }

    /**
     * These setters let the notice helpers record notice state; the new values take effect the
     * next time getHeaderItems runs from setResource.
     */
    @Override
    public void setNoticeID(String v) { noticeID = v; }

    @Override
    public void setNoticeAnnualDue(String v) { noticeAnnualDue = v; }

    @Override
    public void setNoticePendingCase(String v) { noticePendingCase = v; }
}
