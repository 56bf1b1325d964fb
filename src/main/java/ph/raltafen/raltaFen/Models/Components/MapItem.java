/*
 * A ComponentItem holding an address and coordinates; latitude and longitude read 0.0 until
 * assigned.
 */
package ph.raltafen.raltaFen.Models.Components;

import ph.raltafen.raltaFen.Models.Services.Constants;

@SuppressWarnings({"SpellCheckingInspection", "unused"})
public class MapItem extends ComponentItem {
    public String address;
    public double latitude;
    public double longitude;

    // Leaves both the render type and the render group null.
    public MapItem(String key) {
        super(key, null);
    }
    public MapItem(String key, Constants.ComponentType renderType) {
        super(key, renderType);
    }
    public MapItem(String key, Constants.ComponentType renderType, Object renderGroup) {
        super(key, renderType, renderGroup);
    }

}
