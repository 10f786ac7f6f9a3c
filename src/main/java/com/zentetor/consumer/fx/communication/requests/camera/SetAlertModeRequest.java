package com.zentetor.consumer.fx.communication.requests.camera;

import com.google.gson.annotations.SerializedName;

/**
 * A request for enabling / disabling alerts on the camera
 */
public class SetAlertModeRequest extends JsonBaseRequest
{
    @SerializedName("alerts")
    private String mEnable;

    public SetAlertModeRequest(boolean pEnable)
    {
        // The value is sent as the string "true" or "false", not as a JSON boolean.
        mEnable = Boolean.valueOf(pEnable).toString();
    }
}
