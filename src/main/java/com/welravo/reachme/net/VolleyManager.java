/*
 * Lazily created singleton that owns one RequestQueue for the app. The queue uses a 1 MiB disk
 * cache in the context's cache directory and an HttpURLConnection-based network stack, and it is
 * started in the constructor so added requests begin dispatching at once. Every request added is
 * tagged with this class name.
 */
package com.welravo.reachme.net;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.DiskBasedCache;
import com.android.volley.toolbox.HurlStack;

public class VolleyManager {

    private static final String TAG = VolleyManager.class.getSimpleName();
    private static VolleyManager instance = null;
    private final RequestQueue requestQueue;

    private VolleyManager(Context ctx) {

        requestQueue = new RequestQueue(
                new DiskBasedCache(ctx.getCacheDir(), 1024 * 1024),
                new BasicNetwork(new HurlStack()));
        // Starts the cache and network dispatcher threads; requests added before this would not
        // run.
        requestQueue.start();
    }

    private RequestQueue getRequestQueue() {
        return requestQueue;
    }

    /**
     * Only the first caller's context is used, and only to find the cache directory; later calls
     * return the existing instance and ignore their context.
     */
    public static VolleyManager getInstance(Context context) {
        if (instance == null) {
            instance = new VolleyManager(context);
        }
        return instance;
    }

    public void addToRequestQueue(Request req) {
        // Overwrites any tag the caller set, so all queued requests share one tag for
        // RequestQueue.cancelAll.
        req.setTag(TAG);
        getRequestQueue().add(req);
    }

}
