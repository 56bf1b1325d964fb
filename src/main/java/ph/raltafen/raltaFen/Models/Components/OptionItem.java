/*
 * A ComponentItem with a checked flag that starts false and is read and written through isChecked
 * and setChecked.
 */
package ph.raltafen.raltaFen.Models.Components;

import ph.raltafen.raltaFen.Models.Services.Constants;

@SuppressWarnings("unused")
public class OptionItem extends ComponentItem {
    protected boolean checked = false;

    public OptionItem(String key, Constants.ComponentType renderType) {
        super(key, renderType);
    }
    public OptionItem(String key, Constants.ComponentType renderType, Object renderGroup) {
        super(key, renderType, renderGroup);
    }

    /**
     * The null resolves to the two-argument constructor, so the render type and render group both
     * stay null.
     */
    public OptionItem(String key) {
        this(key, null);
    }

    public boolean isChecked() { return checked; }
    public void setChecked(boolean checked) { this.checked = checked; }
}
