/*
 * Gson request body for one page of timeline events on a device channel between a start and an end
 * time. The constructor replaces the default device and pagination objects. The filter keeps its
 * fixed alarm entry, and the event type list is rebuilt on every construction. Page size is always
 * ITEMS_PER_REQUEST.
 */
package com.zentetor.consumer.fx.communication.requests.bralelor;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class GetTimeLineRequest
{
    public static final int ITEMS_PER_REQUEST = 20;

    public GetTimeLineRequest(int pageNumber, String deviceId, int channelId, String startTime, String endTime)
    {
        mDevice = new Device(deviceId, channelId);
        // The page number goes into item_number; for example, 3 gives item_number 3 with
        // items_per_page 20.
        mPagination = new Pagination(pageNumber);
        mStartTime = startTime;
        mEndTime = endTime;
        mEventTypes = generateEventTypes();
    }

    // All letters a-z in lower and upper case, except 'x'
    private ArrayList<Character> generateEventTypes()
    {
        // Builds 50 entries in pairs, lower case then upper: a, A, b, B through w, W, then y, Y,
        // z, Z. Gson writes each Character as a one-letter string.
        ArrayList<Character> list = new ArrayList<Character>();

        for (char x = 'a'; x <= 'z'; x++)
        {
            if (x == 'x')
            {
                continue;
            }
            list.add(x);
            list.add(Character.toUpperCase(x));
        }

        return list;
    }

    private class Pagination
    {
        public Pagination(int itemNumber)
        {
            mItemNumber = itemNumber;
        }

        @SerializedName("item_number")
        private int mItemNumber = 1;
        @SerializedName("items_per_page")
        private int mItemsPerPage = ITEMS_PER_REQUEST;
    }

    private class Device
    {
        public Device (String deviceId, int channelId)
        {
            mDeviceId = deviceId;
            mChannelId = channelId;
        }

        @SerializedName ("device_id")
        private String mDeviceId;
        @SerializedName ("channel_id")
        private int mChannelId;
    }

    @SerializedName("device")
    private Device mDevice = new Device("", 1);
    @SerializedName("filter")
    private ArrayList<String> mFilter = new ArrayList<String>() { {add("alarm");} };
    @SerializedName("pagination")
    private Pagination mPagination = new Pagination(1);

    @SerializedName ("start_time")
    private String mStartTime;
    @SerializedName ("end_time")
    private String mEndTime;
    @SerializedName ("event_type_filter")
    private ArrayList<Character> mEventTypes;
}
