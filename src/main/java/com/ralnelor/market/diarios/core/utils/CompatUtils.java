/*
 * Wraps Android calls whose availability differs by platform level, checking Build.VERSION.SDK_INT
 * on each call and choosing the older or newer API accordingly. The helpers are independent
 * statics with no shared state. MessageBox builds its dialogs through getAlertDialogBuilder, and
 * getScreenSize reports its result in the nested ScreenDimension value type.
 */
package com.ralnelor.market.diarios.core.utils;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Build;
import android.support.v7.app.ActionBarActivity;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.TextView;

import java.util.List;

public class CompatUtils {

    @SuppressWarnings("deprecation")
    @SuppressLint("InlinedApi")
    public static AlertDialog.Builder getAlertDialogBuilder(Context context) {
        // Below Honeycomb the themed constructor does not exist, so the default theme is used;
        // later versions get the Holo light theme.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
            return new AlertDialog.Builder(context);
        } else {
            return new AlertDialog.Builder(context, android.app.AlertDialog.THEME_HOLO_LIGHT);
        }
    }

    @SuppressLint("NewApi")
    public static void setWebViewTextSize(WebSettings webViewSettings, int textSize) {
        // Before Ice Cream Sandwich only the coarse TextSize enum exists; later versions take a
        // percentage zoom. Both paths read the same 0 to 4 scale, so a setting of 3 becomes LARGER
        // or 150 percent.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            webViewSettings.setTextSize(getTextSize(textSize));
        } else {
            webViewSettings.setTextZoom(getTextSizeInPercent(textSize));
        }
    }

    @SuppressLint("NewApi")
    private static WebSettings.TextSize getTextSize(int textSize) {
        // Maps the 0 to 4 scale onto the five enum steps; any other value, such as 7 or -1, falls
        // back to NORMAL.
        switch (textSize) {
            case 0:
                return WebSettings.TextSize.SMALLEST;
            case 1:
                return WebSettings.TextSize.SMALLER;
            case 2:
                return WebSettings.TextSize.NORMAL;
            case 3:
                return WebSettings.TextSize.LARGER;
            case 4:
                return WebSettings.TextSize.LARGEST;
        }
        return WebSettings.TextSize.NORMAL;
    }

    private static int getTextSizeInPercent(int textSize) {
        // Same 0 to 4 scale as getTextSize, expressed as zoom percentages; out-of-range values
        // give 100, matching NORMAL.
        switch (textSize) {
            case 0:
                return 50;
            case 1:
                return 75;
            case 2:
                return 100;
            case 3:
                return 150;
            case 4:
                return 200;
        }
        return 100;
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public static <Params, Progress, Result> void startCompatibleTask(AsyncTask<Params, Progress, Result> task, Params... params) {
        // From Honeycomb on, execute() runs tasks one at a time, so the thread pool executor is
        // named explicitly to let tasks run in parallel, as they did on older versions.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
            task.execute(params);
        } else {
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, params);
        }
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB_MR2)
    public static ScreenDimension getScreenSize(final Context context) {
        Display display =  ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        ScreenDimension screenSize;
        // Display.getSize only exists from Honeycomb MR2; earlier versions read the deprecated
        // width and height getters instead.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB_MR2) {
            screenSize = new ScreenDimension(display.getWidth(), display.getHeight());
        } else {
            Point size = new Point();
            display.getSize(size);
            screenSize = new ScreenDimension(size.x, size.y);
        }
        return screenSize;
    }

    public static boolean isDownloadManagerAvailable(Context context) {
        try {
            // Below Gingerbread this always reports unavailable, without querying the package
            // manager.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD) {
                return false;
            }
            // Asks the package manager whether the system downloads list activity can be resolved
            // as a launcher activity; one or more matches means it is present.
            Intent intent = new Intent(Intent.ACTION_MAIN);
            intent.addCategory(Intent.CATEGORY_LAUNCHER);
            intent.setClassName("com.android.providers.downloads.ui", "com.android.providers.downloads.ui.DownloadList");
            List<ResolveInfo> list = context.getPackageManager().queryIntentActivities(intent,
                    PackageManager.MATCH_DEFAULT_ONLY);
            return list.size() > 0;
        } catch (Exception e) {
            return false;
        }
    }

    @SuppressLint("NewApi")
    public static void setTextViewBackground(TextView view, Drawable background) {
        // setBackground was added in Jelly Bean; older versions must use the deprecated
        // setBackgroundDrawable.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
            //noinspection deprecation
            view.setBackgroundDrawable(background);
        } else {
            view.setBackground(background);
        }
    }

    @SuppressLint({ "NewApi", "deprecation" })
    public static void setViewBackground(View view, Drawable background) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
            //noinspection deprecation
            view.setBackgroundDrawable(background);
        } else {
            view.setBackground(background);
        }
    }

    /**
     * Each has* check is true when the running platform level is at or above the named version.
     */
    public static boolean hasHoneycomb() {
        return android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB;
    }

    public static boolean hasHoneycombMR1() {
        return android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB_MR1;
    }

    public static boolean hasICS() {
        return android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.ICE_CREAM_SANDWICH;
    }

    public static boolean hasJellyBeanMR1() {
        return android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN_MR1;
    }

    public static void clearWebView(WebView webview) {
        // Loading the blank page replaces whatever content the view was showing.
        webview.loadUrl("about:blank");
    }

    @SuppressLint("NewApi")
    public static void setActionBarHomeButtonEnabled(Activity activity, boolean homeButtonEnabled) {
        if (activity instanceof ActionBarActivity || Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            ((ActionBarActivity) activity).getSupportActionBar().setHomeButtonEnabled(homeButtonEnabled);
        } else {
            activity.getActionBar().setHomeButtonEnabled(homeButtonEnabled);
        }
    }

    /**
     * Immutable width and height pair, in pixels as reported by the display.
     */
    public static class ScreenDimension {
        public final int width;
        public final int height;

        public ScreenDimension(int width, int height) {
            this.width = width;
            this.height = height;
        }
    }
}
