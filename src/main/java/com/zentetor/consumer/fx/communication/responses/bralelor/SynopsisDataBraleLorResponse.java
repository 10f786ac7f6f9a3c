/*
 * Lets Gson read the cloud envelope's body key as a SynopsisDataResponse. getBody returns null
 * when that key is absent.
 */
package com.zentetor.consumer.fx.communication.responses.bralelor;

import com.google.gson.annotations.SerializedName;

/**
 * Cloud reply whose payload is a SynopsisDataResponse.
 */
public class SynopsisDataBraleLorResponse extends BraleLorResponse {

    @SerializedName("body")
    private SynopsisDataResponse mBody;

    public SynopsisDataResponse getBody() {
        return mBody;
    }
}
