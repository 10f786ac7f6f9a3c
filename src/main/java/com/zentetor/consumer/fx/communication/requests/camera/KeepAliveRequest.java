package com.zentetor.consumer.fx.communication.requests.camera;

import com.google.gson.annotations.SerializedName;

/**
 * A keep-alive request for the given session.
 */
public class KeepAliveRequest extends JsonBaseRequest
{
    @SerializedName("session")
    private String mSession;


    /**
     * The session string is sent unchanged under "session". Gson's default settings leave out a
     * null session.
     */
    public KeepAliveRequest(String pSession)
    {
        mSession = pSession;
    }
}
