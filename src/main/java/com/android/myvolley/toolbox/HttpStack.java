/*
 * Contract for executing one request over HTTP, given additional headers, and returning the raw
 * Apache HttpResponse.
 */
package com.android.myvolley.toolbox;

import com.android.myvolley.AuthFailureError;
import com.android.myvolley.Request;

import java.io.IOException;
import java.util.Map;

import org.apache.http.HttpResponse;

public interface HttpStack {


    public HttpResponse performRequest(Request<?> request,
            Map<String, String> additionalHeaders) throws IOException, AuthFailureError;

}
