/*
 * Sets the contract for form inputs: a key, display texts, an error, a change listener, a typed
 * value and a map of validation rules. The default methods build clear and validate on top of
 * these accessors alone.
 */
package com.pelvalin.core.Components.Form;

import java.util.Map;

import ph.raltafen.raltaFen.Models.Listeners.ValueChangeListener;
import ph.raltafen.raltaFen.Models.Services.Constants;
import ph.raltafen.raltaFen.Models.Services.Utilities;

public interface FormInputInterface<VALUE>
{
    public String getKey();
    public void setKey(String key);
    public String getLabel();
    public void setLabel(String label);
    public String getDescription();
    public void setDescription(String description);
    public String getPlaceholder();
    public void setPlaceholder(String placeholder);
    public String getDisabledPlaceholder();
    public void setDisabledPlaceholder(String placeholder);
    public String getError();
    public void setError(String error);
    public String getValidationName();
    public void setValidationName(String name);

    public ValueChangeListener getOnChangeListener();
    public void setOnChangeListener(ValueChangeListener listener);

    public VALUE getValue();
    public void setValue(VALUE value);

    public void addRule(Constants.Validation key, Object value);
    public void removeRule(Constants.Validation key);
    public void setRules(Map<Constants.Validation, Object> rules);
    public Map<Constants.Validation, Object> getRules();

    /**
     * The error is cleared before the value is reset to null.
     */
    default void clear() { this.setError(null); this.setValue(null); }
    default boolean validate()
    {
        Map<Constants.Validation, Object> rules = this.getRules();
        // With no rules, the input counts as valid, the validator is skipped and any existing
        // error stays.
        if (rules.size() == 0) return true;

        // The key is lowercased and passed to the validator as the field name, so getKey must not
        // return null here.
        String validation = Utilities.validateInput(rules, this.getValue(), this.getKey().toLowerCase());
        // A null result clears the shown error. Any text becomes the new error and makes validate
        // return false.
        this.setError(validation);

        return validation == null;
    }
}
