/*
 * Replaces a run of text with the same text drawn in the colorWhite resource color over a colorRed
 * rounded rectangle; both colors are read once, when the span is built.
 */
package ph.raltafen.raltaFen.Views.Fragments;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.text.style.ReplacementSpan;

import ph.raltafen.raltaFen.R;

public class RoundedBackgroundSpan extends ReplacementSpan {

	private final static int CORNER_RADIUS = 40;
	private int backgroundColor = 0;
	private int textColor = 0;

	public RoundedBackgroundSpan(Context context) {
		this.backgroundColor = context.getResources().getColor(R.color.colorRed);
		this.textColor = context.getResources().getColor(R.color.colorWhite);
	}

	@Override
	public void draw(Canvas canvas, CharSequence text, int start, int end, float x, int top, int y, int bottom, Paint paint) {
		// The background spans exactly the measured text width and the full line height from top
		// to bottom, with corners of radius 40 pixels.
		RectF rect = new RectF(x, top, x + measureText(paint, text, start, end), bottom);
		paint.setColor(backgroundColor);
		canvas.drawRoundRect(rect, CORNER_RADIUS, CORNER_RADIUS, paint);

		paint.setColor(textColor);
		canvas.drawText(text, start, end, x, y, paint);
	}

	@Override
	public int getSize(Paint paint, CharSequence text, int start, int end, Paint.FontMetricsInt fm) {
		// Font metrics are left untouched, so the span keeps the line's normal height.
		return Math.round(paint.measureText(text, start, end));
	}

	private float measureText(Paint paint, CharSequence text, int start, int end) {
		return paint.measureText(text, start, end);
	}
}
