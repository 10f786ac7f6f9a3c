/*
 * Gson request body carrying a single device id, sent as device_id.
 */
package com.zentetor.consumer.fx.communication.requests.bralelor;

import com.google.gson.annotations.SerializedName;

public class DeviceIsOwnedRequest
{
    public DeviceIsOwnedRequest(String deviceId)
    {
        mDeviceId = deviceId;
    }

    @SerializedName("device_id")
    private String mDeviceId;
}
