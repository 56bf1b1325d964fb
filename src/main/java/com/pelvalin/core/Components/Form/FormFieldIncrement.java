/*
 * Numeric stepper field that keeps its number as a String, shows it in a TextView and changes it
 * with increment and decrement buttons in a segmented group. Each button parses the current value,
 * moves it by step within minValue and the optional maxValue, then calls setValue and notifies the
 * listener. Text that does not parse is logged and left unchanged.
 */
package com.pelvalin.core.Components.Form;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.RadioButton;
import android.widget.TextView;

import info.hoang8f.android.segmented.SegmentedGroup;

import ph.raltafen.raltaFen.R;

public class FormFieldIncrement extends FormField<String, TextView>{

    public SegmentedGroup segmentedGroup;
    public RadioButton btnIncrement;
    public RadioButton btnDecrement;
    /**
     * -1 means there is no upper bound.
     */
    protected int maxValue = -1;
    protected int minValue = 0;
    protected int step = 1;
    protected String value;

    public FormFieldIncrement(Context context) {
        super(context);
    }

    public FormFieldIncrement(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FormFieldIncrement(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void initialize() {
        super.initialize();

        segmentedGroup = findViewById(R.id.segmentGroup);
        btnIncrement = findViewById(R.id.btnIncrement);
        btnDecrement = findViewById(R.id.btnDecrement);
        btnIncrement.setOnClickListener((v) -> {
            this.increment();
        });

        btnDecrement.setOnClickListener((v) -> {
            this.decrement();
        });


    }

    @Override
    public void initializeArgs()
    {
        args = getContext().obtainStyledAttributes(attrs, R.styleable.FormFieldIncrement, 0, 0);

        setLabel(args.getString(2));
        setDescription(args.getString(0));
        setPlaceholder(args.getString(3));
        setDisabledPlaceholder(args.getString(1));
    }

    @Override
    public void setValue(String value) {
        super.setValue(value);

        vValue.setText(value);

        setEnabled(isEnabled());
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);

        vValue.setHint(enabled ? placeholder : disabledPlaceholder);

        btnIncrement.setEnabled(enabled);
        // Disabling the field also disables both stepping buttons.
        btnDecrement.setEnabled(enabled);
    }

    public void setMinValue(int minValue) {
        this.minValue = minValue;
    }

    public void setMaxValue(int maxValue) {
        this.maxValue = maxValue;
    }

    public void setStep(int step) {
        this.step = step;
    }

    protected void increment()
    {
        String fieldValue = this.getValue();
        try {
            // A missing value starts at minValue - 1, so with the default step of 1 the first
            // increment lands on minValue: minValue 0 gives -1 + 1 = 0.
            Integer intValue = (fieldValue == null) ? minValue - 1 : Integer.parseInt(fieldValue);
            // Steps up only while the stepped value stays within maxValue. With maxValue 5, 4 becomes
            // 5 and 5 stays.
            if (maxValue == -1 || maxValue >= intValue + step) {
                this.setValue(String.valueOf(intValue + step));
                // The listener gets a String here, as in decrement.
                if (this.listener != null) this.listener.onValueChange(getKey(), String.valueOf(intValue + step));
            }
        } catch (Exception e) {
            // Integer.parseInt throws on non-numeric text; the value then stays as it was and only
            // the message is logged.
            Log.e(this.getClass().getSimpleName(), "" + e.getMessage());
        }
    }

    protected void decrement()
    {
        String fieldValue = this.getValue();
        try {
            // A missing value is treated as minValue.
            Integer intValue = (fieldValue == null) ? minValue : Integer.parseInt(fieldValue);
            // Steps down only if the result stays at or above minValue: with minValue 0 and step
            // 2, 3 becomes 1 and 1 stays 1.
            intValue = intValue - step >= minValue ? intValue - step : intValue;
            this.setValue(String.valueOf(intValue));
            // Runs even when the value did not change, so a press at the floor still reports the
            // current number.
            if (this.listener != null) this.listener.onValueChange(getKey(), String.valueOf(intValue));
        } catch (Exception e) {
            Log.e(this.getClass().getSimpleName(), "" + e.getMessage());
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.form_input_increment_layout;
    }
}
