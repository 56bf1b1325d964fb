/*
 * Groups the FormInput children of a linear layout by key, and reads, fills, validates and clears
 * them together. initialize must run after the children are added and before any other method,
 * because the inputs map stays null until then. Only direct children are scanned, so inputs nested
 * deeper are not collected.
 */
package ph.raltafen.raltaFen.Views.Components.Forms;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import java.util.HashMap;
import java.util.Map;

public class FormLinearLayout extends LinearLayout {
    protected Map<String, FormInput> inputs;

    public FormLinearLayout(Context context) {
        this(context, null);
    }

    public FormLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void initialize() {
        inputs = new HashMap();

        int childCount = getChildCount();

        for (int i = 0; i < childCount; i++) {
            View child = getChildAt(i);

            if (child instanceof FormInput) {
                FormInput input = (FormInput) child;
                // If two children share a key, the later child replaces the earlier one in the
                // map.
                inputs.put(input.getKey(), input);
            }
        }
    }

    public FormInput getInput(String key) {
        return null;
    }

    public String getData(String key) {
        FormInput input = inputs.get(key);

        if (input != null) {
            return input.getValue();
        }

        return null;
    }

    public Map<String, Object> getData() {
        Map<String, Object> data = new HashMap();

        for (Map.Entry<String, FormInput> entry : inputs.entrySet()) {
            // Each value is whatever the input's own getValue returns, stored under its key.
            data.put(entry.getKey(), entry.getValue().getValue());
        }

        return data;
    }

    public void setData(Map<String, Object> data) {
        for (Map.Entry<String, Object> entry : data.entrySet()) {
            setData(entry.getKey(), entry.getValue());
        }
    }

    public void setData(String key, Object value) {
        // The key must belong to a collected input, or inputs.get returns null and this line
        // throws NullPointerException; a non-null value that is not a String throws
        // ClassCastException.
        inputs.get(key).setValue((value == null)? null : (String) value);
    }

    public boolean validate() {
        boolean isValid = true;

        for (Map.Entry<String, FormInput> entry : inputs.entrySet()) {
            FormInput input = entry.getValue();

            // Every input is validated, with no early exit, so each one gets the chance to show
            // its own error.
            if (! input.validate() && isValid) {
                isValid = false;
            }
        }

        return isValid;
    }

    public void showSwitch(boolean show) {

    }

    public void clear() {
        for (Map.Entry<String, FormInput> entry : inputs.entrySet()) {
            FormInput input = entry.getValue();
            input.clear();
        }
    }

    public void onActivityResult(int requestCode, Intent data) {

    }
}
