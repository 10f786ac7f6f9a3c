package com.zentetor.consumer.fx.communication.responses.bralelor;

import com.google.gson.annotations.SerializedName;

/**
 * Request body that names one recap (status and data actions).
 */
public class CreateSynopsisResponseBody {

    /**
     * Written as "brief_id" in the request JSON.
     */
    @SerializedName("brief_id")
    private String mBriefId;

    public CreateSynopsisResponseBody(String briefId) {
        mBriefId = briefId;
    }
}
