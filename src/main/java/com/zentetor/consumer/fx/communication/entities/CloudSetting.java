/*
 * Holds network credentials (ssid, password, cipher) that Gson writes under the annotated keys;
 * the values are fixed at construction and only the SSID can be read back.
 */
package com.zentetor.consumer.fx.communication.entities;

import com.google.gson.annotations.SerializedName;

public class CloudSetting {

    public String getSsid()
    {
        return mSsid;
    }

    public CloudSetting(String ssid, String password, String cipher) {
        this.mSsid = ssid;
        this.mPassword = password;
        this.mCipher = cipher;
    }

    @SerializedName("ssid")
    private String mSsid;
    @SerializedName("password")private String mPassword;
    @SerializedName("cipher") private String mCipher;
}
