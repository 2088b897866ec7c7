// Stand-in for Localytics analytics: tagged events are kept in memory (EVENTS) for a run to read.
package com.localytics.android;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import java.util.AbstractMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public final class Localytics {
    public static final List<Map.Entry<String, Map<String, String>>> EVENTS = new CopyOnWriteArrayList<>();

    public static void autoIntegrate(Application application) {
    }

    public static void onNewIntent(Activity activity, Intent intent) {
    }

    public static void tagEvent(String eventName, Map<String, String> attributes) {
        EVENTS.add(new AbstractMap.SimpleEntry<>(eventName, attributes));
    }
}
