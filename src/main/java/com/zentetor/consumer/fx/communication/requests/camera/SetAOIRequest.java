/*
 * Gson request body that sends a list of integers under the key AOI.
 */
package com.zentetor.consumer.fx.communication.requests.camera;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.Collection;

public class SetAOIRequest  extends JsonBaseRequest
{
    @SerializedName("AOI")
    ArrayList<Integer> mAOI;

    public SetAOIRequest(Collection<Integer> pAOI)
    {
        // Copies the given collection in its iteration order, so later changes to the caller's
        // collection are not seen.
        mAOI = new ArrayList<Integer>(pAOI);
    }

}
