/*
 * Reads and clears per-activity flags in the private shared preferences file named by
 * SHARED_PREFERENCE_NAME. HelpOverlayDialog writes true under an activity id when its overlay is
 * clicked away, isNeverShowAgain reads that flag, and showAgain removes it.
 */
package com.octo.android.helpoverlay;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

public class RoboDemo {

    public static final String SHARED_PREFERENCE_NAME = "default";

    public static boolean isNeverShowAgain(Activity caller, String activityIdToHide) {
        SharedPreferences demoPrefs = caller.getSharedPreferences(SHARED_PREFERENCE_NAME, Context.MODE_PRIVATE);
        // A missing key reads as false, so the overlay shows.
        return demoPrefs.getBoolean(activityIdToHide, false);
    }

    public static boolean showAgain(Activity caller, String activityIdToHide) {
        SharedPreferences demoPrefs = caller.getSharedPreferences(SHARED_PREFERENCE_NAME, Context.MODE_PRIVATE);
        Editor prefEdit = demoPrefs.edit();

        // remove preference
        prefEdit.remove(activityIdToHide);

        // set preference to show demo again
        return prefEdit.commit();
    }

}
