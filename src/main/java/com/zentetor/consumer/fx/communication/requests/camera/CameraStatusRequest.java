/*
 * Asks for the full camera status: Gson writes getCameraStatus as an empty string.
 */
package com.zentetor.consumer.fx.communication.requests.camera;

import com.google.gson.annotations.SerializedName;

public class CameraStatusRequest extends JsonBaseRequest
{
    @SerializedName("getCameraStatus")
    private String getCameraStatus = "";
}
