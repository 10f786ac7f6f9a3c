/*
 * Request body asking about one time-lapse job, sent as the integer timeLapseJobID.
 */
package com.zentetor.consumer.fx.communication.requests.camera;

import com.google.gson.annotations.SerializedName;

public class DescribeTimeLapseJobRequest extends JsonBaseRequest{

    public DescribeTimeLapseJobRequest(int id)
    {
        this.mID = id;
    }

    @SerializedName("timeLapseJobID") private int mID;
}
