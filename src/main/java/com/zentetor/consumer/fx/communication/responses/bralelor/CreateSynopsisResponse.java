package com.zentetor.consumer.fx.communication.responses.bralelor;

import com.google.gson.annotations.SerializedName;

/**
 * Payload of analysisCreateBrief: the id of the recap being made.
 */
public class CreateSynopsisResponse {

    @SerializedName("brief_id")
    private String mBriefId;

    /**
     * Returns the "brief_id" of the reply.
     */
    public String getBriedId() {
        return mBriefId;
    }
}
