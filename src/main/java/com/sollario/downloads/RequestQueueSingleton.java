/*
 * Creates the Volley queue lazily on the first getInstance call and keeps it for the life of the
 * process; later calls ignore their context. The constructor starts the queue, so requests added
 * through addToRequestQueue are dispatched at once.
 */
package com.sollario.downloads;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.HurlStack;
import com.sollario.downloads.cache.BufferedDiskBasedCache;

import java.io.File;

/**
 * The one Volley queue of the app, cached on disk in "volley" under the cache dir.
 */
public class RequestQueueSingleton {

    /** Sent as the "Device-Type" header of feed requests. */
    public static String DEVICE_TYPE = "android";

    /**
     * 50 × 1024 × 1024 = 52,428,800 bytes; the disk cache prunes old entries past this size.
     */
    private static final int CACHE_BYTES = 50 * 1024 * 1024;
    private static RequestQueueSingleton mInstance;
    private final RequestQueue mRequestQueue;

    private RequestQueueSingleton(Context context) {
        File cacheDir = new File(context.getApplicationContext().getCacheDir(), "volley");
        mRequestQueue = new RequestQueue(new BufferedDiskBasedCache(cacheDir, CACHE_BYTES), new BasicNetwork(new HurlStack()));
        mRequestQueue.start();
    }

    public static synchronized RequestQueueSingleton getInstance(Context context) {
        // The method is synchronized, so two first callers cannot build two queues.
        if (mInstance == null) {
            mInstance = new RequestQueueSingleton(context);
        }
        return mInstance;
    }

    public RequestQueue getRequestQueue() {
        return mRequestQueue;
    }

    public <T> Request<T> addToRequestQueue(Request<T> request) {
        return mRequestQueue.add(request);
    }
}
