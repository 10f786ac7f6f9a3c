/*
 * Gson request body that carries one camera action, as its constant name, under the key action.
 */
package com.zentetor.consumer.fx.communication.requests.camera;

import com.google.gson.annotations.SerializedName;

/**
 * A request carrying a single remote control action for the camera
 */
public class RemoteControlRequest extends JsonBaseRequest
{
    /**
     * Each constant's name is the exact action text that is sent, so renaming a constant changes
     * the value on the wire.
     */
    public enum Actions
    {
        DEFAULT,
        FORMATSD,
        DELETE,
        LOGOUT,
        LULLABY,
        GODIRECT,
        GOCLOUD,
        UPGRADE_FW,
        VIDEO_START,
        VIDEO_STOP,
        AUDIO_ON,
        AUDIO_OFF,
        REBOOT,
        FLIP_ON,
        FLIP_OFF,
        FLIP_AUTO,
        IR_ON,
        IR_OFF,
        IR_AUTO,
        ENTER_PRIVACY,
        LEAVE_PRIVACY,
    }

    @SerializedName("action")
    protected String mAction;

    public RemoteControlRequest(Actions action)
    {
        // Enum toString with no override returns the name; a null action throws here.
        mAction = action.toString();
    }

    /**
     * Returns the stored action text, for example REBOOT.
     */
    public String getAction()
    {
        return mAction;
    }

}
