package com.octo.android.helpoverlay.items;

import android.graphics.Point;

/**
 * Something on the screen the help overlay points at.
 */
public interface Target {
	/** Its centre, in screen coordinates. */
	Point getPoint();
}
