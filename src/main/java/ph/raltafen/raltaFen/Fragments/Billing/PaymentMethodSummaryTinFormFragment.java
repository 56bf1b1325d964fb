/*
 * Collects a nine-digit number through nine single-digit CodeEditText boxes, prefills them from
 * the signed-in user's employment record and sends the joined value to the server. initialize
 * finds the boxes and links each one to its neighbours through applyTextWatcher, so focus moves
 * forward when a digit is typed and back when a box is cleared. It then fills the boxes through
 * setCode. Every text change calls invalidateOptionsMenu, so onCreateOptionsMenu rebuilds the Done
 * item, which is enabled only when getCode returns nine characters. Choosing Done calls submit
 * with that value and the session user id.
 */
package ph.raltafen.raltaFen.Fragments.Billing;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.inputmethod.InputMethodManager;

import com.pelvalin.core.Fragments.BasePageFragment;

import java.util.HashMap;

import ph.raltafen.raltaFen.Components.CodeEditText;
import ph.raltafen.raltaFen.Models.Managers.NavigationManager;
import ph.raltafen.raltaFen.Models.Managers.SessionManager;
import ph.raltafen.raltaFen.Models.Managers.UIManager;
import ph.raltafen.raltaFen.Models.Network.HttpClientApi;
import ph.raltafen.raltaFen.Models.User;
import ph.raltafen.raltaFen.R;

public class PaymentMethodSummaryTinFormFragment  extends BasePageFragment {

    CodeEditText vCode1 = null;
    CodeEditText vCode2 = null;
    CodeEditText vCode3 = null;
    CodeEditText vCode4 = null;
    CodeEditText vCode5 = null;
    CodeEditText vCode6 = null;
    CodeEditText vCode7 = null;
    CodeEditText vCode8 = null;
    CodeEditText vCode9 = null;
    boolean editCode = false;

    @Override
    public void initialize() {
        // Without this, onCreateOptionsMenu is not called and the Done item never appears.
        setHasOptionsMenu(true);
        super.initialize();

        applyBack();

        // Code

        vCode1 = rootView.findViewById(R.id.code1);
        vCode2 = rootView.findViewById(R.id.code2);
        vCode3 = rootView.findViewById(R.id.code3);
        vCode4 = rootView.findViewById(R.id.code4);
        vCode5 = rootView.findViewById(R.id.code5);
        vCode6 = rootView.findViewById(R.id.code6);
        vCode7 = rootView.findViewById(R.id.code7);
        vCode8 = rootView.findViewById(R.id.code8);
        vCode9 = rootView.findViewById(R.id.code9);

        // The first box gets no previous box and the last gets no next one, so focus stops moving
        // at either end of the row.
        applyTextWatcher(vCode1, null, vCode2);
        applyTextWatcher(vCode2, vCode1, vCode3);
        applyTextWatcher(vCode3, vCode2, vCode4);
        applyTextWatcher(vCode4, vCode3, vCode5);
        applyTextWatcher(vCode5, vCode4, vCode6);
        applyTextWatcher(vCode6, vCode5, vCode7);
        applyTextWatcher(vCode7, vCode6, vCode8);
        applyTextWatcher(vCode8, vCode7, vCode9);
        applyTextWatcher(vCode9, vCode8, null);

        // A null TIN leaves the boxes empty. Filling the boxes fires each box's watcher, which
        // pushes focus forward, so the next line puts focus back on the first box.
        setCode(getTin());

        vCode1.requestFocus();
        editCode = true;

    }

    @Override
    protected int getLayoutId() {
        return R.layout.payment_method_summary_tin_form_fragment;
    }

    @Override
    public void onResume() {
        super.onResume();
        applyBack();
    }

    // -------------------------------------------------- Properties ----------------------------------------------------
    String getTin() {
        // Returns null when the session user has no employment record, and setCode ignores null.
        return SessionManager.auth().employment != null ? SessionManager.auth().employment.tin : null;
    }

    // -------------------------------------------------- Methods ----------------------------------------------------

    // region code textwatcher
    private void applyTextWatcher(CodeEditText code, CodeEditText prevCode, CodeEditText nextCode) {
        code.setInputType(InputType.TYPE_CLASS_NUMBER);
        // Selecting the whole content on tap means the next digit typed replaces the old one.
        code.setOnClickListener(v -> code.selectAll());
        // A paste in any box spreads the first clip item's digits across all boxes from the first
        // one. setCode ignores clip text that is not all digits.
        code.pasteListeners.add(() -> {
            ClipboardManager clipBoard = (ClipboardManager)getContext().getSystemService(Context.CLIPBOARD_SERVICE);
            if (clipBoard.hasPrimaryClip()) {
                CharSequence clipText = clipBoard.getPrimaryClip().getItemAt(0).getText();
                if (clipText != null) {
                    setCode(clipText.toString());
                }
            }
        });
        code.setOnKeyListener((v, keyCode, event) -> {
            // This only covers DEL on a box that is already empty. Deleting an existing digit goes
            // through afterTextChanged's empty branch instead.
            if (keyCode == KeyEvent.KEYCODE_DEL) {
                if (prevCode != null) {
                    if (code.getText()  == null || code.getText().toString().isEmpty()) {
                        prevCode.requestFocus();
                        prevCode.selectAll();
                        ((InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE)).showSoftInput(prevCode, InputMethodManager.SHOW_IMPLICIT);
                    }
                }
            }
            // Returning false lets the key event continue to the default handling, so the delete
            // still edits the box.
            return false;
        });
        code.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence strings, int i, int i1, int i2) {

            }
            @Override
            public void onTextChanged(CharSequence strings, int i, int i1, int i2) {

            }
            @Override
            public void afterTextChanged(Editable text) {
                // The activated state follows whether the box holds any text, and can be used for
                // styling filled boxes.
                code.setActivated(text != null && !text.toString().isEmpty());
                if (text != null && !text.toString().isEmpty()) {
                    if (nextCode != null) {
                        nextCode.requestFocus();
                        nextCode.selectAll();
                        ((InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE)).showSoftInput(nextCode, InputMethodManager.SHOW_IMPLICIT);
                    }
                } else {
                    if (prevCode != null) {
                        prevCode.requestFocus();
                        prevCode.selectAll();
                        ((InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE)).showSoftInput(prevCode, InputMethodManager.SHOW_IMPLICIT);
                    }
                }
                // The menu is rebuilt so that the Done item's enabled state follows the current
                // joined length.
                invalidateOptionsMenu();
            }
        });
    }
    // endregion

    // region options menu
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Item id 0 is what onOptionsItemSelected matches. For example, with eight boxes filled
        // getCode has length 8 and Done stays disabled.
        menu.add(0, 0, 0, getString(R.string.TITLE_DONE)).setEnabled(getCode().length() == 9 ).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The superclass result is returned unchanged. Submitting only adds a side effect for item
        // 0.
        boolean result = super.onOptionsItemSelected(item);
        if (item.getItemId() == 0) {
            submit(getCode());
        }
        return result;
    }

    /**
     * Joins the boxes in order, and a null or empty box adds nothing. For example, with boxes 1–8
     * filled and box 9 empty the result has length 8, not 9 with a gap.
     */
    private String getCode() {
        String code = "";
        code += vCode1.getText() != null ? vCode1.getText().toString() : "";
        code += vCode2.getText() != null ? vCode2.getText().toString() : "";
        code += vCode3.getText() != null ? vCode3.getText().toString() : "";
        code += vCode4.getText() != null ? vCode4.getText().toString() : "";
        code += vCode5.getText() != null ? vCode5.getText().toString() : "";
        code += vCode6.getText() != null ? vCode6.getText().toString() : "";
        code += vCode7.getText() != null ? vCode7.getText().toString() : "";
        code += vCode8.getText() != null ? vCode8.getText().toString() : "";
        code += vCode9.getText() != null ? vCode9.getText().toString() : "";
        return  code;
    }
    /**
     * Accepts only an all-digit string and writes character i into box i+1, for at most nine
     * characters. "12345" fills boxes 1–5 and leaves boxes 6–9 as they were. Characters after the
     * ninth are dropped.
     */
    private void setCode(String code) {
        CodeEditText editText;
        if (code != null && android.text.TextUtils.isDigitsOnly(code)) {
            for (int i = 0; i < code.length() && i < 9; i++) {
                String digit = String.valueOf(code.charAt(i));
                // The default of vCode1 covers i == 0, and the chain below picks the box for
                // indexes 1 to 8.
                editText = vCode1;
                if (i == 1) editText = vCode2;
                else if (i == 2) editText = vCode3;
                else if (i == 3) editText = vCode4;
                else if (i == 4) editText = vCode5;
                else if (i == 5) editText = vCode6;
                else if (i == 6) editText = vCode7;
                else if (i == 7) editText = vCode8;
                else if (i == 8) editText = vCode9;
                editText.setText(digit);
            }
        }
    }
    // endregion

    // -------------------------------------------------- Http Requests ---------------------------------------------------
    void submit(String tin) {
        UIManager.showProgress();
        HashMap params = new HashMap<>();
        // The request carries the TIN under "tin" and the session user's id under the key from the
        // KEY_USER_ID string resource.
        params.put("tin", tin);
        params.put(getString(R.string.KEY_USER_ID), SessionManager.auth().id);
        UIManager.showProgress();
        // On success, the success dialog's callback pops this activity with RESULT_OK and an empty
        // Intent. On error, the error is shown and the form stays open for another try.
        HttpClientApi.updateEmployment(params, response -> {
                    UIManager.showSuccess("Tin Updated", (dialog) -> {
                        NavigationManager.popActivity(Activity.RESULT_OK, new Intent());
                    });
                },
                error -> {
                    UIManager.showError(error);
                });
    }

}
