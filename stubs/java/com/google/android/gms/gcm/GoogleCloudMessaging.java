/*
 * Stand-in for the push-messaging service client (Google Cloud Messaging, not available here).
 * register() hands out this installation's registration id: made once, kept in the app's private
 * preferences, and the same on every later call. No message is ever delivered.
 */
package com.google.android.gms.gcm;

import android.content.Context;
import android.content.SharedPreferences;

import java.io.IOException;
import java.util.UUID;

public class GoogleCloudMessaging {
	private static final String PREFERENCES = "push_stand_in";

	private final Context context;

	private GoogleCloudMessaging(Context context) {
		this.context = context.getApplicationContext();
	}

	public static GoogleCloudMessaging getInstance(Context context) {
		return new GoogleCloudMessaging(context);
	}

	public String register(String senderId) throws IOException {
		if (senderId == null || senderId.isEmpty())
			throw new IOException("INVALID_SENDER");
		SharedPreferences preferences = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
		String key = "registration_id_" + senderId;
		String registrationId = preferences.getString(key, null);
		if (registrationId == null) {
			registrationId = UUID.randomUUID().toString();
			preferences.edit().putString(key, registrationId).commit();
		}
		return registrationId;
	}
}
