package com.zentetor.standins;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowBroadcastReceiver;

import java.util.concurrent.atomic.AtomicBoolean;

import static org.robolectric.Shadows.shadowOf;

/**
 * Host detail, as Android does it: a broadcast still queued for a receiver that has since been
 * unregistered is not delivered. A receiver registered twice for an action, and unregistered on
 * its first delivery, gets one call; the host alone would hand it the second one as well.
 */
@Implements(BroadcastReceiver.class)
public class ShadowForgottenReceiver extends ShadowBroadcastReceiver {

    @RealObject
    private BroadcastReceiver mReceiver;

    @Override
    public void onReceive(Context context, Intent intent, AtomicBoolean abort) {
        for (ShadowApplication.Wrapper wrapper : shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers()) {
            if (wrapper.getBroadcastReceiver() == mReceiver) {
                super.onReceive(context, intent, abort);
                return;
            }
        }
    }
}
