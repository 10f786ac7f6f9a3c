/*
 * Builds the cameraSetup body for a detection setting: the item chosen by the caller, an ON/OFF
 * flag and a sensitivity, all written as JSON strings. The outer request delegates toJsonString to
 * the nested DetectionSetup.
 */
package com.zentetor.consumer.fx.communication.requests.camera;

import com.zentetor.consumer.fx.communication.entities.CameraSetup;
import com.google.gson.annotations.SerializedName;

public class CameraSetupDetectionRequest extends CameraSetupRequest {

    @SerializedName("cameraSetup") private DetectionSetup mDetectionSetup;

    /**
     * The caller picks the item, such as MOTION_DETECTION or AUDIO_DETECTION; nothing limits it to
     * detection items.
     */
    public CameraSetupDetectionRequest(CameraSetup.CameraSetupItems item, int sensitivity, DetectionStatus status) {
        mDetectionSetup = new DetectionSetup(item, sensitivity, status);
    }

    @Override
    public String toJsonString() {
        return mDetectionSetup.toJsonString();
    }

    public static class DetectionSetup extends CameraSetup {
        @SerializedName("enable")
        private String mStatus;

        @SerializedName("sensitivity")
        private String mSensitivity;

        public DetectionSetup(CameraSetupItems item, int sensitivity, DetectionStatus status) {
            super(item);
            // Sensitivity 5 becomes "5", so it is quoted like the other values.
            this.mSensitivity = String.valueOf(sensitivity);
            this.mStatus = status.toString();
        }

        @Override
        public String toJsonString() {
            // MOTION_DETECTION, 5 and ON give
            // {"item":"MOTION_DETECTION","enable":"ON","sensitivity":"5"}.
            return "{\"item\":\"" + mItem + "\",\"enable\":\"" + mStatus + "\",\"sensitivity\":\"" + mSensitivity + "\"}";
        }
    }

    public enum DetectionStatus {
        ON, OFF;
    }
}
