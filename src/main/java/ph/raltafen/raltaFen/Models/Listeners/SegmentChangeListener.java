/*
 * Callback receiving the RadioGroup and the id of its checked button.
 */
package ph.raltafen.raltaFen.Models.Listeners;

import android.widget.RadioGroup;

@SuppressWarnings({"unused", "SpellCheckingInspection"})
public interface SegmentChangeListener {
    void onSegmentChanged(RadioGroup radioGroup, int checkedId);
}
