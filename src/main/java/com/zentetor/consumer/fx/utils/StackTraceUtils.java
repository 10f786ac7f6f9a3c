/*
 * Logs at error level who called printCallingMethod and who called that caller; frame 0 is
 * printCallingMethod itself.
 */
package com.zentetor.consumer.fx.utils;

public class StackTraceUtils {

    public static void printCallingMethod() {
        StackTraceElement[] stackTraceElements = (new Exception()).getStackTrace();
        Logger.e("StackTraceUtils", stackTraceElements[1].toString());
        Logger.e("StackTraceUtils", stackTraceElements[2].toString());
    }
}
