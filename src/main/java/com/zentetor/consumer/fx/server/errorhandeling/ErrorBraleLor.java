/*
 * Turns error code strings from the server into constants, each pairing the raw code with a string
 * resource id for the message shown to users. fromString searches every constant by code.
 * fromStringWhenBrief narrows the choice to one group picked by a ServerConstants.Actions value
 * and falls back to that group's general error. Both return a constant rather than null, so a
 * result always has a resource id to show.
 */
package com.zentetor.consumer.fx.server.errorhandeling;

import com.zentetor.consumer.fx.R;
import com.zentetor.consumer.fx.communication.ServerConstants;
import com.zentetor.consumer.fx.utils.Logger;

public enum ErrorBraleLor {
    UserAlreadyExist("USER_ALREADY_EXIST", R.string.error_oz_vision_error_user_already_exists_user_message),
    UserNotAuthorized("USER_NOT_AUTHORIZED", R.string.error_oz_vision_error_user_not_authorized_user_message),
    AccountAlreadyExist("ACCOUNT_ALREADY_EXIST", R.string.error_oz_vision_error_account_already_exist_user_message),
    UserDoesNotExist("USER_DOES_NOT_EXIST", R.string.error_oz_vision_error_user_does_not_exist_user_message),
    MissingParameters("MISSING_PARAMETERS", R.string.error_oz_vision_error_user_does_not_exist_user_message),
    UserDoesNotExistErrorUserOrToken("ERROR_AUTHENTICATING_USER_OR_TOKEN", R.string.error_oz_vision_error_user_does_not_exist_user_message),
    AccountDoesNotExist("ACCOUNT_DOES_NOT_EXIST", R.string.error_oz_vision_error_account_does_not_exist_user_message),
    FilterUnrecognized("FILTER_UNRECOGNIZED", R.string.error_oz_vision_error_filter_unrecognized_user_message),
    DeviceDoesNotExist("DEVICE_DOES_NOT_EXIST", R.string.error_oz_vision_error_device_does_not_exist_user_message),
    UserNotAttachedToDevice("USER_NOT_ATTACHED_TO_DEVICE", R.string.error_oz_vision_error_user_not_attached_to_device_user_message),
    DeviceAlreadyAttached("DEVICE_ALREADY_ATTACHED", R.string.error_oz_vision_error_device_already_attached_user_message),
    DeviceIsNotAttachedToAccount("DEVICE_IS_NOT_ATTACHED_TO_ACCOUNT", R.string.error_oz_vision_error_device_is_not_attached_to_account_user_message),
    UserNotAttachedToAccount("USER_NOT_ATTACHED_TO_ACCOUNT", R.string.error_oz_vision_error_user_not_atached_to_account_user_message),
    UserDoesNotHaveDevicesAssociated("USER_DOES_NOT_HAVE_DEVICES_ASSOCIATED", R.string.error_oz_vision_error_user_does_not_have_devices_associated_user_message),
    DeviceDoesNotAssociatedToUser("DEVICE_DOES_NOT_ASSOCIATED_TO_USER", R.string.error_oz_vision_error_device_does_not_associated_to_user_user_message),
    DeviceDoesntExist("DEVICE_DOESNT_EXIST", R.string.error_oz_vision_error_device_doesnt_exist_user_message),
    SignatureNotValid("SIGNATURE_NOT_VALID", R.string.wrong_password_username),
    PlanRemoved("PLAN_REMOVED", R.string.error_oz_vision_error_account_doesnt_exist_user_message),
    /**
     * This code has a space instead of an underscore, so fromString matches only input spelled
     * with that space, though it ignores case.
     */
    APIError("API ERROR", R.string.error_oz_vision_error_api_error),

    /**
     * From here down, codes such as BAD_REQUEST, NOT_FOUND and -1 repeat across groups.
     * fromStringWhenBrief separates them by action. fromString takes the first declared match, so
     * NOT_FOUND gives CreateBriefNotFound, and reordering constants changes its results.
     */
    CreateBriefBadRequest("BAD_REQUEST", R.string.error_oz_vision_error_create_brief_bad_request_user_message),
    CreateBriefNotAuthorized("NOT_AUTHORIZED", R.string.error_oz_vision_error_create_brief_no_authorized_user_message),
    CreateBriefNotFound("NOT_FOUND", R.string.error_oz_vision_error_create_brief_not_found_user_message),
    CreateBriefGeneralError("-1", R.string.error_oz_vision_create_brief_general_error_user_message),
    DescribeBriefNotFound("NOT_FOUND", R.string.error_oz_vision_error_describe_brief_not_found_user_message),
    DescribeBriefNoContent("NO_CONTENT", R.string.error_oz_vision_error_describe_brief_no_content_user_message),
    DescribeBriefGeneralError("-1", R.string.error_oz_vision_describe_brief_general_error_user_message),
    DescribeBriefListNotFound("NOT_FOUND", R.string.error_oz_vision_error_describe_brief_list_not_found_user_message),
    DescribeBriefListBadRequest("BAD_REQUEST", R.string.error_oz_vision_error_describe_brief_list_bad_request_user_message),
    DescribeBriefListGeneralError("-1", R.string.error_oz_vision_describe_brief_list_general_error_user_message),

    DescribeBriefStatusNotFound("NOT_FOUND", R.string.error_oz_vision_error_describe_brief_status_not_found_user_message),
    DescribeBriefStatusBadRequest("BAD_REQUEST", R.string.error_oz_vision_error_describe_brief_status_bad_request_user_message),
    DescribeBriefStatusGeneralError("-1", R.string.error_oz_vision_describe_brief_status_general_error_user_message),


    /**
     * Its code -1 is shared with the general errors above, so fromString("-1") returns
     * CreateBriefGeneralError; UnknownError comes back only as the fallback when nothing matches.
     */
    UnknownError("-1", R.string.error_general_error_message),
    ;

    private static String LOG_TAG = ErrorBraleLor.class.getSimpleName();
    /**
     * Server code string used by the lookups, not display text; the text a user sees comes from
     * mStringResId.
     */
    private String mErrorMessage;
    private int mStringResId;

    ErrorBraleLor(String errorMessage, int stringResId) {
        mErrorMessage = errorMessage;
        mStringResId = stringResId;
    }

    public String getErrorMessage() {
        return mErrorMessage;
    }


    public int getStringResId() {
        return mStringResId;
    }


    /**
     * Scans constants in declaration order and compares ignoring case, so "user_already_exist"
     * gives UserAlreadyExist; a null or unmatched code logs an error and yields UnknownError.
     */
    public static ErrorBraleLor fromString(String errorCode) {
        for (ErrorBraleLor error : values()) {
            if (String.valueOf(error.getErrorMessage()).equalsIgnoreCase(errorCode))
                return error;
        }
        Logger.e(LOG_TAG, "Cant find error code: " + errorCode + " returning " + UnknownError.name());
        return UnknownError;
    }

    public static ErrorBraleLor fromStringWhenBrief(ServerConstants.Actions action, String errorCode) {
        // Each case compares the code, using case-sensitive equals, with its group's specific
        // constants in order and otherwise returns that group's -1 general error. An action with
        // no case gives UnknownError, and a null action makes the switch throw
        // NullPointerException.
        switch (action) {
            case analysisDescribeBriefList:
                // For example, BAD_REQUEST gives DescribeBriefListBadRequest and a null code gives
                // DescribeBriefListGeneralError.
                return DescribeBriefListNotFound.getErrorMessage().equals(errorCode) ? DescribeBriefListNotFound : DescribeBriefListBadRequest.getErrorMessage().equals(errorCode) ? DescribeBriefListBadRequest : DescribeBriefListGeneralError;
            case analysisDescribeBriefStatus:
                return DescribeBriefNotFound.getErrorMessage().equals(errorCode) ? DescribeBriefNotFound : DescribeBriefNoContent.getErrorMessage().equals(errorCode) ? DescribeBriefNoContent : DescribeBriefGeneralError;
            case analysisDescribeBrief:
                return DescribeBriefStatusNotFound.getErrorMessage().equals(errorCode) ? DescribeBriefStatusNotFound : DescribeBriefStatusBadRequest.getErrorMessage().equals(errorCode) ? DescribeBriefStatusBadRequest : DescribeBriefStatusGeneralError;
            case analysisCreateBrief:
                // Three specific codes are tried here. NOT_AUTHORIZED gives
                // CreateBriefNotAuthorized, while lowercase not_found falls through to
                // CreateBriefGeneralError because equals is case-sensitive.
                return CreateBriefBadRequest.getErrorMessage().equals(errorCode) ? CreateBriefBadRequest : CreateBriefNotAuthorized.getErrorMessage().equals(errorCode) ? CreateBriefNotAuthorized : CreateBriefNotFound.getErrorMessage().equals(errorCode) ? CreateBriefNotFound : CreateBriefGeneralError;
            default:
                return UnknownError;
        }
    }
}
