/*
 * Repeats a task through a main-looper Handler. A single self-reposting runnable forms the chain,
 * and start, stop and restart all remove it first.
 */
package com.zentetor.consumer.fx.utils;

import android.os.Handler;
import android.os.Looper;

/**
 * Runs a task on the main thread again and again, every interval, until stopped.
 */
public class UIUpdater {

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final Runnable mTask;
    private int mIntervalMs;

    /**
     * Runs the task and then reposts itself, so the delay counts from the end of each run.
     */
    private final Runnable mRepeater = new Runnable() {
        @Override
        public void run() {
            mTask.run();
            mHandler.postDelayed(this, mIntervalMs);
        }
    };

    public UIUpdater(Runnable task, int intervalMs) {
        mTask = task;
        mIntervalMs = intervalMs;
    }

    public void startUpdates() {
        // Removes any pending run first, so calling start twice does not start two chains.
        mHandler.removeCallbacks(mRepeater);
        mHandler.post(mRepeater);
    }

    public void stopUpdates() {
        mHandler.removeCallbacks(mRepeater);
    }

    public void restartUpdates(int intervalMs) {
        // The new interval applies from the next repost; startUpdates also runs the task at once.
        mIntervalMs = intervalMs;
        startUpdates();
    }
}
