/*
 * List adapter for forms that, on top of component rendering, shows or hides each row's toggle
 * switch and offers form-wide operations over the rows it has built. Validation, value reads and
 * writes, and switch reads and writes all walk the views map from BaseDataAdapter, so they only
 * reach inputs whose rows getView has already created. Inputs are matched by their key, and
 * visibility decides which inputs are validated or collected.
 */
package ph.raltafen.raltaFen.Views.Adapters.Core;

import android.content.Context;
import android.view.View;
import android.widget.Switch;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

import ph.raltafen.raltaFen.Models.Components.ComponentItem;
import ph.raltafen.raltaFen.Models.Components.FormItem;
import ph.raltafen.raltaFen.Models.Services.Utilities;
import ph.raltafen.raltaFen.R;
import ph.raltafen.raltaFen.Views.Components.Form.FormInput;
import ph.raltafen.raltaFen.Views.Components.Form.FormInputAddress;

public class FormDataAdapter extends ComponentDataAdapter {
    /**
     * When false, no switch is shown, even for items that declare one.
     */
    protected boolean switchable = false;

    public FormDataAdapter(Context context, List<ComponentItem> data, boolean switchable) {
        super(context, data);
        this.switchable = switchable;
    }

    @Override
    protected void renderView(int position, View convertView, ComponentItem item) {
        super.renderView(position, convertView, item);
        renderSwitch((FormInput) convertView, (FormItem) item);
    }

    private void renderSwitch(FormInput formInput, FormItem item) {
        // Returns without touching the switch only when neither flag is set; the switch is shown
        // only when both are, so switchable true with hasSwitch false hides it.
        if (!switchable && !item.hasSwitch) return;
        Switch componentSwitch = formInput.findViewById(R.id.componentSwitch);
        if (componentSwitch == null) return;
        componentSwitch.setVisibility(switchable && item.hasSwitch  ? View.VISIBLE : View.GONE);
        componentSwitch.setEnabled(item.enabled);
    }

    public boolean validateAll() {
        boolean isValidated = true;
        Iterator<Map.Entry<Integer, View>> iterator = views.entrySet().iterator();
        while (iterator.hasNext()) {
            View view = iterator.next().getValue();
            if (!(view instanceof FormInput)) continue;
            FormInput formInput = (FormInput) view;
            // Only GONE inputs are skipped here; INVISIBLE ones are still validated.
            if (formInput.getVisibility() == View.GONE) continue;
            // Keeps looping after the first failure so every checked input gets its own error
            // message set.
            if(!validate(formInput) && isValidated) isValidated = false;
        }
        return isValidated;
    }

    protected boolean validate(FormInput formInput) {
        String errorMsg = Utilities.validateInput(
                formInput.getValidations(),
                formInput.getValue(),
                formInput.getKey());
        formInput.setError(errorMsg);
        // A null message from the validator means the input passed.
        return errorMsg == null;
    }

    public FormInput getInputByKey(String key) {
        // Map iteration order is unspecified, so if two built rows share a key either may be
        // returned; null means no built row has that key.
        for (Map.Entry<Integer, View> entry : views.entrySet()) {
            View view = entry.getValue();
            if(!(view instanceof FormInput)) continue;
            FormInput formInput = (FormInput) view;
            if(!formInput.getKey().equals(key)) continue;
            return formInput;
        }
        return null;
    }

    public void setValues(Map<String, Object> values) {
        for (Map.Entry<String, Object> entry : values.entrySet()) {
            setValue(entry.getKey(), entry.getValue());
        }
    }

    public void setValue(String inputKey, Object value) {
        FormInput formInput = getInputByKey(inputKey);
        // Keys with no built input are ignored without any error.
        if (formInput != null) formInput.setValue(value);
    }

    public Map<String, Object> getValues() {
        Map<String, Object> data = new HashMap<>();
        for (Map.Entry<Integer, View> entry : views.entrySet()) {
            View view = entry.getValue();
            if (view instanceof FormInput) {
                FormInput formInput = (FormInput) view;
                // Unlike validateAll, this skips INVISIBLE inputs as well as GONE ones.
                if(formInput.getVisibility() != View.VISIBLE) continue;
                if (formInput instanceof FormInputAddress) {
                    try {
                        // Address inputs hold a JSON string that is stored as a parsed JSONObject;
                        // if the cast or parsing fails, the key is left out of the result.
                        data.put(formInput.getKey(), new JSONObject((String) formInput.getValue()));
                    } catch (Exception e) {}
                } else {
                    data.put(formInput.getKey(), formInput.getValue());
                }
            }
        }
        return data;
    }

    public String getValue(String inputKey) {
        FormInput formInput = getInputByKey(inputKey);
        Object value = formInput != null ? formInput.getValue() : null;
        // Integer values are turned into their decimal text; any other value is cast to String.
        if (value instanceof Integer) return String.valueOf(value);
        else return formInput != null ? (String) formInput.getValue() : null;
    }

    public Map<String, Boolean> getSwitchValues() {
        Map<String, Boolean> values = new HashMap<>();
        for (Map.Entry<Integer, View> entry : views.entrySet()) {
            View view = entry.getValue();
            if (!(view instanceof FormInput)) continue;
            FormInput input = (FormInput) view;

            // The views map key is the row position, so the item is looked up in the current data
            // list at that position.
            ComponentItem item = getItem(entry.getKey());
            if (!(item instanceof FormItem)) continue;
            FormItem formItem = (FormItem) item;

            // Only visible items that declare a switch are reported, keyed by the item's key.
            if (formItem == null || !formItem.hasSwitch || !formItem.visible) continue;
            Switch componentSwitch = input.findViewById(R.id.componentSwitch);
            if (componentSwitch != null) values.put(formItem.getKey(), componentSwitch.isChecked());
        }
        return values;
    }

    public boolean getSwitchValue(String inputKey) {
        FormItem formItem = null;
        FormInput formInput = getInputByKey(inputKey);
        // The FormItem is read from the input's tag; without one, or without a matching input, the
        // method answers false.
        if (formInput != null && formInput.getTag() instanceof FormItem) {
            formItem = (FormItem) formInput.getTag();
        }
        if (formItem == null || !formItem.hasSwitch) return false;
        Switch componentSwitch = formInput.findViewById(R.id.componentSwitch);
        if (componentSwitch != null) return componentSwitch.isChecked();
        return false;
    }

    public void setSwitchValues(Map<String, Boolean> values) {
        for (Map.Entry<String, Boolean> entry : values.entrySet()) {
            setSwitchValue(entry.getKey(), entry.getValue());
        }
    }

    public void setSwitchValue(String key, Boolean value) {
        FormInput formInput = getInputByKey(key);
        if (formInput == null) return;
        Switch componentSwitch = formInput.findViewById(R.id.componentSwitch);
        if (componentSwitch == null) return;
        componentSwitch.setChecked(value);
    }

}
