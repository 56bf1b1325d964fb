/*
 * Renders a list of FormItems as form input views grouped under sticky headers by each item's
 * group. For each row it picks a layout from the item type, then sets the FormInput view's label,
 * icons, validations, visibility and type-specific attributes. After the views exist, the public
 * helpers work only on the adapter's views map. They look inputs up by key to read or write values
 * and switch states, and validateAll runs every input's validations and shows the errors. Inputs
 * missing from that map are skipped, or give null or false.
 */
package ph.raltafen.raltaFen.Views.Adapters.Base;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Switch;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import ph.raltafen.raltaFen.Models.Components.FormItems;
import ph.raltafen.raltaFen.Models.Services.Constants;
import ph.raltafen.raltaFen.Models.Services.Utilities;
import ph.raltafen.raltaFen.R;
import ph.raltafen.raltaFen.Views.Components.Forms.FormInput;
import ph.raltafen.raltaFen.Views.Components.Forms.FormInputDate;
import ph.raltafen.raltaFen.Views.Components.Forms.FormInputSelect;
import ph.raltafen.raltaFen.Views.Components.Forms.FormInputSelectList;

import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;

/**
 * Generic FormItems List View Adapter
 */
public class FormsDataAdapter extends BaseStickyListAdapter<FormItems> implements StickyListHeadersAdapter {

    /**
     * When true, every row gets a switch; when false, only items whose hasSwitch is set get one.
     */
    protected boolean switchable = false;

    public FormsDataAdapter(Context context, List<FormItems> data, boolean switchable) {
        super(context, data);
        this.switchable = switchable;
    }

    /**
     * Defaults to non-switchable, so switches appear only on items that ask for them.
     */
    public FormsDataAdapter(Context context, List<FormItems> data) {
        this(context, data, false);
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        // Set on every call before delegating, so the flag is already in place when the base
        // getView runs for a form row.
        applyPadding = true;
        return super.getView(position, view, parent);
    }

    @Override
    protected Object getHeaderValue(int position) {
        // The item's group is the header value, so rows are gathered under headers by their group.
        return data.get(position).group;
    }

    @Override
    protected int getLayoutId(int position, FormItems data) {
        int layoutId;

        // Each input type has its own layout, and any type not listed falls back to the default
        // input layout. Each layout must inflate to a FormInput because renderView casts the view
        // to it; Date, Select and SelectList layouts must also be the matching subclasses.
        switch (data.type) {
            case Avatar:
                layoutId = R.layout.component_form_input_avatar;
                break;
            case Text:
                layoutId = R.layout.component_form_input_text;
                break;
            case Date:
                layoutId = R.layout.component_form_input_date;
                break;
            case Address:
                layoutId = R.layout.component_form_input_address;
                break;
            case Select:
                layoutId = R.layout.component_form_input_select;
                break;
            case SelectList:
                layoutId = R.layout.component_form_input_select_list;
                break;
            case Membership:
                layoutId = R.layout.component_form_input_membership;
                break;
            default:
                layoutId = R.layout.component_form_input_default;
                break;
        }

        return layoutId;
    }

    @Override
    protected void renderView(int index, View view, FormItems data) {
        // The cast assumes the layout chosen by getLayoutId has a FormInput root.
        FormInput input = (FormInput) view;
        input.setInputKey(data.getKey());
        input.setInputLabel(data.label);
        input.setInputIconLeft(data.iconLeft);
        input.setInputIconRight(data.iconRight);
        input.setInputPlaceholder(data.placeholder);
        input.setValueChangeListener(data.valueChangeListener);
        input.setValidations(data.validations);
        // Hidden items use GONE so they take no space in the list.
        input.setVisibility(data.visible ? View.VISIBLE : View.GONE);
        input.setEnabled(data.enabled);
        input.setValidations(data.validations);

        _renderSwitch(input, data);

        switch (data.type) {
            case Date:
                // A max date is applied only when attrs holds a value under the KEY_MAX_DATE
                // resource string, and that value must be a Date.
                if (data.attrs.get(getContext().getString(R.string.KEY_MAX_DATE)) != null) {
                    ((FormInputDate) input).setMaxDate((Date)data.attrs.get(getContext().getString(R.string.KEY_MAX_DATE)));
                }
                break;
            case Address:
                // Address rows get the FA_ANGLE_RIGHT icon on the right unless the item gives its
                // own iconRight.
                input.setInputIconRight(data.iconRight != null ? data.iconRight : context.getString(R.string.FA_ANGLE_RIGHT));
                break;
            case Select:
                FormInputSelect selectInput = (FormInputSelect)input;
                selectInput.setOptions(data.options);

                // A missing KEY_STRING_RETURN entry counts as false; a present one must be a
                // Boolean for the cast to work.
                Object stringReturn = data.attrs.get(getContext().getString(R.string.KEY_STRING_RETURN));
                selectInput.setStringReturn(stringReturn != null && (boolean)stringReturn);
                break;
            case SelectList:
                ((FormInputSelectList)input).setType((Constants.ModelType) data.attrs.get(getContext().getString(R.string.KEY_TYPE)));
                break;
            default:
                break;
        }
    }

    public boolean validateAll() {
        boolean isvalid = true;

        // Walks the views the adapter holds, not the data list, so only inputs present in views
        // are checked.
        for (Map.Entry<Integer, View> viewLoader : views.entrySet()) {
            View view = viewLoader.getValue();

            if (view instanceof FormInput) {
                // if one fails, it fails all
                if (!validate((FormInput)view) && isvalid) {
                    isvalid = false;
                }
            }
        }

        return isvalid;
    }

    protected boolean validate(FormInput input) {
        // validateInput returns an error message, or null when the value passes; that result goes
        // to setError, and null means valid.
        String error = Utilities.validateInput(input.getValidations(), input.getValue(), input.getKey());

        input.setError(error);

        return (error == null);
    }

    public FormInput getInputByKey(String key) {
        for (Map.Entry<Integer, View> viewLoader : views.entrySet()) {
            View view = viewLoader.getValue();

            if (!(view instanceof FormInput)) {
                continue;
            }

            FormInput input = (FormInput)view;

            // If two inputs share a key, the one returned depends on the map's iteration order.
            if (input.getKey().equals(key)) {
                return input;
            }
        }

        // No held view is a FormInput with this key.
        return null;
    }

    public void setValues(Map<String, Object> data) {
        for (Map.Entry<String, Object> value : data.entrySet()) {
            // Keys with no matching input are ignored by setValue.
            setValue(value.getKey(), value.getValue());
        }
    }

    public void setValue(String key, Object value) {
        FormInput input = getInputByKey(key);

        if (input != null) {
            // Values are cast to String, so callers must pass String or null values.
            input.setValue((String)value);
        }
    }

    public Map<String, Object> getValues() {
        Map<String, Object> data = new HashMap<>();

        for (Map.Entry<Integer, View> viewLoader : views.entrySet()) {
            View view = viewLoader.getValue();

            if (view instanceof FormInput) {
                FormInput input = (FormInput)view;

                // Keyed by input key, so a later input with the same key overwrites an earlier
                // one.
                data.put(input.getKey(), input.getValue());
            }
        }

        return data;
    }

    public String getValue(String key) {
        FormInput input = getInputByKey(key);

        // Null both when no input has the key and when the input's value is null.
        return input != null ? input.getValue() : null;
    }

    /**
     * Adds a switch to the input's right-side views if needed and matches its enabled state to the item.
     * @param input
     * @param data
     */
    private void _renderSwitch(FormInput input, FormItems data) {
        // Nothing is added unless the adapter is switchable or the item asks for a switch.
        if (!switchable && !data.hasSwitch) {
            return;
        }

        LinearLayout rightView = (LinearLayout)input.findViewById(R.id.customViewsRight);
        Switch component = (Switch)input.findViewById(R.id.componentSwitch);

        // A switch is added only if the view has none yet, so a view rendered again does not get a
        // second one. Without a customViewsRight container, no switch is added.
        if (component == null && rightView != null) {
            // Inflated with a null parent, so the switch layout's root layout params are not
            // resolved against rightView.
            rightView.addView(inflater.inflate(R.layout.component_switch, null));

            // Looked up again so that component refers to the switch just added.
            component = (Switch)input.findViewById(R.id.componentSwitch);
        }

        if (component == null) {
            return;
        }

        // Only the enabled state is synced with the item; the checked state is left as the user or
        // setSwitchValue left it.
        component.setEnabled(data.enabled);
    }

    /**
     * Reports switches only for inputs whose tag is a FormItems with hasSwitch set, as "1" when
     * checked and "0" otherwise. In a switchable adapter, switches on items without hasSwitch are
     * left out.
     */
    public Map<String, String> getSwitchValues() {
        Map<String, String> data = new HashMap<>();

        for (Map.Entry<Integer, View> viewLoader : views.entrySet()) {
            View view = viewLoader.getValue();

            if (view instanceof FormInput) {
                FormInput input = (FormInput)view;
                FormItems formItem = null;

                if (input.getTag() instanceof FormItems) {
                    formItem = (FormItems) input.getTag();
                }

                if (formItem == null) {
                    continue;
                }

                if (formItem.hasSwitch) {
                    Switch switchObj = (Switch) input.findViewById(R.id.componentSwitch);

                    if (switchObj == null) {
                        continue;
                    }

                    data.put(formItem.getKey(), switchObj.isChecked() ? "1" : "0");
                }
            }
        }

        return data;
    }

    /**
     * False covers every failed lookup: no input, no FormItems tag, no hasSwitch, or no switch
     * view. A false result therefore does not tell an unchecked switch from a missing one.
     */
    public boolean getSwitchValue(String key) {
        FormInput input = getInputByKey(key);

        if (input == null) {
            return false;
        }

        FormItems formItem = null;
        if (input.getTag() instanceof FormItems) {
            formItem = (FormItems) input.getTag();
        }

        if (formItem == null) {
            return false;
        }

        if (!formItem.hasSwitch) {
            return false;
        }

        Switch switchObj = (Switch) input.findViewById(R.id.componentSwitch);

        if (switchObj == null) {
            return false;
        }

        return switchObj.isChecked();
    }

    public void setSwitchValues(Map<String, Boolean> data) {
        for (Map.Entry<String, Boolean> value : data.entrySet()) {
            setSwitchValue(value.getKey(), value.getValue());
        }
    }

    /**
     * Unlike getSwitchValue, this does not check hasSwitch; any input with a FormItems tag and a
     * switch view is set.
     */
    public void setSwitchValue(String key, Boolean value) {
        FormInput input = getInputByKey(key);

        FormItems formItem = input == null ? null : (FormItems)input.getTag();

        if (formItem == null) {
            return;
        }

        Switch switchObj = (Switch)input.findViewById(R.id.componentSwitch);

        if (switchObj == null) {
            return;
        }

        switchObj.setChecked(value);
    }

    @Override
    public boolean areAllItemsEnabled() {
        // Returning false tells ListView that not all rows are enabled, so it asks isEnabled for
        // each position.
        return false;
    }
}
