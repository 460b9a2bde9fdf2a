/*
 * Sets a fixed typeface and a text size in pixels both when text is measured and when it is drawn,
 * so the measured widths match what is drawn. The colour is set only when drawing, since it does
 * not change the metrics.
 */
package pt.sapo.mobile.android.cinema;

import android.graphics.Typeface;
import android.text.TextPaint;
import android.text.style.MetricAffectingSpan;

/**
 * Draws the spanned text with its own typeface, size in pixels and colour.
 */
public class CustomTypefaceSpan extends MetricAffectingSpan {

	private final Typeface typeface;
	private final int textSize;
	private final int color;

	public CustomTypefaceSpan(Typeface typeface, int textSize, int color) {
		this.typeface = typeface;
		this.textSize = textSize;
		this.color = color;
	}

	@Override
	public void updateDrawState(TextPaint paint) {
		apply(paint);
		paint.setColor(color);
	}

	@Override
	public void updateMeasureState(TextPaint paint) {
		apply(paint);
	}

	private void apply(TextPaint paint) {
		paint.setTypeface(typeface);
		paint.setTextSize(textSize);
	}
}
