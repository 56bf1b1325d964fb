/*
 * Holds an address as a JSON string, shows the Address's text in the field, and, when a value is
 * set, opens the address activity on tap with the current key, value and label. The click listener
 * is built in initialize because the base constructor's render step calls setEnabled afterwards.
 * setEnabled then attaches that listener to the container or removes it.
 */
package ph.raltafen.raltaFen.Views.Components.Forms;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import java.io.Serializable;
import java.util.HashMap;

import ph.raltafen.raltaFen.Activities.Form.FormAddressActivity;
import ph.raltafen.raltaFen.Models.Address;
import ph.raltafen.raltaFen.Models.Managers.NavigationManager;
import ph.raltafen.raltaFen.R;

public class FormInputAddress extends FormInputDefault {

	public FormInputAddress(Context context) {
		super(context);
	}

	public FormInputAddress(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void initialize() {
		super.initialize();

		onClickListener = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Do not trigger click event if the value is not set.
				if (getValue() == null) return;

				// Set the parameters.
				HashMap<String, Serializable> params = new HashMap<String, Serializable>();
				// The activity receives the key, the raw JSON value, the label text and an
				// editable flag of true, and is started with request code 1092.
				params.put(getContext().getString(R.string.KEY_KEY), getKey());
				params.put(getContext().getString(R.string.KEY_VALUE), value);
				params.put(getContext().getString(R.string.KEY_TITLE), inputLabel.getText().toString());
				params.put(getContext().getString(R.string.KEY_EDITABLE), true);

				// Push the view for selecting address.
				NavigationManager.pushActivity(FormAddressActivity.class, params, 1092);

			}
		};

		setOnClickListener(onClickListener);
	}

	// Get the value.
	@Override
	public String getValue() {
		// Round-trips the stored JSON through Address, so a string that does not parse to an
		// Address yields null rather than the raw text.
		if (value == null) return null;
		Address address = (Address) Address.initWithJson(value, Address.class);
		return (address != null) ? address.getJson() : null;
	}

	// Set the value.
	@Override
	public void setValue(String value) {
		super.setValue(value);
		String displayValue = (value != null) ? Address.initWithJson(value).getText() : value;
		inputField.setText(displayValue);
	}

	// Set the click listener.
	@Override
	public void setEnabled(boolean enabled) {
		super.setEnabled(enabled);
		inputContainer.setOnClickListener(enabled ? onClickListener : null);
	}

}
