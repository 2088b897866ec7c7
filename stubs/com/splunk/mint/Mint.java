// Stand-in for Splunk Mint crash reports: accepts the call.
package com.splunk.mint;

import android.app.Application;

public final class Mint {
    public static void initAndStartSession(Application application, String apiKey) {
    }
}
