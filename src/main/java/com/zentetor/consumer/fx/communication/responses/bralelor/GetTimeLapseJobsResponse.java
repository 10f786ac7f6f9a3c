package com.zentetor.consumer.fx.communication.responses.bralelor;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * Reply of the camera's /API/1.1/GetTimeLapseJobs: its time-lapse jobs with their status codes
 * (101 in progress, 200 ready).
 */
public class GetTimeLapseJobsResponse {

    @SerializedName("jobs")
    private List<TimeLapseData> mJobs = new ArrayList<TimeLapseData>();

    public List<TimeLapseData> getJobs() {
        return mJobs;
    }

    /**
     * The id of the first job with that status, 0 when there is none.
     */
    public int getJob(int statusCode) {
        // Jobs are checked in reply order and the first match wins; later jobs with the same
        // status are never returned.
        for (TimeLapseData job : mJobs) {
            if (job.getStatus() == statusCode) {
                return job.getId();
            }
        }
        return 0;
    }

    public static class TimeLapseData {

        @SerializedName("id")
        private int mId;

        @SerializedName("status")
        private int mStatus;

        public int getId() {
            return mId;
        }

        public int getStatus() {
            return mStatus;
        }
    }
}
