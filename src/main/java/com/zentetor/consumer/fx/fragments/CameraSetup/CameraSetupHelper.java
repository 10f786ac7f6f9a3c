/*
 * Process-wide static flag saying whether the current setup is for an indoor camera. It is false
 * until set.
 */
package com.zentetor.consumer.fx.fragments.CameraSetup;

/**
 * Helper class for the camera setup flow.
 */
public class CameraSetupHelper {

    private static boolean msIsIndoorSetup = false;

    public static void setIsIndoorCameraSetup(boolean isIndoorSetup) {
        msIsIndoorSetup = isIndoorSetup;
    }

    public static boolean isIndoorCameraSetup() {
        return msIsIndoorSetup;
    }
}
