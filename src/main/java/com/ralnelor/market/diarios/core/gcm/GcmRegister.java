package com.ralnelor.market.diarios.core.gcm;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.ralnelor.market.diarios.core.R;
import com.ralnelor.market.diarios.core.services.SPHelper;
import com.ralnelor.market.diarios.core.services.ServiceManager;
import com.ralnelor.market.diarios.core.utils.CompatUtils;

/**
 * Takes a push registration id, registers it with the backend and keeps the user id it answers.
 * All of it runs in the background; a failure is logged and retried on the next start.
 */
public class GcmRegister {
	private static final String TAG = "GcmRegister";

	public void register(Activity activity) {
		final Context context = activity.getApplicationContext();
		CompatUtils.startCompatibleTask(new AsyncTask<Void, Void, Void>() {
			@Override
			protected Void doInBackground(Void... params) {
				try {
					String registrationId = GoogleCloudMessaging.getInstance(context)
							.register(context.getString(R.string.gcm_sender_id));
					SPHelper.setUserId(new ServiceManager(context).registerUser(registrationId));
				} catch (Exception e) {
					Log.w(TAG, "push registration failed", e);
				}
				return null;
			}
		});
	}
}
