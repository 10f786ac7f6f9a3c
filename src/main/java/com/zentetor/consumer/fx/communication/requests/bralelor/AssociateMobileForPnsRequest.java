/*
 * Builds a Gson request body that ties a mobile id and a login name to a push recipient. The
 * recipient is not sent as a nested object. The inner Recipient and Provider build its JSON text
 * by hand, and that text is URL-encoded and stored as a plain string, so Gson emits recipient as
 * one quoted string field.
 */
package com.zentetor.consumer.fx.communication.requests.bralelor;

import com.google.gson.annotations.SerializedName;

import java.net.URLEncoder;

public class AssociateMobileForPnsRequest
{
    public AssociateMobileForPnsRequest(String mobileId, String recipient, String userId)
    {
        mMobileId = mobileId;
        // The userId argument is sent under the key login_name.
        mLoginName = userId;
        mRecipient = new Recipient(recipient).toEscaped();
    }

    @SerializedName("mobile_id")
    private String mMobileId;

    @SerializedName("login_name")
    private String mLoginName;

    @SerializedName("recipient")
    private String mRecipient;

    private class Recipient
    {
        public Recipient(String address)
        {
            mAddress = address;
            mProvider = new Provider();
        }

        @SerializedName("address")
        private String mAddress;

        @SerializedName("provider")
        private Provider mProvider;

        public String toEscaped()
        {
            // With address a, this gives
            // {"address":"a","provider":{"name":"GCM","version":"z1.1"}}.
            String result = "{\"address\":\"" + mAddress + "\",\"provider\":" + mProvider.toJsonString() + "}";
            String encoded = null;
            try
            {
                // URLEncoder turns braces, quotes, colons and commas into %XX escapes and spaces
                // into +.
                encoded = URLEncoder.encode(result, "UTF-8");
            }
            catch (Exception exception)
            {
                // this will never happen, as long as we use "UTF-8"
            }

            // Returns null if encoding throws.
            return encoded;
        }

        private class Provider
        {
            @SerializedName("name")
            private String mName = "GCM";

            @SerializedName("version")
            private String mVersion = "z1.1";

            public String toJsonString()
            {
                return "{\"name\":\"" + mName + "\",\"version\":\"" + mVersion + "\"}";
            }
        }
    }


}
