package com.zentetor.consumer.fx.server.responses;

/**
 * The answer of a request whose success is all the caller learns.
 */
public class BaseResponse {

    /**
     * Holds no state; one instance stands for any successful reply.
     */
    public BaseResponse() {
    }
}
