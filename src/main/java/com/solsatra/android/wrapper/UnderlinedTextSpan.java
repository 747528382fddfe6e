package com.solsatra.android.wrapper;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.style.ReplacementSpan;

/**
 * Replaces the text with itself plus a 4 px bar through its vertical middle. draw relies on
 * textSize and measuredWidth stored by getSize, so getSize must run first for the same text.
 */
public final class UnderlinedTextSpan extends ReplacementSpan {

	private int underlineColor = Color.BLACK;
	private int measuredWidth;
	private float textSize;

	public UnderlinedTextSpan(int color) {
		underlineColor = color;
	}


	@Override
	public final void draw(Canvas canvas, CharSequence text, int start, int end, float x, int top, int y, int bottom,
			Paint paint) {
		// Create a new paint object for the line
		Paint bgPaint = new Paint();
		bgPaint.setColor(underlineColor);
		// Set the size based on the original paint
		paint.setTextSize(textSize);
		// Draw the text
		canvas.drawText(text.subSequence(start, end).toString(), x, y, paint);
		// Draw the line through the middle of the text
		float fm = (paint.ascent() + paint.descent()) / 2;
		float lineY = y + fm;
		canvas.drawRect(x, lineY, x + measuredWidth, lineY + 4, bgPaint);
	}


	@Override
	public final int getSize(Paint paint, CharSequence text, int start, int end, Paint.FontMetricsInt fm) {
		// Save the original size
		textSize = paint.getTextSize();
		// Calculate size based on original paint
		int w = (int) paint.measureText(text, start, end);
		measuredWidth = w;
		return w;
	}
}
