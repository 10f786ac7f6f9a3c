package com.dalrenix.sdk;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

import java.util.Collection;

/**
 * Data for a list of events.
 * General structure is:
 * Event 1:
 * {
 * "eventID": "d4c6eeec-25e9-4b94-a9cf-f2251aa34348",
 * "appToken": "YOUR_APP_TOKEN",
 * "userIdentifier": "user_id",
 * "eventCreateTime": "11/02/2016 01:01:11.494+0000",
 * "locale": "en_US",
 * "platform": "Android 6.0.1",
 * "osVersion": "Android 26",
 * "ipAddress": "203.0.113.10",
 * "connectionType": "mobile",
 * "eventTypeID": 30,
 * "latitude": 0.0,
 * "longitude": 0.0,
 * "macAddress": "00:11:22:33:44:55",
 * "deviceType": "Xiomi mi8",
 * "carrier": "carrier"
 * },
 * ........
 */
class PPEventsBatch extends BasePandaPepperRequest {

    /**
     * Serialized once in the constructor, so the payload and batchSentUTCTime are fixed when the
     * batch is created, not when it is posted.
     */
    private final String mJson;

    public PPEventsBatch(Gson json, Collection<PPEvent> events) {
        // Must be given the Gson from PPEvent.createGson() so each event goes through
        // PPEventJsonSerializer.
        mJson = json.toJson(new EventsBatch(events));
    }

    @Override
    public String getUrl() {
        return Constants.getServerURL() + "registerEventsBatch";
    }

    @Override
    public String getPostData() {
        return mJson;
    }

    static class EventsBatch {

        @SerializedName("batchSentUTCTime")
        private String mBatchSentUTCTime;

        @SerializedName("events")
        private Collection<PPEvent> mEvents;

        public EventsBatch(Collection<PPEvent> events) {
            // The batch time is taken without a time zone, unlike each event's creation time.
            this.mBatchSentUTCTime = DeviceInfoManager.getDateAndTimeWithoutTZ();
            this.mEvents = events;
        }
    }
}
