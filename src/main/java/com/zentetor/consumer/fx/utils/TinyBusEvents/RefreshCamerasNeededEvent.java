/*
 * Holds no data and has a no-argument constructor; receivers tell it apart from other events only
 * by its class.
 */
package com.zentetor.consumer.fx.utils.TinyBusEvents;

public class RefreshCamerasNeededEvent {
    public RefreshCamerasNeededEvent() {
    }
}
