/*
 * Maps error names to constants carrying a numeric code and a string resource for the user
 * message, with UNKNOWN_ERROR as the fallback.
 */
package com.zentetor.consumer.fx.server.errorhandeling;

import com.zentetor.consumer.fx.R;
import com.zentetor.consumer.fx.utils.Logger;

public enum ErrorOsn {
    OSN_ERROR_API_NOT_INITIALIZED(3, R.string.error_osn_api_not_initialized_user_message),
    OSN_ERROR_NO_NETWORK(4, R.string.error_osn_no_network_user_message),
    OSN_ERROR_CANNOT_CONNECT_TO_AGENT(5, R.string.error_osn_cannot_connect_to_agent_user_message),
    OSN_ERROR_LOCAL_PORT_ALREADY_USED(6, R.string.error_osn_local_port_already_used_user_message),
    OSN_ERROR_AGENT_RESOURCES_LIMIT_REACHED(7, R.string.error_osn_agent_resources_limit_reached_user_message),
    OSN_ERROR_INVALID_DEVICE_ID(8, R.string.error_osn_invalid_device_id_user_message),
    OSN_ERROR_INVALID_SERVICE_PORT(9, R.string.error_osn_invalid_service_port_user_message),
    OSN_ERROR_INVALID_LOCAL_PORT(10, R.string.error_osn_local_port_already_used_user_message),
    OSN_ERROR_INVALID_TUNNEL(11, R.string.error_osn_invalid_tunnel_user_message),
    OSN_ERROR(12, R.string.error_osn_error_user_message),
    UNKNOWN_ERROR(-1, R.string.error_general_error_message);

    private static String LOG_TAG = ErrorOsn.class.getSimpleName();
    /**
     * Numeric code readable through getErrorCode; fromString never compares it.
     */
    private final int mErrorCode;
    private int mStringResId;

    ErrorOsn(int errorCode, int stringResId) {
        this.mErrorCode = errorCode;
        mStringResId = stringResId;
    }

    public int getStringResId() {
        return mStringResId;
    }

    public int getErrorCode() {
        return mErrorCode;
    }

    /**
     * Matches on the constant's name, ignoring case, not on mErrorCode. So osn_error_no_network
     * gives OSN_ERROR_NO_NETWORK, while the digit string 4 logs an error and returns
     * UNKNOWN_ERROR; null never matches.
     */
    public static ErrorOsn fromString(String errorCode) {
        for (ErrorOsn error : values()) {
            if (String.valueOf(error.name()).equalsIgnoreCase(errorCode)) {
                return error;
            }
        }
        Logger.e(LOG_TAG, "Cant find error code: " + errorCode + " returning " + UNKNOWN_ERROR.name());
        return UNKNOWN_ERROR;
    }


}
