/*
 * A ComponentItem for table entries whose constructors only forward to ComponentItem.
 */
package ph.raltafen.raltaFen.Models.Components;

import ph.raltafen.raltaFen.Models.Services.Constants;

@SuppressWarnings("SpellCheckingInspection")
public class TableItem extends ComponentItem {
    /**
     * Defaults the render type to DisplayDefault and leaves the render group null.
     */
    public TableItem(String key) {
        super(key, Constants.ComponentType.DisplayDefault);
    }
    public TableItem(String key, Constants.ComponentType renderType) {
        super(key, renderType);
    }
    public TableItem(String key, Constants.ComponentType renderType, Object renderGroup) {
        super(key, renderType, renderGroup);
    }

}
