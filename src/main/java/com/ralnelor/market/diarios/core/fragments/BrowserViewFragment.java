/*
 * Shows one site's page in an Html5WebView, with share, reload, broken-link reporting and opening
 * in an external browser in its options menu. The site comes from saved state, then the fragment
 * arguments, then the first stored favourite, and is cached in a field. onActivityCreated builds
 * the web view, restores or loads the page and adds it to R.id.container. Lifecycle callbacks
 * forward resume, pause, stop and a delayed destroy to it. Web view callbacks show the broken-link
 * item after a load error and hide it after a successful load, and back navigation is exposed
 * through Main.BrowserListener.
 */
package com.ralnelor.market.diarios.core.fragments;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

import com.crashlytics.android.Crashlytics;
import com.ralnelor.market.diarios.core.R;
import com.ralnelor.market.diarios.core.activities.Main;
import com.ralnelor.market.diarios.core.controls.Html5WebView;
import com.ralnelor.market.diarios.core.data.dao.DaoFactory;
import com.ralnelor.market.diarios.core.data.entities.Sites;
import com.ralnelor.market.diarios.core.services.SPHelper;
import com.ralnelor.market.diarios.core.services.ServiceManager;
import com.ralnelor.market.diarios.core.utils.BannerHelper;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class BrowserViewFragment extends Fragment implements Main.BrowserListener {
    public static final String TAG = "BROWSER_FRAGMENT";
    private Sites site;
    private Html5WebView currentWebView;
    private MenuItem brokenLinkItem;

    /**
     * Reads the current thread's stack trace and skips its first three frames, with depth moving
     * further out toward outer callers; which method depth 0 yields depends on how many frames the
     * runtime puts above the caller.
     */
    public static String getMethodName(int depth) {
        final StackTraceElement[] stackTrace = Thread.currentThread().getStackTrace();
        return stackTrace[3 + depth].getMethodName();
    }

    public static BrowserViewFragment newInstance(Bundle bundle) {
        BrowserViewFragment f = new BrowserViewFragment();
        f.setArguments(bundle);
        return f;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The key id_site holds the whole parcelable Sites, which onActivityCreated reads back to
        // replace the cached site.
        outState.putParcelable("id_site", getCurrentSite());
        if (currentWebView != null)
            currentWebView.saveState(outState);
    }

    @Override
    public void onStop() {
        super.onStop();
        if (currentWebView != null)
            currentWebView.stopLoading();
    }

    private Sites getCurrentSite() {
        // When the arguments hold no site, it falls back to the first result of the
        // favourites-by-country query; a SQLException is printed and leaves site null.
        if (site == null)
            site = getArguments().getParcelable("id_site");

        if (site == null)
            try {
                site = DaoFactory.getInstance().getSitesDao().getFavouritesOrderByCountry().get(0);
            } catch (SQLException e) {
                e.printStackTrace();
            }

        return site;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // A saved site replaces anything cached before getCurrentSite runs, so recreation keeps
        // the site last shown.
        if (savedInstanceState != null)
            site = savedInstanceState.getParcelable("id_site");

        this.setWebView(getCurrentSite().getURL(), savedInstanceState);
        ((ActionBarActivity) getActivity()).getSupportActionBar().setTitle(getCurrentSite().getShortText());

        if (SPHelper.showAds())
            BannerHelper.getInstance(getActivity()).show();
    }

    @SuppressLint("NewApi")
    private void setWebView(String URL, Bundle savedState) {
        currentWebView = new Html5WebView(getActivity());

        // A saved page and its history are restored; without them the URL is loaded.
        if (savedState == null || currentWebView.restoreState(savedState) == null)
            currentWebView.loadUrl(URL);

        // The listener ties each page outcome to the broken-link menu item, which is null until
        // the options menu is created, so earlier callbacks change nothing.
        currentWebView.setBrowserListener(new Html5WebView.BrowserListener() {
            @Override
            public void onReceivedError() {
                showHideBrokenLinkItemMenu(true);
            }

            @Override
            public void onPageFinishedSuccess() {
                showHideBrokenLinkItemMenu(false);
            }
        });

        ViewGroup container = (ViewGroup) getView().findViewById(R.id.container);
        container.addView(currentWebView.getLayout());
    }

    @Override
    public void onResume() {
        if (currentWebView != null)
            currentWebView.onResume();

        super.onResume();

        // A return from settings is handled once: the web view re-reads its attributes and the
        // flag is cleared, so later resumes skip this.
        if (SPHelper.comeFromSettings()) {
            if (currentWebView != null)
                currentWebView.updateAttributes();
            SPHelper.setComeFromSettings(false);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (currentWebView != null)
            currentWebView.onPause();
    }

    @Override
    public void onDestroy() {
        if (currentWebView != null) {
            // Destruction waits for the zoom controls timeout so visible zoom controls can time
            // out first. It runs on the main thread after super.onDestroy has returned.
            long timeout = ViewConfiguration.getZoomControlsTimeout();
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    try {
                        // currentWebView is read when the delayed task runs, not when it is
                        // posted.
                        currentWebView.destroy();
                        currentWebView = null;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }, timeout);
        }
        super.onDestroy();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Enables the options menu so onCreateOptionsMenu runs; the layout is inflated without a
        // parent.
        setHasOptionsMenu(true);
        return inflater.inflate(R.layout.browser_fragment, null);
    }

    private void onReloadURL() {
        if (currentWebView != null)
            currentWebView.reload();
    }

    private String getUrl() {
        return currentWebView.getUrl();
    }

    @Override
    public void goBack() {
        // Requires an existing web view; an open custom view is closed instead of going back in
        // history.
        if (currentWebView.inCustomView())
            try {
                currentWebView.hideCustomView();
            } catch (Exception e) {
                e.printStackTrace();
            }
        else
            currentWebView.goBack();
    }

    @Override
    public boolean canGoBack() {
        // Reports false before the web view exists or after the delayed destroy has cleared it.
        return currentWebView == null ? false : currentWebView.canGoBack();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.browser, menu);
        brokenLinkItem = menu.findItem(R.id.broken_link);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = true;
        if (item.getItemId() == R.id.share) {
            shareLink();
        } else if (item.getItemId() == R.id.refresh) {
            onReloadURL();
        } else if (item.getItemId() == R.id.broken_link) {
            reportBrokenLink();
        } else if (item.getItemId() == R.id.browser) {
            openInDefaultBrowser();
        } else {
            handled = super.onOptionsItemSelected(item);
        }
        return handled;
    }

    private void openInDefaultBrowser() {
        if (currentWebView != null) {
            try {
                // The external browser opens only from the banner's callback, and the null check
                // is repeated there because the web view may have been cleared by then.
                BannerHelper.getInstance(getActivity()).showFullBanner(getActivity(), new Runnable() {
                    @Override
                    public void run() {
                        if (currentWebView != null) {
                            Intent intent = new Intent();
                            intent.setAction(Intent.ACTION_VIEW);
                            intent.setData(Uri.parse(currentWebView.getUrl()));
                            getActivity().startActivity(intent);
                        }
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void reportBrokenLink() {
        // Sends the site's id together with the URL the web view shows now, which may differ from
        // the site's start URL.
        new ServiceManager(getActivity()).sendBrokenLink(getCurrentSite().getIdSite(), getUrl());
    }

    private void shareLink() {
        Crashlytics.log(Log.INFO, TAG, getMethodName(0));
        // The subject joins the site's short text and the share_subject string with " - ". The
        // body holds the current URL, three line breaks, the help_url string and a final newline.
        shareLink(String.format("%s - %s", getCurrentSite().getShortText(), getString(R.string.share_subject)),
                String.format("%s\n\n\n%s\n", currentWebView.getUrl(), getString(R.string.help_url)));
    }

    private void shareLink(String subject, String body) {
        try {
            Crashlytics.log(Log.INFO, TAG, getMethodName(0));
            List<Intent> targetedShareIntents = new ArrayList<Intent>();
            // This generic send intent only queries the installed text-sharing activities; the
            // chooser gets copies of it pinned to each package with setPackage.
            Intent share = new Intent(android.content.Intent.ACTION_SEND);
            share.setType("text/plain");

            List<ResolveInfo> resInfo = getActivity().getPackageManager().queryIntentActivities(share, 0);
            if (!resInfo.isEmpty()) {
                for (ResolveInfo resolveInfo : resInfo) {
                    String packageName = resolveInfo.activityInfo.packageName;
                    // Activities from packages whose names contain the app's own package prefix
                    // are left out of the share targets.
                    if (!packageName.contains("com.ralnelor.market")) {
                        Intent targetedShareIntent = new Intent(android.content.Intent.ACTION_SEND);
                        targetedShareIntent.setType("text/plain");
                        targetedShareIntent.putExtra(android.content.Intent.EXTRA_TEXT, body);
                        targetedShareIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, subject);
                        targetedShareIntent.setPackage(packageName);
                        targetedShareIntents.add(targetedShareIntent);
                    }
                }

                // The first targeted intent becomes the chooser's main intent and the rest are
                // added as initial intents. When every activity was filtered out, remove(0) throws
                // and the catch below logs it.
                Intent chooserIntent = Intent.createChooser(targetedShareIntents.remove(0), "Select app to share");
                chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, targetedShareIntents.toArray(new Parcelable[] {}));
                chooserIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(chooserIntent);
            }
        } catch (Exception e) {
            // Any failure is sent to Crashlytics as a non-fatal exception that wraps the cause and
            // names the method in its message.
            Crashlytics.logException(new RuntimeException("Error en " + getMethodName(0), e));
        }
    }

    public void showHideBrokenLinkItemMenu(boolean show) {
        // Does nothing until the options menu has been created.
        if (brokenLinkItem != null)
            brokenLinkItem.setVisible(show);
    }
}
