/*
 * Stand-in for the ad network's banner view (not available here): a plain strip with the word
 * "Anuncio" in place of a fetched ad.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

public class AdView extends TextView {
	public AdView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setGravity(Gravity.CENTER);
		setBackgroundColor(Color.rgb(0xFF, 0xE0, 0x82));
		setTextColor(Color.BLACK);
	}

	public void loadAd() {
		setText("Anuncio");
	}

	/** Nothing is fetched or refreshed in the stand-in, so there is nothing to resume. */
	public void resume() {
	}

	/** Nothing is fetched or refreshed in the stand-in, so there is nothing to pause. */
	public void pause() {
	}

	public void destroy() {
		setText(null);
	}
}
