/*
 * Shows a splash layout and holds it until a background update check finishes, then opens Main.
 * The countdown timer and the update task share the isCheckingForUpdates flag. onResume raises the
 * flag and starts CheckForUpdateTask, and the timer restarts itself every 1.5 s while the flag is
 * still set. The flag is cleared when no version is fetched, when the fetch throws, or when an
 * AppUpdater callback reports update or postpone.
 */
package com.ralnelor.market.diarios.core.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;

import com.ralnelor.market.diarios.core.R;
import com.ralnelor.market.diarios.core.services.SPHelper;
import com.ralnelor.market.diarios.core.services.ServiceManager;
import com.ralnelor.market.diarios.core.utils.AppUpdater;
import com.ralnelor.market.diarios.core.utils.CompatUtils;
import com.ralnelor.market.diarios.core.utils.DeviceHelper;

public class Splash extends Activity {
	private CountDownTimer timer;
	private boolean isCheckingForUpdates = false;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    setContentView(R.layout.splash);
		
	    showSplash();
	}

	@Override
	public void onResume() {
		super.onResume();
		
		// Raised on the main thread before the check starts, so the timer can't miss it.
		isCheckingForUpdates = true;
		CompatUtils.startCompatibleTask(new CheckForUpdateTask(), false);
	}
	
	private void showSplash() {
		// 1500 ms in total with 1000 ms ticks; onTick does nothing, so only onFinish matters.
		timer = new CountDownTimer(1500, 1000) {
			@Override
			public void onTick(long millisUntilFinished) {}
			
			@Override
			public void onFinish() {
				// Restarting re-runs the full 1500 ms, so the screen waits in 1.5 s steps: a check
				// that takes 2 s misses the first finish and opens Main at about 3 s.
				if (isCheckingForUpdates)
					timer.start();
				else
					gotoFavorites();
			}
		};
		
		timer.start();
	}
	
	private void gotoFavorites() {
		Intent mainActivity = new Intent(this,Main.class);
		mainActivity.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(mainActivity);
	}
	
	/**
	 * Back is ignored while the splash is up.
	 */
	@Override
	public void onBackPressed() {
		// nothing....
	}
	
	final class CheckForUpdateTask extends AsyncTask<Boolean, String, Boolean> {
		private AppUpdater.AppVersion appVersion;
		
		@Override
		protected Boolean doInBackground(Boolean... show) {
			boolean result = true;
						
			try {
				// Null means the fetch was skipped, and onPostExecute then lets the splash
				// continue as it does on failure.
				appVersion = executeAppUpdater();
			} catch (Exception ex) {
				ex.printStackTrace();
				result = false;
			}
			
			return result;
		}
	
		@Override
		protected void onPostExecute(Boolean result) {
			if (appVersion != null && result) {
				try {
					AppUpdater appUpdater = new AppUpdater();
					
					appUpdater.init(Splash.this, appVersion, new AppUpdater.VersionUpdater() {
						@Override
						public void onVersionUpdated() {
							isCheckingForUpdates = false;
						}
						
						@Override
						public void onUpdateVersionLater() {
							isCheckingForUpdates = false;
						}
					});
				} catch (Exception ex) {
					ex.printStackTrace();
				}
				
				// Runs whenever a version was fetched, even if AppUpdater.init threw.
				SPHelper.updateTimeToProcessData();				
			} else {
				isCheckingForUpdates = false;
			}
		}
	}
	
	private AppUpdater.AppVersion executeAppUpdater() {
		AppUpdater.AppVersion version = null;
		
		// Test devices always fetch; other devices fetch only when SPHelper.isTimeToProcessData
		// allows it.
		if (DeviceHelper.isTestDevice(this) || SPHelper.isTimeToProcessData()) {
			ServiceManager serviceManager = new ServiceManager(this);
			
			version = serviceManager.getAppVersion();
		}
		
		return version;
	}
}
