/*
 * Builds the cameraSetup body that sets the camera clock under the TIME item. The constructor
 * copies year, month, day, hour and minute from the Calendar into decimal strings, in that
 * Calendar's own time zone. Seconds are not sent, and later changes to the Calendar do not affect
 * the request.
 */
package com.zentetor.consumer.fx.communication.requests.camera;

import com.zentetor.consumer.fx.communication.entities.CameraSetup;
import com.google.gson.annotations.SerializedName;

import java.util.Calendar;

public class CameraSetupTimeRequest extends CameraSetupRequest {
    @SerializedName("cameraSetup") private TimeCameraSetup mTimeCameraSetup;

    public CameraSetupTimeRequest(Calendar calendar) {
        mTimeCameraSetup = new TimeCameraSetup(calendar);
    }

    @Override
    public String toJsonString() {
        return mTimeCameraSetup.toJsonString();
    }

    public static class TimeCameraSetup extends CameraSetup {
        public TimeCameraSetup(Calendar calendar) {
            super(CameraSetupItems.TIME);
            this.mYear = String.valueOf(calendar.get(Calendar.YEAR));
            // Calendar months count from 0, so one is added: March is 2 and is sent as "3".
            this.mMonth = String.valueOf(calendar.get(Calendar.MONTH) + 1);
            this.mDay = String.valueOf(calendar.get(Calendar.DAY_OF_MONTH));
            // HOUR_OF_DAY runs from 0 to 23, so 3 PM goes out as "15".
            this.mHour = String.valueOf(calendar.get(Calendar.HOUR_OF_DAY));
            // Values are not zero-padded, so 9:05 gives hour "9" and minute "5".
            this.mMinute = String.valueOf(calendar.get(Calendar.MINUTE));
        }

        @SerializedName("year") private String mYear;
        @SerializedName("month") private String mMonth;
        @SerializedName("day") private String mDay;
        @SerializedName("hour") private String mHour;
        @SerializedName("minute") private String mMinute;

        @Override
        public String toJsonString() {
            return "{\"item\":\"" + mItem + "\",\"year\":\"" + mYear + "\",\"month\":\"" + mMonth + "\",\"day\":\"" + mDay + "\",\"hour\":\"" + mHour + "\",\"minute\":\"" + mMinute + "\"}";
        }
    }
}
