/*
 * Gson request body that creates an account; the email is sent under the key ownerUserMail.
 */
package com.zentetor.consumer.fx.communication.requests.bralelor;

import com.google.gson.annotations.SerializedName;

public class AccountCreateRequest
{
    public AccountCreateRequest(String email)
    {
        mEmail = email;
    }

    @SerializedName("ownerUserMail")
    private String mEmail;
}
