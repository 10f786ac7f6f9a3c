package com.zentetor.consumer.fx.communication.requests.camera;

/**
 * Basic class that all JSON request objects derive from.
 */
public class JsonBaseRequest
{
    /**
     * Common parent of the camera requests. It adds no fields to the JSON.
     */
    public JsonBaseRequest()
    {

    }
}
