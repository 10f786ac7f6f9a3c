/*
 * Asks for chosen camera status fields: Gson sends the given names as a JSON array under
 * getCameraStatus.
 */
package com.zentetor.consumer.fx.communication.requests.camera;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class FilteredCameraStatusRequest extends JsonBaseRequest
{
    public FilteredCameraStatusRequest(ArrayList<String> statuses)
    {
        this.getCameraStatus = statuses;
    }

    @SerializedName("getCameraStatus")
    private ArrayList<String> getCameraStatus;
}
