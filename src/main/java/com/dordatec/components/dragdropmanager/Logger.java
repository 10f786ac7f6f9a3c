/*
 * Forwards debug, verbose and error messages to android.util.Log only while a static switch, set
 * through setEnabled, is on.
 */
package com.dordatec.components.dragdropmanager;

import android.util.Log;

public class Logger {

    /**
     * Starts false, so logging stays off until setEnabled(true).
     */
    private static boolean mIsEnabled;

    public static void setEnabled(boolean b) {
        mIsEnabled = b;
    }

    public static void d(String tag, String msg) {
        if (mIsEnabled) {
            Log.d(tag, msg);
        }
    }

    public static void v(String tag, String msg) {
        if (mIsEnabled) {
            Log.v(tag, msg);
        }
    }

    public static void e(String tag, String msg) {
        if (mIsEnabled) {
            Log.e(tag, msg);
        }
    }
}
