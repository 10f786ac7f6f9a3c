/*
 * Gson request body that sets the status of the service plan identified by plan_id.
 */
package com.zentetor.consumer.fx.communication.requests.bralelor;

import com.zentetor.consumer.fx.communication.responses.bralelor.UserListAssetsResponse;
import com.google.gson.annotations.SerializedName;

public class ServicePlanStatusUpdateRequest
{
    public ServicePlanStatusUpdateRequest(String id, UserListAssetsResponse.SubscriptionStatuses status)
    {
        mPlanId = id;
        // The enum's toString result is sent as the status string; a null status throws here.
        mStatus = status.toString();
    }

    @SerializedName("plan_id")
    private String mPlanId;

    @SerializedName("status")
    private String mStatus;
}
