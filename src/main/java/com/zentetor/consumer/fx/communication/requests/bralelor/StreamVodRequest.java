/*
 * Gson request body for streaming recorded video of one camera channel between a start and an end
 * time; data_type stays fixed to alarm.
 */
package com.zentetor.consumer.fx.communication.requests.bralelor;

import com.google.gson.annotations.SerializedName;

public class StreamVodRequest
{
    public StreamVodRequest(String deviceId, String channel, String startTime, String endTime)
    {
        mStartTime = startTime;
        mEndTime = endTime;
        mCamera = new Camera(deviceId, channel);
    }

    private class Camera
    {
        public Camera(String deviceId, String channel)
        {
            mDeviceId = deviceId;
            // The channel arrives as text and must parse as an integer, otherwise
            // NumberFormatException is thrown; for example, "2" gives channel_id 2.
            mChannelId = Integer.parseInt(channel);
        }

        @SerializedName("device_id")
        private String mDeviceId = "51380239";
        @SerializedName("channel_id")
        private int mChannelId = 1;
    }

    @SerializedName ("camera")
    private Camera mCamera = new Camera("51380239", "1");

    @SerializedName("data_type")
    private String mDataType = "alarm";
    @SerializedName ("start_time")
    private String mStartTime = "2014-08-16T18:36:00+03:00";
    @SerializedName ("end_time")
    private String mEndTime = "2014-08-16T18:46:00+03:00";
}
