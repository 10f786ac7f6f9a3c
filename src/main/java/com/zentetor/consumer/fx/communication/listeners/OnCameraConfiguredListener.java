/*
 * Callback for a configured camera, with an audio-test flag, or a failed session.
 */
package com.zentetor.consumer.fx.communication.listeners;

public interface OnCameraConfiguredListener {
    public void onCameraConfig(boolean isAudioTestNeeded);
    public void onSessionFailed(String error);
}
