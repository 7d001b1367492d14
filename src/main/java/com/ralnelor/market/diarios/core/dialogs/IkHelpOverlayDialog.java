package com.ralnelor.market.diarios.core.dialogs;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextPaint;
import android.util.TypedValue;

import com.ralnelor.market.diarios.core.R;
import com.octo.android.helpoverlay.DefaultDrawViewAdapter;
import com.octo.android.helpoverlay.DrawViewAdapter;
import com.octo.android.helpoverlay.HelpOverlayDialog;

/**
 * Overrides only the drawing adapter of the help-overlay dialog, so targets are drawn with the
 * pressed-handle drawable and this class's own label style.
 */
public class IkHelpOverlayDialog extends HelpOverlayDialog {

	private static final int	DEFAULT_FONT_SIZE	= 18;
	
	public IkHelpOverlayDialog(Context context) {
		super(context);
	}

	@Override
	public DrawViewAdapter getDrawViewAdapter() {
		Drawable drawable = getContext().getResources().getDrawable(R.drawable.ic_lockscreen_handle_pressed);
		TextPaint textPaint = new TextPaint();
		textPaint.setColor(getContext().getResources().getColor(android.R.color.white));
		textPaint.setShadowLayer(2.0f, 0.0f, 2.0f,
			getContext().getResources().getColor(android.R.color.black));
		textPaint.setAntiAlias(true);
		// The 18 is in density-independent pixels and is turned into pixels by display density,
		// e.g. 36 px at density 2.0; the text is white with a black shadow 2 px below it.
		textPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, DEFAULT_FONT_SIZE,
			getContext().getResources().getDisplayMetrics()));
		return new DefaultDrawViewAdapter(getContext(), drawable, textPaint, getListPoints());
	}
}
