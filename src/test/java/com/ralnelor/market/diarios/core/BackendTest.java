/*
 * Robolectric tests of the update check at Splash, push registration, and the backend reports, run
 * against the server at R.string.server_url, whose log records() reads. Network calls run on real
 * background threads, so the helpers start Splash and then wait on the main looper. The version
 * check is exercised both through AppUpdater directly and through Splash, and the check time is
 * read and written through SPHelper. The last test routes every connection to an unreachable proxy
 * to show that failures stay quiet.
 */
package com.ralnelor.market.diarios.core;

import static com.ralnelor.market.diarios.core.AppTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.pm.ApplicationInfo;

import com.ralnelor.market.diarios.core.activities.*;
import com.ralnelor.market.diarios.core.services.*;
import com.ralnelor.market.diarios.core.utils.AppUpdater;

import java.io.IOException;
import java.net.*;
import java.util.*;

import org.junit.*;
import org.junit.runner.*;
import org.robolectric.*;
import org.robolectric.shadows.*;

@RunWith(RobolectricTestRunner.class)
public class BackendTest {
	/** Starts Splash and waits until it shows a dialog or opens an activity. */
	private static Splash splash() {
		Splash splash = Robolectric.buildActivity(Splash.class).setup().get();
		// Either outcome ends the wait: an update dialog was shown, or Main was started.
		waitFor(() -> ShadowDialog.getLatestDialog() != null || shadowOf(splash).peekNextStartedActivity() != null);
		return splash;
	}

	private static void opensMain(Splash splash) {
		waitFor(() -> shadowOf(splash).peekNextStartedActivity() != null);
		// getNextStartedActivity also removes the intent, so each call consumes one started
		// activity.
		assertEquals(Main.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
	}

	private static void answer(int button) {
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
		idle();
	}

	@Test
	public void newerServerVersionIsOfferedAtSplashThenMainOpens() {
		Splash splash = splash();
		// By now Splash has stored the check time, so no new check is due.
		assertFalse(SPHelper.isTimeToProcessData());
		answer(DialogInterface.BUTTON_POSITIVE);
		// The Update button's started activity is the store page under the market: scheme.
		assertEquals("market://details?id=" + splash.getPackageName(), shadowOf(splash).getNextStartedActivity().getDataString());
		opensMain(splash);
		// Clearing the preferences makes the check due again; launch then declines the offer with
		// Later and reaches Main.
		SPHelper.getSharedPreferencies().edit().clear().commit();
		launch();
	}

	@Test
	public void sameOrOlderVersionGoesOnAtOnceAndNewerWaitsForTheUser() throws Exception {
		Splash splash = Robolectric.buildActivity(Splash.class).get();
		List<String> calls = new ArrayList<>();
		AppUpdater.VersionUpdater updater = new AppUpdater.VersionUpdater() {
			public void onVersionUpdated() {
				calls.add("updated");
			}

			public void onUpdateVersionLater() {
				calls.add("later");
			}
		};
		// Splash is built but never created; it serves only as the Activity for the package
		// manager and the dialog.
		new AppUpdater().init(splash, new AppUpdater.AppVersion(1, "1.0"), updater);
		new AppUpdater().init(splash, new AppUpdater.AppVersion(0, "0.9"), updater);
		// Versions 1 and 0 are not newer than the installed one, so both call onVersionUpdated at
		// once and no dialog appears.
		assertNull(ShadowDialog.getLatestDialog());
		new AppUpdater().init(splash, new AppUpdater.AppVersion(2, "2.0"), updater);
		// Version 2 shows the dialog and adds no call until a button is pressed.
		assertEquals(List.of("updated", "updated"), calls);
		answer(DialogInterface.BUTTON_NEGATIVE);
		assertEquals(List.of("updated", "updated", "later"), calls);
	}

	@Test
	public void checkRunsOnlyWhenDueOrOnATestDevice() {
		// 25 hours ago is past the 86,400,000 ms limit, so the check is due.
		// updateTimeToProcessData then makes it fresh, so Splash skips it.
		SPHelper.getSharedPreferencies().edit().putLong("process_data_time", System.currentTimeMillis() - 25 * 3600_000L).commit();
		assertTrue(SPHelper.isTimeToProcessData());
		SPHelper.updateTimeToProcessData();
		opensMain(splash());
		assertNull(ShadowDialog.getLatestDialog());

		// The debuggable flag makes DeviceHelper.isTestDevice true, and Splash then checks even
		// though the time is fresh.
		RuntimeEnvironment.getApplication().getApplicationInfo().flags |= ApplicationInfo.FLAG_DEBUGGABLE;
		splash();
		assertNotNull(ShadowDialog.getLatestDialog());
	}

	@Test
	public void mainRegistersForPushOnceAndTheServerKnowsTheUser() {
		main(null);
		// Registration runs in the background, so the test polls until SPHelper holds a non-zero
		// user id.
		waitFor(() -> SPHelper.getUserId() != 0);
		int userId = SPHelper.getUserId();
		assertTrue(records().contains("user " + userId + " "));
		// With the id reset to 0, Main registers again, and the server is expected to give back
		// the same user id.
		SPHelper.setUserId(0);
		main(null);
		waitFor(() -> SPHelper.getUserId() != 0);
		assertEquals(userId, SPHelper.getUserId());

		// With a non-zero id already stored, Main is expected to leave it unchanged.
		SPHelper.setUserId(777);
		main(null);
		assertEquals(777, SPHelper.getUserId());
	}

	@Test
	public void favouritesReachTheServer() {
		SPHelper.setUserId(31);
		new ServiceManager(RuntimeEnvironment.getApplication()).sendFavoriteFromTask(8, true);
		// The report is asynchronous, so the test polls the server log for the line it records.
		waitFor(() -> records().contains("favourite user=31 site=8 favourite=true"));
	}

	@Test
	public void withTheServerDownEachCallFailsQuietlyAndTheAppGoesOn() {
		ProxySelector real = ProxySelector.getDefault();
		// Every URI is sent through a proxy on port 1 of localhost, where connections are expected
		// to be refused.
		ProxySelector.setDefault(new ProxySelector() {
			public List<Proxy> select(URI uri) {
				return List.of(new Proxy(Proxy.Type.HTTP, new InetSocketAddress("127.0.0.1", 1)));
			}

			public void connectFailed(URI uri, SocketAddress address, IOException e) {
			}
		});
		try {
			assertNull(new ServiceManager(RuntimeEnvironment.getApplication()).getAppVersion());
			opensMain(splash());
			assertNull(ShadowDialog.getLatestDialog());
			// A failed version check stores no time, so the check stays due.
			assertTrue(SPHelper.isTimeToProcessData());
			Main main = main(null);
			new ServiceManager(main).sendFavoriteFromTask(1, true);
			new ServiceManager(main).sendBrokenLink(1, "https://www.laprensani.com");
			// Both reports fail on background threads and are only logged; Main must keep running.
			idle();
			assertFalse(main.isFinishing());
		} finally {
			// Restored in finally so that later tests reach the server again.
			ProxySelector.setDefault(real);
		}
	}
}
