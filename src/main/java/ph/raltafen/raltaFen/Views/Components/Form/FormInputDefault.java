/*
 * Basic form field that shows its value in a TextView from form_item_default and uses the
 * placeholder as the hint.
 */
package ph.raltafen.raltaFen.Views.Components.Form;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import ph.raltafen.raltaFen.R;

public class FormInputDefault<V> extends FormInput<V, TextView> {
    public FormInputDefault(Context context) {
        super(context);
    }

    public FormInputDefault(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void inflateLayout() {
        inflater.inflate(R.layout.form_item_default, this, true);
    }

    @Override
    public void setPlaceholder(String placeholder) {
        super.setPlaceholder(placeholder);

        inputValue.setHint(placeholder);
    }

    @Override
    public void setValue(V value) {
        super.setValue(value);

        // Only String values are written to the view; any other V is stored but leaves the shown
        // text unchanged.
        if (value instanceof String)
            inputValue.setText((String) value);
    }
}
