/*
 * Lists the connection states of a tunnel and turns a raw int into one of them by position.
 */
package com.bralelor.api;

import android.util.Log;

/**
 * Description: This class contains the tunnels statuses
 */

public enum OsnTunnelStatus {
    OSN_P2P,
    OSN_RALAYED,
    OSN_DISCONNECTED,
    OSN_NOT_INITIALIZED;


    private final static String TAG = "OsnTunnelStatus";
    /**
     * Values at or past the count of 4 map to OSN_NOT_INITIALIZED, and 0 maps to OSN_P2P.
     */
    static OsnTunnelStatus fromInteger(int value) {
        if(value < values().length) {
            return values()[value];
        }
        Log.d(TAG, "Index out of bounds look into this.");
        return OSN_NOT_INITIALIZED;
    }
}
