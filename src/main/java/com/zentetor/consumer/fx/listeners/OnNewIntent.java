/*
 * Callback that hands an implementer an Intent delivered later.
 */
package com.zentetor.consumer.fx.listeners;

import android.content.Intent;

public interface OnNewIntent {
    void onNewIntent(Intent data);
}
