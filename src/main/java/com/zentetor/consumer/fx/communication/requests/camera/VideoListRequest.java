/*
 * Gson request body asking for a range of stored videos from start to end, filtered by kind, all
 * nested under getVideoList.
 */
package com.zentetor.consumer.fx.communication.requests.camera;

import com.google.gson.annotations.SerializedName;

public class VideoListRequest  extends JsonBaseRequest
{
    /**
     * The lower-case constant names are sent as they stand: manual, automatic or photo.
     */
    public enum Filter
    {
        manual,
        automatic,
        photo

    }

    @SerializedName("getVideoList")
    private VideoListRequestBody mBody;

    public VideoListRequest(int pStart, int pEnd, Filter filter)
    {

        mBody = new VideoListRequestBody(pStart, pEnd, filter);
    }

    public class VideoListRequestBody
    {
        @SerializedName("filter")
        private String mFilter = "manual";
        @SerializedName("start")
        private int mStart;
        @SerializedName("end")
        private int mEnd;

        public VideoListRequestBody(int pStart, int pEnd, Filter filter)
        {
            mStart = pStart;
            mEnd = pEnd;
            // The manual default is always replaced; a null filter throws here.
            mFilter = filter.toString();
        }
    }


}
