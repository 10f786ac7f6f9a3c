/*
 * Lets the user pick the areas of interest for one camera on an 8 by 12 grid laid over the
 * camera's live video, then saves the choice and makes sure alert mode and motion detection are on
 * before closing the host activity. onCreateView inflates the subclass layout, finds the views and
 * sets up the grid; the host then calls doOnConnectedTasks, which fetches the stored selection
 * once and then opens the video. The first playing callback sizes the grid and walkthrough
 * overlays to the fitted video frame, and either shows the walkthrough or enables the controls
 * through the subclass. Saving runs a chain of camera requests that always ends in
 * doOnAllRequestsFinished, while a 30 second watchdog closes the screen if the video never starts.
 */
package com.zentetor.consumer.fx.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.zentetor.consumer.fx.R;
import com.zentetor.consumer.fx.activities.AreaOfInterestActivity;
import com.zentetor.consumer.fx.communication.entities.CameraSetup;
import com.zentetor.consumer.fx.communication.listeners.OnRequestCompletedListener;
import com.zentetor.consumer.fx.communication.requests.camera.CameraSetupDetectionRequest;
import com.zentetor.consumer.fx.communication.requests.camera.CameraSetupListRequest;
import com.zentetor.consumer.fx.communication.responses.camera.GetAOIResponse;
import com.zentetor.consumer.fx.entities.Camera;
import com.zentetor.consumer.fx.entities.CameraStatus;
import com.zentetor.consumer.fx.listeners.RequestListener;
import com.zentetor.consumer.fx.managers.CameraManager;
import com.zentetor.consumer.fx.pandaEvents.PandaHelper;
import com.zentetor.consumer.fx.utils.GoogleAnalyticsTracker;
import com.zentetor.consumer.fx.utils.Logger;
import com.zentetor.consumer.fx.utils.ProgressDialogManager;
import com.zentetor.consumer.fx.utils.ScreenUtils;
import com.zentetor.consumer.fx.utils.Toaster;
import com.zentetor.consumer.fx.views.FlirAOIGridView;
import com.dordatec.videoplayer.OnVideoViewPlayingStateListener;
import com.dordatec.videoplayer.VideoPlayerViewNoTouch;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;

public abstract class AreasOfInterestBaseFragment extends Fragment {

    protected static String LOG_TAG = "AreasOfInterestBaseFragment";

    /**
     * Column and row counts passed to the grid view's init in initAOI.
     */
    protected static final int NUMN_OF_COLUMNS = 8;
    protected static final int NUM_OF_ROWS = 12;

    /**
     * Intent extra key written onto the host activity's result intent after a successful save.
     */
    public static final String EXTRA_IS_HOTZONE_ACTIVATED = "EXTRA_IS_HOTZONE_ACTIVATED";

    protected VideoPlayerViewNoTouch mVideoPlayerView;
    protected FlirAOIGridView mFlirAOIGridView;
    protected View mAllIsHotTextView;

    /**
     * Set to true only when a getAOI response carries a non-null list; doOnConnectedTasks reads it
     * so a reconnect reopens the video without fetching the grid again.
     */
    private boolean mAIOAlreadyFetched = false;

    protected AnimationDrawable mWalkThroughAnimation;
    protected Camera mCamera;
    protected Handler mHandler = new Handler();
    protected View mGridFullModeView;
    /**
     * Both container dimensions stay 0 until the pre-draw listener in initUi measures the
     * container; getVideoSize and the overlay translations depend on them.
     */
    protected int mVideoContainerHeight;
    protected int mVideoContainerWidth;

    /**
     * True from the start of openVideo until the first playing callback; the watchdog closes the
     * screen if it is still true after 30 seconds.
     */
    protected boolean videoFailedToStart = false;
    /**
     * Holds the pending watchdog so openVideo can remove the previous one before posting a new
     * one.
     */
    private Runnable mVideoWatchdog;
    protected ViewGroup mGridContainer;
    protected View mWalkThroughView;
    protected View mRootView;

    /**
     * Kept so doOnPauseTasks can cancel an AOI fetch that is still in flight.
     */
    protected Request mAOIRequest;

    /**
     * Subclasses enable or disable their own controls; this class only calls it with true, once
     * video plays without a walkthrough or when the walkthrough is dismissed.
     */
    protected abstract void enableControls(boolean enable);

    /**
     * The returned layout must contain every view id looked up in initUi, initAOI and
     * startWalkThrough.
     */
    protected abstract int getLayoutResource();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mRootView = inflater.inflate(getLayoutResource(), container, false);
        // The arguments must be set and carry the camera id under "camera_extra"; the camera found
        // for it is used later without a null check.
        String cameraId = getArguments().getString("camera_extra");
        mCamera = CameraManager.getInstance().getCamera(cameraId);
        // initUi must run before initAOI, because initAOI passes the all-is-hot view that initUi
        // finds.
        initUi();
        initAOI();
        return mRootView;
    }

    protected void showTutorial() {
        // Direct-mode cameras get a toast; otherwise the host is cast to AreaOfInterestActivity,
        // so this fragment must be hosted there.
        if(mCamera.isInDirectMode()) {
            Toaster.show(getString(R.string.help_not_availble_in_direct_mode));
        } else {
            ((AreaOfInterestActivity) getActivity()).showTutorial();
        }
    }

    protected void initUi() {
        mGridContainer = (ViewGroup) mRootView.findViewById(R.id.aoi_grid_container);
        mFlirAOIGridView = (FlirAOIGridView) mRootView.findViewById(R.id.aoi_grid_view);
        mVideoPlayerView = (VideoPlayerViewNoTouch) mRootView.findViewById(R.id.aoi_video_player);
        mWalkThroughView = mRootView.findViewById(R.id.aoi_walkthrough);
        mAllIsHotTextView = mRootView.findViewById(R.id.all_is_hot_text_grid);

        final View videoContainer = mRootView.findViewById(R.id.aoi_video_container);
        // The container has no size until layout, so its size is read in a pre-draw listener that
        // removes itself to measure only once; returning false skips that one draw pass.
        videoContainer.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                videoContainer.getViewTreeObserver().removeOnPreDrawListener(this);
                mVideoContainerHeight = videoContainer.getHeight();
                mVideoContainerWidth = videoContainer.getWidth();
                return false;
            }
        });
    }

    protected void getAOI() {
        // The dialog is shown only when it is not already up, because openVideo also shows it and
        // both run in sequence.
        if (!ProgressDialogManager.isShowing()) {
            ProgressDialogManager.show(getActivity());
        }

        mAOIRequest = mCamera.getAOI(new RequestListener<GetAOIResponse>() {
            @Override
            public void onRequestSucceeded(GetAOIResponse response) {
                ArrayList<Integer> aoiList = response.getAOI();
                if (aoiList != null) {

                    try {
                        // The flag is set before the grid and video calls, so it stays true even
                        // if one of them throws into the catch below.
                        mAIOAlreadyFetched = true;
                        mFlirAOIGridView.setAOI(aoiList);
                        openVideo();
                    } catch (Exception e) {
                        Logger.e(LOG_TAG, "failed processing getAOI response for camera " + mCamera.getId() + ", " + e.getMessage());
                    }
                }
            }

            @Override
            public void onRequestFailed(VolleyError error) {
                // Only while still attached: a failed fetch logs, toasts the error, dismisses the
                // dialog and closes the activity.
                if (getActivity() != null) {
                    Logger.e(LOG_TAG, "failed getting AOI for camera " + mCamera.getId() + ", " + error.getMessage());
                    Toaster.show(error.getMessage());
                    ProgressDialogManager.dismiss();
                    getActivity().finish();
                }
            }
        });
    }

    /**
     * Reports the status as "Off" for an empty selection and "On" otherwise, shows the dialog and
     * sends the selection; the dialog is dismissed only by doOnAllRequestsFinished or the failure
     * branch.
     */
    protected void setAOI(final Collection<Integer> aoi) {

        PandaHelper.send("SmartZone",
                new HashMap<String, String>() {
                    {
                        put("Status", aoi.isEmpty() ? "Off" : "On");
                    }
                },
                mCamera);

        ProgressDialogManager.show(getActivity());
        mCamera.setAOI(aoi, new RequestListener<GetAOIResponse>() {

            @Override
            public void onRequestSucceeded(GetAOIResponse response) {
                if (getActivity() != null) {
                    mCamera.setSmartZoneConfigured();
                    Toaster.show(R.string.aoi_set_success);

                    final Intent intent = getActivity().getIntent();
                    // The extra is true only when the response's segment total is neither 0 nor
                    // 384; for example a total of 10 gives true.
                    intent.putExtra(EXTRA_IS_HOTZONE_ACTIVATED, response.getTotalNumberOfSegments() != 0 && response.getTotalNumberOfSegments() != 384);
                    getActivity().setResult(Activity.RESULT_OK, intent);
                    final CameraStatus cameraStatus = mCamera.getCameraStatus();
                    // Three outcomes: alerts and motion both on closes right away; alerts off
                    // first turns on alert mode, which may then turn on motion; alerts on with
                    // motion off turns on motion only.
                    if (cameraStatus.isAlertsModeEnabled() && cameraStatus.getMotion().isEnabled()) {
                        doOnAllRequestsFinished();
                    }else {
                        if (!cameraStatus.isAlertsModeEnabled()) {
                            activateCameraAlertMode();
                        } else {
                            activateMinCameraAlertOnMotion();
                        }
                    }
                }
            }

            @Override
            public void onRequestFailed(VolleyError error) {
                if (getActivity() != null) {
                    Logger.e(LOG_TAG, "set AOI request failed, " + error.getMessage());
                    ProgressDialogManager.dismiss();
                    Toaster.show(error.getMessage());
                }
            }
        });
    }

    /**
     * Sends a one-item setup list that turns motion detection on; on success it also updates the
     * local camera status and its cached JSON so later checks see motion enabled, and success and
     * failure both finish through doOnAllRequestsFinished.
     */
    private void activateMinCameraAlertOnMotion() {
        final ArrayList<CameraSetup> cameraSetupList = new ArrayList<CameraSetup>();
        cameraSetupList.add(new CameraSetupDetectionRequest.DetectionSetup(CameraSetup.CameraSetupItems.MOTION_DETECTION, 1, CameraSetupDetectionRequest.DetectionStatus.ON));
        final CameraSetupListRequest getSettingsRequest = new CameraSetupListRequest(cameraSetupList);
        mCamera.setupCamera(getSettingsRequest, new OnRequestCompletedListener() {
            @Override
            public void onRequestCompleted() {
                if (getActivity() != null) {
                    mCamera.getCameraStatus().setMotion(true, 5);
                    mCamera.updateCameraStatusJson(CameraStatus.CameraStatusFilterItems.motion, mCamera.getCameraStatus().getMotion(), CameraStatus.Motion.class);
                    doOnAllRequestsFinished();
                }
            }

            @Override
            public void onFailed(String errorMessage) {
                Logger.e(LOG_TAG, "failed setting motion detection for camera " + mCamera.getId() + ", " + errorMessage);
                doOnAllRequestsFinished();
            }
        });
    }

    private void activateCameraAlertMode() {
        // After alert mode turns on, motion is checked in the local status and enabled if needed;
        // a failure is logged and the screen still closes.
        mCamera.toggleAlertMode(true, new OnRequestCompletedListener() {
            @Override
            public void onRequestCompleted() {
                if (getActivity() != null) {
                    if (mCamera.getCameraStatus().getMotion().isEnabled()) {
                        doOnAllRequestsFinished();
                    } else {
                        activateMinCameraAlertOnMotion();
                    }
                }
            }

            @Override
            public void onFailed(String errorMessage) {
                Logger.e(LOG_TAG, "failed setting Alert Mode for camera " + mCamera.getId() + ", " + errorMessage);
                doOnAllRequestsFinished();
            }
        });
    }

    /**
     * Single exit point of the save chain; it dismisses the dialog and closes the activity only
     * while the fragment is attached.
     */
    private void doOnAllRequestsFinished() {
        if (getActivity() != null) {
            ProgressDialogManager.dismiss();
            getActivity().finish();
        }
    }

    protected void setAoiClicked() {
        try {
            // If the grid reports it is uninitialized, the error is logged and nothing is sent or
            // shown.
            setAOI(mFlirAOIGridView.getAOI());
        } catch (FlirAOIGridView.UninitializedException e) {
            Logger.e(LOG_TAG, "onAoiClicked(): " + e.getMessage());
        }
    }

    protected void initAOI() {
        try {
            mFlirAOIGridView = (FlirAOIGridView) mRootView.findViewById(R.id.aoi_grid_view);
            mGridFullModeView = mRootView.findViewById(R.id.aoi_full_grid_square);
            // A RatioNotAWholeNumberException from init is only logged, and the fragment carries
            // on.
            mFlirAOIGridView.init(NUMN_OF_COLUMNS, NUM_OF_ROWS, mGridFullModeView, mAllIsHotTextView);
        } catch (FlirAOIGridView.RatioNotAWholeNumberException e) {
            Logger.e(LOG_TAG, "failed initializing AOI (RatioNotAWholeNumber) for camera " + mCamera.getId() + ", " + e.getMessage());
        }
    }

    public void doOnPauseTasks() {
        // Stops the stream, detaches the listener so no more playback callbacks arrive, and
        // cancels any pending AOI fetch; called by the host.
        mVideoPlayerView.streamStopPlaying();
        if(mVideoPlayerView != null) {
            mVideoPlayerView.setEventListener(null);
        }
        if(mAOIRequest != null) {
            mAOIRequest.cancel();
        }
    }

    public void doOnConnectedTasks() {
        // First connection fetches the grid, which then opens the video; later connections open
        // the video directly.
        if (!mAIOAlreadyFetched) {
            getAOI();
        } else {
            openVideo();
        }
    }

    public void openVideo() {
        if (!ProgressDialogManager.isShowing()) {
            ProgressDialogManager.show(getActivity());
        }

        Logger.d(LOG_TAG, "videoview openVideo");
        // Marked failed before playback starts; only the playing callback clears it.
        videoFailedToStart = true;
        mVideoPlayerView.streamSetUrl(mCamera.getLiveVideoUrl());
        mVideoPlayerView.streamSetBufferTime(200, 5000);
        mVideoPlayerView.streamLogMessages(false);
        mVideoPlayerView.streamSetNoDataTimeoutLength(5000L);
        mVideoPlayerView.streamSetMuteAudioTrack(true);

        mVideoPlayerView.setEventListener(new OnVideoViewPlayingStateListener() {
            @Override
            public void onVideoViewBuffering() {
                Logger.d(LOG_TAG, "onVideoViewBuffering(): ");
            }

            @Override
            public void onVideoViewException(Exception e) {
                Logger.d(LOG_TAG, "onVideoViewException(): ");
            }

            @Override
            public void onVideoViewPlaying() {
                if (getActivity() != null) {
                    // View changes are moved onto the UI thread with runOnUiThread before any
                    // layout work.
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Logger.d(LOG_TAG, "onVideoViewPlaying(): ");
                            ProgressDialogManager.dismiss();

                            videoFailedToStart = false;
                            final Point videoSizeAfterStreamLoad = getVideoSize();
                            // getVideoSize yields zero sizes while the container is still
                            // unmeasured, and in that case the overlays keep their current size.
                            if (videoSizeAfterStreamLoad.y != 0 && videoSizeAfterStreamLoad.x != 0) {
                                // A 1 dp margin is added to both sides of the fitted frame so the
                                // grid fully covers it.
                                int margin = (int) ScreenUtils.dpToPx(1);
                                final int height = (videoSizeAfterStreamLoad.y + margin);
                                final int width = (videoSizeAfterStreamLoad.x + margin);

                                ViewGroup.LayoutParams layoutParams = mGridFullModeView.getLayoutParams();
                                layoutParams.height = height;
                                layoutParams.width = width;
                                mGridFullModeView.setLayoutParams(layoutParams);
                                mFlirAOIGridView.setHeight(height);
                                mFlirAOIGridView.setWidth(width);
                                // Half the leftover space centres the overlay in the container;
                                // with a container height of 900 and a fitted height of 607 plus a
                                // 3 px margin, 610, the shift is (900 - 610) / 2 = 145.
                                mAllIsHotTextView.setTranslationX((mVideoContainerWidth - width) / 2);
                                mAllIsHotTextView.setTranslationY((mVideoContainerHeight - height) / 2);
                                layoutParams = mWalkThroughView.getLayoutParams();
                                layoutParams.height = height;
                                layoutParams.width = width;
                                mWalkThroughView.setTranslationY((mVideoContainerHeight - height) / 2);
                                mWalkThroughView.setTranslationX((mVideoContainerWidth - width) / 2);
                                mWalkThroughView.setLayoutParams(layoutParams);
                            }
                            mGridContainer.setVisibility(View.VISIBLE);
                            // The walkthrough hides the grid and enables the controls only when it
                            // is dismissed; otherwise the controls are enabled right away.
                            if (shouldStartWalkThrough()) {
                                startWalkThrough();
                            } else {
                                enableControls(true);
                            }
                        }
                    });
                }
            }

            @Override
            public void onVideoViewStreamFinished() {
                Logger.d(LOG_TAG, "onVideoViewStreamFinished(): ");
            }

            @Override
            public void onVideoViewSeekChanged() {
                Logger.d(LOG_TAG, "onVideoViewSeekChanged(): ");
            }

            @Override
            public void onVideoSpeedUpdated(float v) {
                Logger.d(LOG_TAG, "onVideoSpeedUpdated(): ");
            }

            @Override
            public void onVideoFirstKeyFrame() {
                //nothing to do here
            }

            @Override
            public void onStreamNetworkError(boolean reopenStream) {
                Logger.e(LOG_TAG, "Video stream failure for camera " + mCamera.getId());
                // When the player asks for a reopen, the stream is restarted by a runnable posted
                // to mHandler; otherwise the error path closes the activity.
                if (reopenStream) {
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            mVideoPlayerView.streamStopPlaying();
                            mVideoPlayerView.streamStartPlaying();
                        }
                    });
                } else {
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            onErrorOpenningVideo();
                        }
                    });
                }
            }

            @Override
            public void onStreamResolutionChanged(int i, int i1) {
                Logger.d(LOG_TAG, "onStreamResolutionChanged(): ");
            }

            @Override
            public void onStreamCustomNetworkTimeout() {
                // A custom network timeout always restarts the stream, posted to mHandler like the
                // reopen case.
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        mVideoPlayerView.streamStopPlaying();
                        mVideoPlayerView.streamStartPlaying();
                    }
                });
            }
        });

        mVideoPlayerView.streamStartPlaying();
        // Removing the earlier watchdog keeps only one pending check when openVideo runs again,
        // for example after a reconnect.
        if (mVideoWatchdog != null) {
            mHandler.removeCallbacks(mVideoWatchdog);
        }
        mVideoWatchdog = new Runnable() {
            @Override
            public void run() {
                // A detached fragment has no activity to close, so the watchdog does nothing.
                if (getActivity() == null) {
                    //activity has already been destroyed
                    return;
                }

                if (videoFailedToStart) {
                    onErrorOpenningVideo();
                }
            }
        };
        // The check runs 30 * 1000 ms, 30 seconds, after playback is started.
        mHandler.postDelayed(mVideoWatchdog, 30 * 1000);
    }

    /**
     * Fits the stream's aspect ratio inside the measured container by taking, on each axis, the
     * smaller of the container side and the side the ratio implies, using integer division before
     * the float conversion. Example: a 1080 by 900 container and a 1920 by 1080 stream give height
     * min(1080 * 1080 / 1920 = 607, 900) = 607 and width min(900 * 1920 / 1080 = 1600, 1080) =
     * 1080, so the result is 1080 by 607.
     */
    protected Point getVideoSize() {
        Point videoSize;
        //default ratio 16:9
        int height = 9;
        int width = 16;

        if (mVideoPlayerView != null && mVideoPlayerView.streamGetResolution() != null) {
            height = mVideoPlayerView.streamGetResolution().getHeight();
            width = mVideoPlayerView.streamGetResolution().getWidth();
        }

        // A stream reporting a zero side would make the division fail, so it falls back to 16:9
        // like the missing-resolution case.
        if (height == 0 || width == 0) {
            //default ratio 16:9
            height = 9;
            width = 16;
        }
        final float devHeight = Math.min((mVideoContainerWidth * height / width), mVideoContainerHeight);
        final float devWidth = Math.min((mVideoContainerHeight * width / height), mVideoContainerWidth);
        videoSize = new Point((int) devWidth, (int) devHeight);
        return videoSize;
    }

    /**
     * Toasts the failure, dismisses the dialog and closes the activity.
     */
    protected void onErrorOpenningVideo() {
        Toaster.show(R.string.failed_to_connect_to_camera);
        ProgressDialogManager.dismiss();
        getActivity().finish();
    }

    protected boolean shouldStartWalkThrough() {
        // The flag defaults to true, so the walkthrough shows until killWalkThrough stores false.
        return getActivity().getSharedPreferences("shared_prefs", Context.MODE_PRIVATE).getBoolean("WALKTHROUGH", true);
    }

    /**
     * Shows the walkthrough in place of the grid: a fading "all is hot" hint, a welcome panel
     * whose button reveals and starts a frame animation, and a got-it button that ends it.
     */
    protected void startWalkThrough() {
        final ImageView walkThroughImage = (ImageView) mRootView.findViewById(R.id.aoi_walkthrough_image_view);
        walkThroughImage.setBackgroundResource(R.drawable.aoi_walkthroug_animation_list);
        final View allIsHot = mRootView.findViewById(R.id.all_is_hot_text);
        // Alpha goes from 1 to 0 over 2000 ms and repeats without end; the end listener puts full
        // opacity back if the animation stops.
        Animation fadeOutAnimation = new AlphaAnimation(1.0f, 0.0f);
        fadeOutAnimation.setInterpolator(new LinearInterpolator());
        fadeOutAnimation.setDuration(2000);
        fadeOutAnimation.setRepeatCount(Animation.INFINITE);
        fadeOutAnimation.setRepeatMode(Animation.INFINITE);
        allIsHot.setAnimation(fadeOutAnimation);
        fadeOutAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                allIsHot.setAlpha(1.0f);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        fadeOutAnimation.start();
        // The background set above is read back as the frame animation; it starts only when the
        // welcome button is pressed, and killWalkThrough stops it.
        mWalkThroughAnimation = (AnimationDrawable) walkThroughImage.getBackground();
        mRootView.findViewById(R.id.aoi_got_it_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                GoogleAnalyticsTracker.sendEvent("SmartZones Event", "SmartZones GOT IT button pressed");
                killWalkThrough();
            }
        });
        mRootView.findViewById(R.id.aoi_got_it_btn_welcome).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mRootView.findViewById(R.id.aoi_walkthrough_animation_container).setVisibility(View.VISIBLE);
                mRootView.findViewById(R.id.aoi_container_welcome).setVisibility(View.GONE);
                mWalkThroughAnimation.start();
            }
        });
        mWalkThroughView.setVisibility(View.VISIBLE);
        mGridContainer.setVisibility(View.INVISIBLE);
    }

    /**
     * Brings the grid back, stops the frame animation, enables the controls and stores the flag
     * with commit, which writes at once, so later calls to shouldStartWalkThrough skip the
     * walkthrough.
     */
    protected void killWalkThrough() {
        mGridContainer.setVisibility(View.VISIBLE);
        mWalkThroughView.setVisibility(View.GONE);
        mWalkThroughAnimation.stop();
        enableControls(true);
        getActivity().getSharedPreferences("shared_prefs", Context.MODE_PRIVATE).edit().putBoolean("WALKTHROUGH", false).commit();
    }

    public void onSaveClicked() {
        GoogleAnalyticsTracker.sendEvent("SmartZones Event", "SmartZones save button pressed");
        // Saving reads the current grid selection and starts the request chain in setAOI.
        setAoiClicked();
    }

    public void onClearClicked() {
        try {
            GoogleAnalyticsTracker.sendEvent("SmartZones Event", "SmartZones clear button pressed");
            // Any exception from clearing the grid is caught and logged, so the screen stays open.
            mFlirAOIGridView.clear();
        } catch (Exception e) {
            Logger.e(LOG_TAG, "failed clearing AOI grid view for camera " + mCamera.getId() + ", " + e.getMessage());
        }
    }

    public void onCancelClicked() {
        GoogleAnalyticsTracker.sendEvent("SmartZones Event", "SmartZones cancel button pressed");
        // Cancelling leaves through the activity's back handling, without saving.
        getActivity().onBackPressed();
    }

    @Override
    public void onPause() {
        super.onPause();
        // The grid is hidden while paused and shown again by the next playing callback or by
        // killWalkThrough.
        mGridContainer.setVisibility(View.INVISIBLE);
    }
}
