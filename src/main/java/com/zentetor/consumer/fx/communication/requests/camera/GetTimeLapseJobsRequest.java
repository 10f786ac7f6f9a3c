/*
 * Gson request body that wraps an integer filter in an object under the key getTimeLapseJobs.
 */
package com.zentetor.consumer.fx.communication.requests.camera;

import com.google.gson.annotations.SerializedName;

public class GetTimeLapseJobsRequest extends JsonBaseRequest
{
    @SerializedName("getTimeLapseJobs")
    private getTimeLapseJobsRequestBody mBody;

    public GetTimeLapseJobsRequest(int pFilter)
    {
        // For example, 2 serializes as {"getTimeLapseJobs":{"filter":2}}.
        mBody = new getTimeLapseJobsRequestBody(pFilter);
    }

    public class getTimeLapseJobsRequestBody
    {
        @SerializedName("filter")
        private int mFilter;

        public getTimeLapseJobsRequestBody(int pFilter)
        {
            mFilter = pFilter;
        }
    }
}
