/*
 * On the first getInstance call, builds one shared Volley RequestQueue from the application
 * context, then passes requests and tag-based cancellations to it.
 */
package com.quaviren.helpers;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.quaviren.MyApplication;

/**
 * The app's one Volley queue.
 */
public class MyRequestQueue {

    private static MyRequestQueue instance;
    private final RequestQueue requestQueue = Volley.newRequestQueue(MyApplication.getInstance().getAppContext());

    /**
     * Synchronized, so two threads calling at once cannot build two queues.
     */
    public static synchronized MyRequestQueue getInstance() {
        if (instance == null) {
            instance = new MyRequestQueue();
        }
        return instance;
    }

    public RequestQueue getRequestQueue() {
        return requestQueue;
    }

    public <T> void addToRequestQueue(Request<T> request) {
        requestQueue.add(request);
    }

    public void cancelMyRequest(String tag) {
        // Cancels all requests in the queue that carry this tag.
        requestQueue.cancelAll(tag);
    }
}
