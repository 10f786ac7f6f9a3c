/*
 * Callbacks for when a playback list has loaded and when a message arrives.
 */
package com.zentetor.consumer.fx.listeners;

public interface PlaybacksLandMessageListener {
    void onListLoaded();
    void onMessage();
}
