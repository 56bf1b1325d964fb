/*
 * A standalone display model, not a ComponentItem. It holds a key, a layout type, public text
 * fields and its own string-valued attribute map.
 */
package ph.raltafen.raltaFen.Models.Components;

import android.view.View;

import java.util.HashMap;
import java.util.Map;

import ph.raltafen.raltaFen.Models.Model;
import ph.raltafen.raltaFen.Models.Services.Constants;

@SuppressWarnings({"unused", "ConstantConditions", "SpellCheckingInspection"})
public class DisplayItems extends Model {
    private String key;
    // Leaves key and type null.
    public DisplayItems() { }
    // The first argument becomes the key returned by getKey; the public value field is left null.
    public DisplayItems(String value, Constants.DisplayType type) {
        this.key = value;
        this.type = type;
    }
    public DisplayItems(String value) { this(value, Constants.DisplayType.Default); } // default layout

    // The key stays null.
    public DisplayItems(Constants.DisplayType type) {
        this(null, type);
    }

    public Constants.DisplayType type;

    public String getKey() {
        return key;
    }

    public String value;
    public String group;

    public String label;
    public String description;
    public String placeholder;
    public String iconLeft;
    public String iconRight;

	public boolean visible = true;

	// Values are strings here, unlike the Object map in ComponentItem.
	public Map<String, String> attrs = new HashMap<>();

    public View.OnClickListener onClickListener;
}
