package com.zentetor.consumer.fx.communication.responses.camera;

import com.google.gson.annotations.SerializedName;
import com.zentetor.consumer.fx.communication.entities.CloudSetting;

/**
 * Reply of /API/1.0/CloudmodeInfo: the network the camera uses in cloud mode.
 */
public class CloudModeInfoResponse {

    @SerializedName("cloudInfo")
    private CloudSetting mCloudInfo;

    /**
     * Null when the reply lacks cloudInfo.
     */
    public CloudSetting getCloudInfo() {
        return mCloudInfo;
    }
}
