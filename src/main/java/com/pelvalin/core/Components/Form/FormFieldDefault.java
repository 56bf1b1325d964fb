/*
 * Generic tappable text field whose value is a FormFieldDefaultValueInterface object, displayed
 * through its getText(). Tapping the enabled container clears any error and forwards the click to
 * an externally set listener, so choosing and setting the value is left to the caller.
 */
package com.pelvalin.core.Components.Form;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import ph.raltafen.raltaFen.R;

public class FormFieldDefault extends FormField<FormFieldDefaultValueInterface, TextView> implements View.OnClickListener {

    protected View.OnClickListener vOnClickListener;

    public FormFieldDefault(Context context) {
        super(context);
    }

    public FormFieldDefault(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FormFieldDefault(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void initializeArgs()
    {
        // Reads the label, description and both placeholders from the FormFieldDate styleable, at
        // the same index positions FormFieldDate uses.
        args = getContext().obtainStyledAttributes(attrs, R.styleable.FormFieldDate, 0, 0);

        setLabel(args.getString(2));
        setDescription(args.getString(0));
        setPlaceholder(args.getString(3));
        setDisabledPlaceholder(args.getString(1));
    }

    @Override
    public void setPlaceholder(String placeholder) {
        super.setPlaceholder(placeholder);

        vValue.setHint(placeholder);
        setEnabled(isEnabled());
    }

    @Override
    public void setValue(FormFieldDefaultValueInterface value) {
        super.setValue(value);

        // A null value clears the text so that the hint shows.
        vValue.setText(value != null ? value.getText() : null);
        setEnabled(isEnabled());
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);

        vValue.setHint(enabled ? placeholder : disabledPlaceholder);
        vContainer.setEnabled(enabled);
        // While the field is disabled the container has no listener, so vOnClickListener is never
        // reached.
        vContainer.setOnClickListener(enabled ? this : null);
    }

    public void setVOnClickListener(View.OnClickListener vOnClickListener) {
        this.vOnClickListener = vOnClickListener;
    }

    @Override
    public void onClick(View v) {
        setError(null);
        if (vOnClickListener != null) {
            vOnClickListener.onClick(v);
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.form_input_text_layout;
    }
}
