/*
 * Gson fills the success flag and error code from BraleLorResponse, and the recap-list payload
 * from the reply's "body" key.
 */
package com.zentetor.consumer.fx.communication.responses.bralelor;

import com.google.gson.annotations.SerializedName;

/**
 * Cloud reply whose payload is a GetSynopsisListResponse.
 */
public class GetSynopsisListBraleLorResponse extends BraleLorResponse {

    @SerializedName("body")
    private GetSynopsisListResponse mBody;

    public GetSynopsisListResponse getBody() {
        return mBody;
    }
}
