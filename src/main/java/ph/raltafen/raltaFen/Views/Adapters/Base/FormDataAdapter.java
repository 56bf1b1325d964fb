/*
 * Adds form behaviour on top of the component adapter: finding inputs by key, validating them,
 * reading and writing their values, and showing and reading per-item switches. Each operation
 * walks the cached row views rather than the data list, so only inputs whose rows have already
 * been built take part. The switchable flag given at construction combines with each item's
 * hasSwitch to decide whether its switch shows.
 */
package ph.raltafen.raltaFen.Views.Adapters.Base;

import android.content.Context;
import android.view.View;
import android.widget.Switch;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

import ph.raltafen.raltaFen.R;
import ph.raltafen.raltaFen.Models.Address;
import ph.raltafen.raltaFen.Models.Components.ComponentItem;
import ph.raltafen.raltaFen.Models.Components.FormItem;
import ph.raltafen.raltaFen.Models.Services.Utilities;
import ph.raltafen.raltaFen.Views.Components.Form.FormInput;
import ph.raltafen.raltaFen.Views.Components.Form.FormInputAddress;

public class FormDataAdapter extends ComponentsDataAdapter<ComponentItem> {

    protected boolean switchable = false;

    public FormDataAdapter(Context context, List<ComponentItem> data, boolean switchable) {
        super(context, data);
        this.switchable = switchable;
    }

    @Override
    protected void renderView(int position, View view, ComponentItem u) {
        // Base rendering fills the input first, and the switch is adjusted afterwards on every
        // render.
        super.renderView(position, view, u);

        if (u instanceof FormItem && view instanceof FormInput) {
            renderSwitch((FormInput) view, (FormItem) u);
        }
    }

    public FormInput getInputByKey(String key) {
        // HashMap order is unspecified, so if two inputs share a key either may be returned.
        for (Map.Entry<Integer, View> entry : views.entrySet()) {
            if (entry.getValue() instanceof FormInput) {
                FormInput fi = (FormInput) entry.getValue();
                if (fi.getKey().equals(key)) {
                    return fi;
                }
            }
        }
        return null;
    }

    public boolean validateAll() {
        boolean allValid = true;
        // Every input is validated without stopping at the first failure, so each one shows its
        // own error; only GONE inputs are skipped, and INVISIBLE ones are still checked.
        for (Map.Entry<Integer, View> entry : views.entrySet()) {
            View v = entry.getValue();
            if (v instanceof FormInput) {
                FormInput fi = (FormInput) v;
                if (fi.getVisibility() == View.GONE) continue;
                boolean valid = validate(fi);
                if (!valid && allValid) allValid = false;
            }
        }
        return allValid;
    }

    protected boolean validate(FormInput input) {
        String validation = null;
        // Address inputs with at least one validation rule are checked only for a street; a
        // missing or empty street produces a message naming the street field.
        if (input instanceof FormInputAddress) {
            if (input.getValidations().size() > 0) {
                String json = (String) input.getValue();
                Address val = input.getValue() == null ? new Address() : Address.initWithJson(json);
                if (val.getJson() == null) { }
                else {
                    val = Address.initWithJson(json);
                    if (val.street == null || val.street.isEmpty()) {
                        validation = "Fill the missing fields: \n";
                        if (val.street == null || val.street.isEmpty()) {
                            validation += "" + getString(R.string.TITLE_STREET) + " \n";
                        }
                    }
                }
            }
        } else {
            validation = Utilities.validateInput(input.getValidations(), input.getValue(), input.getKey());
        }
        // A null message is passed when the input is valid.
        input.setError(validation);
        return validation == null;
    }

    public void setValues(Map<String, Object> values) {
        for (Map.Entry<String, Object> entry : values.entrySet()) {
            // Keys with no built input are ignored by setValue.
            setValue(entry.getKey(), entry.getValue());
        }
    }

    public void setValue(String key, Object value) {
        FormInput fi = getInputByKey(key);
        if (fi != null)
            fi.setValue(value);
    }

    public Map<String, Object> getValues() {
        Map<String, Object> values = new HashMap<>();
        for (Map.Entry<Integer, View> entry : views.entrySet()) {
            View v = entry.getValue();
            if (v instanceof FormInput) {
                FormInput fi = (FormInput) v;
                // Only VISIBLE inputs are collected, unlike validateAll, which skips only GONE
                // ones.
                if (fi.getVisibility() == View.VISIBLE) {
                    if (fi instanceof FormInputAddress) {
                        try {
                            // Address values are stored as parsed JSON objects; if parsing fails,
                            // the stack trace is printed and the key is left out.
                            values.put(fi.getKey(), new JSONObject((String)fi.getValue()));
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    } else {
                        values.put(fi.getKey(), fi.getValue());
                    }
                }
            }
        }
        return values;
    }


    public String getValue(String key) {
        FormInput firstNameInput = getInputByKey(key);
        if(firstNameInput == null)
            return null;
        Object value = firstNameInput.getValue();
        // Integer values come back as decimal strings; any other value must be a String or null
        // for the cast below.
        if(value instanceof Integer){
            return String.valueOf(value);
        }
        return firstNameInput == null ? null : (String) firstNameInput.getValue();
    }

    private void renderSwitch(FormInput view, FormItem item) {
        // Nothing is touched when neither the adapter nor the item allows switches.
        if (!switchable && !item.hasSwitch) return;
        Switch mSwitch = (Switch)view.findViewById(R.id.componentSwitch);
        if (mSwitch == null) return;
        // The switch shows only when both allow it: with switchable true and hasSwitch false it is
        // hidden.
        mSwitch.setVisibility(switchable && item.hasSwitch ? View.VISIBLE : View.GONE);
        mSwitch.setEnabled(item.enabled);
    }

    public Map<String, Boolean> getSwitchValues() {
        Map<String, Boolean> values = new HashMap<>();
        for (Map.Entry<Integer, View> entry : views.entrySet()) {
            View v = entry.getValue();
            if (v instanceof FormInput) {
                FormInput fi = (FormInput) v;
                // Cache keys are positions, so the item at that position supplies the switch
                // settings.
                ComponentItem c = getItem(entry.getKey());
                if (!(c instanceof FormItem)) continue;
                FormItem ci = (FormItem) c;
                // Only visible items that have a switch are reported, each mapped to its checked
                // state.
                if (ci != null && ci.hasSwitch && ci.visible) {
                    Switch mSwitch = (Switch) fi.findViewById(R.id.componentSwitch);
                    if (mSwitch != null)
                        values.put(ci.getKey(), mSwitch.isChecked());
                }
            }
        }
        return values;
    }

    public boolean getSwitchValue(String key) {
        FormInput fi = getInputByKey(key);
        if (fi == null) return false;
        FormItem ci = null;
        // The item is read from the input's tag; a tag that is not a FormItem gives false.
        if(fi.getTag() instanceof  FormItem) {
            ci = (FormItem) fi.getTag();
        }
        if (ci == null || !ci.hasSwitch) return false;
        Switch mSwitch = (Switch) fi.findViewById(R.id.componentSwitch);
        if (mSwitch != null)  return mSwitch.isChecked();
        return false;
    }

    public void setSwitchValues(Map<String, Boolean> values) {
        for (Map.Entry<String, Boolean> entry : values.entrySet()) {
            setSwitchValue(entry.getKey(), entry.getValue());
        }
    }

    public void setSwitchValue(String key, Boolean value) {
        FormInput fi = getInputByKey(key);
        if (fi == null) return;
        Switch mSwitch = (Switch) fi.findViewById(R.id.componentSwitch);
        if (mSwitch == null) return;
        // The Boolean is unboxed here, so a null value cannot be passed.
        mSwitch.setChecked(value);
    }


    @Override
    public boolean areAllItemsEnabled() {
        return false;
    }
}
