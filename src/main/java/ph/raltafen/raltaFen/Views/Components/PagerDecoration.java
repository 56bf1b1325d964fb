/*
 * Draws a row of page-indicator dashes over the bottom of a horizontal RecyclerView. The current
 * page is highlighted, and the highlight slides toward the next page as the user swipes.
 * onDrawOver first paints every dash in the inactive color. It then takes the first visible item
 * from the LinearLayoutManager and that item's left offset to work out the swipe progress.
 * drawHighlights paints over the matching dashes in the active color. Sizes are dp values scaled
 * by the system display density.
 */
package ph.raltafen.raltaFen.Views.Components;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Interpolator;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import ph.raltafen.raltaFen.R;

public class PagerDecoration extends RecyclerView.ItemDecoration {
    /**
     * With a density of 2, the sizes below become a height of 40px, a stroke of 16px, a dash
     * length of 2px and padding of 32px.
     */
    private static final float DP = Resources.getSystem().getDisplayMetrics().density;

    private final int mIndicatorHeight = (int) (DP * 20);
    private final float mIndicatorStrokeWidth = DP * 8;
    private final float mIndicatorItemLength = DP * 1;
    private final float mIndicatorItemPadding = DP * 16;
    private final Interpolator mInterpolator = new AccelerateDecelerateInterpolator();
    private final Paint mPaint;
    private int colorActive = 0xFFFFFFFF;
    private int colorInactive = 0x66FFFFFF;

    public PagerDecoration(Context context) {
        mPaint = new Paint();
        // Round caps extend each line by half the stroke width at both ends, so the 1dp dashes
        // appear as dots about 9dp across.
        mPaint.setStrokeCap(Paint.Cap.ROUND);
        mPaint.setStrokeWidth(mIndicatorStrokeWidth);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setAntiAlias(true);

        colorActive = ContextCompat.getColor(context, R.color.colorGrayLight);
        colorInactive = ContextCompat.getColor(context, R.color.colorGray);
    }

    @Override
    public void onDrawOver(Canvas c, RecyclerView parent, RecyclerView.State state) {
        super.onDrawOver(c, parent, state);

        int itemCount = parent.getAdapter().getItemCount();

        // An adapter with one page or none draws nothing.
        if (itemCount <= 1)
            return;

        // center horizontally, calculate width and subtract half from center
        float totalLength = mIndicatorItemLength * itemCount;
        float paddingBetweenItems = Math.max(0, itemCount - 1) * mIndicatorItemPadding;
        float indicatorTotalWidth = totalLength + paddingBetweenItems;
        // With density 2 and 3 items the row is 3*2 + 2*32 = 70px wide, so on a 1080px wide parent
        // it starts at x = 505.
        float indicatorStartX = (parent.getWidth() - indicatorTotalWidth) / 2F;

        // center vertically in the allotted space
        float indicatorPosY = parent.getHeight() - mIndicatorHeight / 2F;
        // Dashes sit half of mIndicatorHeight above the parent's bottom edge, 20px up at density
        // 2.
        drawInactiveIndicators(c, indicatorStartX, indicatorPosY, itemCount);

        // The cast requires the RecyclerView to use a LinearLayoutManager.
        LinearLayoutManager layoutManager = (LinearLayoutManager) parent.getLayoutManager();

        // find active page (which should be highlighted)
        int activePosition = layoutManager.findFirstVisibleItemPosition();
        if (activePosition == RecyclerView.NO_POSITION) {
            return;
        }

        // find offset of active page (if the user is scrolling)
        final View activeChild = layoutManager.findViewByPosition(activePosition);
        int left = activeChild.getLeft();
        int width = activeChild.getWidth();

        // on swipe the active item will be positioned from [-width, 0]
        // interpolate offset for smooth animation
        float progress = mInterpolator.getInterpolation(left * -1 / (float) width);

        // A page half swiped out (left -540 of width 1080) gives 0.5, which the
        // accelerate-decelerate curve also maps to 0.5; at rest left is 0 and progress is 0.
        drawHighlights(c, indicatorStartX, indicatorPosY, activePosition, progress, itemCount);
    }

    private void drawInactiveIndicators(Canvas c, float indicatorStartX, float indicatorPosY, int itemCount) {
        mPaint.setColor(colorInactive);

        // width of item indicator including padding
        final float itemWidth = mIndicatorItemLength + mIndicatorItemPadding;
        float start = indicatorStartX;
        for (int i = 0; i < itemCount; i++) {
            // draw the line for every item
            c.drawLine(start, indicatorPosY, start + mIndicatorItemLength, indicatorPosY, mPaint);
            start += itemWidth;
        }
    }

    private void drawHighlights(Canvas c, float indicatorStartX, float indicatorPosY,
                                int highlightPosition, float progress, int itemCount) {
        mPaint.setColor(colorActive);

        // width of item indicator including padding
        final float itemWidth = mIndicatorItemLength + mIndicatorItemPadding;

        // With no swipe, the whole dash at the active position is drawn.
        if (progress == 0F) {
            // no swipe, draw a normal indicator
            float highlightStart = indicatorStartX + itemWidth * highlightPosition;
            c.drawLine(highlightStart, indicatorPosY,
                    highlightStart + mIndicatorItemLength, indicatorPosY, mPaint);
        } else {
            // The active dash loses its first partialLength and the next dash gains that much from
            // its start, so at progress 0.5 each shows half its length highlighted.
            float highlightStart = indicatorStartX + itemWidth * highlightPosition;
            // calculate partial highlight
            float partialLength = mIndicatorItemLength * progress;

            // draw the cut off highlight
            c.drawLine(highlightStart + partialLength, indicatorPosY,
                    highlightStart + mIndicatorItemLength, indicatorPosY, mPaint);

            // draw the highlight overlapping to the next item as well
            if (highlightPosition < itemCount - 1) {
                // Reached only when a following dash exists; on the last page just the shortened
                // part is drawn.
                highlightStart += itemWidth;
                c.drawLine(highlightStart, indicatorPosY,
                        highlightStart + partialLength, indicatorPosY, mPaint);
            }
        }
    }
}
