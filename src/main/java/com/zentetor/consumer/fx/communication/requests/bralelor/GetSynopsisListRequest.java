/*
 * Gson request body that lists synopses for a device, narrowed by a list of status strings sent
 * under filter.
 */
package com.zentetor.consumer.fx.communication.requests.bralelor;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class GetSynopsisListRequest
{
    /**
     * Status names a caller can place in the filter list; the class itself never adds them.
     */
    public static final String IN_PROGRESS       = "In Progress";
    public static final String STARTED           = "Started";
    public static final String COMPLETED         = "Completed";
    public static final String PARTIAL_SUCCESS   = "Partial Success";
    public static final String FAILURE           = "Failure";

    public GetSynopsisListRequest(String deviceId, List<String> filter)
    {
        mDeviceId = deviceId;
        // The list is stored, not copied, so changes the caller makes afterwards show up when it
        // is serialized.
        mFilter = filter;
    }

    @SerializedName("device_id")
    private String mDeviceId;

    @SerializedName("filter")
    private List<String> mFilter;
}
