/*
 * The three states a camera can be in, with ordinals 0 to 2 in declaration order.
 */
package com.zentetor.consumer.fx.utils;

public enum CameraState {
    ONLINE, PRIVATE, OFFLINE
}
