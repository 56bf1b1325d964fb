/*
 * Address field that stores an address as a JSON string, shows its readable text, and opens
 * AddressFormActivity when tapped so the address can be edited.
 */
package ph.raltafen.raltaFen.Views.Components.Form;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import java.io.Serializable;
import java.util.HashMap;

import ph.raltafen.raltaFen.Controllers.Home.Form.AddressFormActivity;
import ph.raltafen.raltaFen.Models.Address;
import ph.raltafen.raltaFen.Models.Managers.NavigationManager;
import ph.raltafen.raltaFen.Models.Services.Constants;
import ph.raltafen.raltaFen.Models.Services.Utilities;
import ph.raltafen.raltaFen.R;

public class FormInputAddress extends FormInputDefault<String> implements View.OnClickListener {
    public FormInputAddress(Context context) {
        super(context);
    }

    public FormInputAddress(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void initialize() {
        super.initialize();
        // The whole field, not just the text, acts as the tap target that opens the address form.
        setOnClickListener(this);
    }

    @Override
    public String getValue() {
        if (value == null) return null;
        // Round-trips through Address, so callers get the JSON that Address produces rather than
        // the string that was stored.
        return Address.initWithJson(value).getJson();
    }

    @Override
    public void setValue(String value) {
        super.setValue(value);

        String text = value != null ? Address.initWithJson(value).getText() : value;
        // Overwrites the raw JSON text that FormInputDefault's setValue just put in the view with
        // Address's display text.
        inputValue.setText(text);
    }

    @Override
    public void onClick(View v) {
        HashMap<String, Serializable> bundles = new HashMap<>();
        bundles.put(getContext().getString(R.string.KEY_KEY), getKey());
        bundles.put(getContext().getString(R.string.KEY_VALUE), getValue());
        bundles.put(getContext().getString(R.string.KEY_TITLE), inputLabel.getText().toString());
        // Only the Required entry is forwarded, when validations are set.
        bundles.put("validations", validations != null ? (Serializable) validations.get(Constants.Validation.Required) : null);
        // Request code 1092 is the same one the avatar and select-list inputs in this package use.
        NavigationManager.pushActivity(AddressFormActivity.class, bundles, 1092);
    }

    @Override
    public boolean validate() {
        if (validations == null) return true;

        // Only the Address value part is validated, not the whole JSON, so a stored address whose
        // value is null is checked as null.
        String addressValue = value == null ? null : Address.initWithJson(value).getValue();
        Address address = addressValue == null ? null : Address.initWithJson(value);

        String error = Utilities.validateInput(validations, addressValue, getKey().toLowerCase());
        setError(error);

        return error != null ? false : true;
    }
}
