package com.zentetor.consumer.fx.communication;

import com.android.volley.Request;
import com.android.volley.Response;

/**
 * A camera request of the XML API; the subclass parses the reply into T.
 *
 * @param <P> the parser events of the reply
 */
public abstract class XmlRequest<T, P extends IncomingParserEvents> extends Request<T> {

    private final Response.Listener<T> mListener;

    public XmlRequest(int method, String url, Response.Listener<T> listener, Response.ErrorListener errorListener) {
        super(method, url, errorListener);
        mListener = listener;
    }

    @Override
    protected void deliverResponse(T response) {
        // The reply is already parsed into T by the subclass.
        mListener.onResponse(response);
    }
}
