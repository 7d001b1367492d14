package com.ralnelor.market.diarios.core.utils;

import android.app.Activity;
import android.view.View;

import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.ralnelor.market.diarios.core.R;
import com.ralnelor.market.diarios.core.services.SPHelper;

/**
 * Drives the ad banner (R.id.ad_view) of the given activity's layout; an activity without one is
 * left alone. Ads are shown only while SPHelper.showAds().
 */
public class BannerHelper {
	private final Activity activity;

	private BannerHelper(Activity activity) {
		this.activity = activity;
	}

	public static BannerHelper getInstance(Activity activity) {
		return new BannerHelper(activity);
	}

	private AdView getBanner() {
		return (AdView) activity.findViewById(R.id.ad_view);
	}

	public void show() {
		AdView banner = getBanner();
		if (banner != null && SPHelper.showAds()) {
			banner.loadAd();
			banner.setVisibility(View.VISIBLE);
		}
	}

	public void hide() {
		AdView banner = getBanner();
		if (banner != null)
			banner.setVisibility(View.GONE);
	}

	public void resume() {
		AdView banner = getBanner();
		if (banner != null)
			banner.resume();
	}

	public void pause() {
		AdView banner = getBanner();
		if (banner != null)
			banner.pause();
	}

	public void destroy() {
		AdView banner = getBanner();
		if (banner != null)
			banner.destroy();
	}

	/**
	 * Shows the full-screen ad and runs onClosed when it is closed; without ads, runs it at once.
	 */
	public void showFullBanner(Activity activity, Runnable onClosed) {
		if (SPHelper.showAds())
			new InterstitialAd(activity).show(onClosed);
		else
			onClosed.run();
	}
}
