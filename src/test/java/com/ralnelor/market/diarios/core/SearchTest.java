/*
 * Robolectric tests of SearchListSwipe. The left container shows search results and the right
 * container shows the catalogue ranking, each as a ListView with id android.R.id.list. open builds
 * the activity, with or without an ACTION_SEARCH query, and waits until both panes have adapters
 * before any check reads them.
 */
package com.ralnelor.market.diarios.core;

import static com.ralnelor.market.diarios.core.AppTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.*;
import android.view.*;
import android.widget.*;

import com.ralnelor.market.diarios.core.activities.*;
import com.ralnelor.market.diarios.core.data.dao.DaoFactory;
import com.ralnelor.market.diarios.core.data.entities.Sites;
import com.ralnelor.market.diarios.core.services.SPHelper;

import java.util.*;
import java.util.stream.Collectors;

import org.junit.*;
import org.junit.runner.*;
import org.robolectric.*;
import org.robolectric.android.controller.*;
import org.robolectric.annotation.*;
import org.robolectric.fakes.*;
import org.robolectric.shadows.*;

@RunWith(RobolectricTestRunner.class)
public class SearchTest {
	private static final int RESULTS = R.id.fragment_container_left;
	private static final int RANKING = R.id.fragment_container_right;

	private static SearchListSwipe open(String query) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), SearchListSwipe.class);
		// Without a query the intent has no action, and the results pane stays empty.
		if (query != null)
			intent.setAction(Intent.ACTION_SEARCH).putExtra(SearchManager.QUERY, query);
		SearchListSwipe search = Robolectric.buildActivity(SearchListSwipe.class, intent).setup().get();
		waitFor(() -> pane(search, RESULTS).getAdapter() != null && pane(search, RANKING).getAdapter() != null);
		return search;
	}

	private static ListView pane(SearchListSwipe search, int container) {
		return (ListView) search.findViewById(container).findViewById(android.R.id.list);
	}

	/**
	 * Builds a fresh row view for the position and reads its checkbox.
	 */
	private static boolean ticked(ListView list, int position) {
		return ((CheckBox) list.getAdapter().getView(position, null, list).findViewById(android.R.id.checkbox)).isChecked();
	}

	@Test
	public void newsDialogShowsCentredUntilItsButtonTurnsItOff() {
		open(null);
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		// The message text must be centred.
		assertEquals(Gravity.CENTER, ((TextView) dialog.findViewById(android.R.id.message)).getGravity() & Gravity.CENTER);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertFalse(dialog.isShowing());
		// After the positive button the dialog isn't shown on a later open; reset clears
		// Robolectric's record so getLatestDialog is null when nothing new appears.
		ShadowDialog.reset();
		open(null);
		assertNull(ShadowDialog.getLatestDialog());
	}

	@Test
	public void topRankingListsTheCatalogueWithFavouritesTicked() throws Exception {
		// With favourite 2 stored, ranking rows follow catalogue order, and row 1 is ticked while
		// row 0 isn't.
		favourites(2);
		ListView ranking = pane(open(null), RANKING);
		assertEquals(catalogue().stream().map(Sites::getShortText).collect(Collectors.toList()), labels(ranking));
		assertFalse(ticked(ranking, 0));
		assertTrue(ticked(ranking, 1));
	}

	@Test
	@Config(shadows = SearchableShadowSearchManager.class)
	public void searchViewSendsTheQueryAndResultsShowTheMatches() {
		SearchListSwipe search = open(null);
		assertEquals(0, pane(search, RESULTS).getAdapter().getCount());
		((SearchView) menu(search).findItem(R.id.menu_search).getActionView()).setQuery("prensa", true);
		Intent sent = shadowOf(search).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEARCH, sent.getAction());
		assertEquals(List.of("La Prensa"), labels(pane(open(sent.getStringExtra(SearchManager.QUERY)), RESULTS)));
	}

	@Test
	public void matchingTakesPartOfNameOrGroupInAnyCase() {
		// Matching is case-insensitive and takes part of a name or group; "digital" matches by
		// group, and no match leaves the list empty.
		assertEquals(List.of("El Nuevo Diario"), labels(pane(open("NUEVO"), RESULTS)));
		assertEquals(List.of("Confidencial", "Despacho 505", "CRHoy"), labels(pane(open("digital"), RESULTS)));
		assertEquals(0, pane(open("zzz"), RESULTS).getAdapter().getCount());
	}

	@Test
	public void tickingARowOrItsBoxTogglesTheFavouriteShownBackInMain() throws Exception {
		SearchListSwipe search = open("hoy");
		ListView results = pane(search, RESULTS);
		// Ticking row 1's box shows the add toast, and tapping row 0 ticks that row too. Main's
		// list and drawer then show both in name order, and unticking row 1 leaves one favourite.
		results.getAdapter().getView(1, null, results).findViewById(android.R.id.checkbox).performClick();
		assertEquals(String.format(search.getString(R.string.browser_add_favourite), "CRHoy"), ShadowToast.getTextOfLatestToast());
		click(results, 0);
		assertTrue(ticked(results, 0) && ticked(results, 1));

		Main main = main(null);
		assertEquals(List.of("CRHoy", "Hoy"), labels(list(main, android.R.id.list)));
		assertEquals(List.of("CRHoy", "Hoy"), labels(list(main, R.id.left_drawer)).subList(4, 6));
		click(results, 1);
		assertFalse(ticked(results, 1));
		assertEquals(1, DaoFactory.getInstance().getSitesDao().getFavourites().size());
	}

	@Test
	public void aResumeLeavesOnePaneInEachContainer() {
		ActivityController<SearchListSwipe> controller = Robolectric.buildActivity(SearchListSwipe.class).setup();
		// A pause and resume must not add a second fragment to either container.
		controller.pause().resume();
		idle();
		assertEquals(1, ((ViewGroup) controller.get().findViewById(RESULTS)).getChildCount());
		assertEquals(1, ((ViewGroup) controller.get().findViewById(RANKING)).getChildCount());
	}

	@Test
	public void homeGoesBack() {
		SearchListSwipe search = open(null);
		// Home finishes the activity.
		search.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
		assertTrue(search.isFinishing());
	}
}
