/*
 * Gson request body that asks for a synopsis of one device over a time range; the type stays fixed
 * to alm and the channel to 1.
 */
package com.zentetor.consumer.fx.communication.requests.bralelor;

import com.google.gson.annotations.SerializedName;

public class CreateSynopsisRequest
{

    @SerializedName ("device_id")
    private String mDeviceId = "51380239";
    @SerializedName ("channel_id")
    private int mChannelId = 1;
    @SerializedName ("type")
    private String mType = "alm";
    @SerializedName ("start_time")
    private String mStartTime = "2014-02-27T14:00:00+02:00";
    @SerializedName ("end_time")
    private String mEndTime = "2014-02-28T12:00:00+02:00";

    /**
     * The constructor overwrites the initializers for start time, end time and device, so only
     * type and channel keep their defaults.
     */
    public CreateSynopsisRequest(String startTime, String endTime, String deviceId)
    {
        mStartTime = startTime;
        mEndTime = endTime;
        mDeviceId = deviceId;
    }

    /**
     * Lets the caller read back the device id it sent.
     */
    public String getDeviceId(){return mDeviceId;}
}
