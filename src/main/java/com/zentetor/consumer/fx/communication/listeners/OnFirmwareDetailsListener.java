/*
 * Single callback signalled once the firmware details are finished.
 */
package com.zentetor.consumer.fx.communication.listeners;

public interface OnFirmwareDetailsListener {
    void firmwareDetailsFinished();
}
