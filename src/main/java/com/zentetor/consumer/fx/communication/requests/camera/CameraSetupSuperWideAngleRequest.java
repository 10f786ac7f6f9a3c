/*
 * Builds the cameraSetup body that switches a wide-angle mode on or off; the item sent is DEWARP,
 * and the outer request delegates toJsonString to the nested setup.
 */
package com.zentetor.consumer.fx.communication.requests.camera;

import com.zentetor.consumer.fx.communication.entities.CameraSetup;
import com.zentetor.consumer.fx.entities.CameraStatus;
import com.google.gson.annotations.SerializedName;

public class CameraSetupSuperWideAngleRequest extends CameraSetupRequest {

    @SerializedName("cameraSetup") private SuperWideAngleCameraSetup mSuperWideAngleCameraSetup;

    public CameraSetupSuperWideAngleRequest(CameraStatus.OnOffStates status) {
        mSuperWideAngleCameraSetup = new SuperWideAngleCameraSetup(status);
    }

    @Override
    public String toJsonString() {
        return mSuperWideAngleCameraSetup.toJsonString();
    }

    public static class SuperWideAngleCameraSetup extends CameraSetup {
        public SuperWideAngleCameraSetup(CameraStatus.OnOffStates status) {
            // The camera receives only the DEWARP item name; nothing in the JSON refers to a wide
            // angle.
            super(CameraSetupItems.DEWARP);
            this.mStatus = status.toString();
        }

        @SerializedName("enable") protected String mStatus;

        @Override
        public String toJsonString() {
            // The result has the shape {"item":"DEWARP","enable":"<status>"}, with the status
            // taken from the constant's toString.
            return "{\"item\":\"" + mItem + "\",\"enable\":\"" + mStatus + "\"}";
        }
    }
}
