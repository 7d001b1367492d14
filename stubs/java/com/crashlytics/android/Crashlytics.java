/*
 * Stand-in for the Crashlytics crash-reporting library (not available here): the app's log lines
 * and caught exceptions go to the Android log instead of a crash-reporting service.
 */
package com.crashlytics.android;

import android.util.Log;

public class Crashlytics {
	private static final String TAG = "Crashlytics";

	public static void log(int priority, String tag, String message) {
		Log.println(priority, tag, message);
	}

	public static void logException(Throwable throwable) {
		Log.e(TAG, "non-fatal exception", throwable);
	}
}
