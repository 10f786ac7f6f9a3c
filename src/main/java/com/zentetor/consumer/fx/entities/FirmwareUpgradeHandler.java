/*
 * Tracks one firmware upgrade of a camera and reports progress, success or give-up to a single
 * listener. The constructor records the start time and timing limits, and for problematic upgrades
 * it also starts a repeating task that waits for the camera's port 80 tunnel and then calls
 * upgradeFirmware. attach starts a loop that reports time-based fake progress every 5 seconds
 * until the polling point, then switches to tunnel attempts every 30 seconds until the total time
 * runs out. reset clears the start time, the listener and both executors, after which the loops
 * stop.
 */
package com.zentetor.consumer.fx.entities;

import com.zentetor.consumer.fx.communication.listeners.OnRequestCompletedListener;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

public class FirmwareUpgradeHandler {

    private FirmwareUpgradeHandlerListener mListener;
    private ScheduledExecutorService mExecutorService;
    private ScheduledExecutorService mProblematicExecutorService;
    private ScheduledFuture mProblematicScheduledFuture;
    private Camera mCamera;
    /**
     * Zero means reset; shouldPollCamera, getFakeProgress, shouldRetry and isUpgradeInProgress all
     * depend on it being non-zero.
     */
    private long mTimeOfUpgradeStart = 0;
    private int mRetries = 0;
    private int mProblaRetries = 0;
    private long mStartPollingTimeForUpgradeProcess;
    private long mTotalTimeForUpgradeProcess;
    /**
     * Once polling time is reached it hands over to mCameraRunnable and stops rescheduling itself,
     * so fake updates end at that point.
     */
    private final Runnable mFakeProgressRunnable = new Runnable() {
        @Override
        public void run() {
            if (shouldRetry()) {
                if (shouldPollCamera()) {
                    mExecutorService.schedule(mCameraRunnable, 1, TimeUnit.SECONDS);
                } else {
                    if (mListener != null) {
                        mListener.onProgressUpdate(getProgress());
                    }
                    mExecutorService.schedule(mFakeProgressRunnable, 5, TimeUnit.SECONDS);
                }
            }
        }
    };
    private final Runnable mCameraRunnable = new Runnable() {
        @Override
        public void run() {
            // Counts as a retry before each attempt, and the failure branch counts again, so
            // progress rises by 2 per failed cycle: 91, then 93, then 95.
            mRetries++;
            if (mListener != null) {
                mListener.onProgressUpdate(getProgress());
            }
            mCamera.createTunnel(80, true, new OnRequestCompletedListener() {
                @Override
                public void onRequestCompleted() {
                    if (mListener != null) {
                        // Tunnels are destroyed and retries cleared only while a listener is
                        // registered, but reset runs either way.
                        mCamera.destroyTunnels();
                        mRetries = 0;
                        mListener.onSuccess();
                    }
                    reset();
                }

                @Override
                public void onFailed(String error) {
                    if (shouldRetry()) {
                        mRetries++;
                        // Retries every 30 seconds while still within the total upgrade time.
                        mExecutorService.schedule(mCameraRunnable, 30, TimeUnit.SECONDS);
                    } else {
                        if (mListener != null) {
                            mRetries = 0;
                            mListener.onGiveUp();
                        }
                        reset();
                    }
                }
            });
        }
    };

    /**
     * Runs every 10 seconds after a 30-second delay until a tunnel succeeds, then cancels itself
     * and asks the camera to upgrade.
     */
    private final Runnable mProblematicCameraRunnable = new Runnable() {
        @Override
        public void run() {
            mCamera.createTunnel(80, true, new OnRequestCompletedListener() {
                @Override
                public void onRequestCompleted() {
                    if (mProblematicScheduledFuture != null) {
                        mProblematicScheduledFuture.cancel(true);
                        mProblematicScheduledFuture = null;
                    }

                    mCamera.upgradeFirmware(new Camera.OnCameraCommunicationDestroyedListener() {
                        @Override
                        public void onSuccess() {
                        }

                        @Override
                        public void onFailed() {
                            if (mExecutorService != null) {
                                mExecutorService.shutdown();
                            }

                            if (mListener != null) {
                                mListener.onGiveUp();
                            }

                            reset();
                        }
                    });
                }

                @Override
                public void onFailed(String error) {
                    // Failed tunnel attempts keep repeating for the first 2 minutes after the
                    // start and are cancelled after that.
                    if (System.currentTimeMillis() - mTimeOfUpgradeStart > TimeUnit.MINUTES.toMillis(2)) {
                        if (mProblematicScheduledFuture != null) {
                            mProblematicScheduledFuture.cancel(true);
                            mProblematicScheduledFuture = null;
                        }
                    }
                }
            });
        }
    };

    private boolean mUpdating = false;
    private boolean mIsProblematic = false;


    public FirmwareUpgradeHandler(boolean isProblematic, Camera camera) {
        mIsProblematic = isProblematic;
        // Problematic upgrades allow 8 minutes in total with polling from minute 3; others allow 7
        // minutes with polling from minute 2.
        int minutesToInstall = isProblematic ? 8 : 7;
        mTotalTimeForUpgradeProcess = TimeUnit.MINUTES.toMillis(minutesToInstall);
        int minutesBeforeStartingDetectCamera = isProblematic ? 3 : 2;
        mStartPollingTimeForUpgradeProcess = TimeUnit.MINUTES.toMillis(minutesBeforeStartingDetectCamera);
        mTimeOfUpgradeStart = System.currentTimeMillis();
        mCamera = camera;

        if (isProblematic) {
            mProblematicExecutorService = Executors.newSingleThreadScheduledExecutor();
            mProblematicScheduledFuture = mProblematicExecutorService.scheduleAtFixedRate(mProblematicCameraRunnable, 30, 10, TimeUnit.SECONDS);
        }
    }

    public boolean shouldPollCamera() {
        if (mTimeOfUpgradeStart == 0) {
            return false;
        }

        return System.currentTimeMillis() - mTimeOfUpgradeStart > mStartPollingTimeForUpgradeProcess;
    }

    private int getFakeProgress() {
        if (mTimeOfUpgradeStart == 0) {
            return 0;
        }

        // Scales elapsed time so that fake progress reaches 90 at the polling point; for example,
        // 1 of 2 minutes gives 0.5 × 0.9 × 100 = 45.
        return (int) (((float) (System.currentTimeMillis() - mTimeOfUpgradeStart) / (float) mStartPollingTimeForUpgradeProcess) * 0.9f * 100);
    }

    public int getProgress() {
        if (!shouldPollCamera()) {
            return getFakeProgress();
        } else {
            // After the polling point, progress is 90 plus retries, capped at 99, so 100 is never
            // reported.
            if (90 + mRetries >= 100) {
                return 99;
            } else {
                return 90 + mRetries;
            }
        }
    }

    private boolean shouldRetry() {
        if (mTimeOfUpgradeStart == 0) {
            return false;
        }

        // The limit is inclusive, and after reset this returns false, which stops both loops.
        return System.currentTimeMillis() - mTimeOfUpgradeStart <= mTotalTimeForUpgradeProcess;
    }

    /**
     * Clears the listener before shutting down the executors, so callbacks still in flight find no
     * listener to notify.
     */
    public void reset() {
        mTimeOfUpgradeStart = 0;
        mRetries = 0;
        mUpdating = false;
        mListener = null;
        if (mProblematicExecutorService != null) {
            mProblematicExecutorService.shutdown();
            mProblematicExecutorService = null;
        }

        if (mExecutorService != null) {
            mExecutorService.shutdown();
            mExecutorService = null;
        }
    }


    public void attach() {
        // Ignored while already updating; after reset, attach starts a new executor, but the loop
        // ends at once because the start time is 0.
        if (!mUpdating) {
            mUpdating = true;
            if (mExecutorService != null) {
                mExecutorService.shutdown();
            }
            mExecutorService = Executors.newSingleThreadScheduledExecutor();
            mExecutorService.submit(mFakeProgressRunnable);
        }
    }

    public boolean isUpgradeInProgress() {
        return mTimeOfUpgradeStart > 0;
    }

    public void registerListener(FirmwareUpgradeHandlerListener listener) {
        mListener = listener;
    }

    public void unRegisterListener(FirmwareUpgradeHandlerListener listener) {
        // Clears the listener only when it is the one passed in, so a newer listener is not
        // dropped.
        if (mListener == listener) {
            mListener = null;
        }
    }

    public interface FirmwareUpgradeHandlerListener {
        void onProgressUpdate(int progress);

        void onSuccess();

        void onGiveUp();
    }
}
