/*
 * Callback pair for a permission dialog's cancel and OK choices.
 */
package com.zentetor.consumer.fx.listeners;

public interface OnDialogPermissionListener {
    void onCancel();
    void onOk();
}
