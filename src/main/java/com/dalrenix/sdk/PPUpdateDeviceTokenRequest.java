/*
 * Builds the JSON body of a device-token update and names the endpoint it is posted to. The
 * constructor turns a null user id into an empty string, wraps all five values in
 * UpdateDeviceTokenRequest and serializes it once with the given Gson, so getPostData only hands
 * back the stored string.
 */
package com.dalrenix.sdk;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

public class PPUpdateDeviceTokenRequest extends BasePandaPepperRequest {

    private final String mJson;

    public PPUpdateDeviceTokenRequest(Gson gson, String pushToken, String deviceUniqueID, String userID, String platform, String appToken) {
        // A null user id is replaced by an empty string, so the user field always holds a string
        // value.
        userID = userID == null ? "" : userID;
        UpdateDeviceTokenRequest request = new UpdateDeviceTokenRequest(pushToken, deviceUniqueID, userID, platform, appToken);
        mJson = gson.toJson(request);
    }

    @Override
    public String getUrl() {
        return Constants.getServerURL() + "setDeviceToken";
    }

    @Override
    public String getPostData() {
        return mJson;
    }

    /**
     * The SerializedName annotations set the JSON keys, so the user id goes out under "appuser"
     * and not under its field name.
     */
    static class UpdateDeviceTokenRequest {
        public UpdateDeviceTokenRequest(String pushToken, String deviceUniqueID, String userID, String platform, String appToken) {
            mPushToken = pushToken;
            mDeviceUniqueID = deviceUniqueID;
            mUserID = userID;
            mPlatform = platform;
            mAppToken = appToken;
        }

        @SerializedName("pushToken")
        private String mPushToken;

        @SerializedName("deviceUniqueID")
        private String mDeviceUniqueID;

        @SerializedName("appuser")
        private String mUserID;

        @SerializedName("platform")
        private String mPlatform;

        @SerializedName("appToken")
        private String mAppToken;
    }
}
