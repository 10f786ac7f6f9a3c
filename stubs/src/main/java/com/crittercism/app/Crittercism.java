package com.crittercism.app;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for the Crittercism crash-reporting SDK, which is not served here: it takes the
 * application id and reports nothing.
 */
public class Crittercism {

    public static void initialize(Context context, String appId) {
        Log.i("Crittercism", "crash reporting stand-in initialized for " + appId);
    }
}
