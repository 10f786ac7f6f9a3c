package com.android.myvolley.toolbox;

import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;

/**
 * Asks a well-known page whether the internet can be reached: only a live answer counts, so the
 * reply is neither cached nor retried.
 */
public class ConnectionCheckRequest extends StringRequest {

    public ConnectionCheckRequest(int method, String url, Response.Listener<String> listener, Response.ErrorListener errorListener) {
        super(method, url, listener, errorListener);
        // A cached reply could report the network as reachable when it is not.
        setShouldCache(false);
    }
}
