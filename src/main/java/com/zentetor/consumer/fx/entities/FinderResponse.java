/*
 * Plain data object that Gson fills from JSON using the keys in the SerializedName annotations;
 * the class only exposes getters, and one helper tests the last Wi-Fi error code.
 */
package com.zentetor.consumer.fx.entities;

import com.google.gson.annotations.SerializedName;

public class FinderResponse {

    @SerializedName("macAddress")
    private String mMacAddress;

    @SerializedName("key")
    private String mKey;

    @SerializedName("cameraName")
    private String mCameraName;

    @SerializedName("cameraModel")
    private String mCameraModel;

    @SerializedName("cameraIP")
    private String mCameraIP;

    /**
     * Defaults to -1, which stays in place when the JSON has no "lastWifiError" key, because the
     * implicit no-argument constructor runs the initializer.
     */
    @SerializedName("lastWifiError")
    private Integer mLastWifiError = -1;

    @SerializedName("upTime")
    private Integer mUpTime;

    @SerializedName("connectionMode")
    private String mConnectionMode;

    public String getMacAddress() { return mMacAddress; }

    public String getKey() {
        return mKey;
    }

    public String getCameraName() {
        return mCameraName;
    }

    public String getCameraModel() {
        return mCameraModel;
    }

    public String getCameraIP() {
        return mCameraIP;
    }

    public String getConnectionMode() { return mConnectionMode; }

    public Integer getLastWifiError() {
        return mLastWifiError;
    }

    /**
     * True only for codes 100 and 102; the == comparisons unbox mLastWifiError, so it needs a
     * non-null value here.
     */
    public boolean isLastWifiErrorWasWrongPassword(){

        return mLastWifiError == LAST_WIFI_ERROR_100 || mLastWifiError == LAST_WIFI_ERROR_102;
    }

    public Integer getUpTime() {
        return mUpTime;
    }

    /**
     * These codes are compared against mLastWifiError; isLastWifiErrorWasWrongPassword reads only
     * 100 and 102.
     */
    private static int LAST_WIFI_ERROR_100 = 100;
    private static int LAST_WIFI_ERROR_101 = 101;
    private static int LAST_WIFI_ERROR_102 = 102;
    private static int LAST_WIFI_ERROR_103 = 103;
    private static int LAST_WIFI_ERROR_104 = 104;
    private static int LAST_WIFI_ERROR_105 = 105;


}
