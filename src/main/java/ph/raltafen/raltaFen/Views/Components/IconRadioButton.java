/*
 * RadioButton whose text uses the fontawesome-webfont.ttf asset typeface, applied by initialize
 * from both constructors; initialize is protected, so a subclass can replace it.
 */
package ph.raltafen.raltaFen.Views.Components;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.RadioButton;

public class IconRadioButton extends RadioButton {
    public IconRadioButton(Context context) {
        super(context);

        initialize();
    }

    public IconRadioButton(Context context, AttributeSet attrs) {
        super(context, attrs);

        initialize();
    }

    protected void initialize() {
        Typeface tf = Typeface.createFromAsset(getContext().getResources().getAssets(),
                "fonts/fontawesome-webfont.ttf");
        setTypeface(tf);
    }
}
