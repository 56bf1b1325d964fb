/*
 * Numeric stepper field: the value is an integer kept as a String and shown in the TextView. The
 * increment and decrement buttons in a segmented group add or subtract step, bounded by minValue
 * and maxValue.
 */
package ph.raltafen.raltaFen.Views.Components.Form;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RadioButton;

import androidx.core.content.ContextCompat;

import info.hoang8f.android.segmented.SegmentedGroup;

import ph.raltafen.raltaFen.R;

public class FormInputIncrement extends FormInputDefault<String> {
    public SegmentedGroup segmentedGroup;
    public RadioButton btnIncrement;
    public RadioButton btnDecrement;

    protected int minValue = 0;
    /**
     * -1 means no upper bound. Like minValue and step, this is assigned only after the base
     * constructor returns, so initialize() must not read these fields.
     */
    protected int maxValue = -1;
    protected int step = 1;

    public FormInputIncrement(Context context) {
        super(context);
    }

    public FormInputIncrement(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void inflateLayout() {
        inflater.inflate(R.layout.form_item_increment, this, true);
    }

    @Override
    public void initialize() {
        super.initialize();

        segmentedGroup = findViewById(R.id.btnGroup);
        segmentedGroup.setTintColor(ContextCompat.getColor(getContext(), R.color.colorPrimaryDark));
        btnIncrement = segmentedGroup.findViewById(R.id.btnIncrement);
        btnDecrement = segmentedGroup.findViewById(R.id.btnDecrement);

        btnIncrement.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                increment();
            }
        });

        btnDecrement.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                decrement();
            }
        });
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

    protected void increment() {
        try {
            // An empty field starts at minValue - 1, so the first tap gives minValue when step is
            // 1. For example, with minValue 0, null becomes -1 and then 0.
            Integer value = this.value == null ? minValue - 1 : Integer.parseInt(this.value);
            // The bound is checked against the current value only: with maxValue 5 and step 1, 4
            // becomes 5 and 5 stays 5. A non-numeric value throws NumberFormatException, which is
            // swallowed and leaves the value as it was.
            setValue(String.valueOf(maxValue == -1 || maxValue > value ? value + step : value));
        } catch (Exception ex) { }
    }

    protected void decrement() {
        try {
            Integer value = this.value == null ? minValue : Integer.parseInt(this.value);
            // Values at or below minValue stay as they are; otherwise the result is clamped at
            // minValue. For example, with minValue 0 and step 2, 1 becomes 0.
            setValue(String.valueOf(value > minValue ? Math.max(value - step, minValue) : value));
        } catch (Exception ex) { }
    }
}
