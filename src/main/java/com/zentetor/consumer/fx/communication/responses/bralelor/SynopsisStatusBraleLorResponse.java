/*
 * Lets Gson read the cloud envelope's body key as a SynopsisStatusResponse. getBody returns null
 * when that key is absent.
 */
package com.zentetor.consumer.fx.communication.responses.bralelor;

import com.google.gson.annotations.SerializedName;

/**
 * Cloud reply whose payload is a SynopsisStatusResponse.
 */
public class SynopsisStatusBraleLorResponse extends BraleLorResponse {

    @SerializedName("body")
    private SynopsisStatusResponse mBody;

    public SynopsisStatusResponse getBody() {
        return mBody;
    }
}
