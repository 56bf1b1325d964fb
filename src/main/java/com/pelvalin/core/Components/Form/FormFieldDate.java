/*
 * Date-picker form field that stores its value as a date-only string in
 * Constants.MYSQL_DATE_ONLY_FORMAT and shows it in Constants.SHORT_DATE_FORMAT. Tapping the
 * enabled container opens a DatePickerDialog that starts at the current value or today and is
 * limited by the optional min and max dates. Picking or clearing a date goes through setValue and
 * then notifies the inherited listener with the field key. setEnabled runs again after each
 * placeholder or value change, so the hint and the click handler always match the enabled state.
 */
package com.pelvalin.core.Components.Form;

import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import java.util.Calendar;
import java.util.Date;

import ph.raltafen.raltaFen.Models.Services.Constants;
import ph.raltafen.raltaFen.Models.Services.Utilities;
import ph.raltafen.raltaFen.R;
import ph.raltafen.raltaFen.Views.Components.IconTextView;

public class FormFieldDate extends FormField<String, TextView> implements View.OnClickListener {

    protected IconTextView vCalendar;
    protected Date minDate;
    protected Date maxDate;

    public FormFieldDate(Context context) {
        super(context);
    }

    public FormFieldDate(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FormFieldDate(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void initialize()
    {
        super.initialize();

        vCalendar = findViewById(R.id.calendar);
    }

    public IconTextView getVCalendar() {
        return vCalendar;
    }

    @Override
    public void initializeArgs()
    {
        // The numeric indices below are positions in the R.styleable.FormFieldDate array, so
        // changing that styleable's attributes can shift which string reaches which setter.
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
        // Re-applies the enabled state because setEnabled chooses between placeholder and
        // disabledPlaceholder; without this call a disabled field would show the enabled hint.
        setEnabled(isEnabled());
    }

    @Override
    public void setValue(String value) {
        super.setValue(value);

        // The stored value stays in storage format; only the TextView gets the short display form.
        Date date = Utilities.stringToDate(value, Constants.MYSQL_DATE_ONLY_FORMAT);
        vValue.setText(Utilities.dateToString(date, Constants.SHORT_DATE_FORMAT));

        setEnabled(isEnabled());
    }

    public void setMinDate(String minDate) {
        // The String overloads parse with the same date-only format that setValue expects, unless
        // another format is given.
        setMinDate(minDate, Constants.MYSQL_DATE_ONLY_FORMAT);
    }

    public void setMinDate(String minDate, String format) {
        this.minDate = Utilities.stringToDate(minDate, format);
    }

    public void setMinDate(Date minDate) {
        this.minDate = minDate;
    }

    public void setMaxDate(String maxDate) {
        setMaxDate(maxDate, Constants.MYSQL_DATE_ONLY_FORMAT);
    }

    public void setMaxDate(String maxDate, String format) {
        this.maxDate = Utilities.stringToDate(maxDate, format);
    }

    public void setMaxDate(Date maxDate) {
        this.maxDate = maxDate;
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);

        vValue.setHint(enabled ? placeholder : disabledPlaceholder);
        vContainer.setEnabled(enabled);
        // Removing the click listener while disabled is what stops the picker from opening.
        vContainer.setOnClickListener(enabled ? this : null);
    }

    @Override
    public void onClick(View view) {
        setError(null);
        Calendar calendar = Calendar.getInstance();
        if (value != null) {
            Date date = Utilities.stringToDate(value, Constants.MYSQL_DATE_ONLY_FORMAT);
            calendar.setTime(date);
        }

        int year = calendar.get(Calendar.YEAR);
        // Calendar.MONTH is zero-based, the same convention DatePickerDialog uses, so no
        // adjustment is needed in either direction.
        int month = calendar.get(Calendar.MONTH);
        int day = calendar.get(Calendar.DAY_OF_MONTH);

        DatePickerDialog pickerDialog = new DatePickerDialog(getContext(), (datePicker, selectedYear, selectedMonth, selectedDay) -> {
            Calendar selectedDate = Calendar.getInstance();
            // A fresh Calendar keeps the current time of day, but the date-only format drops it,
            // so only year, month and day reach the value.
            selectedDate.set(selectedYear, selectedMonth, selectedDay);

            String dateString = Utilities.dateToString(selectedDate.getTime(), Constants.MYSQL_DATE_ONLY_FORMAT);
            setValue(dateString);

            if (listener != null) {
                // Listeners receive the storage-format string, not the displayed text.
                listener.onValueChange(key, dateString);
            }
        }, year, month, day);

        if (minDate != null) {
            pickerDialog.getDatePicker().setMinDate(minDate.getTime());
        }

        if (maxDate != null) {
            pickerDialog.getDatePicker().setMaxDate(maxDate.getTime());
        }

        // The neutral button resets the field to null and notifies the listener with null.
        pickerDialog.setButton(DialogInterface.BUTTON_NEUTRAL, "Clear", (dialogInterface, i) -> {
            setValue(null);

            if (listener != null) {
                listener.onValueChange(key, null);
            }
        });

        pickerDialog.show();
    }

    @Override
    public int getLayoutId() {
        return R.layout.form_input_date_layout;
    }
}
