package com.ralnelor.market.diarios.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DownloadManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.FrameLayout;

import com.ralnelor.market.diarios.core.activities.Main;
import com.ralnelor.market.diarios.core.controls.Html5WebView;
import com.ralnelor.market.diarios.core.data.dao.DaoFactory;
import com.ralnelor.market.diarios.core.data.entities.Sites;
import com.ralnelor.market.diarios.core.fragments.BrowserViewFragment;
import com.ralnelor.market.diarios.core.services.SPHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class BrowserTest {
    private ActivityController<Main> controller;

    /** Main showing the catalogue site with that id, as a tap on the favourite does. */
    private Main open(int idSite) throws Exception {
        AppTest.favourites(idSite);
        Sites site = DaoFactory.getInstance().getSitesDao().getFavourites().get(0);
        controller = Robolectric.buildActivity(Main.class,
                new Intent(RuntimeEnvironment.getApplication(), Main.class).putExtra("id_site", site)).setup();
        AppTest.waitFor(() -> menu(controller.get()).findItem(R.id.share) != null);
        return controller.get();
    }

    private static Html5WebView web(Main main) {
        return (Html5WebView) ((ViewGroup) main.findViewById(R.id.main_content)).getChildAt(1);
    }

    private static Menu menu(Main main) {
        return ((Toolbar) main.findViewById(R.id.action_bar)).getMenu();
    }

    private static BrowserViewFragment fragment(Main main) {
        return (BrowserViewFragment) main.getSupportFragmentManager().findFragmentByTag("_browser_tag");
    }

    @Test
    public void opensTheSiteAndKeepsItAcrossRecreation() throws Exception {
        Main main = open(9);
        assertEquals("https://www.nacion.com", shadowOf(web(main)).getLastLoadedUrl());
        assertEquals("La Nación", main.getSupportActionBar().getTitle());
        assertTrue(((ViewGroup) main.findViewById(R.id.container)).getChildAt(0) instanceof FrameLayout);

        controller.recreate();
        AppTest.idle();
        assertEquals("La Nación", controller.get().getSupportActionBar().getTitle());
        assertEquals("https://www.nacion.com", shadowOf(web(controller.get())).getLastLoadedUrl());
    }

    @Test
    public void shareOffersOtherAppsTheSiteAndItsAddress() throws Exception {
        Main main = open(1);
        for (String app : new String[] { "com.example.mail", "com.ralnelor.market.other" }) {
            IntentFilter filter = new IntentFilter(Intent.ACTION_SEND);
            filter.addDataType("text/plain");
            ComponentName component = new ComponentName(app, app + ".Share");
            shadowOf(main.getPackageManager()).addActivityIfNotPresent(component);
            shadowOf(main.getPackageManager()).addIntentFilterForActivity(component, filter);
        }
        fragment(main).onOptionsItemSelected(menu(main).findItem(R.id.share));

        Intent chooser = shadowOf(main).getNextStartedActivity();
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("com.example.mail", share.getPackage());
        assertEquals(0, chooser.getParcelableArrayExtra(Intent.EXTRA_INITIAL_INTENTS).length);
        assertEquals("La Prensa - " + main.getString(R.string.share_subject), share.getStringExtra(Intent.EXTRA_SUBJECT));
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).startsWith("https://www.laprensani.com\n"));
    }

    @Test
    public void refreshReloadsAndOpenInBrowserFollowsTheFullScreenAd() throws Exception {
        Main main = open(1);
        fragment(main).onOptionsItemSelected(menu(main).findItem(R.id.refresh));
        assertEquals(1, shadowOf(web(main)).getReloadInvocations());

        fragment(main).onOptionsItemSelected(menu(main).findItem(R.id.browser));
        Dialog ad = ShadowDialog.getLatestDialog();
        assertTrue(ad.isShowing());
        assertEquals(null, shadowOf(main).peekNextStartedActivity());
        ad.dismiss();
        AppTest.idle();
        Intent view = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("https://www.laprensani.com", view.getDataString());
    }

    @Test
    public void brokenLinkShowsAfterAnErrorUntilAPageLoadsAndReachesTheServer() throws Exception {
        Main main = open(5);
        WebView web = web(main);
        assertFalse(menu(main).findItem(R.id.broken_link).isVisible());
        shadowOf(web).getWebViewClient().onReceivedError(web, -2, "host lookup", "https://www.despacho505.com");
        assertTrue(menu(main).findItem(R.id.broken_link).isVisible());
        shadowOf(web).getWebViewClient().onPageFinished(web, "https://www.despacho505.com");
        assertTrue(menu(main).findItem(R.id.broken_link).isVisible());
        shadowOf(web).getWebViewClient().onPageFinished(web, "https://www.despacho505.com");
        assertFalse(menu(main).findItem(R.id.broken_link).isVisible());

        fragment(main).onOptionsItemSelected(menu(main).findItem(R.id.broken_link));
        AppTest.waitFor(() -> AppTest.records().contains("broken_link user=" + SPHelper.getUserId()
                + " site=5 url=https://www.despacho505.com"));
    }

    @Test
    public void downloadGoesToTheDownloadManagerOrShowsTheError() throws Exception {
        Main main = open(1);
        ComponentName downloadsUi = new ComponentName("com.android.providers.downloads.ui",
                "com.android.providers.downloads.ui.DownloadList");
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        launcher.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(main.getPackageManager()).addActivityIfNotPresent(downloadsUi);
        shadowOf(main.getPackageManager()).addIntentFilterForActivity(downloadsUi, launcher);
        shadowOf(web(main)).getDownloadListener().onDownloadStart("https://www.laprensani.com/edicion.pdf", "", "", "application/pdf", 10);
        assertEquals(main.getString(R.string.notif_star_download), ShadowToast.getTextOfLatestToast());
        DownloadManager downloads = (DownloadManager) main.getSystemService(Context.DOWNLOAD_SERVICE);
        assertEquals(1, shadowOf(downloads).getRequestCount());

        shadowOf(main.getPackageManager()).removeActivity(downloadsUi);
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        shadowOf(web(main)).getDownloadListener().onDownloadStart("https://www.laprensani.com/b.pdf", "", "", "application/pdf", 10);
        assertEquals(main.getString(R.string.download_error), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void backClosesTheVideoThenStepsBackThenAsksToExit() throws Exception {
        Main main = open(1);
        Html5WebView web = web(main);
        shadowOf(web).setCanGoBack(true);
        View video = new View(main);
        shadowOf(web).getWebChromeClient().onShowCustomView(video, () -> { });
        assertTrue(web.inCustomView());

        main.onBackPressed();
        assertFalse(web.inCustomView());
        assertEquals(0, shadowOf(web).getGoBackInvocations());
        main.onBackPressed();
        assertEquals(1, shadowOf(web).getGoBackInvocations());

        shadowOf(web).setCanGoBack(false);
        main.onBackPressed();
        AlertDialog exit = (AlertDialog) ShadowDialog.getLatestDialog();
        exit.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        AppTest.idle();
        assertFalse(main.isFinishing());
        main.onBackPressed();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppTest.idle();
        assertTrue(main.isFinishing());
    }

    @Test
    public void settingsAreReappliedOnceOnReturn() throws Exception {
        Main main = open(1);
        WebView web = web(main);
        assertEquals(100, web.getSettings().getTextZoom());
        SPHelper.getSharedPreferencies().edit().putString("pref_text_size", "4")
                .putBoolean("pref_keep_screen_on", false).commit();
        ((android.widget.ListView) main.findViewById(R.id.left_drawer)).performItemClick(null, 2, 2);
        controller.pause().resume();
        assertEquals(200, web.getSettings().getTextZoom());
        assertEquals(0, main.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        assertFalse(SPHelper.comeFromSettings());

        SPHelper.getSharedPreferencies().edit().putString("pref_text_size", "0").commit();
        controller.pause().resume();
        assertEquals(200, web.getSettings().getTextZoom());
    }

    @Test
    public void progressBarShowsWhileLoadingAndHidesAt100() throws Exception {
        Main main = open(1);
        WebChromeClient chrome = shadowOf(web(main)).getWebChromeClient();
        View bar = main.findViewById(R.id.web_view_progress_bar);
        chrome.onProgressChanged(web(main), 100);
        assertEquals(View.GONE, bar.getVisibility());
        chrome.onProgressChanged(web(main), 40);
        assertEquals(View.VISIBLE, bar.getVisibility());
        assertEquals(40, ((android.widget.ProgressBar) bar).getProgress());
    }
}
