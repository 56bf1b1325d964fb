/*
 * A sticky-header list that acts as a form. updateInputs gathers the FormInput rows currently in
 * the wrapped list into a map by key, unwrapping each WrapperView. getData, setData, validate,
 * clear and setEnabled all work through that map, so updateInputs must run before them.
 * onActivityResult applies the result of the selection screen.
 */
package ph.raltafen.raltaFen.Views.Components.Forms;

import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;

import java.util.HashMap;
import java.util.Map;

import ph.raltafen.raltaFen.Models.Listeners.ValueChangeListener;
import ph.raltafen.raltaFen.Models.Services.Utilities;
import ph.raltafen.raltaFen.R;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;
import se.emilsjolander.stickylistheaders.WrapperView;

public class FormListView extends StickyListHeadersListView {
    protected Map<String, FormInput> inputs;
    protected ValueChangeListener valueChangeListener;
    protected LayoutInflater inflater;
    protected Context context;
    protected String key;
    protected TypedArray args;

    public FormListView(Context context) {
        this(context, null);
    }

    public FormListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;

        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public void updateInputs() {
        inputs = new HashMap();
        // Only rows currently attached to the wrapped list are counted, so rows outside the
        // visible area are not collected.
        int itemCount = getWrappedList().getChildCount();

        for (int i = 0; i < itemCount; i++) {
            View item = getWrappedList().getChildAt(i);

            if (item instanceof WrapperView) {
                // The sticky-headers library wraps each row in a WrapperView, and getItem returns
                // the row inside it.
                View child = ((WrapperView) item).getItem();

                if (child instanceof FormInput) {
                    FormInput input = (FormInput) child;
                    inputs.put(input.getKey(), input);
                }
            }
        }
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
            data.put(entry.getKey(), entry.getValue().getValue());
        }

        return data;
    }

    public boolean validate() {
        boolean isValid = true;

        for (Map.Entry<String, FormInput> entry : inputs.entrySet()) {
            FormInput input = entry.getValue();
            // Utilities.validateInput returns an error message, or null when the value passes.
            // setError then shows that message, or clears an earlier one when it is null.
            String error = Utilities.validateInput(input.getValidations(), input.getValue(), input.getKey());
            input.setError(error);

            // Every input is still checked after the first failure, so each one shows its own
            // error.
            if (error != null && isValid) {
                isValid = false;
            }
        }

        return isValid;
    }

    @Override
    public void setEnabled(boolean enabled) {
        // Only the collected inputs change here, because the list view's own setEnabled is never
        // called.
        for (Map.Entry<String, FormInput> entry : inputs.entrySet()) {
            FormInput input = entry.getValue();
            input.setEnabled(enabled);
        }
    }

    public void showSwitch(boolean show) {
        for (Map.Entry<String, FormInput> entry : inputs.entrySet()) {
            FormInput input = entry.getValue();
        }
    }

    public void setData(Map<String, Object> data) {
        for (Map.Entry<String, Object> entry : data.entrySet()) {
            setData(entry.getKey(), entry.getValue());
        }
    }

    public void setData(String key, Object value) {
        // An unknown key makes inputs.get return null and this line throw NullPointerException.
        inputs.get(key).setValue((String) value);
    }

    public void clear() {
        for (Map.Entry<String, FormInput> entry : inputs.entrySet()) {
            FormInput input = entry.getValue();
            input.clear();
        }
    }

    public void onActivityResult(int requestCode, Intent data) {
        // 1092 is the request code used when opening the select list screen
        if (requestCode == 1092) {
            // The result intent carries the field key and the chosen value under the same resource
            // keys that the select list field sends.
            String key = data.getStringExtra(getContext().getString(R.string.KEY_KEY));
            String value = data.getStringExtra(getContext().getString(R.string.KEY_VALUE));
            setData(key, value);
        }
    }
}
