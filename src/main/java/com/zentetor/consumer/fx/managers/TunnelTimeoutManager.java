/*
 * Runs one countdown per shared instance and sends a local broadcast with the tunnel timeout
 * action when it expires. A single-thread scheduler both fires the timeout and performs
 * cancellations, so these tasks run one at a time. startOrResetCount cancels the pending countdown
 * and schedules a fresh one. notifyListeners clears the stored future once the broadcast is sent.
 */
package com.zentetor.consumer.fx.managers;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.zentetor.consumer.fx.application.FlirFxApplication;
import com.zentetor.consumer.fx.utils.Logger;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

/**
 * Broadcasts a tunnel timeout intent once the timer expires, unless it is reset or cancelled first.
 */

public class TunnelTimeoutManager {
    /**
     * One thread, so a queued cancellation and the timeout task never run in parallel.
     */
    private final ScheduledExecutorService mScheduler = Executors.newScheduledThreadPool(1);
    /**
     * Captured once when the class loads, so the application context must already exist by then.
     */
    private static Context mContext = FlirFxApplication.getContext();

    private ScheduledFuture<?> mScheduledFuture = null;
    public static final String intentAction = "com.flirfx.consumer.relay.tunnel.timeout";
    /**
     * 590 s, that is 9 minutes 50 seconds, from the last start or reset.
     */
    private static final int TIMEOUT_SECONDS = 590;
    private static final TunnelTimeoutManager instance = new TunnelTimeoutManager();

    private TunnelTimeoutManager() {
    }

    public static TunnelTimeoutManager getInstance() {
        return instance;
    }

    /**
     * Overwrites the stored future without cancelling it, so callers go through startOrResetCount
     * to avoid leaving an older countdown running.
     */
    private void startTimer() {
        Logger.i("relay timeout manager", "timer started");
        mScheduledFuture = mScheduler.schedule(new Runnable() {
            @Override
            public void run() {
                Logger.i("relay timeout manager", "timer notifying");
                notifyListeners();
            }
        },TIMEOUT_SECONDS,TimeUnit.SECONDS);
    }

    /**
     * Used to re-set the counter before the stop signal has been sent
     */
    public void startOrResetCount() {
        cancelTimer();
        startTimer();
    }

    /**
     * Used to stop the count completely before stop signal has been sent
     */
    public void cancelTimer() {
        Logger.i("relay timeout manager", "cancel timer");
        // The local copy pins the future that is pending now. startOrResetCount replaces
        // mScheduledFuture right after this returns, and the queued task must cancel the old one,
        // not the new one.
        final ScheduledFuture<?> scheduledFuture = mScheduledFuture;
        if (scheduledFuture != null) {
            // The cancel is posted to the scheduler thread instead of being done inline, so it
            // runs after any task already queued there.
            mScheduler.execute(new Runnable() {

                @Override
                public void run() {
                    scheduledFuture.cancel(true);
                    Logger.i("relay timeout manager", "cancel timer running");
                }
            });
        }
    }

    public void notifyListeners() {
        Intent timeOutIntent = new Intent();
        timeOutIntent.setAction(intentAction);
        LocalBroadcastManager.getInstance(mContext).sendBroadcast(timeOutIntent);
        // Clearing the future after broadcasting makes a later cancelTimer skip scheduling a
        // cancel.
        mScheduledFuture = null;
    }
}
