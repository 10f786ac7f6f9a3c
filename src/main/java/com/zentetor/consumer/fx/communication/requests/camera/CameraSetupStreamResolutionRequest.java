/*
 * Builds the cameraSetup body that chooses the stream resolution under the STREAM_RESOLUTION item,
 * limited by the StreamResolutions enum to HD or WVGA; the outer request delegates toJsonString to
 * the nested setup.
 */
package com.zentetor.consumer.fx.communication.requests.camera;

import com.zentetor.consumer.fx.communication.entities.CameraSetup;
import com.google.gson.annotations.SerializedName;

public class CameraSetupStreamResolutionRequest extends CameraSetupRequest {

    @SerializedName("cameraSetup")
    private StreamResolutionCameraSetup mStreamResolutionCameraSetup;
    public CameraSetupStreamResolutionRequest(StreamResolutionCameraSetup.StreamResolutions resolution) {
        mStreamResolutionCameraSetup = new StreamResolutionCameraSetup(resolution);
    }

    @Override
    public String toJsonString() {
        return mStreamResolutionCameraSetup.toJsonString();
    }

    public static class StreamResolutionCameraSetup extends CameraSetup {
        public StreamResolutionCameraSetup (StreamResolutions resolution){
            super(CameraSetupItems.STREAM_RESOLUTION);
            // The enum name is sent unchanged, so HD writes "resolution":"HD".
            this.mResolution = resolution.toString();
        }

        @SerializedName("resolution")
        protected String mResolution;

        @Override
        public String toJsonString() {
            // WVGA gives {"item":"STREAM_RESOLUTION","resolution":"WVGA"}.
            return "{\"item\":\"" + mItem + "\",\"resolution\":\"" + mResolution + "\"}";
        }

        /**
         * Renaming a constant changes the string sent to the camera, because toString returns the
         * name.
         */
        public enum StreamResolutions{
            HD, WVGA;
        }
    }
}
