/*
 * Robolectric tests of the site catalogue and favourites: the catalogue filled on first run,
 * Main's navigation drawer, the favourites list with delete and sort, and the AbstractListActivity
 * and SiteAdapter classes. Favourites are stored with the favourites helper before Main starts.
 * The drawer reads them when Main is created, or on a resume after SPHelper's update flag is set.
 * In the drawer, rows 0–2 are fixed entries; when favourites exist, row 3 is a disabled header and
 * the favourites begin at row 4.
 */
package com.ralnelor.market.diarios.core;

import static com.ralnelor.market.diarios.core.AppTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.view.View;
import android.widget.*;

import com.ralnelor.market.diarios.core.activities.*;
import com.ralnelor.market.diarios.core.adapters.SiteAdapter;
import com.ralnelor.market.diarios.core.data.dao.DaoFactory;
import com.ralnelor.market.diarios.core.data.entities.Sites;
import com.ralnelor.market.diarios.core.fragments.FavoritesFragment;
import com.ralnelor.market.diarios.core.services.SPHelper;

import java.util.*;

import org.junit.*;
import org.junit.runner.*;
import org.robolectric.*;
import org.robolectric.android.controller.*;
import org.robolectric.fakes.*;
import org.robolectric.shadows.*;

@RunWith(RobolectricTestRunner.class)
public class FavoritesTest {
	/**
	 * The drawer is the ListView with id left_drawer; the favourites fragment's list uses
	 * android.R.id.list.
	 */
	private static ListView drawer(Main main) {
		return list(main, R.id.left_drawer);
	}

	private static ListView favouritesList(Main main) {
		return list(main, android.R.id.list);
	}

	private static boolean sortVisible(Main main) {
		return menu(main).findItem(R.id.sort).isVisible();
	}

	@Test
	public void firstRunFillsTheCatalogueFromItsFile() throws Exception {
		// Each set gathers distinct values over the catalogue; icons gathers whether icon text is
		// null, so a size of 2 means some sites have icon data and others don't.
		Set<Object> groups = new HashSet<>(), countries = new HashSet<>(), icons = new HashSet<>();
		for (Sites site : catalogue()) {
			groups.add(site.getGroupName());
			countries.add(site.getIdCountry());
			icons.add(site.getIconText() == null);
			assertFalse(site.isFavourite());
		}
		assertTrue(catalogue().size() >= 6 && groups.size() >= 2 && countries.size() >= 2 && icons.size() == 2);
		// Catalogue entry 0 is the site that the browser tests open as id 1.
		assertEquals("https://www.laprensani.com", catalogue().get(0).getURL());
	}

	@Test
	public void drawerListsFavouritesUnderTheirHeaderAndOpensEachEntry() throws Exception {
		// Favourites 9, 1 and 4 are listed in name order, not in the order given, below the header
		// at row 3.
		favourites(9, 1, 4);
		Main main = main(null);
		ListView drawer = drawer(main);
		assertEquals(List.of(main.getString(R.string.my_sites), "Confidencial", "La Nación", "La Prensa"),
				labels(drawer).subList(3, 7));
		assertFalse(drawer.getAdapter().isEnabled(3));

		// Rows 0 and 2 start SearchListSwipe and Preferences. A favourite row (5 here) becomes
		// checked, loads the browser fragment and sets the title. Row 1 swaps in FavoritesFragment
		// under _favorite_tag.
		click(drawer, 0);
		assertEquals(SearchListSwipe.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		click(drawer, 2);
		assertEquals(Preferences.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		click(drawer, 5);
		assertEquals(5, drawer.getCheckedItemPosition());
		assertNotNull(main.getSupportFragmentManager().findFragmentByTag("_browser_tag"));
		assertEquals("La Nación", main.getSupportActionBar().getTitle());
		click(drawer, 1);
		assertEquals(1, drawer.getCheckedItemPosition());
		assertTrue(main.getSupportFragmentManager().findFragmentByTag("_favorite_tag") instanceof FavoritesFragment);
	}

	@Test
	public void homeOpensTheDrawerAndBackOrHomeClosesIt() {
		Main main = main(null);
		// Runs twice, closing the drawer with back on the first pass and with home on the second;
		// settle is called before each check of the drawer state.
		for (boolean back : new boolean[] { true, false }) {
			main.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
			settle(main);
			assertTrue(main.isDrawerOpen());
			if (back)
				main.onBackPressed();
			else
				main.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
			settle(main);
			assertFalse(main.isDrawerOpen());
		}
		// Back while the drawer is open must only close it and never show the exit AlertDialog.
		assertTrue(ShadowDialog.getShownDialogs().stream().noneMatch(d -> d instanceof AlertDialog));
	}

	@Test
	public void drawerShowsChangedFavouritesOnTheNextResumeAfterTheFlag() throws Exception {
		// Main starts with no favourites, so the drawer has only its 3 fixed rows and no header.
		ActivityController<Main> controller = Robolectric.buildActivity(Main.class).setup();
		favourites(2);
		// A favourite added after Main is created does not reach the drawer on a plain resume.
		controller.pause().resume();
		assertEquals(3, drawer(controller.get()).getAdapter().getCount());
		// Once setUpdateNavigation(true) is set, the next resume rebuilds the drawer with
		// favourite 2 at row 4 and clears the flag.
		SPHelper.setUpdateNavigation(true);
		controller.pause().resume();
		assertEquals("El Nuevo Diario", labels(drawer(controller.get())).get(4));
		assertFalse(SPHelper.isUpdateNavigation());
	}

	@Test
	public void favouritesListOpensASiteAndDeletesOthers() throws Exception {
		favourites(1, 2);
		Main main = main(null);
		ListView list = favouritesList(main);
		assertEquals(List.of("El Nuevo Diario", "La Prensa"), labels(list));
		// A row's btDelete removes that site from the list and from the stored favourites, and
		// sets the update flag for the drawer.
		list.getAdapter().getView(0, null, list).findViewById(R.id.btDelete).performClick();
		assertEquals(List.of("La Prensa"), labels(list));
		assertEquals(1, DaoFactory.getInstance().getSitesDao().getFavourites().size());
		assertTrue(SPHelper.isUpdateNavigation());
		// Sort stays visible with one entry left and disappears once the list is empty.
		assertTrue(sortVisible(main));
		list.getAdapter().getView(0, null, list).findViewById(R.id.btDelete).performClick();
		assertFalse(sortVisible(main));

		// A new Main with favourite 3 as its only favourite: tapping list row 0 opens that site
		// and checks drawer row 4.
		favourites(3);
		Main other = main(null);
		click(favouritesList(other), 0);
		assertEquals("Hoy", other.getSupportActionBar().getTitle());
		assertEquals(4, drawer(other).getCheckedItemPosition());
	}

	@Test
	public void sortChoiceReordersListAndDrawerAndIsKept() throws Exception {
		// Sites 12, 9 and 1 are first shown in name order. Sort choice 1 reorders the list by
		// country, the drawer follows after a resume, and SPHelper keeps 1.
		favourites(12, 9, 1);
		ActivityController<Main> controller = Robolectric.buildActivity(Main.class).setup();
		Main main = controller.get();
		waitFor(() -> favouritesList(main).getAdapter() != null);
		assertEquals(List.of("El Heraldo", "La Nación", "La Prensa"), labels(favouritesList(main)));

		main.onOptionsItemSelected(new RoboMenuItem(R.id.sort));
		shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(1);
		List<String> byCountry = List.of("La Prensa", "La Nación", "El Heraldo");
		waitFor(() -> labels(favouritesList(main)).equals(byCountry));
		controller.pause().resume();
		assertEquals(byCountry, labels(drawer(main)).subList(4, 7));
		assertEquals(1, SPHelper.getSortPreference());
	}

	@Test
	public void startedWithASiteOpensItAndMarksItsRow() throws Exception {
		favourites(1);
		// Starting on site 6 while only site 1 is a favourite still places site 6 at drawer row 4,
		// checked and open.
		Main main = main(site(6));
		assertEquals("100% Noticias", main.getSupportActionBar().getTitle());
		assertEquals(4, drawer(main).getCheckedItemPosition());
		assertEquals("100% Noticias", labels(drawer(main)).get(4));
	}

	/** The smallest screen on AbstractListActivity: the catalogue, a tap toggles the favourite. */
	public static class SitesListActivity extends AbstractListActivity<Sites> {
		protected void setContentView() {
			setContentView(R.layout.list_fragment);
		}

		/**
		 * Starts loading with runTask(null); fetchData below ignores its params and returns the
		 * catalogue.
		 */
		protected void setControls() {
			runTask(null);
		}

		protected ListAdapter getListAdapter(List<Sites> items) {
			return new SiteAdapter(this, items, true);
		}

		/**
		 * Passing the item to updateSite toggles its favourite on each tap, as the test below
		 * checks.
		 */
		protected void onListItemClicked(Sites item) {
			updateSite(item);
		}

		protected List<Sites> fetchData(String[] params) throws Exception {
			return catalogue();
		}
	}

	@Test
	public void abstractListActivityLoadsBindsAndTogglesAFavourite() throws Exception {
		ListView list = list(Robolectric.buildActivity(SitesListActivity.class).setup().get(), android.R.id.list);
		waitFor(() -> list.getAdapter() != null);
		assertEquals(catalogue().size(), list.getAdapter().getCount());
		// Tapping row 2 twice adds and then removes the same favourite; in between, a freshly
		// built row shows its checkbox ticked.
		click(list, 2);
		assertEquals("Hoy", DaoFactory.getInstance().getSitesDao().getFavourites().get(0).getShortText());
		assertTrue(((CheckBox) list.getAdapter().getView(2, null, list).findViewById(android.R.id.checkbox)).isChecked());
		click(list, 2);
		assertEquals(0, DaoFactory.getInstance().getSitesDao().getFavourites().size());
	}

	@Test
	public void siteAdapterFallsBackToTheCountryArraysWithoutIconData() throws Exception {
		// Catalogue entry 9 has no icon data, so its row falls back to the country code as text, a
		// background drawable, and a country and group label from the country arrays.
		View row = new SiteAdapter(RuntimeEnvironment.getApplication(), List.of(catalogue().get(9))).getView(0, null, null);
		assertEquals("cr", ((TextView) row.findViewById(R.id.txt_icon)).getText().toString());
		assertNotNull(row.findViewById(R.id.txt_icon).getBackground());
		assertEquals("Costa Rica - Digitales", ((TextView) row.findViewById(android.R.id.text2)).getText().toString());
	}
}
