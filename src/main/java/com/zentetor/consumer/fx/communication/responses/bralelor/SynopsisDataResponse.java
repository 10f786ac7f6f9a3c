/*
 * Holds one recap's time span and its chapters, and each chapter holds the objects spotted in it.
 * Gson fills the ISO 8601 strings and the lengths. updateTimes then pushes the camera's zone down
 * to the recap, every chapter and every object. Each getStartTime parses its string on every call
 * through the shared toCalendar helper. Call updateTimes before reading times: until then every
 * zone is null and the helper parses without a zone.
 */
package com.zentetor.consumer.fx.communication.responses.bralelor;

import com.google.gson.annotations.SerializedName;
import com.zentetor.consumer.fx.utils.ISO8601;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Payload of analysisDescribeBrief: a recap's chapters, each a short video with the objects seen
 * in it.
 */
public class SynopsisDataResponse {

    @SerializedName("start_time")
    private String mStartTime;

    @SerializedName("end_time")
    private String mEndTime;

    @SerializedName("chapters")
    private List<SynopsisChapter> mChapters = new ArrayList<SynopsisChapter>();

    /**
     * Transient, so Gson ignores it. The nested classes' zone fields are not transient, so Java
     * serialization keeps them with a chapter or object.
     */
    private transient String mTimeZone;

    public boolean isEmpty() {
        // A null list counts as empty, just like a list with no chapters.
        return mChapters == null || mChapters.isEmpty();
    }

    /**
     * Times are read in the camera's time zone from here on.
     */
    public void updateTimes(String cameraTimeZone) {
        mTimeZone = cameraTimeZone;
        // Sets the zone at every level so that chapter and object start times agree with the
        // recap's own start and end.
        for (SynopsisChapter chapter : mChapters) {
            chapter.mTimeZone = cameraTimeZone;
            for (SynopsisChapter.SynopsisObject object : chapter.mObjects) {
                object.mTimeZone = cameraTimeZone;
            }
        }
    }

    public Calendar getStartTime() {
        // Parsed anew on each call; nothing is cached, unlike the recap list's calendars.
        return toCalendar(mStartTime, mTimeZone);
    }

    public Calendar getEndTime() {
        return toCalendar(mEndTime, mTimeZone);
    }

    public List<SynopsisChapter> getChapters() {
        return mChapters;
    }

    private static Calendar toCalendar(String iso, String timeZone) {
        // A null zone, as before updateTimes runs, picks the one-argument parse. Any non-null
        // zone, even an empty one, picks the zone-aware parse.
        return timeZone == null ? ISO8601.toCalendar(iso) : ISO8601.toCalendar(iso, timeZone);
    }

    public static class SynopsisChapter implements Serializable {

        @SerializedName("start_time")
        private String mStartTime;

        /**
         * Returned by both getLengthMillis and getVideoLength.
         */
        @SerializedName("length")
        private long mLengthMillis;

        @SerializedName("video_path")
        private String mVideoPath;

        @SerializedName("cover_image_path")
        private String mCoverImagePath;

        @SerializedName("objects")
        private List<SynopsisObject> mObjects = new ArrayList<SynopsisObject>();

        /**
         * Set only by the enclosing recap's updateTimes; null before that.
         */
        private String mTimeZone;

        public Calendar getStartTime() {
            return toCalendar(mStartTime, mTimeZone);
        }

        public long getLengthMillis() {
            return mLengthMillis;
        }

        public String getVideoPath() {
            return mVideoPath;
        }

        public String getCoverImagePath() {
            return mCoverImagePath;
        }

        public long getVideoLength() {
            return mLengthMillis;
        }

        public List<SynopsisObject> getObjects() {
            return mObjects;
        }

        public static class SynopsisObject implements Serializable {

            @SerializedName("video_url")
            private String mVideoUrl;

            @SerializedName("start_time")
            private String mStartTime;

            /**
             * Returned by both getVideoLength and getLengthMillis.
             */
            @SerializedName("length")
            private long mLengthMillis;

            /**
             * Seconds into the chapter's video where the object shows.
             */
            @SerializedName("relative_time")
            private int mRelativeTime;

            /**
             * Null until updateTimes of the recap holding this object runs.
             */
            private String mTimeZone;

            public String getVideoUrl() {
                return mVideoUrl;
            }

            public long getVideoLength() {
                return mLengthMillis;
            }

            public int getRelativeTime() {
                return mRelativeTime;
            }

            public Calendar getStartTime() {
                return toCalendar(mStartTime, mTimeZone);
            }

            public long getLengthMillis() {
                return mLengthMillis;
            }
        }
    }
}
