/*
 * Gson request body that lists a user's assets by login_name.
 */
package com.zentetor.consumer.fx.communication.requests.bralelor;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class UserListAssetsRequest
{
    public UserListAssetsRequest(String loginName)
    {
        mLoginName = loginName;
        // The filter is fixed to the single entry DEVICE, and callers cannot change it.
        mFilter = new ArrayList<String>();
        mFilter.add("DEVICE");
    }

    @SerializedName("login_name")
    private String mLoginName;

    @SerializedName("filter")
    private List<String> mFilter;
}
