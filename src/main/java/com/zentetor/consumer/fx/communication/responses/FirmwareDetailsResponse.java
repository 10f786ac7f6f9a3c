package com.zentetor.consumer.fx.communication.responses;

import com.google.gson.annotations.SerializedName;

/**
 * The details file of one firmware version.
 */
public class FirmwareDetailsResponse {

    /**
     * Null when the file has no "releaseNotes".
     */
    @SerializedName("releaseNotes")
    private String[] mReleaseNotes;

    public String[] getReleaseNotes() {
        return mReleaseNotes;
    }
}
