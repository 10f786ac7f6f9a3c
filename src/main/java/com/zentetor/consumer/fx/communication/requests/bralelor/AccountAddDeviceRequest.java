/*
 * Gson request body that links a device to an account under the keys account_id and device_id.
 */
package com.zentetor.consumer.fx.communication.requests.bralelor;

import com.google.gson.annotations.SerializedName;

public class AccountAddDeviceRequest
{
    /**
     * Arguments come device first and account second, which is the reverse of the field order.
     */
    public AccountAddDeviceRequest(String deviceId, String accountId)
    {
        mAccountId = accountId;
        mDeviceId = deviceId;
    }

    @SerializedName("account_id")
    private String mAccountId;

    @SerializedName("device_id")
    private String mDeviceId;
}
