package com.zentetor.consumer.fx.communication.requests.camera;

import com.google.gson.annotations.SerializedName;

/**
 * A request for the camera to upgrade its firmware
 */
public class UpgradeFirmwareRequest extends JsonBaseRequest
{
    @SerializedName("action")
    private String mAction;

    /**
     * Sends the same action string as RemoteControlRequest.Actions.UPGRADE_FW without using the
     * enum.
     */
    public UpgradeFirmwareRequest()
    {
        mAction = "UPGRADE_FW";
    }
}
