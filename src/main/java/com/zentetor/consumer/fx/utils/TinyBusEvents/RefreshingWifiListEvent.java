/*
 * Event with one boolean fixed at construction and readable through isStarted; nothing can change
 * it afterwards.
 */
package com.zentetor.consumer.fx.utils.TinyBusEvents;

public class RefreshingWifiListEvent {
    private boolean mStarted;

    public RefreshingWifiListEvent(boolean started) {
        this.mStarted = started;
    }

    public boolean isStarted() {
        return mStarted;
    }
}
