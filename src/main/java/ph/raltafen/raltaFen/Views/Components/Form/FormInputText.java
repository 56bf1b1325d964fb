/*
 * Wraps an editable text field as a string form input: after every edit the typed text is copied
 * into the stored value and reported to the value change listener with the input's key. The value
 * and placeholder setters write straight into the field.
 */
package ph.raltafen.raltaFen.Views.Components.Form;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.widget.EditText;

import ph.raltafen.raltaFen.R;

public class FormInputText extends FormInput<String, EditText> {

	public FormInputText(Context context) {
		super(context);
	}

	public FormInputText(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void inflateLayout() {
		inflater.inflate(R.layout.form_item_text, this, true);
	}

	@Override
	public void initialize() {
		super.initialize();

		// Listen for input field changes.
		inputValue.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Setting the field's text in code also fires this watcher, so setValue reports
				// the new value to the listener just as typing does.
				value = s.toString();

				// Trigger value change callback.
				if (valueChangeListener != null) valueChangeListener.onValueChange(key, value);
			}
		});
	}

	@Override
	public void setPlaceholder(String placeholder) {
		super.setPlaceholder(placeholder);
		inputValue.setHint(placeholder);
	}

	@Override
	public void setValue(String newValue) {
		super.setValue(newValue);
		inputValue.setText(newValue);
	}

	public void setInputType(int inputType) {
		inputValue.setInputType(inputType);
	}
}
