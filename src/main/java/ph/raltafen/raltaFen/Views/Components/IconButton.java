/*
 * Button whose text is drawn with the typeface from the fontawesome-webfont.ttf asset, so
 * characters mapped in that font show as its glyphs.
 */
package ph.raltafen.raltaFen.Views.Components;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.Button;

public class IconButton extends Button {
    private final Context context;

    public IconButton(Context context) {
        super(context);
        this.context = context;
        initialize();
    }

    public IconButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initialize();
    }

    private void initialize() {
        // A new Typeface is created from the asset on every construction.
        Typeface tf = Typeface.createFromAsset(context.getResources().getAssets(),
                "fonts/fontawesome-webfont.ttf");
        setTypeface(tf);
    }
}
