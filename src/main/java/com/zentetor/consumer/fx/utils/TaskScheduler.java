/*
 * Runs a callback on a Timer thread once per period until a timeout, then cancels itself and calls
 * onTimeout. Elapsed time is counted in scheduled periods, not wall time. The setters take effect
 * only if called before start.
 */
package com.zentetor.consumer.fx.utils;

import java.util.Timer;
import java.util.TimerTask;

public class TaskScheduler {

    public interface OnTaskListener {
        void doInBackground();
        void onTimeout();
    }

    private int mTimeElapsed = 0;
    private int mTimeout = 30 * 1000;
    private int mPeriod = 2000;
    private int mDelay = 0;
    
    private boolean mTaskCanceled;
    private Timer mTimer;
    private TimerTask mTimerTask;

    public TaskScheduler() {
        mTimer = new Timer();
        mTaskCanceled = false;
    }
    
    public void start(final OnTaskListener listener) {
        mTimerTask = new TimerTask() {
            @Override
            public void run() {
                doTask(listener);
            }
        };
        mTimer.schedule(mTimerTask, mDelay, mPeriod);
    }

    private synchronized void doTask(OnTaskListener listener) {
        if (mTaskCanceled) {
            return;
        }
        // With the defaults of 30000 and 2000, the runs at elapsed 0 to 28000 call doInBackground
        // fifteen times, and the sixteenth run times out.
        if (mTimeElapsed >= mTimeout) {
            cancelTask();
            listener.onTimeout();
        } else {
            listener.doInBackground();
            mTimeElapsed += mPeriod;
        }
    }
    
    public TaskScheduler setDelay(int delay) {
        mDelay = delay;
        return this;
    }
    
    public TaskScheduler setPeriod(int period) {
        mPeriod = period;
        return this;
    }
    
    public TaskScheduler setTimeout(int timeout) {
        mTimeout = timeout;
        return this;
    }
    
    /**
     * Cancelling the Timer itself means this instance cannot be started again.
     */
    public void cancelTask() {
        mTaskCanceled = true;
        if (mTimerTask != null) {
            mTimerTask.cancel();
        }
        mTimer.cancel();
    }
}
