package com.zentetor.consumer.fx.listeners;

/**
 * Event listener for camera setup.
 */
public interface OnCameraSetupListener {

    /**
     * Called with no arguments, so a listener gets no progress value.
     */
    void onProgress();
}
