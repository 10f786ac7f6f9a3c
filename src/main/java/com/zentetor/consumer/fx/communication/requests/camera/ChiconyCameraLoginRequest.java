/*
 * Login request body whose only field Gson writes under the password key.
 */
package com.zentetor.consumer.fx.communication.requests.camera;

import com.google.gson.annotations.SerializedName;

public class ChiconyCameraLoginRequest extends JsonBaseRequest
{
    @SerializedName("password") private String mPassword;

    public ChiconyCameraLoginRequest(String password)
    {
        mPassword = password;
    }
}
