package com.zentetor.consumer.fx.communication.responses.bralelor;

import com.google.gson.annotations.SerializedName;

/**
 * Reply of storageDownload: where the cloud recording can be played or downloaded.
 */
public class StorageDownloadResponse extends BraleLorResponse {

    @SerializedName("body")
    private Body mBody;

    public String getUrl() {
        // Gives null instead of throwing when the reply has no body, as a failed reply may.
        return mBody == null ? null : mBody.mUrl;
    }

    private static class Body {
        @SerializedName("url")
        private String mUrl;
    }
}
