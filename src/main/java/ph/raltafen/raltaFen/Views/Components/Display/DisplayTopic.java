/*
 * A DisplayBase variant whose only change is inflating the display_topic layout into itself;
 * everything else comes from DisplayBase.
 */
package ph.raltafen.raltaFen.Views.Components.Display;

import android.content.Context;
import android.util.AttributeSet;

import ph.raltafen.raltaFen.R;

public class DisplayTopic extends DisplayBase {
    public DisplayTopic(Context context) {
        super(context);
    }

    public DisplayTopic(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    protected void inflateLayout() {
        inflater.inflate(R.layout.display_topic, this, true);
    }
}
