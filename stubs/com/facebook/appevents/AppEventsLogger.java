// Stand-in for the Facebook SDK app events logger: accepts the call.
package com.facebook.appevents;

import android.app.Application;

public class AppEventsLogger {
    public static void activateApp(Application application) {
    }
}
