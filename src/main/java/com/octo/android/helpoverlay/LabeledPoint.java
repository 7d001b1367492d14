package com.octo.android.helpoverlay;

import android.graphics.Point;
import android.view.View;

import com.octo.android.helpoverlay.items.ViewTarget;

/**
 * A point on the screen with the help text shown there.
 */
public class LabeledPoint {
	private final Point point;
	private final String text;

	/** The centre of the view, in screen coordinates. */
	public LabeledPoint(View view, String text) {
		this(new ViewTarget(view).getPoint(), text);
	}

	public LabeledPoint(Point point, String text) {
		this.point = point;
		this.text = text;
	}

	public Point getPoint() {
		return point;
	}

	public String getText() {
		return text;
	}
}
