/*
 * Form field for an address. The value is kept as a JSON string, and the text view shows the
 * address text that Address parses out of it. While the field is enabled, tapping the row clears
 * any error and opens the address form screen with this field's key, current JSON and label.
 * Placeholder and disabled placeholder swap as the view's hint when the enabled state changes.
 */
package com.pelvalin.core.Components.Form;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import java.io.Serializable;
import java.util.HashMap;

import ph.raltafen.raltaFen.Models.Address;
import ph.raltafen.raltaFen.Models.Managers.NavigationManager;
import ph.raltafen.raltaFen.R;

public class FormFieldAddress extends FormField<String, TextView> implements View.OnClickListener {


    public FormFieldAddress(Context context) {
        super(context);
    }

    public FormFieldAddress(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void initializeArgs() {
        // Uses the same index meaning as the base class but never calls setRequired, so no
        // Required rule comes from XML for this field.
        args = getContext().obtainStyledAttributes(attrs, R.styleable.FormFieldAddress, 0, 0);
        setLabel(args.getString(2));
        setDescription(args.getString(0));
        setPlaceholder(args.getString(3));
        setDisabledPlaceholder(args.getString(1));
    }

    @Override
    public int getLayoutId() {
        return R.layout.form_input_text_layout;
    }

    @Override
    public void setPlaceholder(String placeholder) {
        super.setPlaceholder(placeholder);
        // This runs during the base constructor's initializeArgs, after the views are looked up,
        // so vValue already exists here.
        vValue.setHint(placeholder);
        setEnabled(this.isEnabled());

    }

    @Override
    public String getValue() {
        // The stored string goes through Address parsing and back to JSON, so callers get
        // Address's JSON form of it.
        return value == null ? null : Address.initWithJson(value).getJson();
    }

    public void setValue(String value) {
        // The JSON is stored; the shown value is the address text taken from it.
        super.setValue(value);
        vValue.setText(value == null ? null : Address.initWithJson(value).getText());
        setEnabled(this.isEnabled());
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        // The container gets this class as its click handler, which replaces any handler that the
        // base setEnabled just attached from setOnClickListener.
        vValue.setHint(enabled ? placeholder : disabledPlaceholder);
        vContainer.setEnabled(enabled);
        vContainer.setOnClickListener(enabled ? this : null);
    }


    @Override
    public void onClick(View view) {
        setError(null);
        HashMap<String, Serializable> params = new HashMap<>();
        params.put(getContext().getString(R.string.KEY_KEY), getKey());
        // The current JSON is passed along so the address form screen can start from the existing
        // address.
        params.put(getContext().getString(R.string.KEY_VALUE), getValue());
        params.put(getContext().getString(R.string.KEY_TITLE), label);
        NavigationManager.navigateFragment(view, R.id.addressFormFragment, params);
    }

}
