package com.zentetor.consumer.fx.communication.responses.camera;

import com.google.gson.annotations.SerializedName;

/**
 * A wireless network the camera sees (or a hidden one the user typed). Cipher "NONE" is an open
 * network; signal strength runs from 0 to 4.
 */
public class HotSpot {

    @SerializedName("ssid")
    private String mSsid;

    @SerializedName("cipher")
    private String mCipher;

    /**
     * Runs from 0 to 4. It stays 0 for a network built with the constructor.
     */
    @SerializedName("signalStrength")
    private int mSignalStrength;

    /**
     * A hidden network the user typed has no measured signal, so its strength is left at 0.
     */
    public HotSpot(String ssid, String cipher) {
        mSsid = ssid;
        mCipher = cipher;
    }

    public String getSsid() {
        return mSsid;
    }

    public String getCipher() {
        return mCipher;
    }

    public int getSignalStrength() {
        return mSignalStrength;
    }
}
