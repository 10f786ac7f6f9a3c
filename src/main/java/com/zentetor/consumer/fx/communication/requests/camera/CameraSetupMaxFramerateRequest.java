/*
 * Builds the cameraSetup body that sets the maximum frame rate under the MAX_FRAMERATE item; the
 * outer request delegates toJsonString to the nested MaxFPSCameraSetup.
 */
package com.zentetor.consumer.fx.communication.requests.camera;

import com.zentetor.consumer.fx.communication.entities.CameraSetup;
import com.google.gson.annotations.SerializedName;

public class CameraSetupMaxFramerateRequest extends CameraSetupRequest {

    @SerializedName("cameraSetup") private MaxFPSCameraSetup mMaxFPSCameraSetup;
    public CameraSetupMaxFramerateRequest(int maxFramerate) {
        mMaxFPSCameraSetup = new MaxFPSCameraSetup(maxFramerate);
    }

    @Override
    public String toJsonString() {
        return mMaxFPSCameraSetup.toJsonString();
    }

    public static class MaxFPSCameraSetup extends CameraSetup {
        /**
         * Kept as an int, unlike the string fields of the other setups, yet still quoted in
         * toJsonString.
         */
        @SerializedName("maxFramerate") protected int maxFramerate;

        public MaxFPSCameraSetup(int maxFramerate) {
            super(CameraSetupItems.MAX_FRAMERATE);
            this.maxFramerate = maxFramerate;
        }

        @Override
        public String toJsonString() {
            // A rate of 15 gives {"item":"MAX_FRAMERATE","maxFramerate":"15"}; no range check is
            // made.
            return "{\"item\":\"" + mItem + "\",\"maxFramerate\":\"" + maxFramerate + "\"}";
        }

    }
}
