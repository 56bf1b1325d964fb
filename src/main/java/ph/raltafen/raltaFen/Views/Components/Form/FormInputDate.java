package ph.raltafen.raltaFen.Views.Components.Form;

import android.app.DatePickerDialog;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.DatePicker;

import java.util.Calendar;
import java.util.Date;

import ph.raltafen.raltaFen.Models.Services.Constants;
import ph.raltafen.raltaFen.Models.Services.Utilities;

/**
 * Date field that opens a DatePickerDialog on click. The value is stored as a
 * MYSQL_DATE_ONLY_FORMAT string and shown as SHORT_DATE_FORMAT text.
 */
public class FormInputDate extends FormInputDefault<String> implements View.OnClickListener {
    protected Date minDate, maxDate;

    public FormInputDate(Context context) {
        super(context);
    }

    public FormInputDate(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void initialize() {
        super.initialize();

        setOnClickListener(this);
    }

    public void setMinDate(Date minDate) {
        this.minDate = minDate;
    }

    public void setMaxDate(Date maxDate) {
        this.maxDate = maxDate;
    }

    @Override
    public void setValue(String value) {
        super.setValue(value);

        // A value that is not a date-only string is shown as it is; null clears the text so the
        // placeholder shows again.
        Date date = Utilities.stringToDate(value, Constants.MYSQL_DATE_ONLY_FORMAT);
        inputValue.setText(date != null ? Utilities.dateToString(date, Constants.SHORT_DATE_FORMAT) : value);
    }

    @Override
    public void onClick(View v) {
        final Calendar c = Calendar.getInstance();

        // The picker starts on the stored date, or on today (clamped to the bounds) when there is
        // none.
        Date current = Utilities.stringToDate(value, Constants.MYSQL_DATE_ONLY_FORMAT);
        if (current != null) {
            c.setTime(current);
        } else {
            if (maxDate != null && c.getTime().after(maxDate)) c.setTime(maxDate);
            if (minDate != null && c.getTime().before(minDate)) c.setTime(minDate);
        }

        int year = c.get(Calendar.YEAR);
        // Calendar months are 0-based, as DatePickerDialog expects.
        int month = c.get(Calendar.MONTH);
        int day = c.get(Calendar.DAY_OF_MONTH);

        DatePickerDialog picker = new DatePickerDialog(getContext(), new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                Calendar calendar = Calendar.getInstance();
                calendar.set(year, month, dayOfMonth);

                String value = Utilities.dateToString(calendar.getTime(), Constants.MYSQL_DATE_ONLY_FORMAT);

                setValue(value);

                // The listener fires only for picker choices, not for setValue calls.
                if (valueChangeListener != null) valueChangeListener.onValueChange(key, value);
            }
        }, year, month, day);

        // Bounds are read on every opening, so setMinDate and setMaxDate apply from the next click.
        if (minDate != null) picker.getDatePicker().setMinDate(minDate.getTime());
        if (maxDate != null) picker.getDatePicker().setMaxDate(maxDate.getTime());

        picker.show();
    }
}
