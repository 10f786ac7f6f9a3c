/*
 * Builds the cameraSetup body for the temperature alert: a fixed TEMPERATURE_ALERT item, an ON/OFF
 * flag, a C or F unit under the type key, and max and min thresholds, all written as JSON strings.
 * The outer request delegates toJsonString to the nested TemperatureSetup.
 */
package com.zentetor.consumer.fx.communication.requests.camera;

import com.zentetor.consumer.fx.communication.entities.CameraSetup;
import com.google.gson.annotations.SerializedName;

public class CameraSetupTemperatureRequest extends CameraSetupRequest {

    private TemperatureSetup mTemperatureSetup;

    public CameraSetupTemperatureRequest(TemperatureSetup.TemperatureStatuses status, TemperatureSetup.TemperatureUnits unit, int max, int min) {
        mTemperatureSetup = new TemperatureSetup(status, unit, max, min);
    }

    @Override
    public String toJsonString() {
        return mTemperatureSetup.toJsonString();
    }

    public static class TemperatureSetup extends CameraSetup {
        @SerializedName("enable")
        private String mEnabled;

        @SerializedName("type")
        private String mType;

        @SerializedName("max")
        private String mMax;

        @SerializedName("min")
        private String mMin;

        /**
         * Thresholds are kept in whatever unit is chosen; no conversion, ordering or range check
         * takes place.
         */
        public TemperatureSetup(TemperatureStatuses status, TemperatureUnits unit, int max, int min) {
            super(CameraSetupItems.TEMPERATURE_ALERT);
            this.mEnabled = status.toString();
            this.mType = unit.toString();
            this.mMax = String.valueOf(max);
            this.mMin = String.valueOf(min);
        }

        @Override
        public String toJsonString() {
            // ON, F, 80 and 60 give
            // {"item":"TEMPERATURE_ALERT","enable":"ON","type":"F","max":"80","min":"60"}.
            return "{\"item\":\"" + mItem + "\",\"enable\":\"" + mEnabled + "\",\"type\":\"" + mType + "\",\"max\":\"" + mMax + "\",\"min\":\"" + mMin + "\"}";
        }

        public enum TemperatureUnits {
            C, F;
        }

        public enum TemperatureStatuses {
            ON, OFF;
        }
    }
}
