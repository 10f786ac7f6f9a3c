/*
 * Builds the cameraSetup body that turns the microphone on or off under the MICROPHONE item; the
 * outer request delegates toJsonString to the nested MicrophoneCameraSetup.
 */
package com.zentetor.consumer.fx.communication.requests.camera;

import com.zentetor.consumer.fx.communication.entities.CameraSetup;
import com.zentetor.consumer.fx.entities.CameraStatus;
import com.google.gson.annotations.SerializedName;

public class CameraSetupMicrophoneRequest extends CameraSetupRequest{

    @SerializedName("cameraSetup") private MicrophoneCameraSetup mMicrophoneCameraSetup;

    public CameraSetupMicrophoneRequest(CameraStatus.OnOffStates status) {
        mMicrophoneCameraSetup = new MicrophoneCameraSetup(status);
    }

    @Override
    public String toJsonString() {
        return mMicrophoneCameraSetup.toJsonString();
    }

    public static class MicrophoneCameraSetup extends CameraSetup {
        public MicrophoneCameraSetup(CameraStatus.OnOffStates status) {
            super(CameraSetupItems.MICROPHONE);
            // Stores the constant's toString result, so the enable value is whatever that constant
            // prints; a null status throws NullPointerException.
            this.mStatus = status.toString();
        }

        @SerializedName("enable") protected String mStatus;

        @Override
        public String toJsonString() {
            // The result has the shape {"item":"MICROPHONE","enable":"<status>"}.
            return "{\"item\":\"" + mItem + "\",\"enable\":\"" + mStatus + "\"}";
        }
    }
}
