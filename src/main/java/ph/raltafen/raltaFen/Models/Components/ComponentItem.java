/*
 * Base model for UI components: a key, a string value, a render type, an optional render group and
 * an attribute map for extra settings. Subclasses choose a constructor to fix the render type, and
 * the value stays null until setValue is called.
 */
package ph.raltafen.raltaFen.Models.Components;

import java.util.HashMap;
import java.util.Map;

import ph.raltafen.raltaFen.Models.Model;
import ph.raltafen.raltaFen.Models.Services.Constants;

@SuppressWarnings("unused")
public class ComponentItem extends Model {
    protected String key;
    protected String value;
    /**
     * Created per instance, so each item starts with its own attribute map.
     */
    protected Map<String, Object> attrs = new HashMap<>();
    protected Constants.ComponentType renderType;
    protected Object renderGroup;

    /**
     * Leaves renderGroup null.
     */
    public ComponentItem(String key, Constants.ComponentType renderType) {
        this.key = key;
        this.renderType = renderType;
    }
    public ComponentItem(String key, Constants.ComponentType renderType, Object renderGroup) {
        this.key = key;
        this.renderType = renderType;
        this.renderGroup = renderGroup;
    }

    public String getKey() { return key; }

    public Constants.ComponentType getRenderType() {
        return renderType;
    }
    public Object getRenderGroup() {
        return renderGroup;
    }

    public void setValue(String value) {
        this.value = value;
    }
    public String getValue() {
        return this.value;
    }

    public Object getAttr(String attr) {
        return attrs.get(attr);
    }
    /**
     * Returns true even when the key maps to null, unlike the defaulting getAttr.
     */
    public boolean hasAttr(String attr) { return attrs.containsKey(attr); }
    /**
     * Falls back to defaultValue both when the key is missing and when it maps to null.
     */
    public Object getAttr(String attr, Object defaultValue) { return attrs.get(attr) != null ? attrs.get(attr) : defaultValue; }
    public void putAttr(String attr, Object value) { attrs.put(attr, value); }
    public void removeAttr(String attr) { attrs.remove(attr); }
}
