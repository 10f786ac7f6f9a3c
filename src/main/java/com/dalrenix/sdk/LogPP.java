/*
 * Routes SDK log calls to Android's Log under the single tag PandaPepperSDK, filtered by the set
 * of levels chosen in setLogLevel. The level list starts empty, so nothing is written until
 * setLogLevel enables a level.
 */
package com.dalrenix.sdk;

import android.util.Log;

import java.util.ArrayList;

/**
 * Static class for performing logging for PandaPepper
 *
 */
class LogPP {

    public static final boolean SHOULD_LOG_INTERNAL = false;

    private static final String LOG_TAG = "PandaPepperSDK";

    /**
     * INTERNAL is never added by setLogLevel, so internal() writes nothing.
     */
    private static final ArrayList<LogLevel> msAvailableLogLevels = new ArrayList<>();

    public static void e(String tag, String message) {
        if (shouldLog(LogLevel.ERROR)) {
            Log.e(getLogTag(tag), message);
        }
    }

    public static void i(String tag, String message) {
        if (shouldLog(LogLevel.INFO)) {
            Log.i(getLogTag(tag), message);
        }
    }

    public static void d(String tag, String message) {
        if (shouldLog(LogLevel.DEBUG)) {
            Log.d(getLogTag(tag), message);
        }
    }

    public static void internal(String tag, String message) {
        if (shouldLog(LogLevel.INTERNAL)) {
            Log.d(getLogTag(tag), message);
        }
    }

    /**
     * Replaces the current set rather than adding to it: setLogLevel(false, false, true) leaves
     * only ERROR enabled.
     */
    public static void setLogLevel(final boolean debug, final boolean info, final boolean error) {
        msAvailableLogLevels.clear();

        if (debug) {
            msAvailableLogLevels.add(LogLevel.DEBUG);
        }

        if (info) {
            msAvailableLogLevels.add(LogLevel.INFO);
        }

        if (error) {
            msAvailableLogLevels.add(LogLevel.ERROR);
        }
    }

    private static boolean shouldLog(LogLevel level) {
        return msAvailableLogLevels.contains(level);
    }

    /**
     * Ignores the caller's tag and always returns the shared SDK tag.
     */
    private static String getLogTag(String tag) {
        return LOG_TAG;
    }

    private enum LogLevel {
        DEBUG, INFO, ERROR, INTERNAL
    }

}
