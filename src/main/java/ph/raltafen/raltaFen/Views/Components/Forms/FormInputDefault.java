package ph.raltafen.raltaFen.Views.Components.Forms;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import ph.raltafen.raltaFen.R;

/**
 * Input that shows its value in the TextView from form_input_default.
 */
public class FormInputDefault extends FormInput {

	protected TextView inputField;

	public FormInputDefault(Context context) {
		super(context);
	}

	public FormInputDefault(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void initialize() {
		// The layout is inflated before super.initialize() so the base lookups find its views.
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.form_input_default, this, true);

		inputField = (TextView) findViewById(R.id.inputField);

		super.initialize();
	}

	// Set the value.
	@Override
	public void setValue(String value) {
		super.setValue(value);
		inputField.setText((value != null) ? value : "");
	}

	// Set the placeholder.
	@Override
	public void setInputPlaceholder(String placeholder) {
		super.setInputPlaceholder(placeholder);
		inputField.setHint(placeholder);
	}

	// Set the click listener.
	@Override
	public void setOnClickListener(View.OnClickListener listener) {
		super.setOnClickListener(listener);
		// The field looks enabled only while a click listener is attached.
		inputField.setEnabled(listener != null);
	}

	// Set the enabled state.
	@Override
	public void setEnabled(boolean enabled) {
		super.setEnabled(enabled);
		inputField.setEnabled(enabled);
	}

	// Clear the field.
	@Override
	public void clear() {
		setError(null);
		// The shown text, the stored value and the error are all reset here.
		setValue(null);
	}
}
