package com.zentetor.consumer.fx.communication.responses.bralelor;

import com.google.gson.annotations.SerializedName;

/**
 * Reply that names the account of the user.
 */
public class AccountCreateResponse extends BraleLorResponse {

    @SerializedName("body")
    private Body mBody;

    public String getAccountId() {
        return mBody == null ? null : mBody.mAccountId;
    }

    private static class Body {
        @SerializedName("account_id")
        private String mAccountId;
    }
}
