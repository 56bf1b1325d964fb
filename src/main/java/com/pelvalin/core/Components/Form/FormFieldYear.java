/*
 * Turns the date field into a year-only picker. A tap opens a dialog with a NumberPicker bounded
 * by the years of minDate and maxDate, or 80 years on either side of the current year when no
 * bound is set. Set stores the chosen year as a string, shows it and notifies the listener. Cancel
 * only closes the dialog.
 */
package com.pelvalin.core.Components.Form;

import android.app.Dialog;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.NumberPicker;
import android.widget.TextView;

import java.util.Calendar;

import ph.raltafen.raltaFen.Models.Services.Utilities;
import ph.raltafen.raltaFen.R;

public class FormFieldYear extends FormFieldDate
{
    public FormFieldYear(Context context) { super(context); }
    public FormFieldYear(Context context, AttributeSet attrs) { super(context, attrs); }
    public FormFieldYear(Context context, AttributeSet attrs, int defStyle) { super(context, attrs, defStyle); }

    public void onClick(View view)
    {
        setError(null);

        Calendar cal = Calendar.getInstance();
        int year = cal.get(Calendar.YEAR);

        final Dialog dialog = new Dialog(getContext());
        dialog.setTitle("Year Picker");
        dialog.setContentView(R.layout.yeardialog);

        Button btnSet = (Button) dialog.findViewById(R.id.btnSet);
        Button btnCancel = (Button) dialog.findViewById(R.id.btnCancel);

        TextView yeartext = (TextView) dialog.findViewById(R.id.year_text);
        // The dialog header repeats the field's label.
        yeartext.setText(vLabel.getText().toString());

        final NumberPicker numberPicker = (NumberPicker) dialog.findViewById(R.id.numberPicker1);

        // The bounds come from formatting each date as "yyyy" and parsing the result. With no
        // bounds and a current year Y, the range is Y-80 to Y+80.
        if (maxDate != null) { numberPicker.setMaxValue(Integer.parseInt(Utilities.dateToString(maxDate, "yyyy"))); }
        else { numberPicker.setMaxValue(year + 80); }

        if (minDate != null) { numberPicker.setMinValue(Integer.parseInt(Utilities.dateToString(minDate, "yyyy"))); }
        else { numberPicker.setMinValue(year - 80); }

        // Wrapping is turned off before setValue, so a stored year outside the range is clamped to
        // the nearest bound and does not wrap around.
        numberPicker.setWrapSelectorWheel(false);
        // A stored value must parse as an integer. Without one, the picker starts on the current
        // year.
        numberPicker.setValue(value != null ? Integer.parseInt(value) : year);
        // Blocking descendant focus keeps the picker's inner text box from taking focus, so the
        // year changes only by scrolling.
        numberPicker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);

        btnSet.setOnClickListener(param -> {
            setValue(String.valueOf(numberPicker.getValue()));

            // The listener receives the value read again from the picker, which matches what
            // setValue just stored.
            if (listener != null) { listener.onValueChange(this.getKey(), String.valueOf(numberPicker.getValue())); }
            dialog.dismiss();
        });

        btnCancel.setOnClickListener(param -> dialog.dismiss());

        dialog.show();
    }

    public void setValue(String value)
    {
        // Stores the string directly instead of going through the parent setValue. The null check
        // allows a call before the view exists.
        this.value = value;
        if (vValue != null) { vValue.setText(value); }

        this.setEnabled(isEnabled());
    }
}
