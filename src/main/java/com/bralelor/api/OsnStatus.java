/*
 * Lists the result codes that the native tunnel calls return, and turns a raw int into one of them
 * by its position in the declaration.
 */
package com.bralelor.api;

import android.util.Log;

/**
 * Description: This class contains the tunnels statuses
 */
public enum OsnStatus {
    OSN_OK,
    OSN_OK_P2P,
    OSN_OK_RALAYED,
    OSN_ERROR_API_NOT_INITIALIZED ,
    OSN_ERROR_NO_NETWORK,
    OSN_ERROR_CANNOT_CONNECT_TO_AGENT,
    OSN_ERROR_LOCAL_PORT_ALREADY_USED,
    OSN_ERROR_AGENT_RESOURCES_LIMIT_REACHED,
    OSN_ERROR_INVALID_DEVICE_ID,
    OSN_ERROR_INVALID_SERVICE_PORT,
    OSN_ERROR_INVALID_LOCAL_PORT,
    OSN_ERROR_INVALID_TUNNEL,
    OSN_ERROR,
    OSN_OK_DIRECT;


    private final static String TAG = "OsnStatus";
    /**
     * Maps by ordinal, so the constant order must match the native codes. For example, 0 gives
     * OSN_OK, 13 gives OSN_OK_DIRECT, and 14 or more gives OSN_ERROR. Reordering the constants
     * changes every mapping.
     */
    static OsnStatus fromInteger(int value) {
        if(value < values().length) {
            return values()[value];
        }
        Log.d(TAG, "Index out of bounds look into this.");
        return OSN_ERROR;
    }
}
