/*
 * Robolectric tests of the browser screen inside Main. Each test starts Main on one catalogue site
 * through open. It then drives the WebView's shadow, its clients and the browser fragment's menu,
 * and checks titles, loaded URLs, started intents, toasts and dialogs. open also sets the
 * controller field, which later steps use to recreate, pause, resume or destroy that same
 * activity. web and select rely on the layout of main_content and on the _browser_tag fragment
 * tag.
 */
package com.ralnelor.market.diarios.core;

import static com.ralnelor.market.diarios.core.AppTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.*;
import android.os.Looper;
import android.view.*;
import android.webkit.*;

import com.ralnelor.market.diarios.core.activities.Main;
import com.ralnelor.market.diarios.core.controls.Html5WebView;
import com.ralnelor.market.diarios.core.services.SPHelper;

import java.time.Duration;

import org.junit.*;
import org.junit.runner.*;
import org.robolectric.*;
import org.robolectric.android.controller.*;
import org.robolectric.shadows.*;

@RunWith(RobolectricTestRunner.class)
public class BrowserTest {
	/**
	 * Set by open and read by tests that drive the lifecycle afterwards; JUnit makes a new test
	 * instance per method, so it never carries over between tests.
	 */
	private ActivityController<Main> controller;

	/**
	 * Builds Main from the intent returned by site(idSite) and runs it through setup. It then
	 * waits until the options menu holds the share item, so menu lookups and select only run once
	 * the browser's items exist.
	 */
	private Main open(int idSite) throws Exception {
		controller = Robolectric.buildActivity(Main.class, site(idSite)).setup();
		waitFor(() -> menu(controller.get()).findItem(R.id.share) != null);
		return controller.get();
	}

	/**
	 * The Html5WebView is expected as child 1 of main_content; if another view sits there, the
	 * cast fails.
	 */
	private static Html5WebView web(Main main) {
		return (Html5WebView) ((ViewGroup) main.findViewById(R.id.main_content)).getChildAt(1);
	}

	/**
	 * Calls the browser fragment's onOptionsItemSelected directly, not Main's, so only the
	 * fragment's handling is exercised; the item is looked up in the current menu.
	 */
	private static void select(Main main, int item) {
		main.getSupportFragmentManager().findFragmentByTag("_browser_tag").onOptionsItemSelected(menu(main).findItem(item));
	}

	@Test
	public void opensTheSiteAndKeepsItAcrossRecreation() throws Exception {
		open(9);
		// Recreation must keep the site: after recreate, both the action bar title and the last
		// URL loaded into the new WebView come from site 9.
		controller.recreate();
		// Runs queued main-thread work from the recreated activity before the checks.
		idle();
		assertEquals("La Nación", controller.get().getSupportActionBar().getTitle());
		assertEquals("https://www.nacion.com", shadowOf(web(controller.get())).getLastLoadedUrl());
	}

	@Test
	public void closingThePageDestroysItsWebViewOnTheMainThread() throws Exception {
		// Keeps a reference to the WebView before teardown so its shadow can still be checked
		// after destroy.
		Html5WebView web = web(open(1));
		controller.pause().stop().destroy();
		// Advances the main looper by the zoom-controls timeout so delayed posts get to run;
		// destroy must have been called on the WebView by then.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getZoomControlsTimeout()));
		assertTrue(shadowOf(web).wasDestroyCalled());
	}

	@Test
	public void shareOffersOtherAppsTheSiteAndItsAddress() throws Exception {
		Main main = open(1);
		// Two installed apps accept a plain-text SEND, so the chooser has more than one candidate.
		IntentFilter send = new IntentFilter(Intent.ACTION_SEND, "text/plain");
		install(main, "com.example.mail.Share", send);
		install(main, "com.ralnelor.market.other.Share", send);
		select(main, R.id.share);
		Intent chooser = shadowOf(main).getNextStartedActivity();
		Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		// The share intent is targeted at the mail package installed first, and the chooser gets
		// an empty initial-intents array.
		assertEquals("com.example.mail", share.getPackage());
		assertEquals(0, chooser.getParcelableArrayExtra(Intent.EXTRA_INITIAL_INTENTS).length);
		// The subject is the site title, then " - ", then share_subject; the text begins with the
		// site URL followed by a newline.
		assertEquals("La Prensa - " + main.getString(R.string.share_subject), share.getStringExtra(Intent.EXTRA_SUBJECT));
		assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).startsWith("https://www.laprensani.com\n"));
	}

	@Test
	public void refreshReloadsAndOpenInBrowserFollowsTheFullScreenAd() throws Exception {
		Main main = open(1);
		select(main, R.id.refresh);
		// Refresh must reload the WebView exactly once.
		assertEquals(1, shadowOf(web(main)).getReloadInvocations());
		select(main, R.id.browser);
		// Choosing the browser item first shows a full-screen ad dialog, so nothing starts yet;
		// only dismissing it and idling starts the VIEW intent for the site URL.
		assertNull(shadowOf(main).peekNextStartedActivity());
		ShadowDialog.getLatestDialog().dismiss();
		idle();
		assertEquals("https://www.laprensani.com", shadowOf(main).getNextStartedActivity().getDataString());
	}

	@Test
	public void brokenLinkShowsAfterAnErrorUntilAPageLoadsAndReachesTheServer() throws Exception {
		Main main = open(5);
		// Error code -2 is WebViewClient.ERROR_HOST_LOOKUP.
		WebViewClient client = shadowOf(web(main)).getWebViewClient();
		String url = "https://www.despacho505.com";
		assertFalse(menu(main).findItem(R.id.broken_link).isVisible());
		client.onReceivedError(web(main), -2, "host lookup", url);
		// An error followed by a finished load makes broken_link visible; selecting it and then a
		// later finished load hide it again.
		client.onPageFinished(web(main), url);
		assertTrue(menu(main).findItem(R.id.broken_link).isVisible());
		select(main, R.id.broken_link);
		client.onPageFinished(web(main), url);
		assertFalse(menu(main).findItem(R.id.broken_link).isVisible());
		// The report arrives in records as "site=5 url=…", which waitFor polls for because it is
		// not there immediately.
		waitFor(() -> records().contains("site=5 url=" + url));
	}

	@Test
	public void downloadGoesToTheDownloadManagerOrShowsTheError() throws Exception {
		Main main = open(1);
		IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
		launcher.addCategory(Intent.CATEGORY_LAUNCHER);
		launcher.addCategory(Intent.CATEGORY_DEFAULT);
		// Installing the downloads UI launcher activity lets the download go to DownloadManager: a
		// start toast and one enqueued request.
		install(main, "com.android.providers.downloads.ui.DownloadList", launcher);
		DownloadListener download = shadowOf(web(main)).getDownloadListener();
		download.onDownloadStart("https://www.laprensani.com/a.pdf", "", "", "application/pdf", 1);
		assertEquals(main.getString(R.string.notif_star_download), ShadowToast.getTextOfLatestToast());
		assertEquals(1, shadowOf((DownloadManager) main.getSystemService(Context.DOWNLOAD_SERVICE)).getRequestCount());

		// With that activity removed and checkActivities on, Robolectric rejects starts of
		// activities that don't resolve, so the next download must show download_error instead.
		shadowOf(main.getPackageManager()).removeActivity(new ComponentName("com.android.providers.downloads.ui",
				"com.android.providers.downloads.ui.DownloadList"));
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		download.onDownloadStart("https://www.laprensani.com/b.pdf", "", "", "application/pdf", 1);
		assertEquals(main.getString(R.string.download_error), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void backClosesTheVideoThenStepsBackThenAsksToExit() throws Exception {
		Main main = open(1);
		Html5WebView web = web(main);
		// Back is handled in order: first it closes a showing custom view without navigating, then
		// it calls goBack while there is history, then it asks whether to exit.
		shadowOf(web).setCanGoBack(true);
		shadowOf(web).getWebChromeClient().onShowCustomView(new View(main), () -> { });
		main.onBackPressed();
		assertFalse(web.inCustomView());
		assertEquals(0, shadowOf(web).getGoBackInvocations());
		main.onBackPressed();
		assertEquals(1, shadowOf(web).getGoBackInvocations());

		// With no history, back shows the exit dialog: the negative button keeps Main running, the
		// positive one finishes it.
		shadowOf(web).setCanGoBack(false);
		main.onBackPressed();
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		idle();
		assertFalse(main.isFinishing());
		main.onBackPressed();
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertTrue(main.isFinishing());
	}

	@Test
	public void settingsAreReappliedOnceOnReturn() throws Exception {
		Main main = open(1);
		WebView web = web(main);
		// Text size "4" and keep-screen-on false take effect only after the settings row (drawer
		// row 2) is opened and Main resumes; "4" gives a text zoom of 200.
		SPHelper.getSharedPreferencies().edit().putString("pref_text_size", "4").putBoolean("pref_keep_screen_on", false).commit();
		click(list(main, R.id.left_drawer), 2);
		controller.pause().resume();
		assertEquals(200, web.getSettings().getTextZoom());
		assertEquals(0, main.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		// Changing the preference again without opening settings leaves the zoom at 200, so
		// settings are reapplied only on the resume that follows the settings entry.
		SPHelper.getSharedPreferencies().edit().putString("pref_text_size", "0").commit();
		controller.pause().resume();
		assertEquals(200, web.getSettings().getTextZoom());
	}

	@Test
	public void progressBarShowsWhileLoadingAndHidesAt100() throws Exception {
		Main main = open(1);
		View bar = main.findViewById(R.id.web_view_progress_bar);
		WebChromeClient chrome = shadowOf(web(main)).getWebChromeClient();
		// Progress 100 hides the bar, and a lower value such as 40 shows it again.
		chrome.onProgressChanged(web(main), 100);
		assertEquals(View.GONE, bar.getVisibility());
		chrome.onProgressChanged(web(main), 40);
		assertEquals(View.VISIBLE, bar.getVisibility());
	}
}
