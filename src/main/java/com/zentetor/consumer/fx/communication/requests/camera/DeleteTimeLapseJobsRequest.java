package com.zentetor.consumer.fx.communication.requests.camera;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * Deletes the time-lapse jobs whose IDs are listed.
 */
public class DeleteTimeLapseJobsRequest extends JsonBaseRequest{

    /**
     * creates a DeleteTimeLapseJobsRequest
     * @param timeLapseJobList - a list of timelapse job IDs
     */
    public DeleteTimeLapseJobsRequest(ArrayList<Integer> timeLapseJobList)
    {
        this.mTimeLapseJobList = timeLapseJobList;
    }

    @SerializedName("timeLapseJobList") private ArrayList<Integer> mTimeLapseJobList;
}
