package com.zentetor.consumer.fx.communication.responses.camera;

import com.google.gson.annotations.SerializedName;

/**
 * Reply of /API/1.0/ChiconyCameraLogin. The session is not in the body: JsonRequest stores the
 * reply's Set-Cookie header with setSession, and every later request sends it back.
 */
public class ChiconyCameraLoginResponse {

    /**
     * Has no SerializedName. It stays null until setSession runs.
     */
    private String mSessionId;

    @SerializedName("agentVersion")
    private String mAgentVersion;

    @SerializedName("firmwareVersion")
    private String mFirmwareVersion;

    public void setSession(String session) {
        mSessionId = session;
    }

    public String getSessionId() {
        return mSessionId;
    }

    public String getAgentVersion() {
        return mAgentVersion;
    }

    public String getFirmwareVersion() {
        return mFirmwareVersion;
    }
}
