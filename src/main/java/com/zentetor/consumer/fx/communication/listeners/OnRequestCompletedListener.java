/*
 * Base callback pair: either completion or failure with an error message.
 */
package com.zentetor.consumer.fx.communication.listeners;

public interface OnRequestCompletedListener
{

    public void onRequestCompleted();
    public void onFailed(String error);


}
