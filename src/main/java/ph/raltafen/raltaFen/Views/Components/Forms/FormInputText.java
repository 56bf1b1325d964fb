/*
 * A text form field wrapping an EditText. render reads the input type, length limits and
 * password-toggle flag from the styled attributes, applies them, and adds a watcher that copies
 * each edit into value and notifies the change listener. With the toggle on, the right icon
 * switches the field between hidden and plain input.
 */
package ph.raltafen.raltaFen.Views.Components.Forms;

import android.content.Context;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;

import ph.raltafen.raltaFen.R;

public class FormInputText extends FormInput {
    protected EditText inputField;
    protected boolean togglePassword = false;
    protected boolean showPassword = false;
    protected int inputType = InputType.TYPE_CLASS_TEXT;

    public FormInputText(Context context) {
        super(context);
    }

    public FormInputText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void initialize() {
        LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        layoutInflater.inflate(R.layout.form_input_text, this, true);
        inputField = findViewById(R.id.inputField);

        super.initialize();
    }

    @Override
    protected void render() {
        super.render();

        // The numbers are positions in the styled attribute array args, with defaults of type 0,
        // min -1, max 0 and toggle off.
        int type = args.getInt(1, 0);
        int minInputLength = args.getInt(14, -1);
        int maxInputLength = args.getInt(13, 0);
        boolean togglePassword = args.getBoolean(18, false);

        setInputFieldType(type);
        setInputMinMaxLength(minInputLength, maxInputLength);
        setTogglePassword(togglePassword);

        inputField.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // setValue and clear also end up here, because setText triggers the text watcher.
                value = s.toString();
                if (valueChangeListener != null) {
                    valueChangeListener.onValueChange(key, value);
                }
            }
        });
    }

    public void setInputFieldType(int inputType) {
        this.inputType = inputType;

        // A type of 0 keeps whatever input type the layout already set.
        if (inputType == 0) return;
        inputField.setInputType(inputType);
    }

    public void setInputMinMaxLength(int min, int max) {

    }

    @Override
    public String getValue() {
        return super.getValue();
    }

    @Override
    public void setValue(String value) {
        super.setValue(value);
        // A null value shows an empty field instead.
        inputField.setText((value == null)? "" : value);
    }

    @Override
    public void setInputPlaceholder(String text) {
        super.setInputPlaceholder(text);
        inputField.setHint(text);
    }

    @Override
    public void setOnClickListener(View.OnClickListener listener) {
        super.setOnClickListener(listener);
        // A non-null click listener makes the text field enabled, and a null listener disables it.
        inputField.setEnabled((listener != null));
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        inputField.setEnabled(enabled);
    }

    @Override
    public void clear() {
        setError(null);
        inputField.setText(null);
    }

    public void setTogglePassword(boolean togglePassword) {
        this.togglePassword = togglePassword;

        if (togglePassword) {
            // Applies the current showPassword state so the icon and input type agree; each tap on
            // the icon then flips that state.
            setShowPassword(showPassword);
            inputIconRight.setVisibility(VISIBLE);
            inputIconRight.setOnClickListener(view -> setShowPassword(! showPassword));
        } else {
            setInputIconRight(null);
        }
    }

    public void setShowPassword(boolean showPassword) {
        this.showPassword = showPassword;
        inputIconRight.setText(context.getString((showPassword)? R.string.FA_EYE_SLASH : R.string.FA_EYE));
        // Hidden mode uses the password variation, and visible mode uses plain text. Either way
        // this replaces any type set earlier by setInputFieldType.
        inputField.setInputType((showPassword)? InputType.TYPE_CLASS_TEXT : InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
    }
}
