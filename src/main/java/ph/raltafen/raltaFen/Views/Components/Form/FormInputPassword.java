/*
 * Password field built on FormInputText with its own layout. The text is masked, and every edit
 * stores the text as the value and notifies the value change listener. An optional strength meter
 * shows a label and progress bar taken from PasswordStrength. The right icon can toggle
 * visibility: setTogglePassword installs an eye icon whose tap calls setShowPassword, which swaps
 * both the icon and the input type.
 */
package ph.raltafen.raltaFen.Views.Components.Form;

import android.content.Context;
import android.graphics.PorterDuff;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.text.method.PasswordTransformationMethod;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import ph.raltafen.raltaFen.Models.Services.PasswordStrength;
import ph.raltafen.raltaFen.R;

public class FormInputPassword extends FormInputText {
    protected boolean togglePassword = false;
    protected boolean showPassword = false;
    protected boolean showPasswordStrength = false;
    protected int inputType;
    LinearLayout passwordStrengthContainer;
    protected ProgressBar progressBar;
    protected TextView strengthView;

    public FormInputPassword(Context context) {
        super(context);
    }

    public FormInputPassword(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void inflateLayout() {
        inflater.inflate(R.layout.form_item_password, this, true);
    }

    @Override
    public void initialize() {
        super.initialize();
        passwordStrengthContainer = findViewById(R.id.passwordStrengthContainer);
        progressBar = findViewById(R.id.progressBar);
        strengthView = findViewById(R.id.password_strength);
        inputValue.setTransformationMethod(new PasswordTransformationMethod());

        // This watcher keeps value in step with what is typed, so getValue() reflects the field's
        // text only after an edit has passed through it.
        inputValue.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) { }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Runs on each change, before afterTextChanged stores the value.
                updatePasswordStrengthView(s.toString());
            }

            @Override
            public void afterTextChanged(Editable s) {
                value = s.toString();

                // The listener gets the key and the new text after each edit.
                if (valueChangeListener != null) valueChangeListener.onValueChange(key, value);
            }
        });

        // Sets the empty-state label and bar at startup.
        updatePasswordStrengthView(null);
    }

    public void setShowPasswordStrength(boolean showPasswordStrength) {
        this.showPasswordStrength = showPasswordStrength;
        // Only the container's visibility changes. updatePasswordStrengthView checks
        // strengthView's own visibility flag, which this call does not alter.
        passwordStrengthContainer.setVisibility(showPasswordStrength ? View.VISIBLE : View.GONE);
    }

    private void updatePasswordStrengthView(String password) {
        // Skips all work while the label itself is not visible.
        if (strengthView.getVisibility() != View.VISIBLE) return;

        // Null or empty text shows the weak label with an empty bar, without calling
        // PasswordStrength.
        if (password == null || password.isEmpty()) {
            strengthView.setText(getString(R.string.TITLE_WEAK));
            progressBar.setProgress(0);
            return;
        }

        PasswordStrength strength = PasswordStrength.calculateStrength(password);
        strengthView.setText(strength.getText(this.getContext()));
        progressBar.getProgressDrawable().setColorFilter(strength.getColor(), PorterDuff.Mode.SRC_IN);
        // The bar level follows the label text: Weak gives 25, Medium 50, Strong 75, and any other
        // label 100.
        if(strength.getText(this.getContext()).equals("Weak")){
            progressBar.setProgress(25);
        }
        else if(strength.getText(this.getContext()).equals("Medium")){
            progressBar.setProgress(50);

        }
        else if(strength.getText(this.getContext()).equals("Strong")){
            progressBar.setProgress(75);

        }
        else{
            progressBar.setProgress(100);
        }
    }

    @Override
    public void clear() {
        super.clear();
        // Resets the meter to its empty state after the base clear.
        updatePasswordStrengthView(null);
    }

    @Override
    public void setInputType(int inputType) {
        // Remembered so that setShowPassword can restore it when the password is shown.
        this.inputType = inputType;

        inputValue.setInputType(inputType);
    }

    public void setTogglePassword(boolean togglePassword) {
        this.togglePassword = togglePassword;

        // Enabling picks the icon from the current showPassword state, and each tap flips that
        // state; disabling clears both the icon and its listener.
        if (this.togglePassword)
            setIconRight(
                    !showPassword ? getContext().getString(R.string.FA_EYE) : getContext().getString(R.string.FA_EYE_SLASH),
                    view -> setShowPassword(!this.showPassword));
        else
            setIconRight(null, null);
    }

    public void setShowPassword(boolean showPassword) {
        this.showPassword = showPassword;

        // Shown: the stored inputType is restored. Hidden: it falls back to the text password
        // type, TYPE_CLASS_TEXT | TYPE_TEXT_VARIATION_PASSWORD.
        inputIconRight.setText(getContext().getString(this.showPassword ? R.string.FA_EYE_SLASH : R.string.FA_EYE));
        inputValue.setInputType(this.showPassword ? this.inputType : InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
    }
}
