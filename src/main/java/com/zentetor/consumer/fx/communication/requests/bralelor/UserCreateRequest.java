/*
 * Gson request body that creates a user from an email and a password, sent under the keys email
 * and pass.
 */
package com.zentetor.consumer.fx.communication.requests.bralelor;

import com.google.gson.annotations.SerializedName;

public class UserCreateRequest
{
    public UserCreateRequest(String email, String password)
    {
        mEmail = email;
        mPassword = password;
    }

    @SerializedName("email")
    private String mEmail;

    @SerializedName("pass")
    private String mPassword;
}
