/*
 * LinearLayout base that fetches a LayoutInflater and then calls initialize, a no-op here for
 * subclasses to override; that hook runs before any subclass field initializers.
 */
package ph.raltafen.raltaFen.Views.Components;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

public class IconView extends LinearLayout {
    protected LayoutInflater inflater;

    public IconView(Context context) {
        this(context, null);
    }

    public IconView(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        initialize();
    }

    protected void initialize() {

    }
}
