package com.zentetor.consumer.fx.communication;

/**
 * This class is responsible for identifying a given reply as erroneous, and
 * returning the message associated with the error
 * 
 */
public class ErrorReply {

    public static final String IN_UPGRADING_FIRMWARE = "in upgrading firmware";
    public static final String WRONG_PASSWORD = "wrong password";
    public final static String SYSTEM_BUSY = "system busy";
    public final static String CAMERA_DOESNT_EXIST = "camera doesnt exist";
    public final static String INVALID_FILE = "invalid file";
    public final static String SD_LOCK = "SD Lock";
    public final static String MEMORY_FULL = "memory Full";
    public final static String BATTERY_LOW = "battery Low";
    public final static String NO_SD_CARD = "no SD Card";
    public final static String INVALID_SESSION_KEY = "invalid session key";
    public final static String PARAMETER_OF_SETTING_INVALID = "parameter of setting invalid";
    public final static String CAMERA_IS_OCCUPIED = "camera is occupied";

    private ErrorReply() {

    }

    /**
     * This method returns the error message associated with a given erroneous
     * response from the camera
     * 
     * @param reply
     *            erroneous reply from the camera
     * @return error message associated with the given reply
     */
    public static String getErrorMessage(String reply) {
        // Expects a form like "<Error>-2</Error>": the code lies between the first ">" and the
        // character before the first "/". Any other layout throws or gives a non-numeric
        // substring, and Integer.parseInt then throws NumberFormatException.
        int messageIndex = reply.indexOf(">");
        int closingIndex = reply.indexOf("/") - 1;
        String errorCodeStr = reply.substring(messageIndex + 1, closingIndex);
        int errorCode = Integer.parseInt(errorCodeStr);
        return getErrorText(errorCode);
    }

    /**
     * This method identifies whether a given String is an error response from
     * the camera.
     * 
     * @param reply
     *            given reply
     * @return true if the reply is an error string
     */
    public static boolean isResponseError(String reply) {
        // A plain substring test, case sensitive; any reply containing "Error" counts as an error.
        return reply.contains("Error");
    }

    /**
     * This method returns a meaningful error message associated with a given
     * error code
     * 
     * @param errorCode
     *            error code received from the camera
     * @return a meaningful error message
     */
    public static String getErrorText(int errorCode) {
        // Codes with no case, including -10, -11, -13 and -15, return this generic text.
        String errorText = "error in request";
        switch (errorCode) {
            case -1:
                errorText = WRONG_PASSWORD;
                break;
            case -2:
                errorText = INVALID_SESSION_KEY;
                break;
            case -3:
                errorText = INVALID_FILE;
                break;
            case -4:
                errorText = PARAMETER_OF_SETTING_INVALID;
                break;
            case -5:
                errorText = SD_LOCK;
                break;
            case -6:
                errorText = MEMORY_FULL;
                break;
            case -7:
                errorText = BATTERY_LOW;
                break;
            case -8:
                errorText = NO_SD_CARD;
                break;
            case -9:
                errorText = CAMERA_IS_OCCUPIED;
                break;
            case -12:
                errorText = CAMERA_DOESNT_EXIST;
                break;
            case -14:
                errorText = SYSTEM_BUSY;
                break;
            case -16:
                errorText = IN_UPGRADING_FIRMWARE;
        }
        return errorText;
    }
}
