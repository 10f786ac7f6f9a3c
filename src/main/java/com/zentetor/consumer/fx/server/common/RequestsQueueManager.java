/*
 * Keeps one instance for the app, and on the first getRequestQueue builds a Volley RequestQueue
 * and starts it. The queue uses a disk cache in the "volley" folder under the app's cache
 * directory and a BasicNetwork over HurlStack. Both getters are synchronized, so concurrent first
 * calls still create only one instance and one queue.
 */
package com.zentetor.consumer.fx.server.common;

import android.content.Context;

import com.android.myvolley.toolbox.BasicNetwork;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.DiskBasedCache;
import com.android.volley.toolbox.HurlStack;
import com.zentetor.consumer.fx.application.FlirFxApplication;

import java.io.File;

/**
 * The app's one request queue, started the first time it is asked for.
 */
public class RequestsQueueManager {

    private static RequestsQueueManager mInstance;

    private RequestQueue mRequestQueue;

    public static synchronized RequestsQueueManager getInstance() {
        if (mInstance == null) {
            mInstance = new RequestsQueueManager();
        }
        return mInstance;
    }

    public synchronized RequestQueue getRequestQueue() {
        if (mRequestQueue == null) {
            Context context = FlirFxApplication.getContext();
            // This BasicNetwork comes from com.android.myvolley and also takes the application
            // context.
            mRequestQueue = new RequestQueue(new DiskBasedCache(new File(context.getCacheDir(), "volley")),
                    new BasicNetwork(new HurlStack(), context));
            // start launches the queue's cache and network dispatcher threads; requests added
            // before that only wait.
            mRequestQueue.start();
        }
        return mRequestQueue;
    }
}
