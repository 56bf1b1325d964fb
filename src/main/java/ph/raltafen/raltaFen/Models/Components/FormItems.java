/*
 * A standalone form-field model, not a ComponentItem. It holds a fixed key, an input type, value
 * and error text, display flags, options, validation rules and a value-change callback.
 */
package ph.raltafen.raltaFen.Models.Components;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import ph.raltafen.raltaFen.Models.Listeners.ValueChangeListener;
import ph.raltafen.raltaFen.Models.Model;
import ph.raltafen.raltaFen.Models.Services.Constants;

@SuppressWarnings({"unused", "SpellCheckingInspection"})
public class FormItems extends Model {
    // Final, so a constructor sets the key once and it cannot change afterwards.
    private final String key;
    public FormItems(String key, Constants.FormInputType type) {
        this.key = key;
        this.type = type;
    }
    public FormItems(String key) { this(key, Constants.FormInputType.Default); } // default layout

    public String getKey() {
        return key;
    }

    public Constants.FormInputType type;
    public String value;
    public String error;
    public String group;

    public String label;
    public String placeholder;
    public String iconLeft;
    public String iconRight;

    public boolean visible = true;
    public boolean enabled = true;
    // Starts false by Java's default for boolean fields.
    public boolean hasSwitch;

    public Map<String, Object> attrs = new HashMap<>();

    public ArrayList<String> options = new ArrayList<>();
    public HashMap<Constants.Validation, Object> validations = new HashMap<>();

    // Starts null until assigned.
    public ValueChangeListener valueChangeListener;
}
