package com.zentetor.consumer.fx.managers;

/**
 * Marker type with no members.
 */
public interface BaseRequest {
    /* this interface is for structure only */
}
