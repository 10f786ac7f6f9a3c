/*
 * Polls one camera's SD-card status about every second on a Handler tied to the constructing
 * thread's looper, and tells the listener when a card is inserted or removed. The first successful
 * reading is always reported, and later ones only when the state differs. Each poll is scheduled
 * from the previous response, success or failure, while the task is marked running. onPause clears
 * that mark and the queued poll, and onResume starts the chain again.
 */
package com.zentetor.consumer.fx.managers;

import android.os.Handler;

import com.zentetor.consumer.fx.entities.Camera;
import com.zentetor.consumer.fx.entities.CameraStatus;
import com.zentetor.consumer.fx.utils.Logger;

import java.util.ArrayList;

public class CameraSDPollingManager {

    private final SDStateListener mListener;
    private final String LOG_TAG = CameraSDPollingManager.class.getSimpleName();
    private final Camera mCamera;
    private boolean mIsTaskRunning;
    /**
     * Last reported state; it means nothing until mIsFirstRun is false.
     */
    private boolean mLastSDState = false;
    private boolean mIsFirstRun = true;
    private Handler mStatusHandler;
    private Runnable mCameraStatusRunnable;

    /**
     * Polling is started before mListener is set. The first poll is only posted, so when the
     * constructor runs on the Handler's looper thread, the poll can't run before the constructor
     * returns.
     */
    public CameraSDPollingManager(Camera camera, SDStateListener listener) {
        mCamera = camera;
        mStatusHandler = new Handler();
        startStatusPollingTask();
        mListener = listener;
    }

    private void startStatusPollingTask() {
        if (!mIsTaskRunning) {
            mIsTaskRunning = true;
            requestStatusPolling();
        }
    }

    /**
     * The Runnable is built once and reused, so removeCallbacks always matches the instance that
     * was posted.
     */
    private void requestStatusPolling() {
        if (mCameraStatusRunnable == null) {
            mCameraStatusRunnable = new Runnable() {
                @Override
                public void run() {
                    mCamera.getCameraStatus(new ArrayList<String>() {
                        {add(CameraStatus.CameraStatusFilterItems.SD.toString());}
                    }, new Camera.OnStatusRequestListener() {
                        @Override
                        public void onSuccess(CameraStatus cameraStatus) {

                            // The first reading is reported even when it equals the default false.
                            // For example, a first reading of "out" still fires
                            // onSDStateChanged(false), and then only flips to "in" fire it.
                            if (cameraStatus != null && cameraStatus.getSd() != null && (cameraStatus.getSd().isSDCardIn() != mLastSDState || mIsFirstRun)) {
                                mIsFirstRun = false;
                                mLastSDState = cameraStatus.getSd().isSDCardIn();
                                Logger.d(LOG_TAG, "SD state change detected! " + (mLastSDState ? "in" : "out"));
                                mListener.onSDStateChanged(mLastSDState);
                            }
                            // The next poll is counted from this response, not from the previous
                            // send.
                            if (mIsTaskRunning) {
                                restartTask();
                            }
                        }

                        @Override
                        public void onFailed() {
                            // if we get a failure we will retry
                            if (mIsTaskRunning) {
                                restartTask();
                            }
                        }

                        private void restartTask() {
                            Logger.d(LOG_TAG, "camera status restart");
                            // Removing before posting keeps at most one poll queued.
                            mStatusHandler.removeCallbacks(mCameraStatusRunnable);
                            mStatusHandler.postDelayed(mCameraStatusRunnable, 1000L);
                        }
                    });
                }
            };
        }

        // Pausing and then resuming before the pending callback returns briefly overlaps two
        // requests; each reschedule replaces the queued poll, so only one chain continues.
        mStatusHandler.post(mCameraStatusRunnable);
    }

    public void onResume() {
        startStatusPollingTask();
    }

    /**
     * Stops rescheduling, but a request already in flight can still call the listener when it
     * returns.
     */
    public void onPause() {
        mIsTaskRunning = false;
        mStatusHandler.removeCallbacks(mCameraStatusRunnable);
    }

    public interface SDStateListener {
        void onSDStateChanged(boolean isSdCardIn);
    }
}
