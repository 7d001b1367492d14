/*
 * Robolectric tests of the help overlay, the settings screen, fallbacks for out-of-range
 * preferences, and Main's menu actions. overlay picks the showing IkHelpOverlayDialog from the
 * dialogs Robolectric has recorded. opened selects a menu item and returns the data of the next
 * started activity. The overlay's dismissed state carries over to later Main instances until
 * showHelpAgain resets it.
 */
package com.ralnelor.market.diarios.core;

import static com.ralnelor.market.diarios.core.AppTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.*;
import android.graphics.Rect;
import android.preference.*;
import android.view.ViewGroup;
import android.webkit.*;
import android.widget.TextView;

import com.octo.android.helpoverlay.*;
import com.ralnelor.market.diarios.core.activities.*;
import com.ralnelor.market.diarios.core.dialogs.*;
import com.ralnelor.market.diarios.core.services.SPHelper;

import org.junit.*;
import org.junit.runner.*;
import org.robolectric.*;
import org.robolectric.fakes.*;
import org.robolectric.shadows.*;
import org.robolectric.util.*;

@RunWith(RobolectricTestRunner.class)
public class HelpSettingsTest {
	private static Dialog overlay() {
		return ShadowDialog.getShownDialogs().stream().filter(d -> d instanceof IkHelpOverlayDialog && d.isShowing())
				.findFirst().orElse(null);
	}

	/**
	 * Only for items that start an activity: otherwise getNextStartedActivity returns null and
	 * getDataString throws.
	 */
	private static String opened(Main main, int item) {
		main.onOptionsItemSelected(new RoboMenuItem(item));
		return shadowOf(main).getNextStartedActivity().getDataString();
	}

	@Test
	public void helpOverlayPointsAtTheDrawerButtonOnceUntilAskedAgain() {
		Main main = main(null);
		DrawView view = (DrawView) overlay().findViewById(R.id.drawView_move_content_demo);
		// Reads DrawView's private adapter field to reach the text and drawable it draws.
		DrawViewAdapter adapter = ReflectionHelpers.getField(view, "adapter");
		assertEquals(main.getString(R.string.menu_help), adapter.getTextLayoutAt(0).getText().toString());
		// The first drawable must be centred on the action bar's child 1, the drawer button, in
		// both x and y.
		Rect button = new Rect();
		((ViewGroup) main.findViewById(R.id.action_bar)).getChildAt(1).getGlobalVisibleRect(button);
		assertEquals(button.centerX(), adapter.getDrawableAt(0).getBounds().centerX());
		assertEquals(button.centerY(), adapter.getDrawableAt(0).getBounds().centerY());

		// A click dismisses the overlay, and a new Main doesn't show it again until showHelpAgain
		// is called with Main's simple name.
		view.performClick();
		assertNull(overlay());
		Main again = main(null);
		assertNull(overlay());
		new HelpOverlay().showHelpAgain(again, Main.class.getSimpleName());
		main(null);
		assertNotNull(overlay());
	}

	@Test
	public void settingsScreenStoresWhereTheBrowserReads() {
		// The preference fragment sits in android.R.id.content. Its defaults are JavaScript on,
		// keep screen on, zoom "1" and text size "2". A value set here can be read back from
		// SPHelper's shared preferences, which the browser reads.
		PreferenceManager manager = ((PreferenceFragment) Robolectric.buildActivity(Preferences.class).setup().get()
				.getFragmentManager().findFragmentById(android.R.id.content)).getPreferenceManager();
		assertTrue(((CheckBoxPreference) manager.findPreference("pref_enable_javascript")).isChecked());
		assertTrue(((CheckBoxPreference) manager.findPreference("pref_keep_screen_on")).isChecked());
		assertEquals("1", ((ListPreference) manager.findPreference("pref_default_zoom")).getValue());
		ListPreference textSize = (ListPreference) manager.findPreference("pref_text_size");
		assertEquals("2", textSize.getValue());
		textSize.setValue("3");
		assertEquals("3", SPHelper.getSharedPreferencies().getString("pref_text_size", null));
	}

	@Test
	public void textSizeAndZoomOutsideTheListsFallBack() throws Exception {
		// Text size "9" and zoom "7" fall outside the lists, so the WebView falls back to a text
		// zoom of 100 and MEDIUM default zoom.
		SPHelper.getSharedPreferencies().edit().putString("pref_text_size", "9").putString("pref_default_zoom", "7").commit();
		WebView web = (WebView) ((ViewGroup) main(site(1)).findViewById(R.id.main_content)).getChildAt(1);
		assertEquals(100, web.getSettings().getTextZoom());
		assertEquals(WebSettings.ZoomDensity.MEDIUM, web.getSettings().getDefaultZoom());
	}

	@Test
	public void menuShareRateHelpContactAndAbout() throws Exception {
		Main main = main(null);
		IntentFilter filter = new IntentFilter(Intent.ACTION_SEND, "text/plain");
		install(main, "com.example.mail.Share", filter);
		// The about item shares the app's store page as plain text, using the https form of the
		// page for this package.
		main.onOptionsItemSelected(new RoboMenuItem(R.id.about));
		Intent share = shadowOf(main).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		String page = "play.google.com/store/apps/details?id=" + main.getPackageName();
		assertEquals("https://" + page, share.getStringExtra(Intent.EXTRA_TEXT));

		// Rate first opens the market scheme. Once a browser is installed and unresolvable starts
		// are rejected, it opens the http store page instead.
		assertEquals("market://details?id=" + main.getPackageName(), opened(main, R.id.rate_app));
		filter = new IntentFilter(Intent.ACTION_VIEW);
		filter.addDataScheme("http");
		filter.addDataScheme("https");
		filter.addCategory(Intent.CATEGORY_DEFAULT);
		install(main, "com.example.browser.View", filter);
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		assertEquals("http://" + page, opened(main, R.id.rate_app));
		assertEquals(main.getString(R.string.help_url), opened(main, R.id.help));

		// Checks are turned off again so the contact chooser starts without a mail app. Its mail
		// intent targets mailto with contact_mail, and its subject contains the app name.
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(false);
		main.onOptionsItemSelected(new RoboMenuItem(R.id.contact));
		Intent mail = shadowOf(main).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("mailto:" + main.getString(R.string.contact_mail), mail.getDataString());
		assertTrue(mail.getStringExtra(Intent.EXTRA_SUBJECT).contains(main.getString(R.string.app_name)));

		main.onOptionsItemSelected(new RoboMenuItem(R.id.about_neonews));
		// About is built from the intent Main started and shows the app name, then about_version
		// filled with "1.0".
		About about = Robolectric.buildActivity(About.class, shadowOf(main).getNextStartedActivity()).setup().get();
		assertEquals(main.getString(R.string.app_name) + "\n" + main.getString(R.string.about_version, "1.0"),
				((TextView) about.findViewById(R.id.about_text)).getText().toString());
	}
}
