/*
 * Builds the cameraSetup body for the humidity alert: a fixed HUMIDITY_ALERT item, an ON/OFF flag
 * and max and min thresholds, all written as JSON strings. The outer request holds one
 * HumiditySetup in mTemperatureSetup and delegates toJsonString to it.
 */
package com.zentetor.consumer.fx.communication.requests.camera;

import com.zentetor.consumer.fx.communication.entities.CameraSetup;
import com.google.gson.annotations.SerializedName;

public class CameraSetupHumidityRequest extends CameraSetupRequest {

    private HumiditySetup mTemperatureSetup;

    public CameraSetupHumidityRequest(HumiditySetup.HumidityStatuses status, int max, int min) {
        mTemperatureSetup = new HumiditySetup(status, max, min);
    }

    @Override
    public String toJsonString() {
        return mTemperatureSetup.toJsonString();
    }

    public static class HumiditySetup extends CameraSetup {
        @SerializedName("enable")
        private String mEnabled;

        @SerializedName("max")
        private String mMax;

        @SerializedName("min")
        private String mMin;

        /**
         * Takes max before min and checks neither their order nor their range.
         */
        public HumiditySetup(HumidityStatuses status, int max, int min) {
            super(CameraSetupItems.HUMIDITY_ALERT);
            this.mEnabled = status.toString();
            this.mMax = String.valueOf(max);
            this.mMin = String.valueOf(min);
        }

        @Override
        public String toJsonString() {
            // ON, 70 and 30 give {"item":"HUMIDITY_ALERT","enable":"ON","max":"70","min":"30"}.
            return "{\"item\":\"" + mItem + "\",\"enable\":\"" + mEnabled + "\",\"max\":\"" + mMax + "\",\"min\":\"" + mMin + "\"}";
        }

        public enum HumidityStatuses {
            ON, OFF;
        }
    }
}
