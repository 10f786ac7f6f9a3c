package com.zentetor.consumer.fx.listeners;

import com.android.volley.VolleyError;
import com.google.gson.Gson;

/**
 * Oz Vision request listener which needs to parse the error according to Oz Vision format.
 */
public abstract class BraleLorRequestListener<T> implements RequestListener<T> {

    /**
     * Gson parses both success and error bodies into this same type.
     */
    private Class<T> returnType;

    public BraleLorRequestListener(Class<T> returnType) {
        this.returnType = returnType;
    }

    public abstract void onRequestSucceeded(T responseEntity);

    // http error
    public abstract void onRequestNetworkFailed(VolleyError volleyError);

    // the error response body, converted to an object
    public abstract void onRequestLogicallyFailed(T failedEntity);

    /**
     * Splits a failure into a logical error or a network error, depending on whether the response
     * body can be parsed.
     */
    @Override
    public void onRequestFailed(VolleyError volleyError) {
        // an error response with a body is treated as a logical error
        if ((volleyError.networkResponse != null) && (volleyError.networkResponse.data != null)) {
            try {
                // Decodes the body with the platform default charset.
                String responseBody = new String(volleyError.networkResponse.data);
                // Gson returns null for an empty body, and no exception is thrown, so
                // onRequestLogicallyFailed can get null.
                T logicalError = ( new Gson()).fromJson(responseBody, returnType);

                // Any exception thrown here is caught below, and onRequestNetworkFailed then runs
                // after this call.
                onRequestLogicallyFailed(logicalError);

            } catch (Exception e) {

                //something is wrong with the response content so it is unable to deserialize - return http error
                onRequestNetworkFailed(volleyError);
            }

        } else {
            // http error
            onRequestNetworkFailed(volleyError);
        }
    }

}
