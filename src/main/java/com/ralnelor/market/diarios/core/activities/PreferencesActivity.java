package com.ralnelor.market.diarios.core.activities;

import android.os.Bundle;
import android.preference.PreferenceActivity;

import com.ralnelor.market.diarios.core.R;

/**
 * Browser settings before API 14, stored in the default shared preferences.
 */
public class PreferencesActivity extends PreferenceActivity {
	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.preferences);
	}
}
