package com.zentetor.consumer.fx.communication.responses.bralelor;

import com.google.gson.annotations.SerializedName;

/**
 * Base of every cloud reply: whether the action succeeded and, when not, its error code (such as
 * "USER_DOES_NOT_EXIST"). Replies with a payload carry it under "body".
 */
public class BraleLorResponse {

    /**
     * False when the reply lacks "succeed".
     */
    @SerializedName("succeed")
    private boolean mSucceed;

    @SerializedName("error_code")
    private String mErrorCode;

    /**
     * Gson builds replies through this constructor.
     */
    public BraleLorResponse() {
    }

    public boolean isSucceed() {
        return mSucceed;
    }

    public String getErrorCode() {
        return mErrorCode;
    }
}
