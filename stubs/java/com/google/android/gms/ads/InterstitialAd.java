/*
 * Stand-in for the ad network's full-screen ad (not available here): a plain full-screen dialog
 * with the word "Anuncio"; a tap closes it, and closing runs the given callback.
 */
package com.google.android.gms.ads;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

public class InterstitialAd {
	private final Activity activity;

	public InterstitialAd(Activity activity) {
		this.activity = activity;
	}

	public Dialog show(final Runnable onClosed) {
		final Dialog dialog = new Dialog(activity, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
		TextView content = new TextView(activity);
		content.setText("Anuncio");
		content.setGravity(Gravity.CENTER);
		content.setTextColor(Color.WHITE);
		content.setTextSize(32);
		content.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.setContentView(content);
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface d) {
				onClosed.run();
			}
		});
		dialog.show();
		return dialog;
	}
}
