/*
 * Wraps the storage timeline reply: Gson fills the body's recordings list, and each RecordingInfo
 * adapts one cloud recording to the playback list's Recordable interface. Callers set the camera's
 * time zone with addTimeZoneToVideosTime; after that, getDate and getTime parse the start time in
 * that zone, and until then the zone is the empty string. The event letter maps to a trigger, and
 * the length is the difference between the end and start times. The start-time string doubles as
 * the URI.
 */
package com.zentetor.consumer.fx.communication.responses.bralelor;

import com.google.gson.annotations.SerializedName;
import com.zentetor.consumer.fx.communication.responses.camera.VideoListResponse;
import com.zentetor.consumer.fx.fragments.Playbacks.PlaybacksBaseFragment;
import com.zentetor.consumer.fx.utils.FlirDateUtils;
import com.zentetor.consumer.fx.utils.ISO8601;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Reply of storageGetTimeline: one page of a camera's cloud recordings.
 */
public class GetTimeLineResponse extends BraleLorResponse {

    /**
     * Starts as an empty body, so getRecordings returns an empty list rather than failing when the
     * reply has no body key.
     */
    @SerializedName("body")
    private GetTimeLineResponseBody mBody = new GetTimeLineResponseBody();

    /**
     * Returns the live list, not a copy.
     */
    public ArrayList<GetTimeLineResponseBody.RecordingInfo> getRecordings() {
        return mBody.mRecordings;
    }

    /**
     * Dates and times of the page are shown in the camera's time zone.
     */
    public void addTimeZoneToVideosTime(String timeZone) {
        for (GetTimeLineResponseBody.RecordingInfo recording : mBody.mRecordings) {
            // Changes each recording in place. Recordings added to the list afterwards keep the
            // empty zone.
            recording.mTimeZone = timeZone;
        }
    }

    public static class GetTimeLineResponseBody {

        @SerializedName("recordings")
        private ArrayList<RecordingInfo> mRecordings = new ArrayList<RecordingInfo>();

        public static class RecordingInfo implements PlaybacksBaseFragment.Recordable, Serializable {

            @SerializedName("device_id")
            private String mDeviceId;

            @SerializedName("channel_id")
            private String mChannelID;

            /**
             * ISO 8601, as the storage actions take them back.
             */
            @SerializedName("start_time")
            private String mStartTime;

            @SerializedName("end_time")
            private String mEndTime;

            /**
             * The alarm letter of the recording: "m" motion, "a" audio.
             */
            @SerializedName("event_type")
            private String mEventType;

            @SerializedName("name")
            private String mName;

            @SerializedName("thumbnail")
            private String mThumbnail;

            /**
             * Has no SerializedName, so Gson would map it only from a key named mTimeZone. It is
             * not transient, so Java serialization keeps the zone with the recording.
             */
            private String mTimeZone = "";

            public String getDeviceId() {
                return mDeviceId;
            }

            public String getChannelID() {
                return mChannelID;
            }

            public String getStartTime() {
                return mStartTime;
            }

            public String getEndTime() {
                return mEndTime;
            }

            @Override
            public VideoListResponse.Triggers getTrigger() {
                // Putting the literal first keeps a null event type from throwing. Null or any
                // other letter falls through to Manual.
                if ("m".equals(mEventType)) {
                    return VideoListResponse.Triggers.Motion;
                }
                if ("a".equals(mEventType)) {
                    return VideoListResponse.Triggers.Audio;
                }
                return VideoListResponse.Triggers.Manual;
            }

            @Override
            public String getDate() {
                // Uses the zone set by addTimeZoneToVideosTime; before that call, the empty string
                // is passed.
                return FlirDateUtils.toDateString(ISO8601.toCalendar(mStartTime, mTimeZone));
            }

            @Override
            public String getTime() {
                return FlirDateUtils.toTimeString(ISO8601.toCalendar(mStartTime, mTimeZone));
            }

            /**
             * The cloud gives no file size.
             */
            @Override
            public String getSize() {
                return "";
            }

            @Override
            public int getLengthInSeconds() {
                // Both ends are parsed without a zone, the same way, so the zone does not affect
                // the difference. A recording from 10:00:00 to 10:02:30 gives 150000 ms, so 150
                // seconds.
                long millis = ISO8601.toCalendar(mEndTime).getTimeInMillis() - ISO8601.toCalendar(mStartTime).getTimeInMillis();
                return (int) (millis / 1000);
            }

            @Override
            public String getName() {
                return mName;
            }

            /**
             * A cloud recording is named by its start time.
             */
            @Override
            public String getUri() {
                return mStartTime;
            }

            @Override
            public String getThumbnail() {
                return mThumbnail;
            }
        }
    }
}
