/*
 * Wraps one static SharedPreferences, set by init, with a typed getter and setter for each app
 * setting. Each getter supplies its own default, so an unset key reads as ads on, user id 0, sort
 * 0, help shown, and the navigation and settings flags false. Each setter writes with commit,
 * which stores the change synchronously before it returns.
 */
package com.ralnelor.market.diarios.core.services;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * Static access to the app's values in the default shared preferences, the same file the
 * settings screen writes. init must run first (DiariosApplication does it).
 */
public class SPHelper {
	private static final String SHOW_ADS = "show_ads";
	private static final String USER_ID = "user_id";
	private static final String SORT = "sort_favorites";
	private static final String UPDATE_NAVIGATION = "update_navigation";
	private static final String SHOW_HELP = "show_help";
	private static final String PROCESS_DATA_TIME = "process_data_time";
	private static final String COME_FROM_SETTINGS = "come_from_settings";
	/**
	 * Milliseconds in 24 hours: 24*60*60*1000 = 86,400,000. The L keeps the product in long
	 * arithmetic.
	 */
	private static final long ONE_DAY = 24L * 60 * 60 * 1000;

	private static SharedPreferences preferences;

	public static void init(Context context) {
		preferences = PreferenceManager.getDefaultSharedPreferences(context);
	}

	public static SharedPreferences getSharedPreferencies() {
		return preferences;
	}

	public static boolean showAds() {
		return preferences.getBoolean(SHOW_ADS, true);
	}

	public static void setShowAds(boolean showAds) {
		preferences.edit().putBoolean(SHOW_ADS, showAds).commit();
	}

	public static int getUserId() {
		// 0 means no user id has been stored yet; BackendTest waits for this value to become
		// non-zero after push registration.
		return preferences.getInt(USER_ID, 0);
	}

	public static void setUserId(int userId) {
		preferences.edit().putInt(USER_ID, userId).commit();
	}

	public static int getSortPreference() {
		return preferences.getInt(SORT, 0);
	}

	public static void setSortPreference(int sort) {
		preferences.edit().putInt(SORT, sort).commit();
	}

	public static boolean isUpdateNavigation() {
		return preferences.getBoolean(UPDATE_NAVIGATION, false);
	}

	public static void setUpdateNavigation(boolean update) {
		preferences.edit().putBoolean(UPDATE_NAVIGATION, update).commit();
	}

	public static boolean showHelp() {
		return preferences.getBoolean(SHOW_HELP, true);
	}

	public static void setShowHelp(boolean showHelp) {
		preferences.edit().putBoolean(SHOW_HELP, showHelp).commit();
	}

	/**
	 * True when the data was never processed or was last processed over a day ago.
	 */
	public static boolean isTimeToProcessData() {
		long last = preferences.getLong(PROCESS_DATA_TIME, 0);
		// Example: a last run 25 hours ago gives 90,000,000 ms, which is above 86,400,000, so this
		// is true. Exactly 24 hours gives false, because the comparison is strictly greater.
		return last == 0 || System.currentTimeMillis() - last > ONE_DAY;
	}

	public static void updateTimeToProcessData() {
		// Stores the current time, which restarts the 24-hour window that isTimeToProcessData
		// checks.
		preferences.edit().putLong(PROCESS_DATA_TIME, System.currentTimeMillis()).commit();
	}

	public static boolean comeFromSettings() {
		return preferences.getBoolean(COME_FROM_SETTINGS, false);
	}

	public static void setComeFromSettings(boolean comeFromSettings) {
		preferences.edit().putBoolean(COME_FROM_SETTINGS, comeFromSettings).commit();
	}
}
