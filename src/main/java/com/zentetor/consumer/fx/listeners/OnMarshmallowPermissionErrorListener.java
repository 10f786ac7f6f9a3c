/*
 * Callback that receives the name of a permission the user denied.
 */
package com.zentetor.consumer.fx.listeners;

public interface OnMarshmallowPermissionErrorListener {
    void onPermissionDenied(String permission);
}
