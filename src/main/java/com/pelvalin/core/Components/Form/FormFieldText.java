/*
 * Wraps an EditText as a single-line text field whose String value follows the typed text.
 * initializeArgs reads the label, description and both placeholders from XML attributes.
 * initialize sets up the editor and a watcher that copies each edit into value and reports it. The
 * hint switches between the placeholder and the disabled placeholder whenever the enabled state is
 * applied.
 */
package com.pelvalin.core.Components.Form;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import ph.raltafen.raltaFen.R;

public class FormFieldText extends FormField<String, EditText> {

    public FormFieldText(Context context) {
        super(context);
    }
    /**
     * Passes defStyle 0 and an extra trailing 0 to the parent constructors, where this class's own
     * constructors would pass nothing.
     */
    public FormFieldText(Context context, AttributeSet attrs) { super(context, attrs, 0); }
    public FormFieldText(Context context, AttributeSet attrs, int defStyle) { super(context, attrs, defStyle, 0); }

    public void initializeArgs() {
        this.args = this.getContext().obtainStyledAttributes(this.attrs, R.styleable.FormFieldText, 0, 0);

        // The numeric indexes are positions in R.styleable.FormFieldText. If the attribute list
        // there changes, the wrong attribute can reach a setter.
        setLabel(this.args.getString(2));
        setDescription(this.args.getString(0));
        setPlaceholder(this.args.getString(3));
        setDisabledPlaceholder(this.args.getString(1));
    }
    public void initialize() {
        super.initialize();

        vValue.setSingleLine(true);
        vValue.setImeOptions(EditorInfo.IME_ACTION_DONE);
        // Focus gained or lost both clear the current error.
        vValue.setOnFocusChangeListener((view, value) -> {
            setError(null);
        });
        vValue.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) { }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) { }

            @Override
            public void afterTextChanged(Editable s) {
                // afterTextChanged also fires for the setText call in setValue, so values set in
                // code reach the listener too, not only typed ones.
                value = s.toString();

                if (listener != null) { listener.onValueChange(key, value); }
            }
        });
    }

    public void setPlaceholder(String placeholder) {
        super.setPlaceholder(placeholder);
        // Applies the enabled state again so the hint shows the new placeholder at once.
        setEnabled(isEnabled());
    }
    public void setValue(String value) {
        super.setValue(value);
        vValue.setText(value);
        this.setEnabled(isEnabled());
    }
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);

        // The hint shows the disabled placeholder while the field is disabled.
        vValue.setHint(enabled ? placeholder : disabledPlaceholder);
        vValue.setEnabled(enabled);
    }

    public void setInputType(int type) { vValue.setInputType(type); }

    public int getLayoutId() { return R.layout.form_input_edittext_layout; }
}
