package com.ralnelor.market.diarios.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.ralnelor.market.diarios.controls.sectionlist.NavDrawerItem;
import com.ralnelor.market.diarios.controls.sectionlist.NavMenuItem;
import com.ralnelor.market.diarios.core.activities.AbstractListActivity;
import com.ralnelor.market.diarios.core.activities.Main;
import com.ralnelor.market.diarios.core.activities.Preferences;
import com.ralnelor.market.diarios.core.activities.SearchListSwipe;
import com.ralnelor.market.diarios.core.adapters.SiteAdapter;
import com.ralnelor.market.diarios.core.data.dao.DaoFactory;
import com.ralnelor.market.diarios.core.data.entities.Sites;
import com.ralnelor.market.diarios.core.fragments.BrowserViewFragment;
import com.ralnelor.market.diarios.core.fragments.FavoritesFragment;
import com.ralnelor.market.diarios.core.services.SPHelper;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class FavoritesTest {
    private static List<String> labels(ListView list) {
        List<String> labels = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++)
            labels.add(list.getAdapter().getItem(i) instanceof Sites ? ((Sites) list.getAdapter().getItem(i)).getShortText()
                    : ((NavDrawerItem) list.getAdapter().getItem(i)).getLabel());
        return labels;
    }

    private static ListView drawer(Main main) {
        return (ListView) main.findViewById(R.id.left_drawer);
    }

    private static ListView favourites(Main main) {
        return (ListView) main.findViewById(android.R.id.list);
    }

    private static void click(ListView list, int position) {
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        AppTest.idle();
    }

    private static boolean sortVisible(Main main) {
        return ((Toolbar) main.findViewById(R.id.action_bar)).getMenu().findItem(R.id.sort).isVisible();
    }

    @Test
    public void firstRunFillsTheCatalogueFromItsFile() throws Exception {
        List<Sites> sites = AppTest.catalogue();
        Set<String> groups = new HashSet<>();
        Set<Integer> countries = new HashSet<>();
        int withoutIcon = 0;
        for (Sites site : sites) {
            groups.add(site.getGroupName());
            countries.add(site.getIdCountry());
            if (site.getIconText() == null)
                withoutIcon++;
            assertFalse(site.isFavourite());
        }
        assertTrue(sites.size() >= 6);
        assertTrue(groups.size() >= 2 && countries.size() >= 2 && withoutIcon > 0);
        assertEquals("La Prensa", sites.get(0).getShortText());
        assertEquals("https://www.laprensani.com", sites.get(0).getURL());
    }

    @Test
    public void drawerListsFavouritesUnderTheirHeaderAndOpensEachEntry() throws Exception {
        AppTest.favourites(9, 1, 4);
        Main main = AppTest.main(null);
        ListView drawer = drawer(main);
        assertEquals(List.of(main.getString(R.string.add_sites), main.getString(R.string.my_newspapers),
                main.getString(R.string.grid_menu_settings), main.getString(R.string.my_sites),
                "Confidencial", "La Nación", "La Prensa"), labels(drawer));
        assertFalse(drawer.getAdapter().isEnabled(3));

        click(drawer, 0);
        assertEquals(SearchListSwipe.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        click(drawer, 2);
        assertEquals(Preferences.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        click(drawer, 5);
        assertEquals(5, drawer.getCheckedItemPosition());
        BrowserViewFragment browser = (BrowserViewFragment) main.getSupportFragmentManager().findFragmentByTag("_browser_tag");
        assertNotNull(browser);
        assertEquals("La Nación", main.getSupportActionBar().getTitle());

        click(drawer, 1);
        assertEquals(1, drawer.getCheckedItemPosition());
        assertTrue(main.getSupportFragmentManager().findFragmentByTag("_favorite_tag") instanceof FavoritesFragment);
    }

    @Test
    public void homeButtonOpensAndClosesTheDrawer() {
        Main main = AppTest.main(null);
        main.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
        AppTest.settle(main);
        assertTrue(main.isDrawerOpen());
        main.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
        AppTest.settle(main);
        assertFalse(main.isDrawerOpen());
    }

    @Test
    public void drawerShowsChangedFavouritesOnTheNextResumeOnly() throws Exception {
        ActivityController<Main> controller = Robolectric.buildActivity(Main.class).setup();
        Main main = controller.get();
        assertEquals(3, drawer(main).getAdapter().getCount());
        AppTest.favourites(2);
        controller.pause().resume();
        assertEquals(3, drawer(main).getAdapter().getCount());

        SPHelper.setUpdateNavigation(true);
        controller.pause().resume();
        assertEquals("El Nuevo Diario", labels(drawer(main)).get(4));
        assertFalse(SPHelper.isUpdateNavigation());
    }

    @Test
    public void favouritesListOpensASiteAndDeletesAnother() throws Exception {
        AppTest.favourites(1, 2);
        Main main = AppTest.main(null);
        ListView list = favourites(main);
        assertEquals(List.of("El Nuevo Diario", "La Prensa"), labels(list));
        assertTrue(sortVisible(main));

        View row = list.getAdapter().getView(0, null, list);
        row.findViewById(R.id.btDelete).performClick();
        assertEquals(List.of("La Prensa"), labels(list));
        assertEquals(1, DaoFactory.getInstance().getSitesDao().getFavourites().size());
        assertTrue(SPHelper.isUpdateNavigation());

        list.getAdapter().getView(0, null, list).findViewById(R.id.btDelete).performClick();
        assertEquals(0, list.getAdapter().getCount());
        assertFalse(sortVisible(main));

        AppTest.favourites(3);
        Main other = AppTest.main(null);
        click(favourites(other), 0);
        assertNotNull(other.getSupportFragmentManager().findFragmentByTag("_browser_tag"));
        assertEquals("Hoy", other.getSupportActionBar().getTitle());
        assertEquals(4, drawer(other).getCheckedItemPosition());
    }

    @Test
    public void noFavouritesHidesTheSortItemOnceTheMenuIsShown() {
        ActivityController<Main> controller = Robolectric.buildActivity(Main.class).setup();
        AppTest.waitFor(() -> favourites(controller.get()).getAdapter() != null);
        controller.pause().resume();
        Main main = controller.get();
        AppTest.waitFor(() -> !sortVisible(main));
        assertEquals(0, favourites(main).getAdapter().getCount());
    }

    @Test
    public void sortChoiceReordersListAndDrawerAndIsKept() throws Exception {
        AppTest.favourites(12, 9, 1);
        ActivityController<Main> controller = Robolectric.buildActivity(Main.class).setup();
        Main main = controller.get();
        AppTest.waitFor(() -> favourites(main).getAdapter() != null);
        assertEquals(List.of("El Heraldo", "La Nación", "La Prensa"), labels(favourites(main)));

        main.onOptionsItemSelected(new RoboMenuItem(R.id.sort));
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(2, dialog.getListView().getAdapter().getCount());
        shadowOf(dialog).clickOnItem(1);
        AppTest.waitFor(() -> labels(favourites(main)).get(0).equals("La Prensa"));
        assertEquals(List.of("La Prensa", "La Nación", "El Heraldo"), labels(favourites(main)));

        controller.pause().resume();
        assertEquals(List.of("La Prensa", "La Nación", "El Heraldo"), labels(drawer(main)).subList(4, 7));
        assertEquals(1, SPHelper.getSortPreference());
    }

    @Test
    public void startedWithASiteOpensItAndMarksItsRow() throws Exception {
        AppTest.favourites(1, 6);
        Sites site = DaoFactory.getInstance().getSitesDao().getFavourites(0).get(0);
        Main main = AppTest.main(new Intent(RuntimeEnvironment.getApplication(), Main.class).putExtra("id_site", site));
        assertNotNull(main.getSupportFragmentManager().findFragmentByTag("_browser_tag"));
        assertEquals(4, drawer(main).getCheckedItemPosition());
        assertEquals(site.getShortText(), ((NavMenuItem) drawer(main).getAdapter().getItem(4)).getLabel());
    }

    /** The smallest screen on AbstractListActivity: the catalogue, a tap toggles the favourite. */
    public static class SitesListActivity extends AbstractListActivity<Sites> {
        @Override
        protected void setContentView() {
            setContentView(R.layout.list_fragment);
        }

        @Override
        protected void setControls() {
            runTask(null);
        }

        @Override
        protected ListAdapter getListAdapter(List<Sites> items) {
            return new SiteAdapter(this, items, true);
        }

        @Override
        protected void onListItemClicked(Sites item) {
            updateSite(item);
        }

        @Override
        protected List<Sites> fetchData(String[] params) throws Exception {
            return AppTest.catalogue();
        }
    }

    @Test
    public void abstractListActivityLoadsBindsAndTogglesAFavourite() throws Exception {
        SitesListActivity activity = Robolectric.buildActivity(SitesListActivity.class).setup().get();
        ListView list = (ListView) activity.findViewById(android.R.id.list);
        AppTest.waitFor(() -> list.getAdapter() != null);
        assertEquals(AppTest.catalogue().size(), list.getAdapter().getCount());

        click(list, 2);
        assertEquals("Hoy", DaoFactory.getInstance().getSitesDao().getFavourites().get(0).getShortText());
        assertTrue(SPHelper.isUpdateNavigation());
        assertTrue(((CheckBox) list.getAdapter().getView(2, null, list).findViewById(android.R.id.checkbox)).isChecked());
        click(list, 2);
        assertEquals(0, DaoFactory.getInstance().getSitesDao().getFavourites().size());
    }

    @Test
    public void siteAdapterFallsBackToTheCountryArraysWithoutIconData() throws Exception {
        Sites site = AppTest.catalogue().get(9);
        assertNull(site.getIconText());
        SiteAdapter adapter = new SiteAdapter(RuntimeEnvironment.getApplication(), List.of(site));
        View row = adapter.getView(0, null, null);
        assertEquals("cr", ((TextView) row.findViewById(R.id.txt_icon)).getText().toString());
        assertNotNull(row.findViewById(R.id.txt_icon).getBackground());
        assertEquals("Costa Rica - Digitales", ((TextView) row.findViewById(android.R.id.text2)).getText().toString());
    }
}
