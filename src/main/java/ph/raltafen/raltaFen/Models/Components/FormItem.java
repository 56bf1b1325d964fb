/*
 * A ComponentItem for form inputs that adds label and icon text, enabled, visibility and switch
 * flags, and a list of choice options. It also holds validation rules keyed by
 * Constants.Validation and an optional value-change callback. Its constructors only forward to
 * ComponentItem.
 */
package ph.raltafen.raltaFen.Models.Components;

import android.view.View;

import java.util.ArrayList;
import java.util.HashMap;

import ph.raltafen.raltaFen.Models.Listeners.ValueChangeListener;
import ph.raltafen.raltaFen.Models.Services.Constants;

@SuppressWarnings({"unused", "SpellCheckingInspection"})
public class FormItem extends ComponentItem {
    public String label;
    public String placeholder;
    public String iconLeft;
    public String iconRight;

    public boolean visible = true;
    public boolean hasSwitch = false;
    public boolean enabled = true;
    public View.OnClickListener onClickListener = null;

    public ArrayList<String> options = new ArrayList<>();
    // Each Validation key holds one untyped Object value, and putting the same key again replaces
    // the earlier value.
    public HashMap<Constants.Validation, Object> validations = new HashMap<>();

    public ValueChangeListener valueChangeListener = null;

    public FormItem(String key, Constants.ComponentType renderType) {
        super(key, renderType);
    }
    public FormItem(String key, Constants.ComponentType renderType, Object renderGroup) {
        super(key, renderType, renderGroup);
    }
}
