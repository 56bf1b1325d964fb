package com.pelvalin.core.Components.Form;

import android.content.Context;
import android.util.AttributeSet;

import ph.raltafen.raltaFen.R;

public class FormFieldTextarea extends FormFieldText {

    protected int minLines = 3, maxLines = 6;

    public FormFieldTextarea(Context context) {
        super(context);
    }
    public FormFieldTextarea(Context context, AttributeSet attrs) { super(context, attrs); }
    public FormFieldTextarea(Context context, AttributeSet attrs, int defStyle) { super(context, attrs, defStyle); }

    public void initialize() {
        super.initialize();

        // This must run after super.initialize, which forces single-line mode. Leaving that mode
        // keeps one line as the minimum, so the line counts read from the attributes are applied
        // again.
        vValue.setSingleLine(false);
        vValue.setMinLines(minLines);
        vValue.setMaxLines(maxLines);
    }
    public void initializeArgs() {
        // This reads a separate styleable, so its indexes are independent of FormFieldText.
        this.args = this.getContext().obtainStyledAttributes(this.attrs, R.styleable.FormFieldTextArea, 0, 0);

        this.setLabel(this.args.getString(2));
        this.setDescription(this.args.getString(0));
        this.setPlaceholder(this.args.getString(3));
        this.setDisabledPlaceholder(this.args.getString(1));

        // If an attribute is absent, these defaults of 3 and 6 match the field initializers.
        this.setMinLines(this.args.getInt(5, 3));
        this.setMaxLines(this.args.getInt(6, 6));
    }

    public void setMinLines(int value) {
        minLines = value; vValue.setMinLines(value);
    }
    public void setMaxLines(int value) {
        maxLines = value; vValue.setMaxLines(value);
    }
}
