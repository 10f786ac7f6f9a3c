/*
 * Holds a single profileId read by Gson from the JSON key "profileId". toString renders it as
 * AtgBasicResponse{mProfileId='value'}, with null printed as the text null.
 */
package com.zentetor.consumer.fx.entities;

import com.google.gson.annotations.SerializedName;

public class AtgBasicResponse {

    @SerializedName("profileId")
    private String profileId;

    public String getProfileId() {
        return profileId;
    }

    public void setProfileId(String profileId) {
        this.profileId = profileId;
    }

    @Override
    public String toString() {
        StringBuilder buffer = new StringBuilder();
        buffer.append("AtgBasicResponse{")
            .append("mProfileId='")
            .append(profileId)
            .append('\'')
            .append('}');
        return buffer.toString();
    }
}
