/*
 * Keeps an on/off switch as a String value, "1" for on and "0" for off. Tapping the container
 * flips the value, clears any error and reports the new value to the change listener.
 */
package com.pelvalin.core.Components.Form;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Switch;

import ph.raltafen.raltaFen.R;

public class FormFieldSwitch extends FormField<String, Switch> implements View.OnClickListener
{
    public FormFieldSwitch(Context context)
    {
        super(context);
    }
    public FormFieldSwitch(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }
    public FormFieldSwitch(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
    }

    public void setPlaceholder(String placeholder)
    {
        super.setPlaceholder(placeholder);

        setEnabled(isEnabled());
    }

    public void setValue(int value)
    {
        setValue(String.valueOf(value));
    }

    public void setValue(String value)
    {
        super.setValue(value);

        // The value is parsed as an integer, so "01" also turns the switch on, and a non-numeric
        // string throws NumberFormatException. A null value turns the switch off.
        vValue.setChecked(value != null && Integer.parseInt(value) == 1);

        setEnabled(isEnabled());
    }

    public void setEnabled(boolean enabled)
    {
        super.setEnabled(enabled);

        vContainer.setEnabled(enabled);
        // Clearing the listener while disabled makes taps do nothing. Calling setEnabled again
        // after each change keeps the listener in step with the enabled state.
        vContainer.setOnClickListener(enabled ? this : null);
    }

    @Override
    public void onClick(View view)
    {
        setError(null);
        // Null or "0" becomes "1", and any other value becomes "0". For example, "1" gives "0" and
        // "5" also gives "0".
        setValue(value == null || value.equals("0") ? "1" : "0");

        if (listener != null) { listener.onValueChange(key, value); }
    }

    public int getLayoutId() { return R.layout.form_input_switch_layout; }
}
