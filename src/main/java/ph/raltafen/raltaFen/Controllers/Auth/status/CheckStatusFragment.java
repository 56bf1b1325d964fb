/*
 * Lets a user type a registration reference code, look it up on the server and see the
 * registration's status. The code is posted with action "check", and the parsed result is stored
 * in request. render() sets the state of every view from the code text and request, and it is
 * called after each change: typing, clearing, each lookup and loading. The confirm button first
 * runs the lookup. Once a result is loaded it sends approved users (status 1) to the
 * change-password screen, and rejected users (status 2) to the registration activity with a
 * rebuilt form; when that activity returns OK under request code 1098, the status is checked
 * again.
 */
package ph.raltafen.raltaFen.Controllers.Auth.status;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;

import com.pelvalin.core.Fragments.BasePageFragment;
import com.pelvalin.core.Fragments.List.ListItem;
import com.google.android.material.button.MaterialButton;

import java.io.Serializable;
import java.util.HashMap;

import ph.raltafen.raltaFen.Controllers.Auth.RegistrationFragmentController;
import ph.raltafen.raltaFen.Controllers.Auth.registration.UserRegistration;
import ph.raltafen.raltaFen.Models.Address;
import ph.raltafen.raltaFen.Models.Managers.NavigationManager;
import ph.raltafen.raltaFen.Models.Managers.UIManager;
import ph.raltafen.raltaFen.Models.Network.HttpClientApi;
import ph.raltafen.raltaFen.Models.Services.Constants;
import ph.raltafen.raltaFen.Models.Services.Utilities;
import ph.raltafen.raltaFen.R;

/**
 * While request is null the user is still entering a code; once it is set, a status is shown and
 * the code field is locked.
 */
public class CheckStatusFragment extends BasePageFragment {
    //region Properties
    protected TextView vTitle;
    protected TextView vDescription;
    protected EditText vCode;
    protected ImageButton vClear;
    protected MaterialButton vConfirm;
    protected LinearLayout vLoader;
    protected CardView vStatusContainer;
    protected LinearLayout vReject;
    protected TextView vRejectTitle;
    protected TextView vRejectDescription;
    protected TextView vStatus;

    protected TextView vDateSubmitted;
    /**
     * Makes sure the automatic lookup of a code passed in arguments runs at most once per fragment
     * instance, however often onLoadData is called.
     */
    protected boolean prompted = false;

    /**
     * Set from the JSON of each successful lookup and cleared by the clear button. Its status
     * field chooses the render branch: 0 shows the verifying message, 1 the access button, 2 the
     * rejection panel.
     */
    protected UserRegistration request;
    //endregion

    //region fragment initialization

    @Override
    protected int getLayoutId() {
        return R.layout.check_status_fragment;
    }

    @Override
    public void initialize() {
        super.initialize();

        this.vTitle = rootView.findViewById(R.id.title);
        this.vDescription = rootView.findViewById(R.id.description);
        this.vCode = rootView.findViewById(R.id.code);
        this.vClear = rootView.findViewById(R.id.clear);
        this.vConfirm = rootView.findViewById(R.id.confirm);
        this.vStatusContainer = rootView.findViewById(R.id.statusContainer);
        this.vReject = rootView.findViewById(R.id.reject);
        this.vRejectTitle = rootView.findViewById(R.id.rejectTitle);
        this.vRejectDescription = rootView.findViewById(R.id.rejectDescription);
        this.vStatus = rootView.findViewById(R.id.status);
        this.vDateSubmitted = rootView.findViewById(R.id.dateSubmitted);


        // Every edit re-renders, so the confirm button turns on at six characters and the clear
        // button shows once text exists. setText calls from setCode and from the arguments also
        // pass through here.
        vCode.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                invalidateOptionsMenu();
                render();
            }
        });

        // request must be cleared before setCode, because setCode fires the text watcher's render;
        // with the old request still set, that render would keep the field disabled.
        vClear.setOnClickListener(v -> {
            this.request = null;
            this.setCode(null);
            vCode.requestFocus();
            this.render();
        });

        this.vConfirm.setOnClickListener(v -> {



            // With no loaded request the button runs the lookup; with one, it acts on the loaded
            // status instead.
            if (this.request != null) {
                HashMap<String, Serializable> params = new HashMap<>();
                if (this.request.status == 1) {
                    params.put("data", this.request);
                    NavigationManager.navigateFragment(v, R.id.changePasswordFragment, params);
                } else if (this.request.status == 2) {
                    // rebuild the registration form from the request
                    HashMap<String, Serializable> form = new HashMap<>();

                    // Only the first error entry is read. Its "step" attribute is a string index
                    // into RegistrationFragmentController.steps, e.g. "2" becomes steps.get(2).
                    ListItem e = this.request.getErrors().get(0);
                    // -1 stands for no step, so no "step" param is added when the error is null or
                    // has no step attribute.
                    Integer step = -1;
                    if (e != null && e.hasAttr("step")) {
                        step = Integer.parseInt((String) e.getAttr("step", "-1"));
                    }

                    // map the step index to its registration step
                    if (step > -1) {
                        params.put(
                                "step",
                                RegistrationFragmentController.steps.get(step)
                        );
                    }

                    // The form keys match the request's field names and the values are copied as
                    // they are; null fields are stored as null, which HashMap allows.
                    form.put("roll_number", this.request.roll_number);
                    form.put("given_name", this.request.given_name);
                    form.put("middle_name", this.request.middle_name);
                    form.put("last_name", this.request.last_name);
                    form.put("suffix", this.request.suffix);
                    form.put("birth_date", this.request.birth_date);
                    form.put("email", this.request.email);
                    form.put("chapter_id", this.request.chapter_id);
                    form.put("gender", this.request.gender);
                    form.put("civil_status", this.request.civil_status);
                    form.put("place_birth", this.request.place_birth);

                    form.put("current_address_province", this.request.current_address_province);
                    form.put("current_address_city", this.request.current_address_city);
                    form.put("current_address_barangay", this.request.current_address_barangay);
                    form.put("current_address_street", this.request.current_address_street);
                    form.put("current_address_zip_code", this.request.current_address_zip_code);
                    form.put("same_current_address", this.request.same_current_address);
                    form.put("permanent_address_province", this.request.permanent_address_province);
                    form.put("permanent_address_city", this.request.permanent_address_city);
                    form.put("permanent_address_barangay", this.request.permanent_address_barangay);
                    form.put("permanent_address_street", this.request.permanent_address_street);
                    form.put("permanent_address_zip_code", this.request.permanent_address_zip_code);

                    form.put("contact_number", this.request.contact_number);
                    form.put("mobile", this.request.mobile);
                    form.put("phone", this.request.phone);
                    form.put("law_school_id", this.request.law_school_id);
                    form.put("year_graduated", this.request.year_graduated);
                    // Derived rather than copied: "1" when any employment value is present,
                    // otherwise "0".
                    form.put("employed", (this.request.employment != null ? "1" : "0"));
                    form.put("field_specialization_id", this.request.field_specialization_id);
                    form.put("employment", this.request.employment);
                    form.put("firm", this.request.firm);

                    // convert the business to address
                    if (this.request.business_address_province != null) {
                        Address a = new Address();
                        a.province = this.request.business_address_province;
                        a.city = this.request.business_address_city;
                        a.baranggay = this.request.business_address_barangay;
                        a.street = this.request.business_address_street;
                        a.zip_code = this.request.business_address_zip_code;
                        form.put("business_address", a);
                    }

                    form.put("business_phone", this.request.business_phone);
                    form.put("business_email", this.request.business_email);
                    form.put("business_website", this.request.business_website);
                    // The file fields are renamed in the form: the membership certificate,
                    // government ID and photo go under certificate_membership, valid_gov_id and
                    // selfie.
                    form.put("certificate_membership", this.request.certificate_membership_file);
                    form.put("valid_identification_type", this.request.valid_identification_type);
                    form.put("valid_identification_number", this.request.valid_identification_number);
                    form.put("valid_identification_issue_date", this.request.valid_identification_issue_date);
                    form.put("valid_identification_expiration_date", this.request.valid_identification_expiration_date);
                    form.put("valid_gov_id", this.request.valid_identification_file);
                    form.put("selfie", this.request.photo);

                    params.put("form", form);
                    params.put("data", this.request);

                    // The graph and destination ids go in the params along with the form. The
                    // request code 1098 is the one onActivityResult checks before running the
                    // lookup again.
                    params.put("navigation_id", R.navigation.nav_registration_form);
                    params.put("destination_id", R.id.memberInfoConfirmFragment);
                    NavigationManager.pushActivity(RegistrationFragmentController.class, params, 1098);
                }
            } else {
                // Lookup path: the typed code is sent as reference_code, the same request shape
                // used in onLoadData and onActivityResult.
                UIManager.showProgress();

                HashMap<String, Object> params = new HashMap<>();
                params.put("reference_code", this.getCode());
                params.put("action", "check");
                HttpClientApi.postRegistration(params, (response, error) -> {
                    // On error request stays null, so the field stays editable and the user can
                    // retry.
                    if (error != null) {
                        UIManager.showError(error);
                    } else {
                        // Storing the parsed result before render locks the field and shows the
                        // status card.
                        this.request = UserRegistration.initWithJson(response);
                        this.render();
                        UIManager.hideProgress();


                    }
                });
            }
        });

        // Setting the text here fires the watcher, so the field and buttons already reflect the
        // passed code before onLoadData runs.
        Bundle args = getArguments();
        if (args != null && args.containsKey("code")) {
            vCode.setText(args.getString("code"));
        }
    }


    @Override
    public void onLoadData(Object data) {
        super.onLoadData(data);
        render();
        vCode.requestFocus();

        Bundle args = getArguments();
        // The automatic lookup needs both a "code" argument and prompted still false. prompted is
        // set before the request is sent, so a second onLoadData during the lookup does not send
        // it again.
        if (!this.prompted && args != null && args.containsKey("code")) {
            this.prompted = true;
            UIManager.showProgress();

            HashMap<String, Object> params = new HashMap<>();
            params.put("reference_code", this.getCode());
            params.put("action", "check");
            HttpClientApi.postRegistration(params, (response, error) -> {
                if (error != null) {
                    UIManager.showError(error);
                } else {
                    this.request = UserRegistration.initWithJson(response);
                    this.render();
                    UIManager.hideProgress();
                    // An approved registration goes straight to the change-password screen.
                    // rootView is used as the navigation anchor because no clicked view exists
                    // here.
                    if (this.request.status == 1) {
                        HashMap<String, Serializable> params2 = new HashMap<>();
                        params2.put("data", this.request);
                        NavigationManager.navigateFragment(this.rootView, R.id.changePasswordFragment, params2);
                    }
                }
            });
        }
    }
    //endregion

    //region Properties
    private String getCode() {
        // Returns "" instead of null, so render can call isEmpty and length without checking.
        return this.vCode.getText() != null ? this.vCode.getText().toString() : "";
    }

    private void setCode(String code) {
        // Passing null empties the field, and like any setText it triggers the text watcher's
        // render.
        this.vCode.setText(code);
    }
    //endregion

    //region Data Binding
    protected void render() {
        // Each view is first reset to its no-result state, then the status switch below overrides
        // what applies.
        String code = getCode();

        // The code is locked while a result is shown; only the clear button, which nulls request,
        // unlocks it.
        this.vCode.setEnabled(this.request == null);
        // The clear button is hidden only when the field is empty and no result is loaded.
        this.vClear.setVisibility(code.isEmpty() && this.request == null ? View.GONE : View.VISIBLE);
        this.vStatusContainer.setVisibility(this.request != null ? View.VISIBLE : View.GONE);
        this.vDateSubmitted.setVisibility(this.request != null ? View.VISIBLE : View.GONE);
        // Depends only on the code's length, e.g. "ABC12" (5 characters) keeps it off and "ABC123"
        // turns it on. This also holds while a result is shown.
        this.vConfirm.setEnabled(code.length() >= 6);
        // Hidden for status 0 and any negative status, when there is nothing to act on; shown
        // before a lookup and for status 1 or 2.
        this.vConfirm.setVisibility(this.request == null || this.request.status > 0 ? View.VISIBLE : View.GONE);
        this.vReject.setVisibility(View.GONE);
        this.vConfirm.setText("Confirm");

        this.vTitle.setText("New Lawyer Registration");
        this.vDescription.setText("Please enter your Registration Reference ID sent to your email to check the status of your registration.");

        if (this.request != null) {
            this.vStatus.setText(this.request.getStatusText());
            // A status other than 0, 1 or 2 shows its status text but keeps the default title,
            // description and button label.
            switch (this.request.status) {
                case 0:
                    this.vReject.setVisibility(View.GONE);
                    this.vStatus.setTextColor(ContextCompat.getColor(getContext(), R.color.colorYellow));
                    // Pending shows the submit time, while approved and rejected show the review
                    // time.
                    this.vDateSubmitted.setText(Utilities.formatDate(this.request.submit_time, Constants.SHORT_DATETIME_FORMAT));
                    this.vTitle.setText("We're verifying your account");
                    this.vDescription.setText("Please check back within 48 hours for the status of your registration. An email will also be sent to you for your updated status.");
                    break;
                case 1:
                    this.vReject.setVisibility(View.GONE);
                    this.vStatus.setTextColor(ContextCompat.getColor(getContext(), R.color.colorGreen));
                    this.vConfirm.setText("Access your RaltaFen Account");
                    this.vDateSubmitted.setText(Utilities.formatDate(this.request.review_time, Constants.SHORT_DATETIME_FORMAT));
                    break;
                case 2:
                    // The reason and notes come from the first error's attributes; a missing entry
                    // or attribute leaves the texts null.
                    ListItem e = this.request.getErrors().get(0);
                    this.vReject.setVisibility(View.VISIBLE);
                    this.vRejectTitle.setText(e != null ? (String) e.getAttr("reason", null) : null);
                    this.vRejectDescription.setText(e != null ? (String) e.getAttr("notes", null) : null);
                    this.vStatus.setTextColor(ContextCompat.getColor(getContext(), R.color.colorRed));
                    this.vConfirm.setText("Resubmit your info");
                    this.vDateSubmitted.setText(Utilities.formatDate(this.request.review_time, Constants.SHORT_DATETIME_FORMAT));
                    break;
            }
        }
    }

    @Override
    public void setLoading(boolean isLoading) {
        // The loader view is only toggled when vLoader is non-null.
        super.setLoading(isLoading);
        if (this.vLoader != null) {
            this.vLoader.setVisibility(isLoading ? View.VISIBLE : View.GONE);
        }
    }
    //endregion

    //region Interactivity

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only an OK result from the registration activity started with 1098 runs the lookup
        // again. The code is still in the field because the lookup never clears it.
        if (resultCode == Activity.RESULT_OK && requestCode == 1098) {
            // refresh the registration status
            UIManager.showProgress();

            HashMap<String, Object> params = new HashMap<>();
            params.put("reference_code", this.getCode());
            params.put("action", "check");
            HttpClientApi.postRegistration(params, (response, error) -> {
                if (error != null) {
                    UIManager.showError(error);
                } else {
                    this.request = UserRegistration.initWithJson(response);
                    this.render();
                    UIManager.hideProgress();
                }
            });
        }
    }

    //endregion
}
