/*
 * Sends stored events to the server in batches on a one-shot timer. startScheduleServerUpdate arms
 * a timer for mEventsDispatchInterval milliseconds unless one is already pending. When the timer
 * fires, it reads every event from DatabaseManager, passes them to NetworkManager and clears the
 * pending invocation. The completion listener deletes events that were sent or rejected, then
 * calls startScheduleServerUpdate again while rows remain, including after a network failure.
 * DatabaseManager must be initialized before initialize, because the constructor counts rows.
 */
package com.dalrenix.sdk;

import android.text.format.DateUtils;

import java.util.Collection;
import java.util.Timer;
import java.util.TimerTask;

class ServerUpdateScheduler {

    public static final String LOG_TAG = "ServerUpdateScheduler";

    /**
     * MIN_INTERVAL and MAX_INTERVAL are the clamp bounds for setEventsDispatchInterval.
     */
    private static final long MAX_INTERVAL = DateUtils.MINUTE_IN_MILLIS * 2;  // 2 minutes
    private static final long MIN_INTERVAL = DateUtils.SECOND_IN_MILLIS * 10; // 10 seconds

    private static ServerUpdateScheduler mInstance;

    private long mEventsDispatchInterval = MIN_INTERVAL;
    private ScheduleInvocation mScheduleInvocation;

    private ServerUpdateScheduler() {
        // Resumes sending events left in the database by an earlier run.
        if (isDatabaseContainsItems())
            startScheduleServerUpdate();
    }

    public static ServerUpdateScheduler getInstance() {
        return mInstance;
    }

    public static void initialize() {
        if (mInstance == null) {
            synchronized (NetworkManager.class) {
                if (mInstance == null) {
                    mInstance = new ServerUpdateScheduler();
                }
            }
        }
    }


    private static boolean isDatabaseContainsItems() {
        int rows = DatabaseManager.getInstance().getRowCount();
        return rows == 0 ? false : true;
    }

    public void startScheduleServerUpdate() {
        // Only one timer is pending at a time, so events added during the wait go out in the same
        // batch.
        if (mScheduleInvocation != null)
            return;

        mScheduleInvocation = new ScheduleInvocation(mEventsDispatchInterval, new Runnable() {
            public void run() {
                tryUpdateServer();
                // Clearing the invocation lets the next start call schedule again and cancels this
                // run's Timer.
                killScheduleInvocation();
            }
        });

        mScheduleInvocation.startScheduleInvocation();
    }

    private void killScheduleInvocation() {
        if (mScheduleInvocation == null) {
            return;
        }
        mScheduleInvocation.stopScheduleInvocation();
        mScheduleInvocation = null;
    }

    private void tryUpdateServer() {

        Collection<PPEvent> events = DatabaseManager.getInstance().getAllEvents();

        // Returns with no network call, so the listener never runs and nothing reschedules until a
        // new event starts a timer.
        if (events.isEmpty()) {
            LogPP.internal(LOG_TAG, "Database is empty, no need to send to server");
            return;
        }

        NetworkManager.getInstance().updateEvents(events, mOnUpdateComplete);
    }


    private final OnServerUpdateCompleteListener mOnUpdateComplete = new OnServerUpdateCompleteListener() {
        @Override
        public void onSucceeded(Collection<PPEvent> events) {
            LogPP.internal(LOG_TAG, "onSucceeded() ");
            DatabaseManager.getInstance().removeEvents(events);

            if (isDatabaseContainsItems())
                startScheduleServerUpdate();
        }

        @Override
        public void onLogicallyFailed(Collection<PPEvent> events) {
            LogPP.internal(LOG_TAG, "onLogicallyFailed() ");
            // Logically rejected events are deleted too, so they are never resent.
            DatabaseManager.getInstance().removeEvents(events);

            if (isDatabaseContainsItems())
                startScheduleServerUpdate();
        }

        @Override
        public void onNetworkFailed() {
            LogPP.internal(LOG_TAG, "onNetworkFailed() ");
            // The events stay in the database and are retried after another full interval.
            if (isDatabaseContainsItems())
                startScheduleServerUpdate();
        }
    };

    public void setEventsDispatchInterval(long dispatchInterval) {
        // This check compares the value before clamping, so passing 5000 while the interval is
        // 10000 still clamps to 10000 and rebuilds the schedule.
        if (mEventsDispatchInterval == dispatchInterval) // no need to change
            return;

        if (dispatchInterval > MAX_INTERVAL)
            dispatchInterval = MAX_INTERVAL;

        // For example, 300000 ms is capped at 120000, and 3000 ms is raised to 10000.
        mEventsDispatchInterval = dispatchInterval < MIN_INTERVAL ? MIN_INTERVAL : dispatchInterval;

        LogPP.i(LOG_TAG, "Dispatch interval was set to " + mEventsDispatchInterval);

        // re-creating the schedule
        killScheduleInvocation();
        // Restarts the wait from now with the new interval. It arms a timer even when the database
        // is empty, in which case the run only logs.
        startScheduleServerUpdate();
    }

    private static class ScheduleInvocation {
        private final Runnable mRunnable;
        private final long mDelay;
        /**
         * Guards the timer fields so that start and stop calls from different threads do not
         * interleave.
         */
        private Object mSyncronizationObject = new Object();
        private Timer mTimer;
        private TimerTask mTimerTask;

        public ScheduleInvocation(final long delay, final Runnable runnable) {
            mRunnable = runnable;
            mDelay = delay;
        }

        public void startScheduleInvocation() {
            synchronized (mSyncronizationObject) {
                mTimerTask = new TimerTask() {
                    @Override
                    public void run() {
                        mRunnable.run();
                    }
                };

                // Each start creates a new Timer with its own thread and runs the task once after
                // mDelay.
                mTimer = new Timer();
                mTimer.schedule(mTimerTask, mDelay);
            }
        }

        public void stopScheduleInvocation() {
            synchronized (mSyncronizationObject) {
                if (mTimerTask != null) {
                    mTimerTask.cancel();
                    mTimerTask = null;
                }

                if (mTimer != null) {
                    mTimer.cancel();
                    mTimer = null;
                }
            }
        }
    }
}
