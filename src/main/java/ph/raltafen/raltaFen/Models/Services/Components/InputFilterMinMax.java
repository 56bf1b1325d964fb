package ph.raltafen.raltaFen.Models.Services.Components;

import android.text.InputFilter;
import android.text.Spanned;

/**
 * This class processes the text field if it meets certain condition
 */

public class InputFilterMinMax implements InputFilter {
    /**
     * Both bounds are character counts of the field's text, not numeric values of it.
     */
    private final int max;
    private final int min;

    /**
     * Process text field if the text is within the minimum and maximum length
     * @param min minimum character length
     * @param max maximum character length
     */
    public InputFilterMinMax(int min, int max) {
        this.min = min;
        this.max = max;
    }

    public InputFilterMinMax(String min, String max) {
        this.min = Integer.parseInt(min);
        this.max = Integer.parseInt(max);
    }

    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        String concat, stripped;
        // The candidate text is the existing text with its dstart..dend span replaced by the
        // start..end span of the source.
        concat = "" + dest.subSequence(0, dstart) + source.subSequence(start, end)
                + dest.subSequence(dend, dest.length());

        stripped = concat;

        // A negative min, or a max of zero or less, turns that bound off. The range check needs
        // both bounds on.
        if (min > -1 && max > 0) {
            if (isInRange(min, max, stripped.length())) {
                return null;
            }
        }
        if (min > -1 && stripped.length() <= min) {
            return null;
        }
        if (max > 0 && stripped.length() <= max) {
            return null;
        }

        // Returning an empty string drops the typed input. The null returns above keep it
        // unchanged.
        return "";
    }

    private boolean isInRange(int a, int b, int c) {
        // Bounds may come in either order, so (3, 10) and (10, 3) both accept lengths 3 to 10
        // inclusive.
        return b > a ? c >= a && c <= b : c >= b && c <= a;
    }

}
