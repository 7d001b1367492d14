package com.ralnelor.market.diarios.core.widget;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The page-load progress bar of the browser layout.
 */
public class ProgressBar extends android.widget.ProgressBar {
	public ProgressBar(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
