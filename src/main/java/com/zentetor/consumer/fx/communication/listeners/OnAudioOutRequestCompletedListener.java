/*
 * Request callback that adds notices for when a grace period starts and ends.
 */
package com.zentetor.consumer.fx.communication.listeners;

public interface OnAudioOutRequestCompletedListener extends OnRequestCompletedListener{
    public abstract void onStartGracePeriod();
    public abstract void onEndGracePeriod();
}
