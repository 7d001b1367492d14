/*
 * Talks to the backend over HttpURLConnection. Every call goes through request, which sends the
 * form as a POST body when one is given, otherwise a plain GET, and parses a 200 answer into a
 * key/value map. getAppVersion and registerUser block their caller. The favourite and broken-link
 * reports run on an AsyncTask through sendInBackground and ignore the answer. Each report carries
 * the user id from SPHelper, which reads 0 until registerUser's result has been stored.
 */
package com.ralnelor.market.diarios.core.services;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.ralnelor.market.diarios.core.R;
import com.ralnelor.market.diarios.core.utils.AppUpdater;
import com.ralnelor.market.diarios.core.utils.CompatUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

/**
 * Client of the app's backend, at the address in R.string.server_url. Requests are form-encoded
 * and answers are key=value lines. A failed call is logged and the app goes on.
 */
public class ServiceManager {
	private static final String TAG = "ServiceManager";
	/**
	 * In milliseconds, and used for both the connect and the read timeout, so a silent server
	 * fails a call after about 10 seconds at each stage.
	 */
	private static final int TIMEOUT = 10000;

	private final String serverUrl;

	public ServiceManager(Context context) {
		serverUrl = context.getString(R.string.server_url);
	}

	/**
	 * The newest version of the app, or null when the server can't be reached. Blocks: call it
	 * off the UI thread.
	 */
	public AppUpdater.AppVersion getAppVersion() {
		try {
			// A null form makes this a GET. A missing versionCode line reaches parseInt as null
			// and throws, and the catch turns that into a null result.
			Map<String, String> answer = request("/version", null);
			return new AppUpdater.AppVersion(Integer.parseInt(answer.get("versionCode")),
					answer.get("versionName"));
		} catch (Exception e) {
			Log.w(TAG, "version check failed", e);
			return null;
		}
	}

	/**
	 * Registers the push registration id and returns the user id the server gives it. Blocks.
	 */
	public int registerUser(String registrationId) throws IOException {
		// The id is URL-encoded so that reserved characters survive the form. An answer with no
		// userId line makes parseInt throw, and unlike getAppVersion, that error reaches the
		// caller, GcmRegister, which logs it.
		return Integer.parseInt(request("/register", "registrationId="
				+ URLEncoder.encode(registrationId, "UTF-8")).get("userId"));
	}

	public void sendFavoriteFromTask(int idSite, boolean favourite) {
		// The flag is sent as the text true or false. The report is only queued here, and this
		// method returns at once.
		sendInBackground("/favorite", "userId=" + SPHelper.getUserId() + "&idSite=" + idSite
				+ "&favourite=" + favourite);
	}

	public void sendBrokenLink(int idSite, String url) {
		try {
			// String.valueOf turns a null url into the text "null" before encoding.
			sendInBackground("/broken_link", "userId=" + SPHelper.getUserId() + "&idSite=" + idSite
					+ "&url=" + URLEncoder.encode(String.valueOf(url), "UTF-8"));
		} catch (IOException e) {
			Log.w(TAG, "broken link not sent", e);
		}
	}

	private void sendInBackground(final String path, final String form) {
		CompatUtils.startCompatibleTask(new AsyncTask<Void, Void, Void>() {
			@Override
			protected Void doInBackground(Void... params) {
				try {
					// The answer map is discarded, and any failure, including a non-200 status, is
					// only logged.
					request(path, form);
				} catch (Exception e) {
					Log.w(TAG, path + " not sent", e);
				}
				return null;
			}
		});
	}

	private Map<String, String> request(String path, String form) throws IOException {
		HttpURLConnection connection = (HttpURLConnection) new URL(serverUrl + path).openConnection();
		try {
			connection.setConnectTimeout(TIMEOUT);
			connection.setReadTimeout(TIMEOUT);
			// Setting doOutput switches HttpURLConnection to POST; without a form, the request
			// stays a GET with no body.
			if (form != null) {
				connection.setDoOutput(true);
				connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
				OutputStream out = connection.getOutputStream();
				out.write(form.getBytes("UTF-8"));
				out.close();
			}
			// Any status other than 200 becomes an IOException, so callers get one failure path
			// for both network and server errors.
			if (connection.getResponseCode() != HttpURLConnection.HTTP_OK)
				throw new IOException(path + ": HTTP " + connection.getResponseCode());
			Map<String, String> answer = new HashMap<String, String>();
			BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream(), "UTF-8"));
			for (String line; (line = reader.readLine()) != null;) {
				// Only the first '=' splits a line, so "a=b=c" maps a to "b=c". Lines with no '=',
				// or starting with one, are skipped, and a repeated key keeps its last value.
				int eq = line.indexOf('=');
				if (eq > 0)
					answer.put(line.substring(0, eq), line.substring(eq + 1));
			}
			reader.close();
			return answer;
		} finally {
			// Runs after success and after every exception, so the connection is released either
			// way.
			connection.disconnect();
		}
	}
}
