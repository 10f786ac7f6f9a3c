package com.android.myvolley.toolbox;

import android.content.Context;
import android.content.Intent;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpStack;

/**
 * The network of the app's request queue: it tells the app (CONNECTIVITY_TIMEOUT broadcast) each
 * time a request times out, so that the connectivity is checked again.
 */
public class BasicNetwork extends com.android.volley.toolbox.BasicNetwork {

    public static final String CONNECTIVITY_TIMEOUT = "com.android.myvolley.toolbox.BasicNetwork.CONNECTIVITY_TIMEOUT";

    private final Context mContext;

    public BasicNetwork(HttpStack httpStack, Context context) {
        super(httpStack);
        mContext = context;
    }

    @Override
    public NetworkResponse performRequest(Request<?> request) throws VolleyError {
        try {
            return super.performRequest(request);
        } catch (TimeoutError e) {
            // Limited to this app's package, so only its own receivers get it.
            mContext.sendBroadcast(new Intent(CONNECTIVITY_TIMEOUT).setPackage(mContext.getPackageName()));
            // Rethrown so the caller still sees the timeout; the broadcast only adds to it.
            throw e;
        }
    }
}
