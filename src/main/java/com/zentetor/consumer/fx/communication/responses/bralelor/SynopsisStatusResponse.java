/*
 * Reads a recap's status string and its progress number. The status is sorted into in progress,
 * completed or failed by comparing it with the status constants of GetSynopsisListRequest. The
 * setters let code build a status without a reply.
 */
package com.zentetor.consumer.fx.communication.responses.bralelor;

import com.google.gson.annotations.SerializedName;
import com.zentetor.consumer.fx.communication.requests.bralelor.GetSynopsisListRequest;

/**
 * Payload of analysisDescribeBriefStatus: where the making of a recap stands.
 */
public class SynopsisStatusResponse {

    @SerializedName("status")
    private String mStatus;

    @SerializedName("progress")
    private int mProgress;

    public SynopsisStatusResponse() {
    }

    public void setStatus(String status) {
        mStatus = status;
    }

    public void setProgress(int progress) {
        mProgress = progress;
    }

    public int getProgress() {
        return mProgress;
    }

    public boolean isInProgress() {
        // Putting the constants first keeps a null status from throwing. A null or unknown status
        // makes all three checks false.
        return GetSynopsisListRequest.STARTED.equals(mStatus) || GetSynopsisListRequest.IN_PROGRESS.equals(mStatus);
    }

    public boolean isCompleted() {
        return GetSynopsisListRequest.COMPLETED.equals(mStatus) || GetSynopsisListRequest.PARTIAL_SUCCESS.equals(mStatus);
    }

    public boolean isFailed() {
        return GetSynopsisListRequest.FAILURE.equals(mStatus);
    }
}
