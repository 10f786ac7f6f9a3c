/*
 * Requests the hot spot list, setting getHotSpotList to Rescan when a fresh scan is wanted and to
 * an empty string otherwise.
 */
package com.zentetor.consumer.fx.communication.requests.camera;

import com.google.gson.annotations.SerializedName;

public class GetHotSpotListRequest extends JsonBaseRequest
{
    public GetHotSpotListRequest(boolean shouldRescanHotSpots)
    {
        if(shouldRescanHotSpots)
        {
            mGetHotSpotList = "Rescan";
        }
        else
        {
            mGetHotSpotList = "";
        }
    }

    @SerializedName("getHotSpotList") private String mGetHotSpotList;
}
