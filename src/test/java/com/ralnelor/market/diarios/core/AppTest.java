package com.ralnelor.market.diarios.core;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.*;
import android.os.Looper;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.widget.ListView;

import com.ralnelor.market.diarios.controls.sectionlist.NavDrawerItem;
import com.ralnelor.market.diarios.core.activities.*;
import com.ralnelor.market.diarios.core.data.dao.DaoFactory;
import com.ralnelor.market.diarios.core.data.entities.Sites;

import java.io.InputStream;
import java.net.URL;
import java.time.Duration;
import java.util.*;
import java.util.concurrent.locks.LockSupport;
import java.util.function.BooleanSupplier;

import org.robolectric.*;
import org.robolectric.shadows.*;

/** Shared steps of the tests: the launcher's part, waiting for background work, lists, the drawer. */
public final class AppTest {
	public static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Runs the main looper until the condition holds (background tasks run on real threads). */
	public static void waitFor(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 15000;
		for (idle(); !condition.getAsBoolean(); shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50)))
			if (System.currentTimeMillis() > end)
				throw new AssertionError("timed out");
			else
				LockSupport.parkNanos(10_000_000);
	}

	/** The launcher's part: Splash, its timer and update check (an offer is put off), then Main. */
	public static Main launch() {
		Splash splash = Robolectric.buildActivity(Splash.class).setup().get();
		waitFor(() -> {
			if (ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing())
				((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
			return shadowOf(splash).peekNextStartedActivity() != null;
		});
		return main(shadowOf(splash).getNextStartedActivity());
	}

	/** Main started with the intent, its favourites list loaded. */
	public static Main main(Intent intent) {
		Main main = Robolectric.buildActivity(Main.class, intent).setup().get();
		waitFor(() -> list(main, android.R.id.list) == null || list(main, android.R.id.list).getAdapter() != null);
		return main;
	}

	/** Main's intent for the favourite site with that id, as a tap on it opens it. */
	public static Intent site(int idSite) throws Exception {
		favourites(idSite);
		return new Intent(RuntimeEnvironment.getApplication(), Main.class).putExtra("id_site", catalogue().get(idSite - 1));
	}

	public static ListView list(Activity activity, int id) {
		return (ListView) activity.findViewById(id);
	}

	/** The names of a list's sites or drawer entries. */
	public static List<String> labels(ListView list) {
		List<String> labels = new ArrayList<>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			Object item = list.getAdapter().getItem(i);
			labels.add(item instanceof Sites ? ((Sites) item).getShortText() : ((NavDrawerItem) item).getLabel());
		}
		return labels;
	}

	public static void click(ListView list, int position) {
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
		idle();
	}

	public static Menu menu(Activity activity) {
		return ((Toolbar) activity.findViewById(R.id.action_bar)).getMenu();
	}

	/** Installs an app whose activity (full class name) takes the intents of the filter. */
	public static void install(Activity activity, String activityClass, IntentFilter filter) {
		ComponentName component = new ComponentName(activityClass.substring(0, activityClass.lastIndexOf('.')), activityClass);
		shadowOf(activity.getPackageManager()).addActivityIfNotPresent(component);
		shadowOf(activity.getPackageManager()).addIntentFilterForActivity(component, filter);
	}

	/** What the backend stand-in has recorded. */
	public static String records() {
		try (InputStream in = new URL(RuntimeEnvironment.getApplication().getString(R.string.server_url) + "/records").openStream()) {
			return new String(in.readAllBytes(), "UTF-8");
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}

	public static List<Sites> catalogue() throws Exception {
		return DaoFactory.getInstance().getSitesDao().getAllSites();
	}

	/** Marks the catalogue sites with these ids as favourites. */
	public static void favourites(int... ids) throws Exception {
		for (int id : ids) {
			Sites site = catalogue().get(id - 1);
			site.setFavourite(1);
			DaoFactory.getInstance().getSitesDao().update(site);
		}
	}

	/** Lets the drawer's slide finish. */
	public static void settle(Activity activity) {
		for (int i = 0; i < 100; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
			activity.findViewById(R.id.drawer_layout).computeScroll();
		}
	}
}
