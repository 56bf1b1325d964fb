/*
 * Callback receiving a field key and its new value.
 */
package ph.raltafen.raltaFen.Models.Listeners;

public interface ValueChangeListener {
    void onValueChange(String key, Object value);
}
