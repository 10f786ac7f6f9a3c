package com.zentetor.consumer.fx.communication.responses.camera;

import com.google.gson.annotations.SerializedName;

/**
 * Reply of /API/1.0/DescribeTimeLapseJob: the camera folder of the job's frames and the ids of its
 * first and last frame (frames are baseUrl + "e_" + jobId + "_" + four-digit id + ".jpg").
 */
public class DescribeTimeLapseJobResponse {

    @SerializedName("baseUrl")
    private String mBaseUrl;

    /**
     * For example, job 7 with first id 1 and last id 3 gives baseUrl + e_7_0001.jpg through
     * e_7_0003.jpg.
     */
    @SerializedName("firstFileId")
    private int mFirstFileId;

    @SerializedName("lastFileId")
    private int mLastFileId;

    public String getBaseUrl() {
        return mBaseUrl;
    }

    public int getFirstFileId() {
        return mFirstFileId;
    }

    /**
     * The last id is included, so the frame count is last - first + 1.
     */
    public int getLastFileId() {
        return mLastFileId;
    }
}
