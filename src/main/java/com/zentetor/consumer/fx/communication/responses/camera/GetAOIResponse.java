package com.zentetor.consumer.fx.communication.responses.camera;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * Reply of /API/1.0/GetAOI and SetAOI: the selected zones (1 to 384) of the camera's hot zone.
 */
public class GetAOIResponse {

    @SerializedName("AOI")
    private ArrayList<Integer> mAOI;

    public ArrayList<Integer> getAOI() {
        return mAOI;
    }

    /**
     * 0 or 384 (all zones) means the camera has no hot zone.
     */
    public int getTotalNumberOfSegments() {
        // A missing list counts as 0. Entries are counted as given, with no check of range or
        // duplicates.
        return mAOI == null ? 0 : mAOI.size();
    }
}
