/*
 * Compares a version reported by the server with the installed versionCode and reports the outcome
 * through a VersionUpdater. init answers synchronously when no update is needed. Otherwise the
 * answer comes later from a dialog that cannot be cancelled, so a caller must wait for exactly one
 * of the two callbacks before going on.
 */
package com.ralnelor.market.diarios.core.utils;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

import com.ralnelor.market.diarios.core.R;

/**
 * Offers the store page when the server knows a newer version than the installed one.
 */
public class AppUpdater {
	public static class AppVersion {
		public final int versionCode;
		public final String versionName;

		public AppVersion(int versionCode, String versionName) {
			this.versionCode = versionCode;
			this.versionName = versionName;
		}
	}

	public interface VersionUpdater {
		void onVersionUpdated();

		void onUpdateVersionLater();
	}

	/**
	 * A newer version shows a dialog: Update opens the store page, then onVersionUpdated; Later
	 * calls onUpdateVersionLater. Otherwise onVersionUpdated is called at once.
	 */
	public void init(final Activity activity, AppVersion version, final VersionUpdater updater)
			throws PackageManager.NameNotFoundException {
		int installed = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionCode;
		// An equal code counts as up to date. In BackendTest, versions 0 and 1 go straight on, and
		// only 2 shows the dialog.
		if (version.versionCode <= installed) {
			updater.onVersionUpdated();
			return;
		}

		// Not cancelable, so Back or a tap outside cannot close the dialog without one of the
		// callbacks running.
		CompatUtils.getAlertDialogBuilder(activity).setCancelable(false)
				.setTitle(R.string.update_title)
				.setMessage(activity.getString(R.string.update_message, version.versionName))
				.setPositiveButton(R.string.update_now, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// The store page is started before onVersionUpdated, so the caller's next
						// step runs after the store launch.
						openStorePage(activity);
						updater.onVersionUpdated();
					}
				}).setNegativeButton(R.string.update_later, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						updater.onUpdateVersionLater();
					}
				}).show();
	}

	private void openStorePage(Activity activity) {
		String id = activity.getPackageName();
		try {
			// The market: scheme is tried first. When no app handles it, the web address of the
			// same store page is opened instead; a failure there propagates to the caller.
			activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + id)));
		} catch (ActivityNotFoundException e) {
			activity.startActivity(new Intent(Intent.ACTION_VIEW,
					Uri.parse("http://play.google.com/store/apps/details?id=" + id)));
		}
	}
}
