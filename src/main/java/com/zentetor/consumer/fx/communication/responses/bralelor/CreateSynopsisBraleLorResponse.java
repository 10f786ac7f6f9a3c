/*
 * Gson fills the success flag and error code from BraleLorResponse, and the recap-id payload from
 * the reply's "body" key.
 */
package com.zentetor.consumer.fx.communication.responses.bralelor;

import com.google.gson.annotations.SerializedName;

/**
 * Cloud reply whose payload is a CreateSynopsisResponse.
 */
public class CreateSynopsisBraleLorResponse extends BraleLorResponse {

    @SerializedName("body")
    private CreateSynopsisResponse mBody;

    public CreateSynopsisResponse getBody() {
        return mBody;
    }
}
