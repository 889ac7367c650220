package com.belratix.base.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.Layout;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.widget.TextView;

/** A label whose letters have a dark outline, readable on any background. */
public class S8StrokedLabel extends TextView {
	private final int strokeColor = Color.BLACK;
	private final float strokeWidth;

	public S8StrokedLabel(Context context) {
		this(context, null);
	}

	public S8StrokedLabel(Context context, AttributeSet attrs) {
		super(context, attrs);
		strokeWidth = 3 * context.getResources().getDisplayMetrics().density;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		Layout layout = getLayout();
		if (layout != null) {
			TextPaint paint = getPaint();
			Paint.Style style = paint.getStyle();
			int color = paint.getColor();
			float width = paint.getStrokeWidth();
			paint.setStyle(Paint.Style.STROKE);
			paint.setStrokeWidth(strokeWidth);
			paint.setColor(strokeColor);
			canvas.save();
			canvas.translate(getTotalPaddingLeft(), getTotalPaddingTop());
			layout.draw(canvas);
			canvas.restore();
			paint.setStyle(style);
			paint.setStrokeWidth(width);
			paint.setColor(color);
		}
		super.onDraw(canvas);
	}
}
