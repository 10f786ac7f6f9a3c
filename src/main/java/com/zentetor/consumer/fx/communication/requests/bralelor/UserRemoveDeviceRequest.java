/*
 * Gson request body that removes a device from a user, with the same keys as the add-device
 * request: device_id and userloginName.
 */
package com.zentetor.consumer.fx.communication.requests.bralelor;

import com.google.gson.annotations.SerializedName;

public class UserRemoveDeviceRequest
{
    public UserRemoveDeviceRequest(String deviceId, String loginName)
    {
        mLoginName = loginName;
        mDeviceId = deviceId;
    }

    @SerializedName("userloginName")
    private String mLoginName;

    @SerializedName("device_id")
    private String mDeviceId;
}
