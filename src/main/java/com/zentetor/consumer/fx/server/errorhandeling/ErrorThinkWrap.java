/*
 * Maps numeric server error codes, received as strings, to constants that each carry the code and
 * a string resource for the user message. Codes fall in blocks of hundreds by operation, from the
 * 90s for common errors up to 601. fromString compares each code's decimal text with the input.
 * When nothing matches, it logs and returns UnknownError.
 */
package com.zentetor.consumer.fx.server.errorhandeling;

import com.zentetor.consumer.fx.R;
import com.zentetor.consumer.fx.utils.Logger;

public enum ErrorThinkWrap {
    // Common
    CommonInvalidAPIPath(90, R.string.error_flir_lorex_error_type_common_invalid_api_path_user_message),
    /**
     * Common errors use two-digit codes 90 to 94, unlike the three-digit codes of each operation
     * block below.
     */
    CommonInvalidEmailAddress(91, R.string.error_flir_lorex_error_type_common_invalid_email_address_user_message),
    CommonUserNotLoggedIn(92, R.string.error_flir_lorex_error_type_common_user_not_logged_in_user_message),
    CommonMultipleValidationErrors(93, R.string.error_flir_lorex_error_type_common_multiple_validation_errors_user_message),
    CommonCustomerNotSelected(94, R.string.error_flir_lorex_error_type_common_customer_not_selected_user_message),

    // Create user
    CreateUserEmptyFirstName(102, R.string.error_flir_lorex_error_type_create_user_empty_first_name_user_message),
    /**
     * No constant has code 101, so fromString("101") resolves to UnknownError.
     */
    CreateUserEmptyLastName(103, R.string.error_flir_lorex_error_type_create_user_empty_last_name_user_message),
    CreateUserEmptyPassword(104, R.string.error_flir_lorex_error_type_create_user_empty_password_user_message),
    CreateUserInvalidCustomerType(105, R.string.error_flir_lorex_error_type_create_user_invalid_customer_type_user_message),
    CreateUserCustomerAlreadyExists(106, R.string.error_flir_lorex_error_type_create_user_customer_already_exists_user_message),
    CreateUserInvalidAPIPath(107, R.string.error_flir_lorex_error_type_create_user_invalid_api_path_user_message),
    CreateUserDealerCannotCreateAnotherDealer(108, R.string.error_flir_lorex_error_type_create_user_dealer_cannot_create_another_dealer_user_message),
    CreateUserCustomerCannotCreateDealerOrCustomer(109, R.string.error_flir_lorex_error_type_create_user_customer_cannot_create_dealer_or_customer_user_message),

    // Create address
    CreateAddressInvalidPostalCode(201, R.string.error_flir_lorex_error_type_create_address_invalid_postal_code_user_message),
    CreateAddressInvalidZIPCode(202, R.string.error_flir_lorex_error_type_create_address_invalid_zip_code_user_message),
    CreateAddressInvalidCountryCode(203, R.string.error_flir_lorex_error_type_create_address_invalid_country_code_user_message),
    CreateAddressEmptyAddress(204, R.string.error_flir_lorex_error_type_create_address_empty_address_user_message),
    CreateAddressEmptyCity(205, R.string.error_flir_lorex_error_type_create_address_empty_city_user_message),
    CreateAddressEmptyProvince(206, R.string.error_flir_lorex_error_type_create_address_empty_province_user_message),
    CreateAddressEmptyPostalCode(207, R.string.error_flir_lorex_error_type_create_address_empty_postal_code_user_message),
    CreateAddressEmptyCountry(208, R.string.error_flir_lorex_error_type_create_address_empty_country_user_message),

    // Register warranty
    RegisterWarrantyEmptyAddressId(302, R.string.error_flir_lorex_error_type_register_warranty_empty_address_id_user_message),
    /**
     * This block starts at 302; 301 has no constant.
     */
    RegisterWarrantyEmptyModelNumber(303, R.string.error_flir_lorex_error_type_register_warranty_empty_model_number_user_message),
    RegisterWarrantyEmptyDateOfPurchase(304, R.string.error_flir_lorex_error_type_register_warranty_empty_date_of_purchase_user_message),
    RegisterWarrantyEmptyPlaceOfPurchase(305, R.string.error_flir_lorex_error_type_register_warranty_empty_place_of_purchase_user_message),

    // Add device
    AddDeviceEmptyDeviceId(401, R.string.error_flir_lorex_error_type_add_device_empty_device_id_user_message),
    AddDeviceEmptyDeviceModel(402, R.string.error_flir_lorex_error_type_add_device_empty_device_model_user_message),
    AddDeviceEmptyDeviceLocation(403, R.string.error_flir_lorex_error_type_add_device_empty_device_location_user_message),
    AddDeviceEmptyPurchaseLocation(404, R.string.error_flir_lorex_error_type_add_device_empty_purchase_location_user_message),
    AddDeviceEmptyUsageParameter(405, R.string.error_flir_lorex_error_type_add_device_empty_usage_parameter_user_message),
    AddDeviceCloudPlanParameter(406, R.string.error_flir_lorex_error_type_add_device_cloud_plan_parameter_user_message),
    AddDeviceEmptyStatusParameter(407, R.string.error_flir_lorex_error_type_add_device_empty_status_parameter_user_message),
    /**
     * No constant has 408, between 407 and this one, so fromString("408") logs and returns
     * UnknownError.
     */
    AddDeviceWarantyNotFound(409, R.string.error_flir_lorex_error_type_add_device_waranty_not_found_user_message),


    // Login
    LoginInvalidUserName(501, R.string.error_flir_lorex_error_type_login_invalid_user_name_user_message),
    LoginPasswordIsEmpty(502, R.string.error_flir_lorex_error_type_login_password_is_empty_user_message),
    LoginUserNotFound(503, R.string.error_flir_lorex_error_type_login_user_not_found_user_message),

    // Forgot password
    ForgotPasswordUserNotFound(601, R.string.error_flir_lorex_error_type_login_user_not_found_user_message),


    /**
     * Every code in this enum is distinct, so declaration order does not affect which constant
     * fromString returns. A code of -1 maps straight to this constant without the not-found log.
     */
    UnknownError(-1, R.string.error_general_error_message),
    ;

    /**
     * Tag for the not-found log in fromString.
     */
    private static String LOG_TAG = ErrorThinkWrap.class.getSimpleName();
    /**
     * Kept as an int; fromString turns it into text with String.valueOf for comparison.
     */
    private final int mErrorCode;
    private final int mStringResId;

    /**
     * Both fields are final, so a constant's code and message resource cannot change after the
     * enum is loaded.
     */
    ErrorThinkWrap(int errorCode, int stringResId) {
        mErrorCode = errorCode;
        mStringResId = stringResId;
    }

    /**
     * Returns a resource id, not text, unlike ErrorCamera.getErrorMessage, which resolves its text
     * itself.
     */
    public int getStringResId() {
        return mStringResId;
    }

    public int getErrorCode() {
        return mErrorCode;
    }

    /**
     * Compares text, not numbers, so the input must match the decimal form exactly. Ignoring case
     * has no effect on digits, and a null input never matches.
     */
    public static ErrorThinkWrap fromString(String errorCode) {
        for (ErrorThinkWrap error : values()) {
            // For example, 503 gives LoginUserNotFound, but 0503 or 503 with a trailing space
            // gives UnknownError.
            if (String.valueOf(error.getErrorCode()).equalsIgnoreCase(errorCode)) {
                return error;
            }
        }
        // Logged on every miss, including a null input, before falling back.
        Logger.e(LOG_TAG, "Cant find error code: " + errorCode + " returning " + UnknownError.name());
        return UnknownError;
    }


}
