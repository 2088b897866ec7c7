/*
 * A raw AsyncTask whose background step does no work and returns null.
 */
package com.quaviren.helpers;

import android.os.AsyncTask;

public class BackgroundAsyncTask extends AsyncTask {
    @Override
    protected Object doInBackground(Object[] params) {
        return null;
    }
}
