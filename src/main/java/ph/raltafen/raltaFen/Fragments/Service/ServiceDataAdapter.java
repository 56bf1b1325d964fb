/*
 * Builds the rows of the services list: view type 5 inflates a card of buttons that open the
 * service request forms, view type 0 inflates a row showing one past UserRequest with its title,
 * description, timestamp and a colored status chip, and any other type keeps the base adapter's
 * holder. Request rows take their status label and colors from the UserRequest lookup maps, then
 * override them by status and request type. The button card reads four boolean attributes of its
 * bound ListItem to enable its services. Its lifetime membership handler asks the server for an
 * existing application before choosing between a pop-up for it and a new application form.
 */
package ph.raltafen.raltaFen.Fragments.Service;

import android.app.AlertDialog;
import android.content.Context;
import android.content.res.ColorStateList;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.ColorRes;
import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import com.pelvalin.core.Fragments.List.BaseListDataAdapter;
import com.pelvalin.core.Fragments.List.BaseListViewHolder;
import com.pelvalin.core.Fragments.List.ListItem;
import com.pelvalin.core.Fragments.List.ListItemViewHolder;
import com.pelvalin.core.Interfaces.ResultInterface;
import com.google.android.material.chip.Chip;

import java.io.Serializable;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import ph.raltafen.raltaFen.Components.CardLink;
import ph.raltafen.raltaFen.Controllers.PageFragmentController;
import ph.raltafen.raltaFen.Controllers.Services.AnnualDueDisputeFormActivity;
import ph.raltafen.raltaFen.Controllers.Services.CertificateRequestFormActivity;
import ph.raltafen.raltaFen.Controllers.Services.CorrectionChapterFormActivity;
import ph.raltafen.raltaFen.Controllers.Services.CorrectionMembershipFormActivity;
import ph.raltafen.raltaFen.Controllers.Services.CorrectionNameFormActivity;
import ph.raltafen.raltaFen.Controllers.Services.IBPIDFormActivity;
import ph.raltafen.raltaFen.Controllers.Services.LifetimeMembershipFragmentController;
import ph.raltafen.raltaFen.Fragments.LifetimeMembership.LifetimeMembershipApplication;
import ph.raltafen.raltaFen.Models.Managers.NavigationManager;
import ph.raltafen.raltaFen.Models.Managers.SessionManager;
import ph.raltafen.raltaFen.Models.Managers.UIManager;
import ph.raltafen.raltaFen.Models.Network.HttpClientApi;
import ph.raltafen.raltaFen.Models.Services.Constants;
import ph.raltafen.raltaFen.Models.Services.Utilities;
import ph.raltafen.raltaFen.Models.User;
import ph.raltafen.raltaFen.R;

/**
 * Holds no fields of its own; which holder a row gets depends only on the view type passed to
 * onCreateViewHolder.
 */
public class ServiceDataAdapter extends BaseListDataAdapter<ListItem, BaseListViewHolder> {

    /**
     * View type that selects the services link card; request rows use view type 0, so the two
     * values must stay distinct.
     */
    public static final int LIST_ITEM_IBP_LINK = 5;

    public ServiceDataAdapter(Context context) {
        super(context);
    }

    @Override
    public BaseListViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // The base holder is created first for every type and then replaced for types 5 and 0, so
        // the base adapter's own creation step still runs for those two.
        BaseListViewHolder vh = super.onCreateViewHolder(parent, viewType);

        // Other view types keep the holder created by the base adapter
        switch(viewType) {
            case LIST_ITEM_IBP_LINK:
                vh = new ServiceLinkViewHolder(ServiceLinkViewHolder.getLayout(getContext(), parent));
                break;
            case 0:
                vh = new ServiceViewHolder(ServiceViewHolder.getLayout(getContext(), parent));
                break;
        }
        return vh;
    }

    /* Default */
    public static class ServiceViewHolder extends ListItemViewHolder {

        /**
         * Looked up once in the constructor and reused on every bind of this holder.
         */
        protected TextView vTitle;
        protected TextView vDescription;
        protected TextView vTimestamp;
        protected Chip vStatus;

        public static View getLayout(Context context, @NonNull ViewGroup parent) {

            // Inflated with attachToRoot false so the list can attach the row itself while the
            // parent still supplies its layout params.
            return LayoutInflater.from(context).inflate(R.layout.request_view_holder,
                    parent, false);
        }

        public ServiceViewHolder(@NonNull View itemView) {
            super(itemView);

            vTitle = itemView.findViewById(R.id.title);
            vDescription = itemView.findViewById(R.id.description);
            vTimestamp = itemView.findViewById(R.id.timestamp);
            vStatus = itemView.findViewById(R.id.status);
        }
        
        @Override
        public void onBind(@NonNull ListItem item, int position) {
            // Items that are not a UserRequest get no text updates, so a recycled holder keeps the
            // previous row's texts; only the click listener is set for them.
            if (item instanceof UserRequest) {
                UserRequest model = (UserRequest) item;

                int type = model.type;
                String title = UserRequest.getTitle(type);
                String description = "";
                String timestamp = model.insert_time;

                model.getColor(type);
                // Request types whose purpose is shown before the description
                Integer[] excludedTypes = {1, 8, 2, 5};
                // For types 1, 8, 2 and 5, each comma in the purpose gains a trailing space, and a
                // newline separates it from a non-empty description; e.g. purpose "A,B" with
                // description "note" gives "A, B \nnote". Other types show only the description.
                if (Arrays.asList(excludedTypes).contains(type)) {
                    if (model.purpose != null) {
                        description += model.purpose.replaceAll(",", ", ");
                    }
                    if (model.purpose != null && model.description != null &&
                            !model.purpose.isEmpty() && !model.description.isEmpty()) {
                        description += " \n";
                    }
                }
                if (model.description != null) {
                    description += model.description;
                }
                vTitle.setText(title);
                vTimestamp.setText("Requested on " + Utilities.formatDate(timestamp, Constants.SHORT_DATE_FORMAT));
                // Hidden when insert_time is null or empty, so the "Requested on" prefix only
                // shows alongside a date.
                vTimestamp.setVisibility(timestamp==null || timestamp.isEmpty() ? View.GONE : View.VISIBLE);
                vDescription.setText(description);
                // Collapses the view when nothing was appended, such as a request of another type
                // whose description is null.
                vDescription.setVisibility(description==null || description.isEmpty() ? View.GONE : View.VISIBLE);
                renderStatus(model);
            }
            // Set on every bind so a recycled row always carries the current listener, whatever
            // the item type.
            itemView.setOnClickListener(onClickListener);
        }

        /**
         * Starts from the label and color resources looked up by status in the three UserRequest
         * maps, then overrides them for statuses 0, 1, 2 and 4, and afterwards for statuses 5 and
         * 6 on request types 9 and 10. Any status not overridden keeps the map values.
         */
        public void renderStatus(@NonNull UserRequest model) {
            int status = model.status;
            String title = UserRequest.USER_REQUEST_STATUSES.get(status);
            @ColorRes int bgColor;
            @ColorRes int color;
            bgColor = UserRequest.USER_REQUEST_STATUSES_BG_COLOR.get(status);
            color = UserRequest.USER_REQUEST_STATUSES_COLOR.get(status);
            // Request types for which status 4 reads "Detail" rather than "Delivered"; model.type
            // is boxed to Integer, so contains compares by value. These are the same four types
            // that show a purpose in onBind.
            List exceptions = Arrays.asList(8, 2, 1, 5);
            switch (status) {
                // Statuses 0 and 2 share the same "To Pay" look.
                case 0:
                    title = "To Pay";
                    bgColor = R.color.colorRequestToPay;
                    color = R.color.white;
                    break;
                case 1:
                    title = "Paid";
                    bgColor = R.color.transparent;
                    color = R.color.black;
                    break;
                case 2:
                    title = "To Pay";
                    bgColor = R.color.colorRequestToPay;
                    color = R.color.white;
                    break;
                case 4:
                    if (!exceptions.contains(model.type)) {
                        title = "Delivered";
                    } else {
                        title = "Detail";
                    }
                    bgColor = R.color.transparent;
                    color = R.color.black;
                    break;
            }

            // Dispute statuses apply only to dispute request types
            if (model.type == 9 || model.type == 10) {
                // Runs after the first switch, so for types 9 and 10 these cases take effect last;
                // e.g. a type 9 request with status 5 shows "In Review" on the pending-review
                // color, while a type 3 request with status 5 keeps the map values.
                switch (status) {
                    case 5:
                        title = "In Review";
                        bgColor = R.color.colorDisputePendingReview;
                        color = R.color.white;
                        break;
                    case 6:
                        title = "Detail";
                        bgColor = R.color.transparent;
                        color = R.color.black;
                        break;
                    default:
                        break;
                }
            }
            vStatus.setText(title);
            // The color ids are resolved through the holder's context; ColorStateList.valueOf
            // gives the chip one background color for all of its states.
            vStatus.setChipBackgroundColor(ColorStateList.valueOf(ContextCompat.getColor(context, bgColor)));
            vStatus.setTextColor(ContextCompat.getColor(context, color));
        }
    }

    /* Links */
    public static class ServiceLinkViewHolder extends ListItemViewHolder {

        /**
         * The three request buttons and the lifetime button are toggled on each bind; the three
         * correction buttons are only wired in the constructor.
         */
        protected CardLink btnRequestIBPID;
        protected CardLink btnRequestCertificate;
        protected CardLink btnRequestDueDispute;
        protected CardLink btnCorrectionChapter;
        protected CardLink btnCorrectionMembership;
        protected CardLink btnCorrectionName;
        protected CardLink btnLifetimeMembership;
        protected View btnLifetimeMembershipSpacer;

        public static View getLayout(Context context, @NonNull ViewGroup parent) {

            return LayoutInflater.from(context).inflate(R.layout.services_link_view_holder,
                    parent, false);
        }

        public ServiceLinkViewHolder(@NonNull View v) {
            super(v);
            btnRequestIBPID = v.findViewById(R.id.btnRequestIBPID);
            btnRequestCertificate = v.findViewById(R.id.btnRequestCertificate);
            btnRequestDueDispute = v.findViewById(R.id.btnRequestDueDispute);
            btnCorrectionChapter = v.findViewById(R.id.btnCorrectionChapter);
            btnCorrectionMembership = v.findViewById(R.id.btnCorrectionMembership);
            btnCorrectionName = v.findViewById(R.id.btnCorrectionName);
            btnLifetimeMembership = v.findViewById(R.id.btnLifetimeMembership);
            btnLifetimeMembershipSpacer = v.findViewById(R.id.btnLifetimeMembershipSpacer);

            // Listeners are set once per holder here rather than in onBind, since none of them
            // depends on the bound item; each form opens with an empty parameter map.
            btnRequestIBPID.setOnClickListener(view -> {
                HashMap<String, Serializable> params = new HashMap<>();
                NavigationManager.presentActivity(IBPIDFormActivity.class, params, 1103);
            });
            btnRequestDueDispute.setOnClickListener(view -> {
                HashMap<String, Serializable> params = new HashMap<>();
                NavigationManager.presentActivity(AnnualDueDisputeFormActivity.class, params, 1101);
            });
            btnRequestCertificate.setOnClickListener(view -> {
                HashMap<String, Serializable> params = new HashMap<>();
                NavigationManager.presentActivity(CertificateRequestFormActivity.class, params, 1100);
            });
            btnCorrectionChapter.setOnClickListener(view -> {
                HashMap<String, Serializable> params = new HashMap<>();
                NavigationManager.presentActivity(CorrectionChapterFormActivity.class, params, 1100);
            });
            btnCorrectionMembership.setOnClickListener(view -> {
                HashMap<String, Serializable> params = new HashMap<>();
                NavigationManager.presentActivity(CorrectionMembershipFormActivity.class, params, 1100);
            });
            btnCorrectionName.setOnClickListener(view -> {
                HashMap<String, Serializable> params = new HashMap<>();
                NavigationManager.presentActivity(CorrectionNameFormActivity.class, params, 1100);
            });
            // The lifetime handler needs the signed-in user and a server round trip, so it is kept
            // in its own method.
            btnLifetimeMembership.setOnClickListener(view -> onLifetimeMembership());
        }

        /**
         * Requires a signed-in user from SessionManager.auth(); the result decides both which
         * endpoint is queried and which form is opened.
         */
        protected boolean isJudge() {
            return SessionManager.auth().judicialAppointment != null;
        }

        /**
         * Asks the server for the user's applications with status 0, 4 or 2, then either shows a
         * pop-up for the first one returned or, when none comes back, opens a new application
         * form. The progress indicator is shown before the request and hidden on each path of the
         * listener.
         */
        protected void onLifetimeMembership() {
            User user = SessionManager.auth();
            HashMap<String, Object> params = new HashMap<>();
            params.put("user_id", user.getId());
            params.put("status", Arrays.asList(0, 4, 2));

            ResultInterface<String> listener = (s, error) -> {
                if (error != null) {
                    UIManager.hideProgress();
                    UIManager.showError(error);
                    return;
                }
                // A null parse result ends the flow after hiding progress, without a message or
                // navigation.
                LifetimeMembershipApplication response = (LifetimeMembershipApplication) LifetimeMembershipApplication.initWithJson(s, LifetimeMembershipApplication.class);
                if (response == null) {
                    UIManager.hideProgress();
                    return;
                }
                LifetimeMembershipApplication request = null;
                // Only the first item is used; an empty list counts as no existing application.
                if (response.getItems().size() > 0) {
                    request = response.getItems().get(0);
                }

                UIManager.hideProgress();
                if (request != null) {
                    showPopUp(request);
                } else {
                    HashMap<String, Serializable> params2 = new HashMap<>();
                    params2.put("pop", Constants.PopPage.SLIDE_LEFT_RIGHT);
                    params2.put("navigation_id", R.navigation.nav_lifetime);

                    // Judges go straight to the judge form; other users get an empty "form" map
                    // and the application fragment, both inside the nav_lifetime graph.
                    if (isJudge()) {
                        params2.put("destination_id", R.id.lifetimeMembershipJudgeForm);
                        NavigationManager.pushActivity(PageFragmentController.class, params2, 1100);
                    } else {
                        params2.put("form", new HashMap<>());
                        params2.put("destination_id", R.id.lifetimeMembershipApplicationFragment);
                        NavigationManager.pushActivity(PageFragmentController.class, params2, 1100);
                    }
                }
            };

            UIManager.showProgress();
            // The listener is built before the call so both endpoints share it; judges query one
            // endpoint and everyone else the lawyer endpoint.
            if (isJudge()) {
                HttpClientApi.requestLifetimeMembershipApplication(params, listener);
            } else {
                HttpClientApi.requestLifetimeMembershipApplicationLawyer(params, listener);
            }
        }

        /**
         * Builds a dialog that cannot be dismissed by tapping outside, whose text and positive
         * label depend on the application's status: 2 and 4 keep "Proceed", any other status
         * switches to "View". Both buttons dismiss the dialog first, and only the positive one
         * continues to openLifetimeMembershipApplication.
         */
        public void showPopUp(LifetimeMembershipApplication request) {
            AlertDialog.Builder dialog = new AlertDialog.Builder(context);
            LayoutInflater inflater = LayoutInflater.from(context);
            // Inflated with a null parent because the dialog supplies the container once setView
            // is called.
            View view = inflater.inflate(R.layout.ibp_id_card_replacement_info, null);
            dialog.setView(view);
            dialog.setCancelable(false);
            dialog.setTitle("Lifetime Membership Application");

            TextView messageText = view.findViewById(R.id.message);
            String confirmButtonTitle = "Proceed";
            String message;
            switch (request.status) {
                case 2:
                    message = "You already have a pending Lifetime Membership request that was rejected. Please resubmit the supporting document you provided.";
                    break;
                case 4:
                    message = "You have a pending Lifetime Membership request that is unpaid. Please proceed to payment to continue with your request.";
                    break;
                default:
                    confirmButtonTitle = "View";
                    message = "You already have a pending Lifetime Membership request that is currently being reviewed. Please wait for the final status of your request.";
                    break;
            }
            messageText.setText(message);

            dialog.setNegativeButton("Cancel", (dialogInterface, i) -> {
                dialogInterface.dismiss();
            });
            dialog.setPositiveButton(confirmButtonTitle, (dialogInterface, i) -> {
                dialogInterface.dismiss();
                openLifetimeMembershipApplication(request);
            });

            dialog.create().show();
        }

        /**
         * Routes an existing application: request type 9 opens the judge form directly. Other
         * types open the lawyer flow, and a status 2 application is first reloaded by
         * user_request_id so the lawyer form can open at the step named by its first error.
         */
        protected void openLifetimeMembershipApplication(LifetimeMembershipApplication request) {

            HashMap<String, Serializable> params = new HashMap<>();
            params.put("pop", Constants.PopPage.SLIDE_LEFT_RIGHT);
            params.put("navigation_id", R.navigation.nav_lifetime);
            params.put("user_request_id", request.user_request_id);
            if (request.user_request_type == 9) {
                params.put("destination_id", R.id.lifetimeMembershipJudgeForm);
                NavigationManager.pushActivity(PageFragmentController.class, params, 1100);
            } else {
                params.put("destination_id", R.id.lifetimeMembershipLawyerFragment);

                if (request.status == 2) {
                    // Collects the saved fields of the reloaded application; it is passed under
                    // "form" alongside the application itself.
                    HashMap<String, Object> application = new HashMap<>();
                    UIManager.showProgress();

                    HashMap<String, Object> params2 = new HashMap<>();
                    params2.put("user_request_id", request.user_request_id);
                    Class clazz = LifetimeMembershipFragmentController.class;

                    HttpClientApi.requestLifetimeMembershipApplicationLawyer(params2, (s, error) -> {
                        if (error != null) {
                            UIManager.showError(error);
                        } else {
                            // The raw result is cast to String before parsing; a null result or an
                            // empty item list hides progress and opens nothing.
                            LifetimeMembershipApplication response = (LifetimeMembershipApplication) LifetimeMembershipApplication.initWithJson(
                                    (String) s,
                                    LifetimeMembershipApplication.class);

                            UIManager.hideProgress();
                            if (response != null && response.getItems().size() > 0) {
                                LifetimeMembershipApplication request2 = response.getItems().get(0);
                                if (request2 != null) {
                                    // The default step is entry 1 of the controller's steps list.
                                    params.put("step", (Serializable) LifetimeMembershipFragmentController.steps.get(1));
                                    if (request2.getErrors().size() > 0) {
                                        ListItem item = request2.getErrors().get(0);
                                        // The first error's "step" attribute is read as a string
                                        // and parsed; e.g. "2" selects steps.get(2), while a
                                        // missing attribute gives -1 and keeps step 1.
                                        Integer index = item != null && item.hasAttr("step") ? Integer.parseInt((String) item.getAttr("step", "-1")) : -1;
                                        if (index > -1) {
                                            params.put("step", (Serializable) LifetimeMembershipFragmentController.steps.get(index));
                                        }
                                    }
                                    application.put("chapter_clearance", request2.chapter_clearance);
                                    application.put("legal_aid_certificate", request2.legal_aid_certificate);
                                    application.put("certification_type", request2.certification_type);
                                    application.put("conventions", request2.getConventions());

                                    params.put("application", request2);
                                    params.put("user_request_id", request2.user_request_id);
                                    params.put("form", application);
                                    params.put("data", request2);
                                    params.put("navigation_id", R.navigation.nav_lifetime);
                                    // Replaces the lawyer fragment destination set earlier, so a
                                    // status 2 application opens lawyerRequirementsFormFragment;
                                    // the same object goes in under both "application" and "data".
                                    params.put("destination_id", R.id.lawyerRequirementsFormFragment);
                                    NavigationManager.pushActivity(clazz, params, 1100);
                                }
                            }
                        }
                    });
                } else {
                    // Any other status opens the lawyer fragment with only the request id, without
                    // reloading the application.
                    NavigationManager.pushActivity(LifetimeMembershipFragmentController.class, params, 1100);
                }
            }
        }
        
        @Override
        public void onBind(@NonNull ListItem item, int position) {
            SessionManager.auth();

            // Each flag defaults to false when its attribute is missing, so a service is disabled
            // unless the item marks it open; each button is marked required exactly when it is
            // disabled.
            boolean isAnnualDuesDisputeOpen = (Boolean) item.getAttr("annual_dues_dispute", false);
            boolean isLifetimeMembershipOpen = (Boolean) item.getAttr("lifetime_member", false);
            boolean isCertificationRequestOpen = (Boolean) item.getAttr("certification_request", false);
            boolean isIBPIDRequestOpen = (Boolean) item.getAttr("ibp_id_request", false);

            btnRequestDueDispute.setRequired(!isAnnualDuesDisputeOpen);
            btnRequestDueDispute.setEnabled(isAnnualDuesDisputeOpen);
            btnRequestCertificate.setRequired(!isCertificationRequestOpen);
            btnRequestCertificate.setEnabled(isCertificationRequestOpen);
            btnRequestIBPID.setRequired(!isIBPIDRequestOpen);
            btnRequestIBPID.setEnabled(isIBPIDRequestOpen);
            btnLifetimeMembership.setRequired(!isLifetimeMembershipOpen);
            btnLifetimeMembership.setEnabled(isLifetimeMembershipOpen);

            /* The Lifetime membership button is always hidden; the spacer takes its place. */
            btnLifetimeMembership.setVisibility(View.GONE);
            btnLifetimeMembershipSpacer.setVisibility(View.VISIBLE);
        }
    }
}
