/*
 * Gson request body naming one service plan by its id, sent as plan_id.
 */
package com.zentetor.consumer.fx.communication.requests.bralelor;

import com.google.gson.annotations.SerializedName;

public class ServicePlanRequest
{
    @SerializedName("plan_id")
    private String mServicePlanID;

    public ServicePlanRequest(String planID)
    {
        mServicePlanID = planID;
    }


}
