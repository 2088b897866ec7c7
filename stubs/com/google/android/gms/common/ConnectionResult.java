// Stand-in for Google Play services ConnectionResult (the stand-in client never fails to connect).
package com.google.android.gms.common;

import android.app.Activity;
import android.content.IntentSender;

public class ConnectionResult {
    public boolean hasResolution() {
        return false;
    }

    public void startResolutionForResult(Activity activity, int requestCode) throws IntentSender.SendIntentException {
    }

    public String getErrorMessage() {
        return null;
    }
}
