/*
 * Gson request body that adds a device to a user, keyed by device_id and userloginName.
 */
package com.zentetor.consumer.fx.communication.requests.bralelor;

import com.google.gson.annotations.SerializedName;

public class UserAddDeviceRequest
{
    /**
     * Arguments come device first, then login name.
     */
    public UserAddDeviceRequest(String deviceId, String loginName)
    {
        mUserLoginName = loginName;
        mDeviceId = deviceId;
    }

    @SerializedName("userloginName")
    private String mUserLoginName;

    @SerializedName("device_id")
    private String mDeviceId;
}
