/*
 * A ComponentItem with public display text, icon, error and visibility fields plus a click
 * handler. Its constructors only forward to ComponentItem.
 */
package ph.raltafen.raltaFen.Models.Components;

import android.view.View;

import ph.raltafen.raltaFen.Models.Services.Constants;

@SuppressWarnings({"SpellCheckingInspection", "unused"})
public class DisplayItem extends ComponentItem {
    public String label;
    public String description;
    public String placeholder;
    public String iconLeft;
    public String iconRight;

    public String error;

    // Only this field starts with a set value; the text fields and the handler start null.
    public boolean visible = true;

    public View.OnClickListener onClickListener;

    public DisplayItem(String key, Constants.ComponentType renderType) {
        super(key, renderType);
    }
    public DisplayItem(String key, Constants.ComponentType renderType, Object renderGroup) {
        super(key, renderType, renderGroup);
    }

}
