package com.zentetor.consumer.fx.server.errorhandeling;

import com.android.volley.VolleyError;
import com.zentetor.consumer.fx.R;
import com.zentetor.consumer.fx.application.FlirFxApplication;
import com.zentetor.consumer.fx.communication.ServerConstants;
import com.zentetor.consumer.fx.utils.Logger;

/**
 * Turns the error codes of the servers, failed requests and exceptions into the message shown to
 * the user.
 */
public class ErrorHandler {

    private static final String LOG_TAG = ErrorHandler.class.getSimpleName();

    public enum ErrorSource {
        BraleLor, Osn, ThinkWrap
    }

    public static String getErrorMessageToDisplay(ErrorSource source, String errorCode) {
        int stringResId;
        switch (source) {
            case Osn:
                stringResId = ErrorOsn.fromString(errorCode).getStringResId();
                break;
            case ThinkWrap:
                stringResId = ErrorThinkWrap.fromString(errorCode).getStringResId();
                break;
            // Any other source, BraleLor included, reads the code as a BraleLor code.
            default:
                stringResId = ErrorBraleLor.fromString(errorCode).getStringResId();
                break;
        }
        return getString(stringResId);
    }

    /**
     * The recap actions share error codes, so their messages are chosen by action.
     */
    public static String getErrorMessageToDisplay(ServerConstants.Actions action, String errorCode) {
        return getString(ErrorBraleLor.fromStringWhenBrief(action, errorCode).getStringResId());
    }

    /**
     * A reply that names a camera error gives that error's message; any other failure of the
     * request (no connection, time-out, a server fault) is a server issue.
     */
    public static String getErrorMessageToDisplay(VolleyError error) {
        // Only a reply with a body can name a camera error. The body is trimmed, so surrounding
        // whitespace or a newline does not stop a match.
        if (error.networkResponse != null && error.networkResponse.data != null) {
            ErrorCamera errorCamera = ErrorCamera.fromResponse(new String(error.networkResponse.data).trim());
            // UnknownError is treated like no match and falls through to the general server
            // message.
            if (errorCamera != null && errorCamera != ErrorCamera.UnknownError) {
                return errorCamera.getErrorMessage();
            }
        }
        Logger.e(LOG_TAG, "request failed, " + error);
        return getString(R.string.error_general_server_issue);
    }

    public static String getErrorMessageToDisplay(Exception exception) {
        // The exception's message is only logged; the user always sees the general message.
        Logger.e(LOG_TAG, "failed processing reply, " + exception.getMessage());
        return getString(R.string.error_general_error_message);
    }

    private static String getString(int stringResId) {
        // The application context is used, so messages resolve without an activity.
        return FlirFxApplication.getContext().getString(stringResId);
    }
}
