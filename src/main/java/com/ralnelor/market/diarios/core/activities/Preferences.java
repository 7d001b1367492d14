/*
 * Shows the settings screen by putting SettingsFragment, which loads R.xml.preferences, into the
 * activity's content area. isValidFragment accepts only that fragment's class name, so this
 * activity can't be asked to load any other fragment by name.
 */
package com.ralnelor.market.diarios.core.activities;

import android.annotation.TargetApi;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceActivity;
import android.preference.PreferenceFragment;

import com.ralnelor.market.diarios.core.R;

/**
 * Browser settings (API 14 and later), stored in the default shared preferences.
 */
@TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
public class Preferences extends PreferenceActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getFragmentManager().beginTransaction()
				.replace(android.R.id.content, new SettingsFragment()).commit();
	}

	@Override
	protected boolean isValidFragment(String fragmentName) {
		// Any other name, including null, is refused.
		return SettingsFragment.class.getName().equals(fragmentName);
	}

	public static class SettingsFragment extends PreferenceFragment {
		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			addPreferencesFromResource(R.xml.preferences);
		}
	}
}
