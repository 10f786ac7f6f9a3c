/*
 * Holds the recap list that Gson reads from the briefs key and groups it by day for display.
 * getSortedSynopsisList parses each recap's start and end strings into calendars in the given zone
 * and sorts a copy newest first. It then opens a new section whenever a recap's start date string
 * differs from that of the first recap in the current section. The Synopsis getters parse lazily
 * and cache their calendars in transient fields. Calendars set by the sort or by the setters are
 * therefore the ones that later date, hour and duration strings use.
 */
package com.zentetor.consumer.fx.communication.responses.bralelor;

import com.google.gson.annotations.SerializedName;
import com.zentetor.consumer.fx.utils.FlirDateUtils;
import com.zentetor.consumer.fx.utils.ISO8601;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;

/**
 * Payload of analysisDescribeBriefList: a camera's recaps.
 */
public class GetSynopsisListResponse {

    @SerializedName("briefs")
    private ArrayList<Synopsis> mSynopsisList = new ArrayList<Synopsis>();

    public ArrayList<Synopsis> getSynopsisList() {
        return mSynopsisList;
    }

    /**
     * The recaps newest first, one list per day they start on in the camera's time zone.
     */
    public ArrayList<ArrayList<Synopsis>> getSortedSynopsisList(String cameraTimeZone) {
        // Sorting a copy leaves mSynopsisList in server order. The Synopsis objects themselves are
        // shared, though, so the calendars written below also stick to the recaps that
        // getSynopsisList returns.
        ArrayList<Synopsis> sorted = new ArrayList<Synopsis>(mSynopsisList);
        for (Synopsis synopsis : sorted) {
            // Overwrites any calendar cached earlier, so the zone passed here wins over the
            // zone-less parse that getStartTimeCalendar would do.
            synopsis.mStartCalendar = ISO8601.toCalendar(synopsis.mStartTime, cameraTimeZone);
            synopsis.mEndCalendar = ISO8601.toCalendar(synopsis.mEndTime, cameraTimeZone);
        }
        Collections.sort(sorted, new Comparator<Synopsis>() {
            @Override
            public int compare(Synopsis left, Synopsis right) {
                // Putting right before left gives descending order: a recap starting at 10:00
                // comes before one starting at 08:00 on the same day.
                return right.mStartCalendar.compareTo(left.mStartCalendar);
            }
        });

        ArrayList<ArrayList<Synopsis>> sections = new ArrayList<ArrayList<Synopsis>>();
        ArrayList<Synopsis> section = null;
        for (Synopsis synopsis : sorted) {
            // The list is sorted, so equal dates sit next to each other and comparing with the
            // section's first recap is enough. A recap at 01:00 and one at 23:00 the day before
            // land in two sections. An empty list gives no sections.
            if (section == null || !section.get(0).getStartDate().equals(synopsis.getStartDate())) {
                section = new ArrayList<Synopsis>();
                sections.add(section);
            }
            section.add(synopsis);
        }
        return sections;
    }

    public static class Synopsis {

        @SerializedName("brief_id")
        private String mId;

        @SerializedName("start_time")
        private String mStartTime;

        @SerializedName("end_time")
        private String mEndTime;

        @SerializedName("meta_data")
        private MetaData mMetaData;

        /**
         * Transient, so Gson neither reads nor writes these fields. Each is null until it is
         * parsed or set.
         */
        private transient Calendar mStartCalendar;
        private transient Calendar mEndCalendar;
        /**
         * Not filled from the reply; only setDemo changes it.
         */
        private transient boolean mIsDemo;

        public String getId() {
            return mId;
        }

        public MetaData getMetaData() {
            return mMetaData;
        }

        /**
         * -1 while the recap has no meta data yet.
         */
        public int getNumberOfChapters() {
            return mMetaData == null ? -1 : mMetaData.getNumberOfChapters();
        }

        public int getNumberOfObjects() {
            // Follows the same -1 rule as the chapter count, but reads the field directly.
            return mMetaData == null ? -1 : mMetaData.mNumberOfObjects;
        }

        public Calendar getStartCalendar() {
            return getStartTimeCalendar();
        }

        /**
         * Parses without a zone on first use and caches the result. Once getSortedSynopsisList has
         * run, the zone-aware calendar it stored is returned instead.
         */
        public Calendar getStartTimeCalendar() {
            if (mStartCalendar == null) {
                mStartCalendar = ISO8601.toCalendar(mStartTime);
            }
            return mStartCalendar;
        }

        public Calendar getEndTimeCalendar() {
            if (mEndCalendar == null) {
                mEndCalendar = ISO8601.toCalendar(mEndTime);
            }
            return mEndCalendar;
        }

        /**
         * Replaces the cached calendar that every later hour, date and duration getter reads.
         */
        public void setStartTimeCalendar(Calendar startTime) {
            mStartCalendar = startTime;
        }

        public void setEndTimeCalendar(Calendar endTime) {
            mEndCalendar = endTime;
        }

        public String getStartHour() {
            return FlirDateUtils.toTimeStringLocalized(getStartTimeCalendar());
        }

        public String getEndHour() {
            return FlirDateUtils.toTimeStringLocalized(getEndTimeCalendar());
        }

        /**
         * Section grouping compares these strings, so two recaps share a day exactly when this
         * string matches.
         */
        public String getStartDate() {
            return FlirDateUtils.toDateString(getStartTimeCalendar());
        }

        public String getEndDate() {
            return FlirDateUtils.toDateString(getEndTimeCalendar());
        }

        /**
         * In whole hours.
         */
        public long getDuration() {
            // The divisor is 3,600,000 ms, and integer division drops the remainder: 1 h 59 min
            // gives 1, and anything under an hour gives 0.
            return (getEndTimeCalendar().getTimeInMillis() - getStartTimeCalendar().getTimeInMillis()) / (60 * 60 * 1000);
        }

        public boolean isDemo() {
            return mIsDemo;
        }

        public void setDemo(boolean isDemo) {
            mIsDemo = isDemo;
        }
    }

    public static class MetaData {

        @SerializedName("number_of_chapters")
        private int mNumberOfChapters;

        @SerializedName("number_of_objects")
        private int mNumberOfObjects;

        public int getNumberOfChapters() {
            return mNumberOfChapters;
        }
    }
}
