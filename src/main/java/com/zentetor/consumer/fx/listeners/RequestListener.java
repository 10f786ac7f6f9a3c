/*
 * Generic callback pair for a request's parsed response or its Volley error.
 */
package com.zentetor.consumer.fx.listeners;

import com.android.volley.VolleyError;

public interface RequestListener<T> {
    void onRequestSucceeded(T response);
    void onRequestFailed(VolleyError volleyError);
}
