package com.zentetor.consumer.fx.communication;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.google.gson.Gson;

import java.nio.charset.Charset;

/**
 * A request whose body is an object written as JSON and whose reply is read as JSON into the
 * response class.
 *
 * @param <R> the request object
 * @param <T> the response
 */
public class GsonObjectRequest<R, T> extends Request<T> {

    protected final Gson gson = new Gson();
    protected final R object;
    protected final Class<R> inputType;

    private final Class<T> mResponseClass;
    private final Response.Listener<T> mListener;
    /**
     * False by default: error replies go to the error listener.
     */
    private boolean mShouldIgnoreHttpResponseCode;

    public GsonObjectRequest(int method, String url, R requestObject, Class<R> requestClass, Class<T> responseClass,
            Response.Listener<T> listener, Response.ErrorListener errorListener) {
        super(method, url, errorListener);
        object = requestObject;
        inputType = requestClass;
        mResponseClass = responseClass;
        mListener = listener;
    }

    /**
     * From here on a reply is parsed and handed to the listener whatever its HTTP status.
     */
    public void setShouldIgnoreHttpResponseCode() {
        mShouldIgnoreHttpResponseCode = true;
    }

    /**
     * No body when there is no request object (GET).
     */
    @Override
    public byte[] getBody() {
        // The object is written as its declared request class, in UTF-8.
        return object == null ? null : gson.toJson(object, inputType).getBytes(Charset.forName("UTF-8"));
    }

    @Override
    protected Response<T> parseNetworkResponse(NetworkResponse response) {
        try {
            // Uses the charset named in Content-Type, or UTF-8 when none is named.
            String json = new String(response.data, HttpHeaderParser.parseCharset(response.headers, "UTF-8"));
            return Response.success(gson.fromJson(json, mResponseClass), HttpHeaderParser.parseCacheHeaders(response));
        } catch (Exception e) {
            return Response.error(new ParseError(e));
        }
    }

    @Override
    protected void deliverResponse(T response) {
        mListener.onResponse(response);
    }

    @Override
    public void deliverError(VolleyError error) {
        // Only with the flag and an error reply that has a body. If it does not parse, or parses
        // to null (an empty body gives null), the error goes on as usual.
        if (mShouldIgnoreHttpResponseCode && error.networkResponse != null && error.networkResponse.data != null) {
            Response<T> response = parseNetworkResponse(error.networkResponse);
            if (response.isSuccess() && response.result != null) {
                deliverResponse(response.result);
                return;
            }
        }
        super.deliverError(error);
    }
}
