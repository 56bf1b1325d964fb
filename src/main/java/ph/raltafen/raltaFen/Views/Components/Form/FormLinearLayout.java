package ph.raltafen.raltaFen.Views.Components.Form;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import java.util.HashMap;
import java.util.Map;

import ph.raltafen.raltaFen.Models.Interfaces.FormInterface;

/**
 * Form container that maps its direct FormInput children by key.
 */
public class FormLinearLayout extends LinearLayout implements FormInterface {
	protected Map<String, FormInput> inputs;

	public FormLinearLayout(Context context) {
		this(context, null);
	}

	public FormLinearLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Must run after the children are added and before any other method, since inputs is null
	 * until then. Only direct children are scanned, so inputs nested in other layouts are not
	 * registered. A duplicate key keeps the later child.
	 */
	public void initialize() {
		// Initialize input field mapping.
		inputs = new HashMap<String, FormInput>();

		// Get the child views.
		int childCount = getChildCount();

		// Loop through the child views.
		for (int i = 0; i < childCount; i++) {
			View view = getChildAt(i);

			// Continue if view is not a form input.
			if (!(view instanceof FormInput)) continue;

			// Cast the view as a form input.
			FormInput input = (FormInput) view;

			// Store a reference to the input field.
			inputs.put(input.getKey(), input);
		}
	}

	@Override
	public String getData(String key) {
		// Get the field value.
		FormInput input = inputs.get(key);
		// An unknown key gives null; a found value is cast to String.
		return (input != null) ? (String) input.getValue() : null;
	}

	@Override
	public Map<String, Object> getData() {

		// Set the data map.
		Map<String, Object> data = new HashMap<String, Object>();

		// Loop through the inputs.
		for (Map.Entry<String, FormInput> entry : inputs.entrySet()) {
			data.put(entry.getKey(), entry.getValue().getValue());
		}

		return data;
	}

	@Override
	public void setData(Map<String, Object> data) {
		// Loop through the values.
		for (Map.Entry<String, Object> entry : data.entrySet()) {

			// Send the value to the input field.
			setData(entry.getKey(), entry.getValue());
		}
	}

	/**
	 * The key must be one registered by initialize(), since inputs.get() returns null otherwise.
	 */
	@Override
	public void setData(String key, Object value) {

		// Get the input.
		FormInput input = inputs.get(key);

		// Set the value.
		input.setValue(value);
	}

	/**
	 * Every input is validated without stopping at the first failure, so each one shows its own
	 * error.
	 */
	@Override
	public boolean validate() {
		boolean valid = true;

		// Loop through the inputs.
		for (Map.Entry<String, FormInput> entry : inputs.entrySet()) {

			// Validate the inputs.
			boolean inputValid = entry.getValue().validate();

			// Identify if the form is valid.
			if (!inputValid && valid) valid = false;
		}

		return valid;
	}

	@Override
	public void showSwitch(boolean isChecked) {
	}

	@Override
	public void clear() {
		// Loop through the inputs.
		for (Map.Entry<String, FormInput> entry : inputs.entrySet()) {

			// Clear the inputs.
			entry.getValue().clear();
		}
	}

	@Override
	public FormInput getInput(String key) {
		return null;
	}

	@Override
	public void onActivityResult(int requestCode, Intent data) {
	}

}
