/*
 * Wraps one page of SD card entries that Gson reads from the videoList key, and each VideoInfo
 * adapts an entry to the playback list's Recordable interface. The camera's time zone is set
 * afterwards through addTimeZoneToVideosTime, and the date and time getters parse the entry's
 * start string in that zone; before that the zone is the empty string. Triggers serves both as the
 * Gson type of the trigger field and as the text shown for it.
 */
package com.zentetor.consumer.fx.communication.responses.camera;

import com.google.gson.annotations.SerializedName;
import com.zentetor.consumer.fx.fragments.Playbacks.PlaybacksBaseFragment;
import com.zentetor.consumer.fx.utils.FlirDateUtils;
import com.zentetor.consumer.fx.utils.ISO8601;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Reply of /API/1.1/VideoList: one page of the recordings or photos on the camera's SD card.
 */
public class VideoListResponse {

    /**
     * What made the camera record. Audio and Motion read as their display text.
     */
    public enum Triggers {
        Motion, Audio, Manual;

        /**
         * Gson matches enum constants by their names, so this display text does not change
         * parsing. Manual has no case and falls through to the constant's name.
         */
        public String toString() {
            switch (this) {
                case Audio:
                    return "Automatic video\naudio detection";
                case Motion:
                    return "Automatic video\nmotion detection";
            }
            return super.toString();
        }
    }

    @SerializedName("videoList")
    private ArrayList<VideoInfo> mVideosList = new ArrayList<VideoInfo>();

    /**
     * Counts the entries on this page only.
     */
    public int size() {
        return mVideosList.size();
    }

    public ArrayList<VideoInfo> getVideosList() {
        return mVideosList;
    }

    /**
     * Dates and times of the page are shown in the camera's time zone.
     */
    public void addTimeZoneToVideosTime(String timeZone) {
        // Changes entries in place, so the zone stays set for as long as the same VideoInfo
        // objects are kept.
        for (VideoInfo videoInfo : mVideosList) {
            videoInfo.mTimeZone = timeZone;
        }
    }

    public static class VideoInfo implements PlaybacksBaseFragment.Recordable, Serializable {

        @SerializedName("trigger")
        private Triggers mTrigger;

        /**
         * Start of the recording, ISO 8601.
         */
        @SerializedName("time")
        private String mTime;

        @SerializedName("size")
        private String mSize;

        @SerializedName("length")
        private int mLengthInSeconds;

        @SerializedName("name")
        private String mName;

        /**
         * Camera-relative path of the file; also what a delete names.
         */
        @SerializedName("file")
        private String mUri;

        @SerializedName("thumbnail")
        private String mThumbnail;

        /**
         * Empty until addTimeZoneToVideosTime runs. It is not transient, so Java serialization
         * carries it with the entry.
         */
        private String mTimeZone = "";

        @Override
        public Triggers getTrigger() {
            return mTrigger;
        }

        @Override
        public String getDate() {
            return FlirDateUtils.toDateString(ISO8601.toCalendar(mTime, mTimeZone));
        }

        @Override
        public String getTime() {
            return FlirDateUtils.toTimeString(ISO8601.toCalendar(mTime, mTimeZone));
        }

        @Override
        public String getSize() {
            return mSize;
        }

        @Override
        public int getLengthInSeconds() {
            // Taken from the reply in seconds, not computed from start and end times as for a
            // cloud recording.
            return mLengthInSeconds;
        }

        @Override
        public String getName() {
            return mName;
        }

        @Override
        public String getUri() {
            return mUri;
        }

        @Override
        public String getThumbnail() {
            return mThumbnail;
        }
    }
}
