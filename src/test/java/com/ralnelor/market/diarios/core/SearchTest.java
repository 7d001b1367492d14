package com.ralnelor.market.diarios.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.SearchManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.TextView;

import com.ralnelor.market.diarios.core.activities.Main;
import com.ralnelor.market.diarios.core.activities.SearchListSwipe;
import com.ralnelor.market.diarios.core.data.dao.DaoFactory;
import com.ralnelor.market.diarios.core.data.entities.Sites;
import com.ralnelor.market.diarios.core.services.SPHelper;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SearchTest {
    private static SearchListSwipe open(String query) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SearchListSwipe.class);
        if (query != null)
            intent.setAction(Intent.ACTION_SEARCH).putExtra(SearchManager.QUERY, query);
        SearchListSwipe search = Robolectric.buildActivity(SearchListSwipe.class, intent).setup().get();
        AppTest.waitFor(() -> pane(search, R.id.fragment_container_left).getAdapter() != null
                && pane(search, R.id.fragment_container_right).getAdapter() != null);
        return search;
    }

    private static ListView pane(SearchListSwipe search, int container) {
        return (ListView) search.findViewById(container).findViewById(android.R.id.list);
    }

    private static List<String> names(ListView list) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++)
            names.add(((Sites) list.getAdapter().getItem(i)).getShortText());
        return names;
    }

    private static CheckBox box(ListView list, int position) {
        return (CheckBox) list.getAdapter().getView(position, null, list).findViewById(android.R.id.checkbox);
    }

    @Test
    public void newsDialogShowsCentredUntilItsButtonTurnsItOff() {
        open(null);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(Gravity.CENTER, ((TextView) dialog.findViewById(android.R.id.message)).getGravity() & Gravity.CENTER);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppTest.idle();
        assertFalse(dialog.isShowing());
        assertFalse(SPHelper.showHelp());

        ShadowDialog.reset();
        open(null);
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void topRankingListsTheCatalogueWithFavouritesTicked() throws Exception {
        AppTest.favourites(2);
        ListView ranking = pane(open(null), R.id.fragment_container_right);
        List<String> catalogue = new ArrayList<>();
        for (Sites site : AppTest.catalogue())
            catalogue.add(site.getShortText());
        assertEquals(catalogue, names(ranking));
        assertFalse(box(ranking, 0).isChecked());
        assertTrue(box(ranking, 1).isChecked());
    }

    @Test
    @Config(shadows = SearchableShadowSearchManager.class)
    public void searchViewSendsTheQueryAndResultsShowTheMatches() {
        SearchListSwipe search = open(null);
        assertEquals(0, pane(search, R.id.fragment_container_left).getAdapter().getCount());
        SearchView view = (SearchView) ((Toolbar) search.findViewById(R.id.action_bar)).getMenu()
                .findItem(R.id.menu_search).getActionView();
        view.setQuery("prensa", true);
        Intent sent = shadowOf(search).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEARCH, sent.getAction());
        assertEquals("prensa", sent.getStringExtra(SearchManager.QUERY));

        ListView results = pane(open("prensa"), R.id.fragment_container_left);
        assertEquals(List.of("La Prensa"), names(results));
    }

    @Test
    public void matchingTakesPartOfNameOrGroupInAnyCase() throws Exception {
        assertEquals(List.of("El Nuevo Diario"), names(pane(open("NUEVO"), R.id.fragment_container_left)));
        assertEquals(List.of("Confidencial", "Despacho 505", "CRHoy"),
                names(pane(open("digital"), R.id.fragment_container_left)));
        assertEquals(0, pane(open("zzz"), R.id.fragment_container_left).getAdapter().getCount());
    }

    @Test
    public void tickingARowOrItsBoxTogglesTheFavouriteShownBackInMain() throws Exception {
        SearchListSwipe search = open("hoy");
        ListView results = pane(search, R.id.fragment_container_left);
        assertEquals(List.of("Hoy", "CRHoy"), names(results));

        box(results, 1).performClick();
        assertEquals(String.format(search.getString(R.string.browser_add_favourite), "CRHoy"), ShadowToast.getTextOfLatestToast());
        results.performItemClick(results.getAdapter().getView(0, null, results), 0, 0);
        assertTrue(box(results, 0).isChecked());
        assertEquals(2, DaoFactory.getInstance().getSitesDao().getFavourites().size());

        Main main = AppTest.main(null);
        ListView favourites = (ListView) main.findViewById(android.R.id.list);
        assertEquals(2, favourites.getAdapter().getCount());
        assertEquals(6, ((ListView) main.findViewById(R.id.left_drawer)).getAdapter().getCount());

        results.performItemClick(results.getAdapter().getView(1, null, results), 1, 1);
        assertFalse(box(results, 1).isChecked());
        assertEquals(1, DaoFactory.getInstance().getSitesDao().getFavourites().size());
    }

    @Test
    public void homeGoesBack() {
        SearchListSwipe search = open(null);
        search.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
        assertTrue(search.isFinishing());
    }
}
