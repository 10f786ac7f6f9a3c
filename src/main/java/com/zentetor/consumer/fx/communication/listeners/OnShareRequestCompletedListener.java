/*
 * Completion callback that also reports when a download has started.
 */
package com.zentetor.consumer.fx.communication.listeners;

public interface OnShareRequestCompletedListener extends OnRequestCompletedListener
{
    public void onStartedDownload();
}
