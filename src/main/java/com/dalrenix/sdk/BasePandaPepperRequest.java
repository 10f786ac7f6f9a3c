package com.dalrenix.sdk;

/**
 * A common base class for Request objects to send data to the server
 *
 */
abstract class BasePandaPepperRequest {
    /**
     * Subclasses supply the endpoint address for the request.
     */
    public abstract String getUrl();
    /**
     * Subclasses supply the body sent with the request.
     */
    public abstract String getPostData();
}
