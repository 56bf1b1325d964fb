/*
 * Extends the default display with a secondary value row. It inflates its own layout and, after
 * the base lookups, finds the sub-value container and an IconTextView for the sub-value. No
 * setters are provided, so callers write to these public fields directly, and the layout must use
 * both ids.
 */
package ph.raltafen.raltaFen.Views.Components.Display;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import ph.raltafen.raltaFen.R;
import ph.raltafen.raltaFen.Views.Components.IconTextView;

public class DisplaySubDefault extends DisplayDefault {

    public LinearLayout displaySubValueContainer;
    public IconTextView displaySubValue;

    public DisplaySubDefault(Context context) {
        super(context);
    }

    public DisplaySubDefault(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void inflateLayout() {
        inflater.inflate(R.layout.display_sub_default, this, true);
    }

    @Override
    public void initialize() {
        super.initialize();

        displaySubValueContainer = findViewById(R.id.displaySubValueContainer);
        displaySubValue = findViewById(R.id.displaySubValue);
    }
}
