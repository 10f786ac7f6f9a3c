package com.zentetor.consumer.fx.communication.requests.camera;

import com.google.gson.annotations.SerializedName;

/**
 * A request to start a new timelapse job in the camera
 */
public class StartTimeLapseRequest  extends JsonBaseRequest
{
    @SerializedName("interval")
    private int mInterval;
    @SerializedName("duration")
    private int mDuration;

    /**
     * Both values are sent as plain integers, with no range check or conversion.
     */
    public StartTimeLapseRequest(int pInterval, int pDuration)
    {
        mInterval = pInterval;
        mDuration = pDuration;
    }

}
