/*
 * Callback pair for an upgrade being started or being canceled.
 */
package com.zentetor.consumer.fx.listeners;

public interface OnUpgradeStarted {
    void onUpgradeStarted();
    void onUpgradeCanceled();
}
