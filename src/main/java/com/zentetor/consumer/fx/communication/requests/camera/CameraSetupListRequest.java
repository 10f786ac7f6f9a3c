/*
 * Sends several setup items at once: toJsonString joins each CameraSetup's own JSON object with
 * commas inside square brackets, which toJson then puts under cameraSetup.
 */
package com.zentetor.consumer.fx.communication.requests.camera;

import com.zentetor.consumer.fx.communication.entities.CameraSetup;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class CameraSetupListRequest extends CameraSetupRequest {

    @SerializedName("cameraSetup")
    private ArrayList<CameraSetup> mSetupRequests;

    public CameraSetupListRequest(ArrayList<CameraSetup> setupQueue) {
        // Keeps the caller's list itself, so later changes to it appear in the JSON.
        mSetupRequests = setupQueue;
    }


    @Override
    public String toJsonString() {
        String s = "[";
        // An empty list gives [], and two items give [a,b], since no comma follows the last one.
        for (int i = 0; i < mSetupRequests.size(); i++) {
            s += mSetupRequests.get(i).toJsonString();
            if (i < mSetupRequests.size() - 1) {
                s += ",";
            }
        }
        s += "]";

        return s;
    }
}
