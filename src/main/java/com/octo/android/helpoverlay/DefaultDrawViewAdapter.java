/*
 * Places a copy of one shared drawable centred on each labeled point, and starts that point's text
 * at the drawable's lower-left corner. DrawView asks for these pieces by index, from 0 up to
 * getPointsCount(). The text wraps at the screen's width, measured from where the text starts.
 */
package com.octo.android.helpoverlay;

import android.content.Context;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;

import java.util.List;

/**
 * Draws the same drawable centred on each labeled point, with the point's text below it.
 */
public class DefaultDrawViewAdapter implements DrawViewAdapter {
	private final Context context;
	private final Drawable drawable;
	private final TextPaint textPaint;
	private final List<LabeledPoint> points;

	public DefaultDrawViewAdapter(Context context, Drawable drawable, TextPaint textPaint,
			List<LabeledPoint> points) {
		this.context = context;
		this.drawable = drawable;
		this.textPaint = textPaint;
		this.points = points;
	}

	@Override
	public int getPointsCount() {
		return points.size();
	}

	@Override
	public Drawable getDrawableAt(int index) {
		Point point = points.get(index).getPoint();
		// newDrawable().mutate() gives each point its own drawable, so the bounds set here and the
		// alpha DrawView sets later leave the shared original untouched.
		Drawable copy = drawable.getConstantState().newDrawable().mutate();
		int halfWidth = drawable.getIntrinsicWidth() / 2;
		int halfHeight = drawable.getIntrinsicHeight() / 2;
		// Example: a 40x40 drawable at (100,200) gets the bounds (80,180) to (120,220).
		copy.setBounds(point.x - halfWidth, point.y - halfHeight, point.x + halfWidth, point.y + halfHeight);
		return copy;
	}

	@Override
	public Point getTextPointAt(int index) {
		Point point = points.get(index).getPoint();
		// With the same 40x40 drawable at (100,200), the text starts at (80,220). A point at x=10
		// would give -10, which is clamped to 0.
		return new Point(Math.max(0, point.x - drawable.getIntrinsicWidth() / 2),
				point.y + drawable.getIntrinsicHeight() / 2);
	}

	/** The text wraps at the screen's width, less the point's offset. */
	@Override
	public Layout getTextLayoutAt(int index) {
		// Example: on a 1080-pixel-wide screen with text at x=80, the text wraps at 1000. Math.max
		// keeps the width at least 1 when the text starts at or past the right edge.
		int width = context.getResources().getDisplayMetrics().widthPixels - getTextPointAt(index).x;
		return new StaticLayout(points.get(index).getText(), textPaint, Math.max(1, width),
				Layout.Alignment.ALIGN_NORMAL, 1f, 0f, false);
	}
}
