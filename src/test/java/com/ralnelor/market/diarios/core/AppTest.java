package com.ralnelor.market.diarios.core;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.widget.DrawerLayout;
import android.widget.ListView;

import com.ralnelor.market.diarios.core.activities.Main;
import com.ralnelor.market.diarios.core.activities.Splash;
import com.ralnelor.market.diarios.core.data.dao.DaoFactory;
import com.ralnelor.market.diarios.core.data.entities.Sites;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** Shared steps of the tests: the launcher's part, waiting for background work, the drawer. */
public final class AppTest {
    private AppTest() {
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the condition holds; background tasks run on real threads. */
    public static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        for (shadowOf(Looper.getMainLooper()).idle(); !condition.getAsBoolean(); ) {
            if (System.currentTimeMillis() > end)
                throw new AssertionError("timed out");
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** The launcher's part: Splash, its timer and update check (an update offer is put off), then the activity it opened. */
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
        waitFor(() -> main.findViewById(android.R.id.list) == null
                || ((ListView) main.findViewById(android.R.id.list)).getAdapter() != null);
        return main;
    }

    /** What the backend stand-in has recorded. */
    public static String records() {
        try (InputStream in = new URL(RuntimeEnvironment.getApplication().getString(R.string.server_url) + "/records").openStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        } catch (IOException e) {
            throw new AssertionError(e);
        }
    }

    public static List<Sites> catalogue() throws Exception {
        return DaoFactory.getInstance().getSitesDao().getAllSites();
    }

    /** Marks the catalogue sites with these ids as favourites. */
    public static void favourites(int... ids) throws Exception {
        for (Sites site : catalogue())
            for (int id : ids)
                if (site.getIdSite() == id) {
                    site.setFavourite(1);
                    DaoFactory.getInstance().getSitesDao().update(site);
                }
    }

    /** Lets the drawer's slide finish. */
    public static void settle(Activity activity) {
        DrawerLayout drawer = (DrawerLayout) activity.findViewById(R.id.drawer_layout);
        for (int i = 0; i < 100; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            drawer.computeScroll();
        }
    }
}
