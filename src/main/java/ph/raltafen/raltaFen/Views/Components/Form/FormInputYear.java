/*
 * Lets the user pick a year from a number-picker dialog that opens when the input is tapped, and
 * stores the chosen year as a decimal string. Optional minimum and maximum dates bound the picker
 * by their year only. They are read each time the dialog opens, so setting them later takes effect
 * on the next tap.
 */
package ph.raltafen.raltaFen.Views.Components.Form;

import android.app.Dialog;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.NumberPicker;
import android.widget.TextView;

import java.util.Calendar;
import java.util.Date;

import ph.raltafen.raltaFen.Models.Services.Utilities;
import ph.raltafen.raltaFen.R;

public class FormInputYear extends FormInputDefault<String> implements View.OnClickListener {
	protected Date minDate, maxDate;

	public FormInputYear(Context context) {
		super(context);
	}

	public FormInputYear(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public void initialize() {
		super.initialize();

		// Set the value on click listener.
		setOnClickListener(this);
	}

	public void setMinDate(Date minDate) {
		this.minDate = minDate;
	}

	public void setMaxDate(Date maxDate) {
		this.maxDate = maxDate;
	}

	@Override
	public void onClick(View v) {
		final Calendar c = Calendar.getInstance();
		int currentYear = c.get(Calendar.YEAR);

		final Dialog d = new Dialog(getContext());
		d.setTitle("Year Picker");
		d.setContentView(R.layout.yeardialog);

		final Button set = (Button) d.findViewById(R.id.btnSet);
		Button cancel = (Button) d.findViewById(R.id.btnCancel);
		TextView yearPickerTitle = (TextView) d.findViewById(R.id.year_text);
		yearPickerTitle.setText(inputLabel.getText().toString());

		final NumberPicker yearPicker = (NumberPicker) d.findViewById(R.id.numberPicker1);

		// Without bounds the range is centred on the current year: for a current year Y the picker
		// runs from Y−80 to Y+80.
		if (maxDate != null) yearPicker.setMaxValue(Integer.parseInt(Utilities.dateToString(maxDate, "yyyy")));
		else yearPicker.setMaxValue(currentYear + 80);

		if (minDate != null) yearPicker.setMinValue(Integer.parseInt(Utilities.dateToString(minDate, "yyyy")));
		else yearPicker.setMinValue(currentYear - 80);

		yearPicker.setWrapSelectorWheel(false);
		// A stored value must be a plain numeric year string, since parseInt throws
		// NumberFormatException otherwise; with no value the current year is preselected.
		yearPicker.setValue((value != null) ? Integer.parseInt(value) : currentYear);
		// Blocking descendant focus keeps the picker's inner text box from taking focus, so the
		// year changes only by scrolling.
		yearPicker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
		set.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setValue(String.valueOf(yearPicker.getValue()));
				d.dismiss();
			}
		});
		cancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				d.dismiss();

			}
		});
		d.show();
	}
}
