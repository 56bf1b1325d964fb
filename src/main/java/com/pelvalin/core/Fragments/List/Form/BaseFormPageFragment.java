/*
 * Runs the same form flow for a page fragment whose fields are FormField objects in the fields
 * list rather than adapter items. validate applies each field's rules and sets the error on the
 * field itself, and preSubmit maps each field's key to its value. requestSubmit echoes the map
 * after a delay. onActivityResult routes a value returned for request code 1092 to the field with
 * the matching key. Every entry in fields counts as a field, and no type filter applies.
 */
package com.pelvalin.core.Fragments.List.Form;

import android.app.Activity;
import android.content.Intent;

import com.pelvalin.core.Components.Form.FormField;
import com.pelvalin.core.Components.Form.FormFieldFile;
import com.pelvalin.core.Components.Form.FormFieldFileMultiple;
import com.pelvalin.core.Fragments.BasePageFragment;
import com.pelvalin.core.Fragments.Interfaces.FormInterface;
import com.pelvalin.core.Interfaces.ResultInterface;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import ph.raltafen.raltaFen.Models.Managers.UIManager;
import ph.raltafen.raltaFen.Models.Services.Constants;
import ph.raltafen.raltaFen.Models.Services.Utilities;
import ph.raltafen.raltaFen.R;

public abstract class BaseFormPageFragment extends BasePageFragment implements FormInterface {

    /**
     * The order of this list is the order fields are validated and searched; key lookups return
     * the first match.
     */
    protected List<FormField> fields = new ArrayList<>();
    protected boolean enabled = true;

    @Override
    public void validate(ResultInterface result) {
        boolean isValid = true;
        // Once a counted field fails, isValid stays false, but every field still gets setError so
        // all messages update together.
        for (int i = 0; i < fields.size(); i++) {
            FormField field = fields.get(i);

            boolean isFieldEnabled = field.isEnabled();
            boolean isRequired = field.isRequired();
            Map<Constants.Validation, Object> rules = field.getRules();

            // The required flag adds a Required rule only when getRules has none. An explicit
            // Required entry takes precedence over the flag.
            if (!rules.containsKey(Constants.Validation.Required) && isRequired) {
                rules.put(Constants.Validation.Required, true);
            }

            String validationName = field.getValidationName();
            Object value = field.getValue();

            String validationResult = Utilities.validateInput(rules, value, validationName);
            if(field instanceof FormFieldFile && value != null) {
                String requireNew = ((FormFieldFile) field).getRequireNew();
                String val = (String) value;
                if(requireNew != null) {
                    if(val.contains("https://") || val.contains("http://")) {
                        validationResult = requireNew;
                    }
                }
            }
            // A null result clears the field's error.
            field.setError(validationResult);

            // Disabled fields and fields without rules never make the form invalid.
            if (rules.size() > 0 && isFieldEnabled && isValid) {
                isValid = validationResult == null;
            }
        }

        if (isValid) {
            result.onComplete(true, null);
        } else {
            UIManager.showOk(getString(R.string.MESSAGE_ERROR_FORM_INVALID), getString(R.string.TITLE_ERROR), dialog -> {
                result.onComplete(false, null);
            });
        }
    }

    @Override
    public HashMap<String, Object> preSubmit() {
        HashMap<String, Object> map = new HashMap<>();

        for (int i = 0; i < fields.size(); i++) {
            FormField field = fields.get(i);
            Object value = field.getValue();
            // Every field is included. A repeated key keeps the later field's value, and a null
            // key is a valid HashMap key.
            map.put(field.getKey(), value);
        }

        return map;
    }

    @Override
    public void requestSubmit(HashMap<String, Object> data, ResultInterface result) {
        // After 5000 ms the same map is passed to onComplete unchanged.
        Utilities.setTimeout(() -> {
            result.onComplete(data, null);
        }, 5000);
    }

    /**
     * The method returns null for a null key or when no field matches, and fields whose key is
     * null are skipped.
     */
    public FormField getFieldByKey(String key) {
        FormField formField = null;
        if(key != null) {
            for (int i = 0; i < fields.size(); i++) {
                FormField field = fields.get(i);
                if(field.getKey() != null) {
                    if (field.getKey().equals(key)) {
                        formField = field;
                        break;
                    }
                }
            }
        }
        return formField;
    }

    /**
     * This uses the same scan as getFieldByKey but returns the index, or -1 when nothing matches.
     */
    public int getFieldIndexByKey(String key) {
        int index = -1;
        if(key != null) {
            for (int i = 0; i < fields.size(); i++) {
                FormField field = fields.get(i);
                if(field.getKey() != null) {
                    if (field.getKey().equals(key)) {
                        index = i;
                        break;
                    }
                }
            }
        }
        return index;
    }

    @Override
    public void onActivityResult(final int requestCode, int resultCode, final Intent data) {
        if (requestCode == 1092) {
            if (resultCode == Activity.RESULT_OK) {
                String key = data.getStringExtra(getString(R.string.KEY_KEY));
                // The value is read with getStringExtra, so only String extras reach the field. An
                // unknown key is ignored.
                String value = data.getStringExtra(getString(R.string.KEY_VALUE));

                FormField field = getFieldByKey(key);
                if(field != null) {
                    // Multi-file fields get the value appended unless it is already present. Other
                    // fields have their value replaced.
                    if(field instanceof FormFieldFileMultiple) {
                        List<String> values = (List<String>) field.getValue();
                        if(values == null) {
                            values = new ArrayList<>();
                        }
                        if(!values.contains(value)) {
                            values.add(value);
                        }
                        field.setValue(values);
                    } else {
                        field.setValue(value);
                    }
                }
            }
        }
    }

    public boolean isEnabled() {
        return enabled;
    }

    /**
     * The flag is stored and pushed to every field in the list.
     */
    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
        for (int i = 0; i < fields.size(); i++) {
            FormField field = fields.get(i);
            field.setEnabled(enabled);
        }
    }
}
