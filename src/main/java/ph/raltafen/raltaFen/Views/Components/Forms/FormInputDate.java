/*
 * Stores a date as a string in the date-only MySQL format and shows it in the short date format.
 * Tapping the input opens a date picker seeded from the stored date, or from today when none is
 * set. A chosen date is written back through setValue and reported to the value change listener,
 * and the optional min and max dates are applied each time the picker opens.
 */
package ph.raltafen.raltaFen.Views.Components.Forms;

import android.app.DatePickerDialog;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.DatePicker;

import java.util.Calendar;
import java.util.Date;

import ph.raltafen.raltaFen.Models.Services.Constants;
import ph.raltafen.raltaFen.Models.Services.Utilities;

public class FormInputDate extends FormInputDefault {
	protected Date minDate, maxDate;

	public FormInputDate(Context context) {
		super(context);
	}

	public FormInputDate(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void initialize() {
		super.initialize();

		onClickListener = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				final Calendar c = Calendar.getInstance();

				// Get the current stored value.
				if (value != null) c.setTime(Utilities.stringToDate(value, Constants.MYSQL_DATE_ONLY_FORMAT));

				// Use the stored or current date as the default date in the picker
				int year = c.get(Calendar.YEAR);
				// Calendar.MONTH is zero-based, the same convention DatePickerDialog uses, so it
				// is passed through unchanged.
				int month = c.get(Calendar.MONTH);
				int day = c.get(Calendar.DAY_OF_MONTH);

				// Create a new instance of DatePickerDialog
				DatePickerDialog picker = new DatePickerDialog(context, new DatePickerDialog.OnDateSetListener() {

					@Override
					public void onDateSet(DatePicker view, int year, int month, int day) {
						Calendar calendar = Calendar.getInstance();
						// Only year, month and day are set, so the current time of day stays in
						// the Calendar, but the date-only format drops it from the stored string.
						calendar.set (year, month, day);
						Date date = calendar.getTime();

						String value = Utilities.dateToString (date, Constants.MYSQL_DATE_ONLY_FORMAT);

						// Display the value.
						setValue(value);

						// Trigger value change callback.
						if (valueChangeListener != null) valueChangeListener.onValueChange(key, value);
					}
				}, year, month, day);

				if (minDate != null) picker.getDatePicker().setMinDate(minDate.getTime());
				if (maxDate != null) picker.getDatePicker().setMaxDate(maxDate.getTime());
				picker.show();
			}
		};

		setOnClickListener(onClickListener);
	}

	// Set the value.
	@Override
	public void setValue(String value) {
		super.setValue(value);
		Date date = Utilities.stringToDate(value, Constants.MYSQL_DATE_ONLY_FORMAT);
		inputField.setText(Utilities.dateToString (date, Constants.SHORT_DATE_FORMAT));
	}

	// Set the start date.
	public void setMinDate(Date minDate) {
		this.minDate = minDate;
	}

	// Set the end date.
	public void setMaxDate(Date maxDate) {
		this.maxDate = maxDate;
	}

	// Set the click listener.
	@Override
	public void setEnabled(boolean enabled) {
		super.setEnabled(enabled);
		// Enabling reattaches the picker listener to the container; disabling removes it, so taps
		// do nothing.
		inputContainer.setOnClickListener(enabled ? onClickListener : null);
	}
}
