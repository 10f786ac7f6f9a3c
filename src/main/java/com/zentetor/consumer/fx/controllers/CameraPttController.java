/*
 * Drives push-to-talk audio from the phone to a camera, serialising start and stop requests
 * through in-progress flags and parked listeners. requestStart and requestStop update the on-view
 * synchronously, then either launch doStart or doStop, drop the call, or park its listener so that
 * the opposite operation's completion callback can replay it. mIsStarting and mIsStopping are the
 * shared guards, and mInGracePeriod follows the camera's grace-period callbacks during a stop.
 * onFirstStatusReady rates the camera's current Wi-Fi signal so that doStart can warn once about a
 * weak link.
 */
package com.zentetor.consumer.fx.controllers;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.zentetor.consumer.fx.R;
import com.zentetor.consumer.fx.application.FlirFxApplication;
import com.zentetor.consumer.fx.communication.listeners.OnAudioOutRequestCompletedListener;
import com.zentetor.consumer.fx.communication.listeners.OnRequestCompletedListener;
import com.zentetor.consumer.fx.communication.responses.camera.HotSpot;
import com.zentetor.consumer.fx.entities.Camera;
import com.zentetor.consumer.fx.listeners.OnMarshmallowPermissionErrorListener;
import com.zentetor.consumer.fx.pandaEvents.PandaHelper;
import com.zentetor.consumer.fx.utils.Logger;
import com.zentetor.consumer.fx.utils.Toaster;

import java.util.ArrayList;

public class CameraPttController {

    private static String LOG_TAG = "CameraPttController";
    private final Camera mCamera;
    private Context mContext;
    private MediaPlayer mMediaPlayer;
    private AnimationDrawable mSivuvatorAnimation;
    private View mSivuvatorView;
    private View mOnView;
    private boolean mIsStarting;
    /**
     * Set true only when the camera reports the end of the grace period, and cleared when the stop
     * completes or fails; before that point requestStart does not treat a stop as running.
     */
    private boolean mIsStopping;
    /**
     * Follows the camera's grace-period callbacks; requestStart only logs it and starts anyway.
     */
    private boolean mInGracePeriod;
    /**
     * Listener of a start requested while a stop was running: the stop's success replays it, the
     * stop's failure fails it with the same reason, and a later requestStop drops it.
     */
    OnRequestCompletedListener mPendingStartRequestListener;
    /**
     * Listener of a stop requested while a start was running: replayed once the start completes,
     * and dropped if the start fails or another requestStart arrives mid-start.
     */
    OnRequestCompletedListener mPendingStopRequestListener;
    /**
     * Minimum hotspot signal strength counted as good for PTT, e.g. a strength of 1 gives 1 >= 2,
     * false, so the weak-connection toast is due, while 2 or more passes.
     */
    private static final int GOOD_RSSI = 2;
    /**
     * Starts true, so no warning is shown before the Wi-Fi list arrives or when no hotspot
     * matches.
     */
    private boolean mGoodConnectionForPTT = true;
    /**
     * Limits the weak-connection toast to one showing until onFirstStatusReady resets it.
     */
    private boolean mBadPPTConnectionAlreadyShown = false;

    public CameraPttController(Camera camera, View sivuvatorView, View onView) {
        this.mCamera = camera;
        mContext = FlirFxApplication.getContext();
        // Sound that doStart plays each time it launches a start request.
        mMediaPlayer = MediaPlayer.create(mContext, R.raw.ptt_flir);
        mSivuvatorView = sivuvatorView;
        mOnView = onView;
        // The animation is kept only when the view's background is an AnimationDrawable; otherwise
        // the field stays null.
        if (mSivuvatorView != null) {
            if (mSivuvatorView.getBackground() instanceof AnimationDrawable) {
                mSivuvatorAnimation = (AnimationDrawable) mSivuvatorView.getBackground();
            }
        }
    }

    public void setOnMarshmallowPermissionErrorListener(OnMarshmallowPermissionErrorListener onMarshmallowPermissionErrorListener) {
        if (mCamera != null) {
            mCamera.setOnMarshmallowPermissionErrorListener(onMarshmallowPermissionErrorListener);
        }
    }

    public void onFirstStatusReady() {
        mBadPPTConnectionAlreadyShown = false;
        //check wifi connectivity for ptt
        mCamera.requestWifiList(new Camera.OnWifiListRequestListener() {
            @Override
            public void onSuccess(ArrayList<HotSpot> wifiLst) {
                if (mCamera.getCameraStatus() != null) {
                    String wifiName = mCamera.getCameraStatus().getWifiNetwork();
                    // The first hotspot whose SSID equals the camera's current network sets the
                    // flag; with no match, a null status or a failed request, the previous value
                    // stays.
                    for (HotSpot hotSpot : wifiLst) {
                        if (hotSpot.getSsid().equals(wifiName)) {
                            mGoodConnectionForPTT = hotSpot.getSignalStrength() >= GOOD_RSSI;
                            Logger.d(LOG_TAG,
                                    "wifi found name = "
                                            + wifiName
                                            + " with rssi = hotSpot.getSignalStrength() connection for ptt is : "
                                            + mGoodConnectionForPTT);
                            break;
                        }
                    }
                }
            }

            @Override
            public void onFailed() {

            }
        }, false);
    }

    public void requestStart(final OnRequestCompletedListener onStartListener) {
        // The view is shown before any branch, so it appears even when the request is dropped or
        // deferred.
        showOnView(); //show synchronously
        if (mIsStarting) {
            Logger.d(LOG_TAG, "requestStart(): ignoring start request");
            // A start is already in flight, so this request is dropped and any stop queued behind
            // that start is cancelled, leaving the intercom on.
            if (null != mPendingStopRequestListener) {
                mPendingStopRequestListener = null;
                Logger.d(LOG_TAG, "requestStart(): killing pending stop");
            }
        } else if (mIsStopping) {
            Logger.d(LOG_TAG, "requestStart(): pending start request");
            // Deferred until the stop's success callback replays it through requestStart; a later
            // deferred start overwrites this listener.
            mPendingStartRequestListener = onStartListener;
        } else if (mInGracePeriod) {
            Logger.d(LOG_TAG, "doStart(): intercom is in grace period");
            doStart(onStartListener);
        } else {
            doStart(onStartListener);
        }
    }

    protected void doStart(final OnRequestCompletedListener onStartListener) {
        Logger.d(LOG_TAG, "doStart(): launching start request");

        PandaHelper.send("LiveFeed_IntercomOn", mCamera);
        // Warns at most once per status cycle, and only when onFirstStatusReady judged the link
        // weak.
        if (!mGoodConnectionForPTT && !mBadPPTConnectionAlreadyShown) {
            mBadPPTConnectionAlreadyShown = true;
            Toaster.show(mContext.getString(R.string.intercom_bad_connectivity));
        }

        //start sound
        mMediaPlayer.start();

        //start audio recording
        mIsStarting = true;
        // mIsStarting is set before this call so that a requestStop arriving meanwhile is parked
        // instead of running alongside the start.
        mCamera.onStartRecording(new OnRequestCompletedListener() {
            @Override
            public void onRequestCompleted() {
                Logger.d(LOG_TAG, "doStart(): intercom started");
                doFinally();
                // The caller is notified through the main looper, while the pending stop below is
                // launched from the callback's own thread without waiting for that post.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        onStartListener.onRequestCompleted();
                    }
                });
                if (null != mPendingStopRequestListener) {
                    Logger.d(LOG_TAG, "requestStart(): launching pending stop");
                    // mIsStarting is already false, so requestStop goes straight to doStop instead
                    // of parking the listener again; canSkipGracePeriod is false here whatever the
                    // stop's caller intended.
                    requestStop(mPendingStopRequestListener, false);
                    mPendingStopRequestListener = null;
                }
            }

            private void doFinally() {
                mIsStarting = false;
            }

            @Override
            public void onFailed(final String error) {
                hideViews();
                Logger.d(LOG_TAG, "doStart(): failed starting intercom");
                doFinally();
                // With the start failed there is nothing to stop, so a queued stop is discarded
                // and its listener is not called.
                mPendingStopRequestListener = null;
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        onStartListener.onFailed(error);
                    }
                });
            }
        });
    }

    public void requestStop(final OnRequestCompletedListener onStopListener, boolean canSkipGracePeriod) {
        // Hidden before branching, so the view disappears even for dropped or deferred stops.
        hideViews(); // hide synchronously
        if (mIsStopping) {
            Logger.d(LOG_TAG, "requestStop(): ignoring stop request");
            if (null != mPendingStartRequestListener) {
                mPendingStartRequestListener = null;
                Logger.d(LOG_TAG, "requestStop(): killing pending start");
            }
        } else if (mIsStarting) {
            Logger.d(LOG_TAG, "requestStop(): pending stop request");
            // Replayed when the start completes and discarded if the start fails.
            mPendingStopRequestListener = onStopListener;
        } else {
            doStop(onStopListener, canSkipGracePeriod);
        }
    }

    protected void doStop(final OnRequestCompletedListener onStopListener, boolean canSkipGracePeriod) {
        Logger.d(LOG_TAG, "doStop with " + canSkipGracePeriod);
        // When the camera is not recording audio, onStopListener is not called on this path.
        if (!mCamera.isRecordingAudio()) {
            Logger.d(LOG_TAG, "doStop(): intercom is off = ignoring stop request");
        } else {
            Logger.d(LOG_TAG, "doStop(): launching stop request");
            mCamera.onStopRecording(new OnAudioOutRequestCompletedListener() {
                @Override
                public void onRequestCompleted() {
                    Logger.d(LOG_TAG, "doStop(): intercom stopped");
                    doFinally();
                    // Unlike the start path, the stop listener is called directly on the
                    // callback's thread and is not posted to the main looper.
                    onStopListener.onRequestCompleted();
                    if (null != mPendingStartRequestListener) {
                        Logger.d(LOG_TAG, "requestStart(): launching pending start");
                        // doFinally has already cleared mIsStopping, so this replay reaches
                        // doStart instead of being parked again.
                        requestStart(mPendingStartRequestListener);
                        mPendingStartRequestListener = null;
                    }
                }

                @Override
                public void onFailed(String reason) {
                    Logger.d(LOG_TAG, "doStop(): failed stopping intercom");
                    doFinally();
                    onStopListener.onFailed(reason);
                    if (null != mPendingStartRequestListener) {
                        // Copied and cleared before the call, so the pending start fails with the
                        // stop's reason exactly once.
                        OnRequestCompletedListener pendingStart = mPendingStartRequestListener;
                        mPendingStartRequestListener = null;
                        pendingStart.onFailed(reason);
                    }
                }

                @Override
                public void onStartGracePeriod() {
                    mInGracePeriod = true;
                }

                @Override
                public void onEndGracePeriod() {
                    mInGracePeriod = false;
                    // A stop counts as running only from here until doFinally, so start requests
                    // in that window are parked.
                    mIsStopping = true;
                }

                private void doFinally() {
                    mIsStopping = false;
                    hideViews();
                }
            }, canSkipGracePeriod);
        }
    }

    private void showOnView() {
        if (mOnView != null) {
            mOnView.setVisibility(View.VISIBLE);
        }
    }

    private void hideViews() {
        if (mOnView != null) {
            mOnView.setVisibility(View.INVISIBLE);
        }
    }

}
