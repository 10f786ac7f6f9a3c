/*
 * Gson request body that switches notifications on or off for one device and one user.
 */
package com.zentetor.consumer.fx.communication.requests.bralelor;

import com.google.gson.annotations.SerializedName;

public class UserUpdateNotificationStatusForDeviceRequest
{

    public UserUpdateNotificationStatusForDeviceRequest(String deviceId, String userLoginName, NotificationStatus status)
    {
        mDeviceId = deviceId;
        mUserLoginName = userLoginName;
        mStatus = status;
    }

    /**
     * With no overrides, Gson writes the constant name, ENABLED or DISABLED, as the status string.
     */
    public enum NotificationStatus
    {
        ENABLED,
        DISABLED,
    }

    /**
     * The constructor replaces all three defaults.
     */
    @SerializedName ("device_id")
    private String mDeviceId = "51380239";
    @SerializedName("userloginName")
    private String mUserLoginName = "";
    @SerializedName("status")
    private NotificationStatus mStatus = NotificationStatus.ENABLED;

}
