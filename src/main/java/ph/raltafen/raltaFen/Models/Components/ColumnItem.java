/*
 * A ComponentItem that also carries a float weight, which stays 1 unless a constructor sets it.
 */
package ph.raltafen.raltaFen.Models.Components;

import ph.raltafen.raltaFen.Models.Services.Constants;

@SuppressWarnings({"unused", "SpellCheckingInspection"})
public class ColumnItem extends ComponentItem {
    protected float weight = 1;
    // Leaves the render type null.
    public ColumnItem(String key, Object renderGroup, float weight) {
        super(key, null, renderGroup);
        this.weight = weight;
    }
    // The int weight widens to float.
    public ColumnItem(String key, Constants.ComponentType renderType, Object renderGroup, int weight) {
        super(key, renderType, renderGroup);
        this.weight = weight;
    }
    public ColumnItem(String key, Constants.ComponentType renderType) {
        this(key, renderType, null, 1);
    }
    // Chains through the key/value constructor, then replaces the weight of 1 that it set.
    public ColumnItem(String key, float weight, String value) {
        this(key, value);
        this.weight = weight;
    }
    // Uses the DisplayDefault render type and no render group, then stores the value.
    public ColumnItem(String key, String value) {
        this(key, Constants.ComponentType.DisplayDefault, null, 1);
        setValue(value);
    }
    public float getWeight() { return weight; }
}
