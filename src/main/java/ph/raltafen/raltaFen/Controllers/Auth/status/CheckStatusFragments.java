/*
 * Lets a user type a six-digit registration reference code into six one-character boxes, sends it
 * to the server with the action "check", and shows the registration status that comes back. The
 * field `request` holds that server result and is the shared state: render() rebuilds the whole
 * screen from `request` and the typed code, and is called after every edit, lookup and clear.
 * While `request` is null the confirm button sends a lookup. Once it is set, confirm acts on the
 * status: approved registrations go on to a change-password screen, and rejected ones reopen the
 * registration flow pre-filled with the stored data. When that flow returns with RESULT_OK,
 * onActivityResult runs the same lookup again so the screen shows the new status.
 */
package ph.raltafen.raltaFen.Controllers.Auth.status;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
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

import ph.raltafen.raltaFen.Components.CodeEditText;
import ph.raltafen.raltaFen.Controllers.Auth.RegistrationFragmentController;
import ph.raltafen.raltaFen.Controllers.Auth.registration.UserRegistration;
import ph.raltafen.raltaFen.Models.Address;
import ph.raltafen.raltaFen.Models.Managers.NavigationManager;
import ph.raltafen.raltaFen.Models.Managers.UIManager;
import ph.raltafen.raltaFen.Models.Network.HttpClientApi;
import ph.raltafen.raltaFen.Models.Services.Constants;
import ph.raltafen.raltaFen.Models.Services.Utilities;
import ph.raltafen.raltaFen.R;

public class CheckStatusFragments extends BasePageFragment {
    /**
     * Each box holds one character of the reference code; getCode() joins them in order from box 1
     * to box 6.
     */
    protected CodeEditText vCode1;
    protected CodeEditText vCode2;
    protected CodeEditText vCode3;
    protected CodeEditText vCode4;
    protected CodeEditText vCode5;
    protected CodeEditText vCode6;
    protected ImageButton vClear;
    protected MaterialButton vConfirm;
    protected TextView vTitle;
    protected TextView vDescription;
    protected LinearLayout vLoader;
    protected LinearLayout vReject;
    protected CardView vStatusContainer;
    protected TextView vRejectTitle;
    protected TextView vRejectDescription;
    protected TextView vStatus;
    protected TextView vDateSubmitted;

    /**
     * Null until a lookup succeeds and again after the clear button is pressed. While it is
     * non-null, render() disables the code boxes and the confirm button acts on this result
     * instead of sending a new lookup.
     */
    protected UserRegistration request;

    @Override
    protected int getLayoutId() {
        return R.layout.check_status_fragment;
    }

    @Override
    public void initialize() {
        super.initialize();

        vTitle = rootView.findViewById(R.id.title);
        vDescription = rootView.findViewById(R.id.description);
        vCode1 = rootView.findViewById(R.id.code1);
        vCode2 = rootView.findViewById(R.id.code2);
        vCode3 = rootView.findViewById(R.id.code3);
        vCode4 = rootView.findViewById(R.id.code4);
        vCode5 = rootView.findViewById(R.id.code5);
        vCode6 = rootView.findViewById(R.id.code6);
        vClear = rootView.findViewById(R.id.clear);
        vConfirm = rootView.findViewById(R.id.confirm);

        vStatusContainer = rootView.findViewById(R.id.statusContainer);
        vReject = rootView.findViewById(R.id.reject);
        vRejectTitle = rootView.findViewById(R.id.rejectTitle);
        vRejectDescription = rootView.findViewById(R.id.rejectDescription);
        vStatus = rootView.findViewById(R.id.status);
        vDateSubmitted = rootView.findViewById(R.id.dateSubmitted);

        // Chains the boxes so focus can move forward and back. The first box has no previous box
        // and the last has no next, so focus stops at both ends.
        applyTextWatcher(vCode1, null, vCode2);
        applyTextWatcher(vCode2, vCode1, vCode3);
        applyTextWatcher(vCode3, vCode2, vCode4);
        applyTextWatcher(vCode4, vCode3, vCode5);
        applyTextWatcher(vCode5, vCode4, vCode6);
        applyTextWatcher(vCode6, vCode5, null);

        // `request` is cleared before the boxes are emptied, so the renders fired by each setText
        // already re-enable the boxes. Each setText(null) moves focus backward through the
        // watcher, so focus is put back on box 1 explicitly at the end.
        vClear.setOnClickListener(v -> {
            request = null;
            vCode1.setText(null);
            vCode2.setText(null);
            vCode3.setText(null);
            vCode4.setText(null);
            vCode5.setText(null);
            vCode6.setText(null);
            vCode1.requestFocus();

            render();
        });

        vConfirm.setOnClickListener(v -> {
            // A result is already loaded, so the status decides what confirm does. Any status
            // other than 1 or 2 does nothing here.
            if (request != null) {
                HashMap<String, Serializable> data = new HashMap<>();
                // Status 1 (approved) passes the whole registration on to the change-password
                // destination.
                if (request.status == 1) {
                    data.put("data", request);
                    NavigationManager.navigateFragment(v, R.id.changePasswordFragment, data);
                } else if (request.status == 2) {
                    HashMap<String, Serializable> form = new HashMap<>();
                    ListItem firstError = request.getErrors().get(0);
                    // The first error's "step" attribute is a string index into
                    // RegistrationFragmentController.steps. For example, "3" puts steps.get(3)
                    // under "step". Without the attribute the value is -1 and no "step" key is
                    // added.
                    Integer step = firstError != null && firstError.hasAttr("step") ? Integer.parseInt((String) firstError.getAttr("step", "-1")) : -1;
                    if (step > -1) {
                        data.put("step", RegistrationFragmentController.steps.get(step));
                    }

                    form.put("roll_number", request.roll_number);
                    form.put("given_name", request.given_name);
                    form.put("middle_name", request.middle_name);
                    form.put("last_name", request.last_name);
                    form.put("suffix", request.suffix);
                    form.put("birth_date", request.birth_date);
                    form.put("email", request.email);
                    form.put("chapter_id", request.chapter_id);
                    form.put("gender", request.gender);
                    form.put("civil_status", request.civil_status);
                    form.put("place_birth", request.place_birth);
                    form.put("current_address_province", request.current_address_province);
                    form.put("current_address_city", request.current_address_city);
                    form.put("current_address_barangay", request.current_address_barangay);
                    form.put("current_address_street", request.current_address_street);
                    form.put("current_address_zip_code", request.current_address_zip_code);
                    form.put("same_current_address", request.same_current_address);
                    form.put("permanent_address_province", request.permanent_address_province);
                    form.put("permanent_address_city", request.permanent_address_city);
                    form.put("permanent_address_barangay", request.permanent_address_barangay);
                    form.put("permanent_address_street", request.permanent_address_street);
                    form.put("permanent_address_zip_code", request.permanent_address_zip_code);
                    form.put("contact_number", request.contact_number);
                    form.put("mobile", request.mobile);
                    form.put("phone", request.phone);
                    form.put("law_school_id", request.law_school_id);
                    form.put("year_graduated", request.year_graduated);
                    // "employed" is derived rather than stored: "1" when an employment value
                    // exists, otherwise "0".
                    form.put("employed", request.employment != null ? "1" : "0");
                    form.put("field_specialization_id", request.field_specialization_id);
                    form.put("employment", request.employment);
                    form.put("firm", request.firm);
                    // The business address parts are grouped into one Address only when a province
                    // is present. Otherwise the "business_address" key is left out.
                    if (request.business_address_province != null) {
                        Address address = new Address();
                        address.province = request.business_address_province;
                        address.city = request.business_address_city;
                        address.baranggay = request.business_address_barangay;
                        address.street = request.business_address_street;
                        address.zip_code = request.business_address_zip_code;
                        form.put("business_address", address);
                    }
                    form.put("business_phone", request.business_phone);
                    form.put("business_email", request.business_email);
                    form.put("business_website", request.business_website);
                    form.put("certificate_membership", request.certificate_membership_file);
                    form.put("valid_identification_type", request.valid_identification_type);
                    form.put("valid_identification_number", request.valid_identification_number);
                    form.put("valid_identification_issue_date", request.valid_identification_issue_date);
                    form.put("valid_identification_expiration_date", request.valid_identification_expiration_date);
                    form.put("valid_gov_id", request.valid_identification_file);
                    form.put("selfie", request.photo);
                    data.put("form", form);

                    data.put("data", request);
                    // Tells the started activity which navigation graph to load and which
                    // destination to open, here the member-info confirmation screen.
                    data.put("navigation_id", R.navigation.nav_registration_form);
                    data.put("destination_id", R.id.memberInfoConfirmFragment);
                    // 1098 is the request code that onActivityResult checks before refreshing the
                    // status. The push comes before popActivity.
                    NavigationManager.pushActivity(RegistrationFragmentController.class, data, 1098);
                    NavigationManager.popActivity();
                }
            } else {
                // No result yet, so the typed code is looked up. render() only enables confirm
                // once getCode() has at least six characters.
                UIManager.showProgress();
                HashMap<String, Object> data = new HashMap<>();
                data.put("reference_code", getCode());
                data.put("action", "check");
                HttpClientApi.postRegistration(data, (json, err) -> {
                    if (err != null) {
                        UIManager.showError(err);
                    } else {
                        // On success the response replaces `request`. render() then switches to
                        // the status view before the progress indicator is hidden.
                        request = UserRegistration.initWithJson(json);
                        render();
                        UIManager.hideProgress();
                    }
                });
            }
        });
    }

    /**
     * Wires one code box. Clicking or focusing selects its content, so typing replaces the single
     * character. Pasting spreads the clipboard across all six boxes. Delete on an empty box steps
     * back to the previous box. Each change moves focus and re-renders.
     */
    private void applyTextWatcher(CodeEditText view, final CodeEditText previousCode, final CodeEditText nextCode) {
        view.setOnClickListener(v -> view.selectAll());

        view.setSelectAllOnFocus(true);
        // Reads only the first item of the primary clip. Text that is null or not all digits is
        // ignored by setCode().
        view.pasteListeners.add(() -> {
            ClipboardManager clipboard = (ClipboardManager) getContext().getSystemService(Context.CLIPBOARD_SERVICE);
            if (clipboard.hasPrimaryClip()) {
                CharSequence text = clipboard.getPrimaryClip().getItemAt(0).getText();
                String code = text != null ? text.toString() : null;
                setCode(code);
            }
        });

        // To listen when the code is deleted
        view.setOnKeyListener((v, keyCode, event) -> {
            // Only acts when this box is already empty. Deleting a character that is present is
            // handled by afterTextChanged instead, which also moves focus back.
            if (keyCode == KeyEvent.KEYCODE_DEL) {
                if (previousCode != null && (view.getText() == null || view.getText().toString().isEmpty())) {
                    previousCode.requestFocus();
                    previousCode.selectAll();
                    InputMethodManager manager = (InputMethodManager) getActivity().getSystemService(Activity.INPUT_METHOD_SERVICE);
                    manager.showSoftInput(previousCode, 0x01);
                }
            }

            // Returning false leaves the key event unconsumed, so the box still performs its
            // normal delete.
            return false;
        });

        view.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // The activated state mirrors whether the box holds text, so a filled box can be
                // drawn differently from an empty one.
                view.setActivated(editable != null && !editable.toString().isEmpty());

                // A non-empty box advances focus and an emptied box retreats. For example, typing
                // "7" into box 3 focuses box 4, and deleting it focuses box 2. Focus is moved with
                // selectAll and the soft keyboard is requested for the new box.
                if (editable != null && !editable.toString().isEmpty()) {
                    if (nextCode != null) {
                        nextCode.requestFocus();
                        nextCode.selectAll();
                        InputMethodManager manager = (InputMethodManager) getActivity().getSystemService(Activity.INPUT_METHOD_SERVICE);
                        manager.showSoftInput(nextCode, 0x01);
                    }
                } else {
                    if (previousCode != null) {
                        previousCode.requestFocus();
                        previousCode.selectAll();
                        InputMethodManager manager = (InputMethodManager) getActivity().getSystemService(Activity.INPUT_METHOD_SERVICE);
                        manager.showSoftInput(previousCode, 0x01);
                    }
                }

                // Re-rendering after every edit keeps the confirm button's enabled state and the
                // clear button's visibility in step with the current code.
                invalidateOptionsMenu();
                render();
            }
        });
    }

    @Override
    public void onLoadData(Object data) {
        super.onLoadData(data);

        render();
        vCode1.requestFocus();
    }

    /**
     * Null box text counts as empty, so gaps collapse. For example, boxes "1","2","","4","",""
     * give "124", whose length of 3 keeps confirm disabled.
     */
    private String getCode() {
        String code = "";
        code += vCode1.getText() != null ? vCode1.getText().toString() : "";
        code += vCode2.getText() != null ? vCode2.getText().toString() : "";
        code += vCode3.getText() != null ? vCode3.getText().toString() : "";
        code += vCode4.getText() != null ? vCode4.getText().toString() : "";
        code += vCode5.getText() != null ? vCode5.getText().toString() : "";
        code += vCode6.getText() != null ? vCode6.getText().toString() : "";

        return code;
    }

    /**
     * Accepts digits only and fills at most the first six characters, one per box. "12345678"
     * fills boxes 1–6 with 1–6 and drops the rest, while "1234" fills boxes 1–4 and leaves boxes 5
     * and 6 unchanged. Each setText fires the box's watcher, which moves focus and re-renders.
     */
    private void setCode(String code) {
        if (code != null && TextUtils.isDigitsOnly(code)) {
            for (int i = 0; i < code.length() && i < 6; i++) {
                String c = String.valueOf(code.charAt(i));
                // Starts at box 1, which covers i == 0. The branches below pick boxes 2–6 for i
                // from 1 to 5.
                CodeEditText textView = vCode1;

                if (i == 1) {
                    textView = vCode2;
                } else if (i == 2) {
                    textView = vCode3;
                } else if (i == 3) {
                    textView = vCode4;
                } else if (i == 4) {
                    textView = vCode5;
                } else if (i == 5) {
                    textView = vCode6;
                }

                textView.setText(c);
            }
        }
    }

    /**
     * Resets every view to its no-result state first and then overrides by status, so each call
     * starts from the same baseline and nothing from an earlier status remains shown.
     */
    protected void render() {
        String code = getCode();
        vCode1.setEnabled(request == null);
        vCode2.setEnabled(request == null);
        vCode3.setEnabled(request == null);
        vCode4.setEnabled(request == null);
        vCode5.setEnabled(request == null);
        vCode6.setEnabled(request == null);

        // The clear button appears when anything is typed or a result is loaded.
        vClear.setVisibility(!code.isEmpty() || request != null ? View.VISIBLE : View.GONE);
        vStatusContainer.setVisibility(request != null ? View.VISIBLE : View.GONE);
        vDateSubmitted.setVisibility(request != null ? View.VISIBLE : View.GONE);

        // Confirm needs a code of at least six characters. It is hidden when a loaded result has a
        // status of 0 or below, such as pending, because no action applies then.
        vConfirm.setEnabled(code.length() >= 6);
        vConfirm.setVisibility(request != null && request.status <= 0 ? View.GONE : View.VISIBLE);
        vReject.setVisibility(View.GONE);
        vConfirm.setText("Confirm");

        vTitle.setText("New Lawyer Registration");
        vDescription.setText("Please enter your \nRegistration Reference ID \nto check the status of your registration.");

        if (request != null) {
            // The status text comes from the request. The switch then sets its colour, the date
            // shown, the button label and the reject panel.
            vStatus.setText(request.getStatusText());

            switch (request.status) {
                case 0: //Pending
                    vReject.setVisibility(View.GONE);
                    vStatus.setTextColor(ContextCompat.getColor(getContext(), R.color.colorYellow));
                    // Pending shows the submission time. The approved and rejected cases below
                    // show the review time instead.
                    vDateSubmitted.setText(Utilities.formatDate(request.submit_time, Constants.SHORT_DATETIME_FORMAT));
                    vTitle.setText("We're verifying your account");
                    vDescription.setText("Please check within 48 hours for the status of your registration. An email will also be sent to you for your updated status.");
                    break;

                case 1: // Approved
                    vReject.setVisibility(View.GONE);
                    vStatus.setTextColor(ContextCompat.getColor(getContext(), R.color.colorGreen));
                    vConfirm.setText("Access your RaltaFen Account");
                    vDateSubmitted.setText(Utilities.formatDate(request.review_time, Constants.SHORT_DATETIME_FORMAT));
                    break;

                case 2: // Rejected
                    // For a rejection, the first error's "reason" and "notes" attributes fill the
                    // reject panel. A null error leaves both texts empty.
                    ListItem error = request.getErrors().get(0);
                    vReject.setVisibility(View.VISIBLE);
                    vRejectTitle.setText(error != null ? (String) error.getAttr("reason", null) : null);
                    vRejectDescription.setText(error != null ? (String) error.getAttr("notes", null) : null);
                    vStatus.setTextColor(ContextCompat.getColor(getContext(), R.color.colorRed));
                    vConfirm.setText("Resubmit your info");
                    vDateSubmitted.setText(Utilities.formatDate(request.review_time, Constants.SHORT_DATETIME_FORMAT));
                    break;
            }
        }
    }

    @Override
    public void setLoading(boolean loading) {
        super.setLoading(loading);

        // `vLoader` may be null, so loading changes only toggle it when it exists.
        if (vLoader != null) {
            vLoader.setVisibility(loading ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a RESULT_OK return with request code 1098, the registration flow opened from the
        // rejected case, triggers a refresh. The refresh repeats the confirm lookup using the code
        // still in the boxes, so the screen reflects the resubmission.
        super.onActivityResult(requestCode, resultCode, data);

        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == 1098) {
                UIManager.showProgress();
                HashMap<String, Object> post = new HashMap<>();
                post.put("reference_code", getCode());
                post.put("action", "check");
                HttpClientApi.postRegistration(post, (json, err) -> {
                    if (err != null) {
                        UIManager.showError(err);
                    } else {
                        request = UserRegistration.initWithJson(json);
                        render();
                        UIManager.hideProgress();
                    }
                });
            }
        }
    }
}
