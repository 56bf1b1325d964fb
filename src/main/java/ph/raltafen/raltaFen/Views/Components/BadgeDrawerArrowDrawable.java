package ph.raltafen.raltaFen.Views.Components;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;

import androidx.appcompat.graphics.drawable.DrawerArrowDrawable;

/**
 * Drawer toggle icon with a small badge in its top-right corner, used for the unread count. A null
 * or empty text hides the badge.
 */
public class BadgeDrawerArrowDrawable extends DrawerArrowDrawable {

    // Size of the badge relative to the icon's bounds.
    private static final float SIZE_FACTOR = .3f;
    private static final float HALF_SIZE_FACTOR = SIZE_FACTOR / 2;

    private final Paint backgroundPaint;
    private final Paint textPaint;
    private final Rect textBounds = new Rect();

    private String text;
    private boolean enabled = true;

    public BadgeDrawerArrowDrawable(Context context) {
        super(context);

        backgroundPaint = new Paint();
        backgroundPaint.setColor(Color.RED);
        backgroundPaint.setAntiAlias(true);

        textPaint = new Paint();
        textPaint.setColor(Color.WHITE);
        textPaint.setAntiAlias(true);
        textPaint.setTypeface(Typeface.DEFAULT_BOLD);
        textPaint.setTextAlign(Paint.Align.CENTER);
    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);

        if (!enabled || text == null || text.isEmpty()) {
            return;
        }

        final Rect bounds = getBounds();
        final float x = (1 - HALF_SIZE_FACTOR) * bounds.width() + bounds.left;
        final float y = HALF_SIZE_FACTOR * bounds.height() + bounds.top;
        final float radius = SIZE_FACTOR * bounds.width() / 2;

        canvas.drawCircle(x, y, radius, backgroundPaint);

        // Longer texts ("+99") get a smaller font so they still fit inside the circle.
        textPaint.setTextSize(radius * (text.length() > 2 ? 1.1f : 1.5f));
        textPaint.getTextBounds(text, 0, text.length(), textBounds);

        // Centers the text vertically on the circle.
        canvas.drawText(text, x, y + textBounds.height() / 2f, textPaint);
    }

    /**
     * Shows or hides the badge without changing its text.
     */
    public void setEnabled(boolean enabled) {
        if (this.enabled != enabled) {
            this.enabled = enabled;
            invalidateSelf();
        }
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setText(String text) {
        if (text == null ? this.text != null : !text.equals(this.text)) {
            this.text = text;
            invalidateSelf();
        }
    }

    public String getText() {
        return text;
    }
}
