/*
 * Maps camera error responses to constants that pair a numeric camera error code with a string
 * resource for the user message. fromResponse first parses the response as JSON with an errorCode
 * field; if that throws, it reads the code from an <ErrorCode> element instead. Both paths pass
 * the code to fromErrorCode, which matches it as a number. getErrorMessage looks up message text
 * through the application context on every call.
 */
package com.zentetor.consumer.fx.server.errorhandeling;

import android.text.TextUtils;

import com.zentetor.consumer.fx.R;
import com.zentetor.consumer.fx.application.FlirFxApplication;
import com.zentetor.consumer.fx.utils.Logger;
import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

public enum ErrorCamera {
    WrongPassword(-1, R.string.error_camera_error_type_wrong_password_user_message),
    WrongInvalidSessionKey(-2, R.string.error_camera_error_type_wrong_invalid_session_key_user_message),
    WrongInvalidFile(-3, R.string.error_camera_error_type_wrong_invalid_file_user_message),
    WrongParameterSetting(-4, R.string.error_camera_error_type_wrong_parameter_settings),
    WrongSDLock(-5, R.string.error_camera_error_type_wrong_sd_lock_user_message),
    WrongMemoryFull(-6, R.string.error_camera_error_type_wrong_memory_full_user_message),
    WrongBatteryLow(-7, R.string.error_camera_error_type_wrong_battery_low_user_message),
    WrongNoSDCard(-8, R.string.error_camera_error_type_wrong_no_sd_card_user_message),
    WrongCameraIsOccupied(-9, R.string.error_camera_error_type_wrong_camera_is_occupied_user_message),
    CameraRecording(-10, R.string.error_camera_error_type_camera_recording_user_message),
    FileSaveFailed(-11, R.string.error_camera_error_type_file_save_failed_user_message),
    WrongCameraDoesNotExist(-12, R.string.error_camera_error_type_wrong_camera_does_not_exist_user_message),
    NoEnoughSpaceForLoopRecording(-13, R.string.error_camera_error_type_no_enough_space_for_loop_recording_user_message),
    WrongSystemBusy(-14, R.string.error_camera_error_type_wrong_system_busy_user_message),
    EmergencyOn(-15, R.string.error_camera_error_type_emergency_on_user_message),
    WrongInUpgradingFirmware(-16, R.string.error_camera_error_type_wrong_in_upgrading_firmware_user_message),
    NotInCloudMode(-17, R.string.error_camera_error_type_not_in_cloud_mode_user_message),
    SmallSdCard(-18, R.string.error_camera_error_type_sd_too_small),
    ShortTimeLapse(-19, R.string.error_camera_error_time_lapse_too_short),
    TooMuchVideosRequested(-20, R.string.error_camera_error_too_much_videos_requested),
    /**
     * Code 0 resolves here directly, without the not-found log; this constant is also the fallback
     * for any unmatched code.
     */
    UnknownError(0, R.string.error_general_error_message),
    ;

    private static String LOG_TAG = ErrorCamera.class.getSimpleName();
    private final int mErrorMessageResId;
    private int mErrorCode;

    ErrorCamera(int errorCode, int errorMassageId) {
        mErrorCode = errorCode;
        mErrorMessageResId = errorMassageId;
    }

    public int getErrorCode() {
        return mErrorCode;
    }

    /**
     * Resolves the text on each call instead of storing it, so it follows the context's current
     * resources.
     */
    public String getErrorMessage() {
        return FlirFxApplication.getContext().getString(mErrorMessageResId);
    }

    public static ErrorCamera fromResponse(String response) {
        try {
            CameraErrorResponse cameraErrorResponse = new Gson().fromJson(response, CameraErrorResponse.class);
            if (cameraErrorResponse != null) {
                String errorCode = cameraErrorResponse.getErrorCode();
                // A parsed object whose errorCode is missing or empty returns null rather than
                // UnknownError, so callers must handle null.
                if (!TextUtils.isEmpty(errorCode)) {
                    // A non-numeric code makes fromErrorCode throw NumberFormatException, which
                    // the catch below takes; a JSON response without the tag then ends in
                    // UnknownError.
                    return fromErrorCode(errorCode);
                }
                return null;
            }
        } catch (Exception e) {
            // Not JSON: fall back to reading the code out of an <ErrorCode> element
            if (response.contains("<ErrorCode>")) {
                // Takes the text between the first > and the first </ in the whole response. For
                // example, <ErrorCode>-5</ErrorCode> gives -5 and WrongSDLock. This relies on
                // <ErrorCode> opening the response.
                int indexOfStartError = response.indexOf(">");
                int indexOfEndError = response.indexOf("</");
                CharSequence errorCode = response.subSequence(indexOfStartError + 1, indexOfEndError);
                return fromErrorCode(errorCode.toString());
            }


        }
        return UnknownError;
    }

    private static ErrorCamera fromErrorCode(String errorCode) {
        // Throws NumberFormatException on non-numeric text, and nothing here catches it. For
        // example, -9 matches WrongCameraIsOccupied, while -21 logs and returns UnknownError.
        int errorCodeInt = Integer.valueOf(errorCode);
        for (ErrorCamera error : values()) {
            if (error.getErrorCode() == errorCodeInt) {
                return error;
            }
        }
        Logger.e(LOG_TAG, "Cant find error code: " + errorCodeInt + " returning " + UnknownError.name());
        return UnknownError;
    }

    public class CameraErrorResponse {
        @SerializedName("errorCode")
        private String mErrorCode;

        public String getErrorCode() {
            return mErrorCode;
        }
    }
}
