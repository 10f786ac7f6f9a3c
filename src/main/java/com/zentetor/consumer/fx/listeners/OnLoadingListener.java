/*
 * Callback pair marking when loading starts and when it stops.
 */
package com.zentetor.consumer.fx.listeners;

public interface OnLoadingListener {
    void onLoading();
    void onStopLoading();
}
