/*
 * Gson request body asking for the accounts of one user, identified under the key login_name.
 */
package com.zentetor.consumer.fx.communication.requests.bralelor;

import com.google.gson.annotations.SerializedName;

public class UserDescribeAccountsRequest
{
    public UserDescribeAccountsRequest(String loginName)
    {
        mLoginName = loginName;
    }

    @SerializedName("login_name")
    private String mLoginName;
}
