/*
 * TextView that renders its text in the fontawesome-webfont.ttf asset typeface and then passes
 * itself to Utilities.setLineHeight.
 */
package ph.raltafen.raltaFen.Views.Components;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

import ph.raltafen.raltaFen.Models.Services.Utilities;

public class IconTextView extends TextView {
    private final Context context;

    public IconTextView(Context context) {
        super(context);
        this.context = context;
        initialize();
    }

    public IconTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initialize();
    }

    private void initialize() {
        Typeface tf = Typeface.createFromAsset(context.getResources().getAssets(),
                "fonts/fontawesome-webfont.ttf");
        setTypeface(tf);
        // Runs after setTypeface, so the line-height call sees the view with the icon font already
        // applied.
        Utilities.setLineHeight(this);
    }
}
