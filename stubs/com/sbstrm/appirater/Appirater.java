// Replacement for the Appirater library: counts launches and events, and opens the app's store page.
package com.sbstrm.appirater;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.preference.PreferenceManager;

public class Appirater {
    private static final String PREF_LAUNCH_COUNT = "appirater_launch_count";
    private static final String PREF_EVENT_COUNT = "appirater_event_count";

    /**
     * Only counts, unlike Appirater, which also shows its rating dialog once its thresholds are
     * met.
     */
    public static void appLaunched(Context context) {
        count(context, PREF_LAUNCH_COUNT);
    }

    public static void significantEvent(Context context) {
        count(context, PREF_EVENT_COUNT);
    }

    public static void rateApp(Context context) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + context.getPackageName()));
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    private static void count(Context context, String key) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        prefs.edit().putInt(key, prefs.getInt(key, 0) + 1).apply();
    }
}
