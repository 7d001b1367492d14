/*
 * Paints each point's drawable and text layout from the adapter, with alpha rising from 0 to 255
 * over ANIMATION_DURATION milliseconds of uptime. onDraw works out the progress from
 * animationStart and calls invalidate again while the progress is below 1, so the fade runs as a
 * chain of redraws. resetAnimation restarts the clock and terminateAnimation jumps straight to
 * full opacity. With no adapter set, nothing is drawn.
 */
package com.octo.android.helpoverlay;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;
import android.text.Layout;
import android.util.AttributeSet;
import android.view.View;

/**
 * Overlay that draws each drawable of its adapter and the text layout at the matching point,
 * fading them in over ANIMATION_DURATION.
 */
public class DrawView extends View {
	private static final long ANIMATION_DURATION = 600;

	private DrawViewAdapter adapter;
	private long animationStart;
	private boolean terminated;

	public DrawView(Context context, AttributeSet attrs) {
		super(context, attrs);
		resetAnimation();
	}

	public void setDrawViewAdapter(DrawViewAdapter adapter) {
		this.adapter = adapter;
		invalidate();
	}

	public boolean isAnimationTerminated() {
		// The animation is over once it is forced to end or once the full duration has passed.
		return terminated || SystemClock.uptimeMillis() - animationStart >= ANIMATION_DURATION;
	}

	/** Starts the fade-in again. */
	public void resetAnimation() {
		terminated = false;
		animationStart = SystemClock.uptimeMillis();
		invalidate();
	}

	/** Shows everything at once. */
	public void terminateAnimation() {
		terminated = true;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (adapter == null)
			return;
		float progress = isAnimationTerminated() ? 1f
				: (SystemClock.uptimeMillis() - animationStart) / (float) ANIMATION_DURATION;
		int alpha = (int) (255 * progress);
		for (int i = 0; i < adapter.getPointsCount(); i++) {
			Drawable drawable = adapter.getDrawableAt(i);
			drawable.setAlpha(alpha);
			drawable.draw(canvas);

			Point textPoint = adapter.getTextPointAt(i);
			Layout layout = adapter.getTextLayoutAt(i);
			// save and restore undo the translate, so the next drawable's bounds are read in the
			// view's own coordinates.
			canvas.save();
			canvas.translate(textPoint.x, textPoint.y);
			layout.getPaint().setAlpha(alpha);
			layout.draw(canvas);
			canvas.restore();
		}
		// Once everything is fully opaque, the redraw chain stops.
		if (progress < 1f)
			invalidate();
	}
}
