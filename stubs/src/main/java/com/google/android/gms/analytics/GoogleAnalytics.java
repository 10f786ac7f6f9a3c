package com.google.android.gms.analytics;

import android.content.Context;

/**
 * Stand-in for Google Play services analytics, which is not served here: it hands out trackers
 * that log their hits instead of sending them.
 */
public class GoogleAnalytics {

    private static GoogleAnalytics sInstance;

    public static synchronized GoogleAnalytics getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new GoogleAnalytics();
        }
        return sInstance;
    }

    public Tracker newTracker(String trackingId) {
        return new Tracker(trackingId);
    }
}
