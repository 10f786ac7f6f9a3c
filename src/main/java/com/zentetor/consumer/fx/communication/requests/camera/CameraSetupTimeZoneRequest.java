/*
 * Builds the cameraSetup body that sets the time zone under the TIMEZONE item, with the caller's
 * string placed under the timezone-dst key.
 */
package com.zentetor.consumer.fx.communication.requests.camera;

import com.zentetor.consumer.fx.communication.entities.CameraSetup;
import com.google.gson.annotations.SerializedName;

public class CameraSetupTimeZoneRequest extends CameraSetupRequest {
    @SerializedName("cameraSetup") private TimeZoneCameraSetup mTimeZoneCameraSetup;
    public CameraSetupTimeZoneRequest(String timeZone) {
        mTimeZoneCameraSetup = new TimeZoneCameraSetup(timeZone);
    }

    @Override
    public String toJsonString() {
        return mTimeZoneCameraSetup.toJsonString();
    }

    public static class TimeZoneCameraSetup extends CameraSetup {
        public TimeZoneCameraSetup(String timeZone) {
            super(CameraSetupItems.TIMEZONE);
            // Stored unchanged, with no parsing or format check.
            this.mTimeZone = timeZone;
        }

        @SerializedName("timezone-dst") protected String mTimeZone;

        @Override
        public String toJsonString() {
            // The value goes between the quotes exactly as given, so a null time zone appears as
            // the text null.
            return "{\"item\":\"" + mItem + "\",\"timezone-dst\":\"" + mTimeZone + "\"}";
        }
    }
}
