package com.octo.android.helpoverlay.items;

import android.app.Activity;
import android.graphics.Point;
import android.util.TypedValue;
import android.view.View;

/**
 * An item of the activity's action bar, by its menu id; 0 stands for the home (drawer) button at
 * the start of the bar.
 */
public class ActionItemTarget implements Target {
	private final Activity activity;
	private final int itemId;

	public ActionItemTarget(Activity activity, int itemId) {
		this.activity = activity;
		this.itemId = itemId;
	}

	@Override
	public Point getPoint() {
		if (itemId != 0)
			return new ViewTarget(activity.findViewById(itemId)).getPoint();

		// The home button is a square of the bar's height at its start; before the first layout
		// the height comes from the theme.
		View bar = activity.findViewById(android.support.v7.appcompat.R.id.action_bar);
		int[] location = new int[2];
		bar.getLocationOnScreen(location);
		int height = bar.getHeight();
		if (height == 0) {
			TypedValue size = new TypedValue();
			activity.getTheme().resolveAttribute(android.support.v7.appcompat.R.attr.actionBarSize, size, true);
			height = TypedValue.complexToDimensionPixelSize(size.data, activity.getResources().getDisplayMetrics());
		}
		int half = height / 2;
		return new Point(location[0] + half, location[1] + half);
	}
}
