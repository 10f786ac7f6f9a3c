/*
 * Request body that nests a CloudSetting built from ssid, password and cipher under the
 * cloudSetting key.
 */
package com.zentetor.consumer.fx.communication.requests.camera;

import com.zentetor.consumer.fx.communication.entities.CloudSetting;
import com.google.gson.annotations.SerializedName;

public class CloudModeSetupRequest extends JsonBaseRequest
{
    public CloudModeSetupRequest(String ssid, String password, String cipher)
    {
        // Values are fixed here; this class offers no way to change them later.
        mCloudSetting = new CloudSetting(ssid, password, cipher);
    }

    @SerializedName("cloudSetting") private CloudSetting mCloudSetting;

}
