package com.ralnelor.market.diarios.core.utils;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;

public class ThemeUtils {
	private static final float CORNER_RADIUS = 8f;

	/**
	 * A rounded rectangle filled with the colour (#RRGGBB or #AARRGGBB), behind a site's icon text.
	 */
	public static Drawable createCountryIconShape(String color) {
		GradientDrawable shape = new GradientDrawable();
		shape.setColor(Color.parseColor(color));
		shape.setCornerRadius(CORNER_RADIUS);
		return shape;
	}
}
