/*
 * Gson request body that carries one environment string under the key environment.
 */
package com.zentetor.consumer.fx.communication.requests.camera;

import com.google.gson.annotations.SerializedName;

public class SetEnvironmentRequest extends JsonBaseRequest
{

    @SerializedName("environment")

    private String mEnvironment;

    public SetEnvironmentRequest(String pEnvironment)
    {
        mEnvironment = pEnvironment;
    }
}
