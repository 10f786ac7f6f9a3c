/*
 * Gson fills the list of networks from the hotSpotList key. The list starts empty, so a reply
 * without that key yields an empty list.
 */
package com.zentetor.consumer.fx.communication.responses.camera;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * Reply of /API/1.1/GetHotSpotList.
 */
public class HotSpotListResponse {

    @SerializedName("hotSpotList")
    private ArrayList<HotSpot> mList = new ArrayList<HotSpot>();

    public ArrayList<HotSpot> getList() {
        return mList;
    }
}
