/*
 * Supplies identifying strings for the device: an installation pseudo-ID from the SDK,
 * manufacturer and model, and the API level.
 */
package com.zentetor.consumer.fx.utils;

import android.os.Build;

import com.dalrenix.sdk.InstallationInfoManager;

public class DeviceUtils {

    public static String getUniquePsuedoID() {
        return InstallationInfoManager.getUniquePsuedoID();
    }

    public static String getDeviceName() {
        return Build.MANUFACTURER + " " + Build.MODEL;
    }

    /**
     * An API level of 21 gives "21".
     */
    public static String getAPIVerison() {
        return String.valueOf(Build.VERSION.SDK_INT);
    }
}
