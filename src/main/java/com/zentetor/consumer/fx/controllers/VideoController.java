/*
 * Drives one camera's live-video tile. It inflates the tile layout, and once the inherited
 * connection succeeds it starts the video player and a self-rescheduling status poll on Android
 * handlers. Each poll result updates the overlays (SD, recording, microphone, battery, weather,
 * privacy, smart zone) and is forwarded to a single VideoControllerListener. The call order is
 * constructor, onCreate, onResume, then the connect listener's success path, which calls
 * startTasks; onPause undoes this. State shared across these paths lives in fields such as
 * mCurrentStatus, mFirstStatusPolling, mIsTasksRunning, mIsPrivacyMode and mForceUpgrade. Error
 * paths switch the tile to a wrong-password, offline, private-mode or force-upgrade overlay.
 */
package com.zentetor.consumer.fx.controllers;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.text.InputType;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.StyleSpan;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.TouchDelegate;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.zentetor.components.view.slidinglayer.DisplayTools;
import com.zentetor.consumer.fx.R;
import com.zentetor.consumer.fx.activities.AreaOfInterestActivity;
import com.zentetor.consumer.fx.activities.SettingsActivity;
import com.zentetor.consumer.fx.activities.SettingsLandActivity;
import com.zentetor.consumer.fx.activities.TimeLapseActivity;
import com.zentetor.consumer.fx.communication.entities.CameraSetup;
import com.zentetor.consumer.fx.communication.listeners.OnRequestCompletedListener;
import com.zentetor.consumer.fx.communication.requests.camera.CameraSetupDetectionRequest;
import com.zentetor.consumer.fx.communication.requests.camera.CameraSetupMicrophoneRequest;
import com.zentetor.consumer.fx.communication.requests.camera.RemoteControlRequest;
import com.zentetor.consumer.fx.entities.Camera;
import com.zentetor.consumer.fx.entities.CameraStatus;
import com.zentetor.consumer.fx.entities.CameraUpgrader;
import com.zentetor.consumer.fx.fragments.InputDialogFragment;
import com.zentetor.consumer.fx.fragments.Settings.AutomaticRecordingTriggersFragment;
import com.zentetor.consumer.fx.listeners.OnMarshmallowPermissionErrorListener;
import com.zentetor.consumer.fx.listeners.OnUpgradeStarted;
import com.zentetor.consumer.fx.managers.CameraManager;
import com.zentetor.consumer.fx.managers.CamerasFrameRateManager;
import com.zentetor.consumer.fx.pandaEvents.PandaCameraEvents;
import com.zentetor.consumer.fx.pandaEvents.PandaHelper;
import com.zentetor.consumer.fx.server.errorhandeling.ErrorCamera;
import com.zentetor.consumer.fx.utils.BitmapUtils;
import com.zentetor.consumer.fx.utils.DialogManager;
import com.zentetor.consumer.fx.utils.FlirDateUtils;
import com.zentetor.consumer.fx.utils.GoogleAnalyticsTracker;
import com.zentetor.consumer.fx.utils.ImageViewSetter;
import com.zentetor.consumer.fx.utils.Logger;
import com.zentetor.consumer.fx.utils.ProgressDialogManager;
import com.zentetor.consumer.fx.utils.ScreenUtils;
import com.zentetor.consumer.fx.utils.TinyBusEvents.RefreshCamerasNeededEvent;
import com.zentetor.consumer.fx.utils.Toaster;
import com.zentetor.consumer.fx.utils.VideoLayoutsController;
import com.zentetor.consumer.fx.utils.imagecrop.ImageCropper;
import com.zentetor.consumer.fx.views.CameraOperationsPanel;
import com.zentetor.consumer.fx.views.CameraStateImageButton;
import com.zentetor.consumer.fx.views.DroppingPanel;
import com.zentetor.consumer.fx.views.PrivacyProgressBarView;
import com.zentetor.consumer.fx.views.piecontrol.PieControl;
import com.dordatec.components.view.tilelayout.interfaces.IContainer;
import com.dordatec.videoplayer.OnVideoViewPlayingStateListener;
import com.dordatec.videoplayer.StreamResolution;
import com.dordatec.videoplayer.TouchImageView;
import com.dordatec.videoplayer.VideoPlayerView;

import de.halfbit.tinybus.TinyBus;
import de.keyboardsurfer.android.widget.crouton.Configuration;
import de.keyboardsurfer.android.widget.crouton.Crouton;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Adds the live-video UI on top of CameraConnectedController and supplies its connection
 * callbacks. getCameraConnectListener decides what happens after a connect attempt, and
 * shouldOpenRTSPTunnel answers true.
 */
public class VideoController extends CameraConnectedController implements CameraConnectedController.CameraConnected {

    /**
     * Last crouton shown by showCroutonMessage. It is kept so that a new message, or the start of
     * a drag, can cancel it first; only one crouton is tracked at a time.
     */
    private Crouton mCurrentCrouton;
    /**
     * Created in onCreate only after initUi returns. If initUi throws, this stays null, which is
     * why setOnMarshmallowPermissionErrorListener and stopAudioOut check it before use.
     */
    private CameraPttController mCameraPttController;


    /**
     * Connection states reported through VideoControllerListener.onStatusChanged. onResume and a
     * submitted password set CONNECTING, a successful connect sets CONNECTED, a wrong-password
     * error sets WRONG_PASSWORD, and any other connect failure sets OFFLINE.
     */
    public enum VideoControllerStatus {
        CONNECTING,
        OFFLINE,
        WRONG_PASSWORD,
        CONNECTED;
    }

    private static final String LOG_TAG = VideoController.class.getSimpleName();

    /**
     * Limit on consecutive failed status polls. In onFailed the counter goes 1, 2, 3, 4, and each
     * time it is below 5 the poll is retried after 15000 ms; the fifth straight failure calls
     * handleFailedToConnectToCamera instead. Any success resets the count to 0.
     */
    private static final int MAX_TRIES_TO_FETCH_CAMERA_INFO = 5;
    /**
     * Milliseconds to wait after each stream start or restart before mVideoViewErrorRunnable
     * checks whether playback ever began. With 30000, a stream that has not reported playing
     * within 30 s shows the start error.
     */
    private static final int VIDEO_TIMEOUT = 30000;

    protected FragmentActivity mActivity;

    /**
     * Chooses whether the next password dialog shows error text. While true,
     * openEnterPasswordDialog shows a clean dialog and clears the flag, so a later dialog after
     * another rejected password shows the error. It is set back to true by the enter-password
     * button, by a successful connect and by onPause.
     */
    protected boolean mIsFirstCameraPasswordFail = true;

    /**
     * True between startTasks and onPause. It keeps startTasks from starting a second video and
     * poll loop, and it decides whether a finished status request reschedules itself. A request
     * already in flight when this is cleared still returns, but does not post another poll.
     */
    private boolean mIsTasksRunning;
    private TimerTask mStatisticsTimerTask = null;
    private Timer mStatisticsTimer = null;
    private ImageView mSdState;
    private View mWeatherLayout;
    /**
     * Set when a record start or stop command succeeds. The next successful poll then skips one
     * update of the recording views and clears the flag, so a status read taken just before the
     * command cannot undo the state set by onRecordNowClicked.
     */
    private boolean mJustSentRecordingAction;

    /**
     * Callbacks to the single listener set by registerStatusListener. Each is invoked from the
     * controller's own flows: status polling, record and connect results, and stand changes.
     */
    public static interface VideoControllerListener {
        public void onRecordNowStateChanged(boolean isRecording, CameraStatus.RecordingState recordingState);
        public void onRecordOnMotionStateChanged(CameraOperationsPanel.DetectionStates detectionState);
        public void onRecordOnSoundStateChanged(CameraOperationsPanel.DetectionStates detectionState);
        public void onMuteStateChanged(boolean isMuted);
        public void onAudioOutStateChanged(boolean isPTTOn);
        public void onSDChanged(boolean isSdIn);
        public void onStandChanged(Camera.StandTypes standType, Camera.StandTypes newStandType);
        public void onStatusChanged(VideoControllerStatus status);
    }

    protected View mVideoView;
    private View mVideoBottomView;

    private TextView mTemperatureTextView;
    private TextView mHumidityTextView;
    private TextView mFramePerSecTextView;
    private TextView mBitRateTextView;
    private TextView mConnectionTypeTextView;
    private TextView mStreamResolutionTextView;
    private TextView mStreamVideoBuffer;
    private TextView mStreamAudioBuffer;
    private View mHumidityContainer;
    private View mPrivateModeView;

    private ImageView mBatteryPercentage;
    private TextView mCameraNameView;
    private TextView mCameraNameErrorView;
    private CameraStateImageButton mCameraPrivacyButton;
    private CameraStateImageButton mCameraPrivateModePrivacyButton;

    private TextView mVideoErrorText;

    private View mNotConnectedView;
    private View mProgressBar;
    private TextView mErrorMessage;

    private TextView mZoomLevel;
    private VideoPlayerView mVideoPlayerView;
    protected View mVideoContainer;
    protected TextView mWrongPasswordBottomText;
    private View mErrorView;
    private View mForceUpgradeView;
    protected boolean mForceUpgrade;
    private Handler mHandler;
    private Handler mStatisticsHandler;
    private Handler mStatusHandler;
    private Runnable mCameraStatusRunnable;
    protected View mRootView;
    protected boolean mDisabledState;
    private View mEnterPasswordButton;
    private InputDialogFragment mEnterPasswordDialog;
    private View mEnterPasswordContainer;
    private boolean mIsPrivacyMode;
    private boolean mIsConnectedToCamera;

    /**
     * Static, so it is shared by every VideoController. Each onCreate reloads it from shared
     * preferences, and initUi, startTasks and the debug statistics timer read the value current at
     * that time.
     */
    private static boolean SHOW_DEBUG_VIDEO_INFO = false;

    private ImageView mSynopsisProgress;
    private TextView mSynopsisProgressTextView;

    private View mMicView;
    private View mRecordingView;
    private View mRecordingFullHDLayout;

    private TextView mOffLineIndication1;
    private TextView mOffLineIndication2;
    private View mOfflineIndicationBar;
    private String mCameraSavedName;
    private Uri mSavedBitmapURI;

    private Handler mStandTypeHandler;
    private Runnable mStandTypeRunnable;

    /**
     * True only while the last polled stand type is SEC_IN or SEC_OUT (see setStandType). It gates
     * the motion-recording toggle, the temperature and humidity layout, and the smart zone button.
     */
    private boolean mIsCCTV = false;
    /**
     * Turns true on the first successful poll that has a known stand type. From then on an SD
     * change is also forwarded as onSDChanged; before then, SD changes only update the local flag
     * and the panel.
     */
    private boolean mIsPieDataFetched = false;
    /**
     * Null until the first successful poll reaches setStandType. A null value makes setStandType
     * treat any stand as a change.
     */
    private Camera.StandTypes mStandType = null;
    private boolean mIsVideoLoaded = false;
    private CameraUpgrader mCameraUpgrader;
    private DroppingPanel mMessageFlach;
    private TextView mMessageFlachText;
    private TextView mMessageFlachButtonRight;

    private ImageView mAudioOutSivuvator;
    private View mAudioOutImage;
    private boolean mIsTileSelected = false;

    private VideoControllerListener mStatusListener;
    private boolean mIsConnectionToCameraFailedPopupDisplayed = false;

    /**
     * -1 means no synopsis percentage is stored, and restoreSynopsisPercentageIfNeeded does
     * nothing in that case.
     */
    private int mLastSynopsisStatusPercentage = -1;
    private View mSmartZoneButton;
    /**
     * SD presence as seen by the last poll. It starts false, so if the first poll sees a card it
     * counts as a change, and if it sees none it does not (the first-poll check covers that case).
     */
    private boolean mLastSDisIn = false;
    /**
     * Set by the first successful status poll and required by upgradeFirmwareIfNeeded. It is
     * cleared on pause so the next resume waits for a new successful poll.
     */
    protected boolean mCameraStatusRequestSucceeded = false;
    private boolean mUpgradeDialogDisplayed = false;
    private View mWrongPasswordTopBar;
    private ImageView mRemoveTileView;
    /**
     * Current connection state. It starts as CONNECTING and is read by the selection and drag
     * handlers to decide which overlays to show.
     */
    protected VideoControllerStatus mCurrentStatus = VideoControllerStatus.CONNECTING;
    private View mRemoveTileViewDivider;
    private View mRemoveTileViewDividerOffline;
    /**
     * True once the player has reported playing since the last resume; onPause resets it.
     */
    protected boolean mVideoHasScreenShoot = false;

    private IContainer mContainer;
    /**
     * Only read in initUi, where it hides the remove button and its dividers. It therefore has to
     * be set before onCreate to have any effect.
     */
    private boolean mIsInDirectMode = false;
    /**
     * Set on each resume. doOnPauseTasks subtracts it from the current time to get the viewing
     * duration it reports.
     */
    private long mStartViewingTime;
    private PopupWindow mPopupWindow;

    /**
     * Holds the statistics overlay layouts that initUi adds. Its hide listener always answers
     * false to canHideLayouts. removeVideoLayouts is called when the first poll with a stand type
     * arrives and when debug statistics first see a positive FPS.
     */
    private VideoLayoutsController mVideoLayoutsController = new VideoLayoutsController(new Handler(), new VideoLayoutsController.OnHideListener() {
        @Override
        public boolean canHideLayouts() {
            return false;
        }
    });
    private PrivacyClickListener mPrivacyClickListener = new PrivacyClickListener();
    /**
     * Posted VIDEO_TIMEOUT ms after every stream start or restart. mVideoFailedToStart is cleared
     * only by onVideoViewPlaying, so if that never fired the runnable shows the start error and
     * runs the failed-connection handling. It is removed on pause, on privacy mode, on a force
     * upgrade and on a non-RTSP network error.
     */
    private Runnable mVideoViewErrorRunnable = new Runnable() {
        @Override
        public void run() {
            if (mVideoFailedToStart) {
                showErrorOnVideo(R.string.error_starting_video);
                handleFailedToConnectToCamera();
            }
        }
    };
    private Handler mVideoViewErrorHandler;
    private boolean mVideoFailedToStart = false;
    private PrivacyProgressBarView mPrivacyProgressBar;
    /**
     * Time of the last player restart. It starts at 0, so the first restart request always passes
     * the 3-second throttle in restartVideoPlayer.
     */
    private long mlastTimeRestartVideo;

    /**
     * Inflates the tile layout with no parent, using the inherited mContext after super runs.
     * Views are looked up later, in initUi, through the private findViewById.
     */
    public VideoController(String cameraId, FragmentActivity activity) {
        super(cameraId, activity);
        mActivity = activity;
        mRootView = LayoutInflater.from(mContext).inflate(R.layout.video_controller_layout, null);
    }

    /**
     * Looks only inside this tile's inflated root. Two tiles on screen therefore never pick up
     * each other's views, even though they share ids.
     */
    private View findViewById(int id) {
        return mRootView.findViewById(id);
    }

    public View getView() {
        return mRootView;
    }

    /**
     * The debug flag is read before initUi because initUi uses it to decide whether to add the
     * debug statistics layout. The upgrader is created before super.onCreate, and onResume relies
     * on it existing. Any exception from initUi or from building the PTT controller is only
     * logged, and the PTT controller is then left null.
     */
    public void onCreate(Bundle savedInstanceState) {
        GoogleAnalyticsTracker.sendScreenView("Screen Camera video stream");
        SHOW_DEBUG_VIDEO_INFO = mContext.getSharedPreferences("shared_prefs", Context.MODE_PRIVATE).getBoolean("SHOW_DEBUG_VIDEO_INFO", false);
        mCameraUpgrader = new CameraUpgrader();
        mCameraUpgrader.setShouldFoldToCameraList(false);
        GoogleAnalyticsTracker.sendScreenView("Screen Camera video stream");
        super.onCreate();
        try {
            initUi();
            mCameraPttController = new CameraPttController(mCamera,mAudioOutSivuvator,mAudioOutImage);

        } catch (Exception e) {
            Logger.e(LOG_TAG, "failed starting " + LOG_TAG + "for camera " + mCamera.getId() + ", " + e.getMessage());
        }
    }

    /**
     * Forwarded only when the PTT controller exists. A listener passed before onCreate, or after a
     * failed initUi, is dropped rather than stored.
     */
    @Override
    public void setOnMarshmallowPermissionErrorListener(OnMarshmallowPermissionErrorListener onMarshmallowPermissionErrorListener) {
        if(mCameraPttController != null){
            mCameraPttController.setOnMarshmallowPermissionErrorListener(onMarshmallowPermissionErrorListener);
        }
    }

    public boolean isInDirectMode() {
        return mIsInDirectMode;
    }

    /**
     * Has effect only when called before onCreate, because initUi is the only reader of this flag.
     */
    public void setInDirectMode(boolean isInDirectMode) {
        mIsInDirectMode = isInDirectMode;
    }

    public ImageView getRemoveTileView() {
        return mRemoveTileView;
    }

    /**
     * Each resume restarts the connection view. The status goes back to CONNECTING and the
     * listener is told, resetUI hides the overlays and the main view, and only then is the
     * progress bar shown again. The order matters, because resetUI itself hides the progress bar
     * through changeMainViewVisibility.
     */
    @Override
    public void onResume() {
        super.onResume();
        mStartViewingTime = System.currentTimeMillis();
        PandaHelper.send("LiveFeed_ScreenViewed",mCamera);
        mCurrentStatus = VideoControllerStatus.CONNECTING;
        if (mStatusListener != null) {
            mStatusListener.onStatusChanged(mCurrentStatus);
        }
        resetUI();
        mProgressBar.setVisibility(View.VISIBLE);
        TinyBus.from(mActivity).register(this);
        // The upgrader asks this callback whether to show its own dialog, and the callback always
        // answers false. When hasUpgrade is false and the panel is closed, it posts
        // showCameraUpgradeMessage and opens the dropping panel on the panel's own message queue.
        mCameraUpgrader.setDialogCallback(new CameraUpgrader.CameraUpgraderDialogCallback() {
            @Override
            public boolean shouldShowUpgradeDialog(boolean hasUpgrade) {
                boolean shouldShowUpgradeDialog = false;

                if (!hasUpgrade && mMessageFlach != null && !mMessageFlach.isOpened()) {
                    mMessageFlach.post(new Runnable() {
                        @Override
                        public void run() {
                            showCameraUpgradeMessage();
                            mMessageFlach.open();
                        }
                    });
                }

                return shouldShowUpgradeDialog;
            }
        });
        setShareItemStatus();
    }

    /**
     * Reuses the shared message panel for the firmware notice. Tapping its button starts the
     * upgrader's flow, which disposes this tile if an upgrade begins. The panel is closed right
     * after the upgrader call returns, whatever the result.
     */
    private void showCameraUpgradeMessage() {
        mMessageFlachText.setText(mActivity.getString(R.string.new_firmware_available));

        mMessageFlachButtonRight.setVisibility(View.VISIBLE);
        mMessageFlachButtonRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                mCameraUpgrader.upgradeFirmwareIfNeeded(mCamera, (FragmentActivity) mContext, true, new OnUpgradeStarted() {
                    @Override
                    public void onUpgradeStarted() {
                        removeFromTile();
                    }

                    @Override
                    public void onUpgradeCanceled() {

                    }
                });
                if (mMessageFlach != null && mMessageFlach.isOpened()) {
                    mMessageFlach.close();
                }
            }
        });
    }

    public VideoControllerStatus getCurrentStatus() {
        return mCurrentStatus;
    }

    /**
     * Binds every view from the inflated root and wires the click listeners. It also fixes the
     * snapshot file name and URI for this controller's lifetime and sets up the remove and privacy
     * buttons from direct mode, attachment and ownership. It has to run before onResume, which
     * uses mProgressBar and the handlers created here.
     */
    private void initUi() {

        mZoomLevel = (TextView) findViewById(R.id.zoom_level);

        mEnterPasswordButton = findViewById(R.id.controller_video_stream_enter_password_btn);
        mEnterPasswordContainer = findViewById(R.id.controller_video_stream_enter_password_btn_container);
        mEnterPasswordButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Resetting the flag makes the dialog opened from this button appear without the
                // incorrect-password text.
                mIsFirstCameraPasswordFail = true;
                openEnterPasswordDialog();
            }
        });
        mWrongPasswordBottomText = (TextView) findViewById(R.id.controller_video_stream_wrong_password_text);
        mErrorView = findViewById(R.id.controller_live_stream_direct_mode_container);
        mForceUpgradeView = findViewById(R.id.live_video_force_upgrade_layout);
        mPrivateModeView = findViewById(R.id.live_video_private_layout);
        mErrorMessage = (TextView) findViewById(R.id.controller_video_stream_error_text);

        mRecordingView = findViewById(R.id.controller_video_live_recording_image);
        mMicView = findViewById(R.id.controller_video_live_mic_image);
        mAudioOutImage = findViewById(R.id.controller_video_live_audio_out_image);
        mAudioOutSivuvator = (ImageView) findViewById(R.id.controller_video_live_audio_out_sivuvator);

        mVideoLayoutsController.addInnerLayout(findViewById(R.id.controller_video_mutual_statistics));
        // In debug mode the debug statistics layout joins the managed overlays, and the hide delay
        // is set to Integer.MAX_VALUE.
        if (SHOW_DEBUG_VIDEO_INFO) {
            mVideoLayoutsController.addInnerLayout(findViewById(R.id.live_video_debug_statistics));
            mVideoLayoutsController.setHideLayoutsDelay(Integer.MAX_VALUE);
        }

        mStreamAudioBuffer = (TextView) findViewById(R.id.stream_audio_buffer);
        mStreamVideoBuffer = (TextView) findViewById(R.id.stream_video_buffer);
        mNotConnectedView = findViewById(R.id.controller_video_live_not_connected);

        mVideoContainer = findViewById(R.id.controller_video_container);
        mVideoPlayerView = (VideoPlayerView) findViewById(R.id.controller_camera_video_player);
        mVideoPlayerView.setOnZoomLevelChanged(new TouchImageView.OnZoomLevelChanged() {
            @Override
            public void onZoomLevelChanged(float zoomLevel) {
                // One decimal place in the default locale, so a zoom of 1.5 is shown as "1.5x" and
                // 2.04 as "2.0x".
                mZoomLevel.setText(String.format("%.01fx", zoomLevel));
            }
        });
        mVideoPlayerView.setVisibility(View.VISIBLE);
        mVideoView = findViewById(R.id.controller_video_player_wrapper);
        mBitRateTextView = (TextView) findViewById(R.id.bit_rate);
        mConnectionTypeTextView = (TextView) findViewById(R.id.live_video_connection_type);
        mFramePerSecTextView = (TextView) findViewById(R.id.frame_per_sec);
        mStreamResolutionTextView = (TextView) findViewById(R.id.stream_resolution);
        mTemperatureTextView = (TextView) findViewById(R.id.controller_temperature);
        mHumidityTextView = (TextView) findViewById(R.id.controller_live_video_humidity);
        mHumidityContainer = findViewById(R.id.humidity_container);
        mWeatherLayout = findViewById(R.id.controller_live_weather_layout);
        mBatteryPercentage = (ImageView) findViewById(R.id.controller_battery_percentage);
        mSdState = (ImageView) findViewById(R.id.sd_state);
        mVideoErrorText = (TextView) findViewById(R.id.controller_video_error_text);
        mProgressBar = findViewById(R.id.video_controller_custom_progress_bar);
        mPrivacyProgressBar = (PrivacyProgressBarView) findViewById(R.id.privacy_progress_bar_view);
        mMessageFlach = (DroppingPanel) findViewById(R.id.message_flach);
        mMessageFlachButtonRight = (TextView) findViewById(R.id.message_flach_ok);
        mMessageFlachText = (TextView) findViewById(R.id.message_flach_text);

        mRemoveTileView = (ImageView) findViewById(R.id.video_controller_remove);
        final View parent = (View) mRemoveTileView.getParent();
        // enlarge the touch area of the remove button
        parent.post(new Runnable() {
            @Override
            public void run() {
                // Runs after layout, through post, so the button's hit rectangle is already
                // measured. Each side grows by 20 dp; if 20 dp comes to 40 px, a 48 by 48 px
                // button gets a 128 by 128 px touch area. The parent holds one TouchDelegate, so
                // this one replaces any earlier one.
                final Rect rect = new Rect();
                mRemoveTileView.getHitRect(rect);
                int extraTapArea = (int) DisplayTools.convertDpiToPixels(mContext, 20);
                rect.top -= extraTapArea;
                rect.left -= extraTapArea;
                rect.bottom += extraTapArea;
                rect.right += extraTapArea;
                parent.setTouchDelegate(new TouchDelegate(rect, mRemoveTileView));
            }
        });
        mRemoveTileViewDivider = findViewById(R.id.video_controller_top_bar_divider);
        mRemoveTileViewDividerOffline = findViewById(R.id.video_controller_top_bar_divider_offline);

        mCameraNameView = (TextView) findViewById(R.id.video_controller_camera_name);
        mCameraNameErrorView = (TextView) findViewById(R.id.video_controller_camera_name_on_error);
        // Each Handler binds to the looper of the thread running onCreate. Work posted from
        // callbacks on other threads therefore runs on that thread, where the views can be
        // touched.
        mStatisticsHandler = new Handler();
        mStatusHandler = new Handler();
        mHandler = new Handler();
        mStandTypeHandler = new Handler();
        mVideoViewErrorHandler = new Handler();

        // Built once from the camera name and a timestamp. Every snapshot taken by this controller
        // uses this name, and the derived URI is also stored on the camera as its thumbnail.
        mCameraSavedName = String.format("%s_%s.jpg", mCamera.getName(), FlirDateUtils.getCurrentTimestamp());
        mSavedBitmapURI = BitmapUtils.getSavedBitmapURI(mActivity, mCameraSavedName);
        mCamera.setThumbnailUri(mSavedBitmapURI);

        mCameraNameView.setText(mCamera.getName());
        mCameraNameErrorView.setText(mCamera.getName());
        ((TextView) mNotConnectedView.findViewById(R.id.offline_indication_camera_name)).setText(mCamera.getName());
        findViewById(R.id.video_controller_smart_zone_btn).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent areaOfInterestActivityIntent = new Intent(mActivity, AreaOfInterestActivity.class);
                areaOfInterestActivityIntent.putExtra("camera_extra", mCamera.getId());
                mActivity.startActivity(areaOfInterestActivityIntent);
            }
        });
        mSmartZoneButton = findViewById(R.id.video_controller_smart_zone_container);
        mRecordingFullHDLayout = findViewById(R.id.video_controller_recording_message);
        mOffLineIndication1 = (TextView) findViewById(R.id.offline_indication_line_1);
        mOffLineIndication2 = (TextView) findViewById(R.id.offline_indication_line_2);
        mOfflineIndicationBar = findViewById(R.id.offline_top_bar);
        mVideoBottomView = findViewById(R.id.video_bottom_view);
        mWrongPasswordTopBar = findViewById(R.id.controller_video_mutual_statistics);

        // Direct-mode tiles cannot be removed from the grid, so the remove button and both
        // dividers are hidden. The dividers are null-checked because findViewById returns null
        // when the layout lacks them.
        if (mIsInDirectMode) {
            mRemoveTileView.setVisibility(View.GONE);
            if (mRemoveTileViewDivider != null) {
                mRemoveTileViewDivider.setVisibility(View.GONE);
            }
            if (mRemoveTileViewDividerOffline != null) {
                mRemoveTileViewDividerOffline.setVisibility(View.GONE);
            }
        }
        mCameraPrivacyButton = (CameraStateImageButton) findViewById(R.id.controller_privacy_button);
        mCameraPrivateModePrivacyButton = (CameraStateImageButton) findViewById(R.id.controller_private_mode_privacy_button);

        // Privacy buttons stay hidden for a camera that is neither attached nor in direct mode.
        // Otherwise they show the camera's current privacy state, but only an owner gets the click
        // listener, so for other users they display the state and ignore taps.
        if (!mCamera.isAttached() && !mCamera.isInDirectMode()) {
            Logger.d(LOG_TAG, "camera not attached and not in direct mode");
            setPrivacyButtonsVisibility(View.GONE);
        } else {
            boolean isPrivate = mCamera.isPrivacyModeEnabled();
            Logger.d(LOG_TAG, "camera: " + mCamera.getId() + ", attached: " + mCamera.isAttached() + ", is in direct mode: " + mCamera.isInDirectMode() + ", is private: " + isPrivate + ", is owner: " + mCamera.getUserRole().equals(Camera.UserRoles.OWNER));

            setPrivacyButtonsMode(isPrivate);

            if (mCamera.getUserRole().equals(Camera.UserRoles.OWNER)) {
                setPrivacyButtonsClickListeners(mPrivacyClickListener);
            }
        }
    }

    /**
     * Toggles the microphone by sending the opposite of the cached state. For example, mic enabled
     * sends OFF and on success reports onSuccess(false). The mic icon is not changed here; the
     * next status poll updates it through setMuteState.
     */
    public void onMute(final CameraSyncherCallback callback) {
        final boolean featureIsEnabled = mCamera.getCameraStatus().isMicEnabled();
        if (featureIsEnabled) {
            GoogleAnalyticsTracker.sendEvent("Camera Video Stream Event", "Camera video stream disable microphone mute pressed");
        } else {
            GoogleAnalyticsTracker.sendEvent("Camera Video Stream Event", "Camera video stream enable microphone mute pressed");
        }
        mCamera.setupCamera(new CameraSetupMicrophoneRequest(featureIsEnabled ? CameraStatus.OnOffStates.OFF : CameraStatus.OnOffStates.ON), new OnRequestCompletedListener() {
            @Override
            public void onRequestCompleted() {
                if (callback != null) {
                    callback.onSuccess(!featureIsEnabled);
                }
            }

            @Override
            public void onFailed(String reason) {
                if (callback != null) {
                    callback.onFail();
                }
            }
        });
    }

    /**
     * Refuses to record without an SD card, and refuses while the recording state is MOTION,
     * reporting onFail in both cases. Otherwise it sends VIDEO_STOP if the camera is recording and
     * VIDEO_START if not, and on success updates the recording views as MANUAL right away instead
     * of waiting for a poll.
     */
    public void onRecordNowClicked(final CameraSyncherCallback callback) {
        if (!mCamera.getCameraStatus().getSd().isSDCardIn()) {
            Toaster.show(mActivity.getString(R.string.video_activity_missing_sd_card, mCamera.getName()));
            if (callback != null) {
                callback.onFail();
            }
        } else if (mCamera.getCameraStatus().getRecordingState().equals(CameraStatus.RecordingState.MOTION)) {
            showCroutonMessage(mActivity.getString(R.string.cannot_start_manual_recording_on_vmd));
            if (callback != null) {
                callback.onFail();
            }
        } else {
            if (mCamera.getCameraStatus().isRecording()) {
                GoogleAnalyticsTracker.sendEvent("Camera Video Stream Event", "Camera video stream record stop pressed");
            } else {
                GoogleAnalyticsTracker.sendEvent("Camera Video Stream Event", "Camera video stream record start pressed");
            }
            final boolean featureIsEnabled = mCamera.getCameraStatus().isRecording();

            final RemoteControlRequest.Actions action = featureIsEnabled ? RemoteControlRequest.Actions.VIDEO_STOP : RemoteControlRequest.Actions.VIDEO_START;

            mCamera.setupRemoteControl(action, new OnRequestCompletedListener() {
                @Override
                public void onRequestCompleted() {
                    Logger.d(LOG_TAG, "changing recording state completed");
                    if (callback != null) {
                        callback.onSuccess(!featureIsEnabled);
                    }
                    // Set before the view update so the next poll skips one overwrite of the
                    // recording views with status read before the command took effect.
                    mJustSentRecordingAction = true;
                    setVideoRecordingViewState(!featureIsEnabled, CameraStatus.RecordingState.MANUAL);
                    if (action.equals(RemoteControlRequest.Actions.VIDEO_START)) {
                        showCroutonMessage(mActivity.getString(R.string.manual_record_text_message));
                    }
                }

                @Override
                public void onFailed(String reason) {
                    Logger.e(LOG_TAG, "failed changing recording state for camera " + mCamera.getId() + ", " + reason);
                    Toaster.show(mContext.getString(R.string.failed_changing_recording_state) + " - " + reason);
                    if (callback != null) {
                        callback.onFail();
                    }
                }
            });
        }
    }

    /**
     * Cancels any crouton still on screen, then shows a new one attached to this tile's root for
     * 3000 ms. mContext is cast to Activity and getDragView to ViewGroup, so both must actually be
     * of those types.
     */
    protected void showCroutonMessage(String message) {
        if (mCurrentCrouton != null) {
            mCurrentCrouton.cancel();
        }

        View croutonLayout = View.inflate(mContext, R.layout.crouton_icon_text_layout, null);
        ((TextView) croutonLayout.findViewById(R.id.crouton_text)).setText(message);
        Crouton crouton = Crouton.make((Activity) mContext, croutonLayout, (ViewGroup) getDragView());
        Configuration configuration = new Configuration.Builder().setDuration(3000).build();
        crouton.setConfiguration(configuration);
        crouton.show();

        mCurrentCrouton = crouton;
    }

    /**
     * Toggles privacy through a new PrivacyModeController on each tap. The target state is
     * computed before the request, and both buttons stay disabled until the result arrives so
     * repeat taps cannot send overlapping requests. On failure the buttons are only re-enabled and
     * the displayed mode is left unchanged.
     */
    private void onPrivacyClickListener() {

        final PrivacyModeController controller = new PrivacyModeController(mCamera, mActivity);
        controller.setPrivacyProgressBarView(mPrivacyProgressBar);

        final boolean newState = !mCamera.isPrivacyModeEnabled();
        setPrivacyButtonsEnabled(false);
        controller.changePrivacyMode(!mCamera.isPrivacyModeEnabled(), new OnRequestCompletedListener() {
            @Override
            public void onRequestCompleted() {
                setPrivacyButtonsEnabled(true);
                // changePrivacyMode(true) only switches to the private overlay if mCamera already
                // reports privacy as enabled by the time this callback runs.
                changePrivacyMode(newState);
                setPrivacyButtonsMode(newState);
            }

            @Override
            public void onFailed(String reason) {
                setPrivacyButtonsEnabled(true);
            }
        });
    }

    /**
     * The main privacy button is required. The private-mode overlay's button may be missing from
     * the layout, so it is null-checked in this helper and the three below.
     */
    private void setPrivacyButtonsVisibility(int visibilty) {
        mCameraPrivacyButton.setVisibility(visibilty);
        if (mCameraPrivateModePrivacyButton != null) {
            mCameraPrivateModePrivacyButton.setVisibility(visibilty);
        }
    }

    private void setPrivacyButtonsClickListeners(View.OnClickListener clickListener) {
        mCameraPrivacyButton.setOnClickListener(clickListener);
        if (mCameraPrivateModePrivacyButton != null) {
            mCameraPrivateModePrivacyButton.setOnClickListener(clickListener);
        }
    }

    private void setPrivacyButtonsEnabled(boolean isEnabled) {
        mCameraPrivacyButton.setEnabled(isEnabled);
        if (mCameraPrivateModePrivacyButton != null) {
            mCameraPrivateModePrivacyButton.setEnabled(isEnabled);
        }
    }

    private void setPrivacyButtonsMode(boolean isPrivate) {
        mCameraPrivacyButton.setIsPrivate(isPrivate);
        if (mCameraPrivateModePrivacyButton != null) {
            mCameraPrivateModePrivacyButton.setIsPrivate(isPrivate);
        }
    }

    /**
     * Saves the current frame under mCameraSavedName and shares its URI as a JPEG through
     * ACTION_SEND. If the player returns no frame, nothing is written, but the intent is still
     * sent with the same URI.
     */
    public void onShareClicked() {
        GoogleAnalyticsTracker.sendEvent("Camera Video Stream Event", "Camera video stream share pressed");

        takeSnapshot();
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.putExtra(Intent.EXTRA_STREAM, mSavedBitmapURI);
        shareIntent.setType("image/jpg");
        mActivity.startActivity(shareIntent);
    }

    /**
     * Time-lapse needs an SD card. Without one, a toast is shown and no activity starts.
     */
    public void onTimeLapseClicked() {
        GoogleAnalyticsTracker.sendEvent("Camera Video Stream Event", "Camera video stream TimeLapse pressed");
        if (mCamera.getCameraStatus().getSd().isSDCardIn()) {
            Intent timelapseIntent = new Intent(mActivity, TimeLapseActivity.class);
            timelapseIntent.putExtra("camera_extra", mCamera.getId());
            mActivity.startActivity(timelapseIntent);
        } else {
            Toaster.show(mActivity.getString(R.string.video_activity_missing_sd_card, mCamera.getName()));
        }
    }

    /**
     * Motion recording can only be toggled when the camera is on a CCTV stand. Sound recording has
     * no such check.
     */
    public void onRecordOnMotionClicked(final CameraSyncherCallback callback) {
        if (mIsCCTV) {
            detectionStatePressed(mCamera.getCameraStatus().getMotion().isEnabled(), CameraSetup.CameraSetupItems.MOTION_DETECTION, callback);
        } else {
            Toaster.show(R.string.not_available_in_action_mode);
        }
    }

    public void onRecordOnSoundClicked(final CameraSyncherCallback callback) {
        detectionStatePressed(mCamera.getCameraStatus().getAudio().isEnabled(), CameraSetup.CameraSetupItems.AUDIO_DETECTION, callback);
    }

    /**
     * Checks in order: alerts mode on, SD card present, current user is the owner. The first
     * failing check shows its toast and calls onFail. When all pass, the negated current state is
     * sent, so an enabled feature is turned off.
     */
    private void detectionStatePressed(boolean featureIsEnabled, final CameraSetup.CameraSetupItems detectionType, final CameraSyncherCallback callback) {
        if (mCamera.getCameraStatus().isAlertsModeEnabled()) {
            if (mCamera.getCameraStatus().getSd().isSDCardIn()) {
                if (mCamera.isUserOwner()) {
                    setDetectionState(!featureIsEnabled, detectionType, callback);
                } else {
                    Toaster.show(R.string.available_only_for_the_owner_of_the_camera);
                    if (callback != null) {
                        callback.onFail();
                    }
                }
            } else {
                Toaster.show(mActivity.getString(R.string.video_activity_missing_sd_card_toast, mCamera.getName()));
                if (callback != null) {
                    callback.onFail();
                }
            }
        } else {
            Toaster.show(R.string.automatic_recordings_are_disabled);
            if (callback != null) {
                callback.onFail();
            }
        }
    }

    /**
     * Wraps a drawable resource in a wrap-content ImageView for use as a pie-control item view.
     */
    private View createPieView(int iconResId) {
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        ImageView pieView = new ImageView(mActivity);
        pieView.setBackgroundResource(iconResId);
        pieView.setLayoutParams(params);

        return pieView;
    }

    public void setContainer(IContainer container) {
        mContainer = container;
    }

    public IContainer getContainer() {
        return mContainer;
    }

    /**
     * Returns at once if no PTT controller was created. On success it hides the progress bar and
     * the audio-out icon, reports false, and restores video audio only if the tile is selected, so
     * an unselected tile stays muted. doOnPauseTasks calls this with a null callback and
     * stopInstantly true.
     */
    protected void stopAudioOut(final CameraSyncherCallback callback, boolean stopInstantly) {
        if(mCameraPttController == null) return;

        mCameraPttController.requestStop(new OnRequestCompletedListener() {
            @Override
            public void onRequestCompleted() {
                mProgressBar.setVisibility(View.GONE);
                mAudioOutImage.setVisibility(View.INVISIBLE);
                if (callback != null) {
                    callback.onSuccess(false);
                }
                enableVideoAudio(mIsTileSelected);
            }

            @Override
            public void onFailed(String reason) {
                mProgressBar.setVisibility(View.GONE);
                Toaster.show(R.string.failed_turning_off_audio_out_feature);
                if (callback != null) {
                    callback.onFail();
                }
            }
        }, stopInstantly);
    }

    /**
     * On success it shows the audio-out icon and mutes the video stream's audio, so the live audio
     * is muted for as long as push-to-talk is on.
     */
    protected void startAudioOut(final CameraSyncherCallback callback) {
        mCameraPttController.requestStart(new OnRequestCompletedListener() {
            @Override
            public void onRequestCompleted() {
                mAudioOutImage.setVisibility(View.VISIBLE);
                if (callback != null) {
                    callback.onSuccess(true);
                }
                enableVideoAudio(false);
            }

            @Override
            public void onFailed(String reason) {
                Toaster.show(R.string.failed_turning_on_audio_out_feature);
                if (callback != null) {
                    callback.onFail();
                }
            }
        });
    }


    /**
     * Hides the four full-tile error overlays: wrong-password text, error container, force-upgrade
     * and private mode. Success, failure and reset paths call it before showing the one overlay
     * they need.
     */
    public void makeGarageCameraViewsInvisible() {
        mWrongPasswordBottomText.setVisibility(View.GONE);
        mErrorView.setVisibility(View.GONE);
        mForceUpgradeView.setVisibility(View.GONE);
        mPrivateModeView.setVisibility(View.GONE);
    }

    /**
     * Replaces any visible dialog so only one password dialog exists. The subtitle bolds only the
     * camera name: if the prefix with its opening quote were 20 characters long and the name
     * "Porch", the span would cover 20 to 25, leaving out the closing quote.
     */
    private void openEnterPasswordDialog() {
        if (mEnterPasswordDialog != null && mEnterPasswordDialog.isVisible()) {
            mEnterPasswordDialog.dismiss();
            mEnterPasswordDialog = null;
        }
        String firstPart = mActivity.getString(R.string.enter_password_for) + " \"";
        String secondPart = mCamera.getName();
        Spannable spannable = new SpannableString(firstPart + secondPart + "\"");
        int start = firstPart.length();
        int end = secondPart.length() + start;
        spannable.setSpan(new StyleSpan(android.graphics.Typeface.BOLD), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        mEnterPasswordDialog = new InputDialogFragment().setOkButtonText(mActivity.getString(R.string.connect)).setErrorText(mActivity.getString(R.string.incorrect_password)).
                setSubtitleSpannable(spannable).setTitle(mActivity.getString(R.string.camera_password)).setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD).
                setDialogListener(new InputDialogFragment.OnDialogInputChoiceListener() {
                    @Override
                    public void onOk(String s) {
                        // A submitted password is stored on the camera, the spinner is shown and
                        // the inherited connectToCamera runs again. Its result comes back through
                        // getCameraConnectListener.
                        mCurrentStatus = VideoControllerStatus.CONNECTING;
                        if (mStatusListener != null) {
                            mStatusListener.onStatusChanged(mCurrentStatus);
                        }
                        mCamera.setPassword(s);
                        mProgressBar.setVisibility(View.VISIBLE);
                        mCurrentStatus = VideoControllerStatus.CONNECTING;
                        if (mStatusListener != null) {
                            mStatusListener.onStatusChanged(mCurrentStatus);
                        }
                        connectToCamera();
                    }

                    @Override
                    public void onCancel() {
                        // Cancelling keeps the tile in WRONG_PASSWORD, so the enter-password
                        // button stays available.
                        mCurrentStatus = VideoControllerStatus.WRONG_PASSWORD;
                        if (mStatusListener != null) {
                            mStatusListener.onStatusChanged(mCurrentStatus);
                        }
                    }
                });

        // The first dialog after a reset opens without error text; any later one opens already
        // showing the incorrect-password message.
        if (!mIsFirstCameraPasswordFail) {
            mEnterPasswordDialog.showError();
        } else {
            mIsFirstCameraPasswordFail = false;
        }
        // Showing the fragment can throw if the fragment manager no longer accepts transactions.
        // The exception is logged and no dialog appears.
        try {
            mEnterPasswordDialog.show(mActivity.getSupportFragmentManager(), "");
        } catch (Exception e) {
            Logger.e(LOG_TAG, "failed to display enter password dialog, " + e.getMessage());
        }
    }

    /**
     * Posted to mHandler because connect results may arrive off the main thread. An error equal to
     * the resources-limit message gets the unavailable wording. Null, empty or any other error
     * gets the offline wording. The status becomes OFFLINE before adjustViewBySelectionState runs,
     * so the selection handlers see the new state.
     */
    private void doTasksAfterCameraFailedToConnect(final String error) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                mProgressBar.setVisibility(View.GONE);
                makeGarageCameraViewsInvisible();

                if (!TextUtils.isEmpty(error) && error.equals(mContext.getString(R.string.error_osn_agent_resources_limit_reached_user_message))) {
                    mOffLineIndication1.setText(R.string.camera_is_currently_unavailable);
                    mOffLineIndication2.setText(R.string.unavailable_camera_note);
                } else {
                    mOffLineIndication1.setText(R.string.camera_is_currently_offline);
                    mOffLineIndication2.setText(R.string.flir_offline_tablet_extra_text);
                }

                mNotConnectedView.setVisibility(View.VISIBLE);
                mCameraNameView.setVisibility(View.GONE);
                mCameraNameErrorView.setVisibility(View.GONE);

                changeMainViewVisibility(View.GONE);

                mCurrentStatus = VideoControllerStatus.OFFLINE;
                adjustViewBySelectionState();
                if (mStatusListener != null) {
                    mStatusListener.onStatusChanged(mCurrentStatus);
                }
            }
        });
    }


    /**
     * Reapplies the selected or deselected overlay rules, so the status-specific lines match the
     * selection state after the status changes.
     */
    private void adjustViewBySelectionState() {
        if (mIsTileSelected) {
            onTileSelected();
        } else {
            onTileDeselected();
        }
    }

    /**
     * Unregisters from the event bus first, so no bus event reaches the controller while its tasks
     * are torn down; then the base class pauses.
     */
    @Override
    public void onPause() {
        TinyBus.from(mActivity).unregister(this);
        doOnPauseTasks();
        super.onPause();
    }

    /**
     * Returns the controller to its first-resume state. mFirstStatusPolling is set back to true,
     * so the next poll again requests the one-time items and runs the first-success work. The
     * pending runnables are removed here, before stopPolling drops the references these calls
     * need.
     */
    private void doOnPauseTasks() {
        mIsTasksRunning = false;
        mVideoHasScreenShoot = false;
        mFirstStatusPolling = true;
        mForceUpgrade = false;
        mIsPrivacyMode = false;
        long viewingTime = System.currentTimeMillis() - mStartViewingTime;
        PandaCameraEvents.sendLiveFeedLeaveEvent(mCamera,viewingTime);
        mVideoPlayerView.streamStopPlaying();
        CamerasFrameRateManager.getInstance().removeVideoFromPlayingCollection(mCamera);
        mVideoViewErrorHandler.removeCallbacks(mVideoViewErrorRunnable);
        mStatusHandler.removeCallbacks(mCameraStatusRunnable);
        mStandTypeHandler.removeCallbacks(mStandTypeRunnable);
        mCameraStatusRequestSucceeded = false;
        mUpgradeDialogDisplayed = false;
        stopPolling();
        // Stops push-to-talk at once with no callback, so the camera's audio out does not keep
        // running after the tile is paused.
        stopAudioOut(null, true);
        if (mPopupWindow != null) {
            mPopupWindow.dismiss();
        }
        mIsFirstCameraPasswordFail = true;
        mIsConnectionToCameraFailedPopupDisplayed = false;
    }

    /**
     * Cancels the statistics timer and drops the runnable references. The next startTasks then
     * builds a new status runnable with a zero failure counter and a fresh minute timer.
     */
    private void stopPolling() {
        cancelTimer(mStatisticsTimerTask, mStatisticsTimer);
        mStatisticsTimerTask = null;
        mStatisticsTimer = null;
        mStandTypeRunnable = null;
        mCameraStatusRunnable = null;
    }

    /**
     * Idempotent while tasks run. openVideo is posted to mHandler, so it runs after any UI update
     * already queued there, such as the connect-success layout. Debug statistics start only when
     * enabled, then the status polling begins.
     */
    private void startTasks() {
        if (!mIsTasksRunning) {
            mIsTasksRunning = true;
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    Logger.d(LOG_TAG, "opening video on ui thread");
                    openVideo();
                }
            });

            if (SHOW_DEBUG_VIDEO_INFO) {
                displayStatistics();
            }
            requestStatusPolling();
        }
    }

    /**
     * True until the first successful poll that gets past the privacy and force-upgrade checks.
     * While true, each poll asks for the one-time items and the slow items, runs the first-success
     * block, and suppresses the accessory-switch event.
     */
    private boolean mFirstStatusPolling = true;

    public Camera.StandTypes getStandType() {
        return mStandType;
    }

    /**
     * Calls onStandChanged(old, new) when the stand differs from the last one, including the first
     * time, when old is null; there is no notification without a listener. The accessory-switch
     * event is sent only after the first poll. standType must not be null, because equals is
     * called on it.
     */
    private void setStandType(Camera.StandTypes standType) {
        if ((mStandType == null || !mStandType.equals(standType)) && mStatusListener != null) {
            mStatusListener.onStandChanged(mStandType, standType);
            if (!mFirstStatusPolling) {
                PandaCameraEvents.sendAccessoryTypeSwitch(mCamera);
            }
        }
        if (standType.equals(Camera.StandTypes.SEC_IN) || standType.equals(Camera.StandTypes.SEC_OUT)) {
            mIsCCTV = true;
        } else {
            mIsCCTV = false;
        }
        mStandType = standType;
    }


    /**
     * The recording icon follows isRecording. The recording message layout shows for MANUAL
     * recordings only, even when isRecording is false.
     */
    private void setVideoRecordingViewState(boolean isRecording, CameraStatus.RecordingState recordingState) {
        if (mStatusListener != null) {
            mStatusListener.onRecordNowStateChanged(isRecording, recordingState);
        }

        if (isRecording) {
            mRecordingView.setVisibility(View.VISIBLE);
        } else {
            mRecordingView.setVisibility(View.GONE);
        }
        if (recordingState.equals(CameraStatus.RecordingState.MANUAL)) {
            mRecordingFullHDLayout.setVisibility(View.VISIBLE);
        } else {
            mRecordingFullHDLayout.setVisibility(View.GONE);
        }
    }

    /**
     * The polling loop passes isMicEnabled, so the mic icon is visible when the microphone is on,
     * and the listener receives that same value.
     */
    private void setMuteState(boolean isMuted) {
        if (mStatusListener != null) {
            mStatusListener.onMuteStateChanged(isMuted);
        }
        mMicView.setVisibility(!isMuted ? View.VISIBLE : View.GONE);
    }

    /**
     * Marks the start as failed until onVideoViewPlaying clears the flag, configures the player,
     * attaches a fresh event listener and starts playback, then arms the VIDEO_TIMEOUT check. A
     * 1x1 bitmap replaces whatever image the view held before the stream delivers frames.
     */
    private void openVideo() {
        String videoUrl = mCamera.getLiveVideoUrl();
        Logger.d(LOG_TAG, "videoview openVideo for device = " + mCamera.getId() + " with url = " + videoUrl);
        mVideoFailedToStart = true;
        mVideoPlayerView.streamSetUrl(videoUrl);
        mVideoPlayerView.setImageBitmap(BitmapUtils.createEmptyBitmap(1,1,0xFF0000));
        mVideoPlayerView.streamSetBufferTime(200,5000);
        mVideoPlayerView.streamLogMessages(false);
        mVideoPlayerView.streamSetNoDataTimeoutLength(5000L);
        mVideoPlayerView.disableZoomOnDoubleTap(true);
        mVideoPlayerView.setEventListener(new OnVideoViewPlayingStateListener() {

            @Override
            public void onVideoViewSeekChanged() {
            }

            // With a force upgrade pending, the stream is stopped and the listener detached so no
            // further events arrive. Otherwise the timeout check is defused and the player is made
            // visible on the UI thread, because this callback's thread is not fixed. The camera is
            // then added to the frame-rate manager's playing set.
            @Override
            public void onVideoViewPlaying() {
                if (mForceUpgrade) {
                    mVideoPlayerView.streamStopPlaying();
                    mVideoPlayerView.setEventListener(null);
                } else {
                    mVideoFailedToStart = false;
                    mVideoHasScreenShoot = true;
                    mActivity.runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                           mVideoPlayerView.setVisibility(View.VISIBLE);


                        }
                    });
                    hideErrorOnVideo();
                    CamerasFrameRateManager.getInstance().addVideoToPlayingCollection(mCamera);
                    setShareItemStatus();
                }
            }

            @Override
            public void onVideoViewStreamFinished() {
            }

            @Override
            public void onVideoViewException(Exception e) {
            }

            @Override
            public void onVideoSpeedUpdated(float newBitrateInKbps) {

            }

            @Override
            public void onStreamNetworkError(boolean isRTSPError) {
                // RTSP errors trigger a throttled restart. Any other network error cancels the
                // pending timeout and leaves the stopped-video message without retrying.
                if (isRTSPError) {
                    restartVideoPlayer();
                } else {
                    mVideoViewErrorHandler.removeCallbacks(mVideoViewErrorRunnable);
                    showErrorOnVideo(R.string.video_has_stopped);
                }
            }

            @Override
            public void onVideoFirstKeyFrame() {

            }

            @Override
            public void onStreamResolutionChanged(int newWidth, int newHeight) {

            }

            @Override
            public void onVideoViewBuffering() {

            }

            @Override
            public void onStreamCustomNetworkTimeout() {
                restartVideoPlayer();
            }

            // At most one restart per 3 s. With the last restart at 10000 ms, an error at 12000
            // fails 13000 < 12000 and is skipped, while one at 13500 restarts. A restart marks the
            // start as failed again, shows the spinner, removes the camera from the playing set
            // until it plays again, and arms a new timeout.
            private void restartVideoPlayer() {
                if (mlastTimeRestartVideo + 3000L < System.currentTimeMillis()) {
                    mlastTimeRestartVideo = System.currentTimeMillis();
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            Logger.w(LOG_TAG, "restartVideoPlayer");
                            mVideoFailedToStart = true;
                            mProgressBar.setVisibility(View.VISIBLE);
                            mProgressBar.requestLayout();
                            mVideoPlayerView.streamStopPlaying();
                            CamerasFrameRateManager.getInstance().removeVideoFromPlayingCollection(mCamera);
                            mVideoPlayerView.streamStartPlaying();
                            mVideoViewErrorHandler.postDelayed(mVideoViewErrorRunnable, VIDEO_TIMEOUT);
                        }
                    });
                } else {
                    Logger.w(LOG_TAG, "no need to restartVideoPlayer, under 3 seconds");
                }
            }

        });
        // The timeout is armed after the start call, so it measures from the moment playback was
        // requested.
        mVideoPlayerView.streamStartPlaying();
        mVideoViewErrorHandler.postDelayed(mVideoViewErrorRunnable, VIDEO_TIMEOUT);

    }

    /**
     * The playbacks activity class is resolved at run time by the app's ClassLoader manager; only
     * the camera id is passed.
     */
    public void goToPlaybacksActivity() {
        GoogleAnalyticsTracker.sendEvent("Camera Video Stream Event", "Camera video stream playbacks pressed");
        Intent playbackIntent = new Intent(mActivity, com.zentetor.consumer.fx.managers.ClassLoader.getPlaybacksActivityClass());
        playbackIntent.putExtra("camera_extra", mCamera.getId());
        mActivity.startActivity(playbackIntent);
    }

    /**
     * On a tablet a user who is not the owner gets the small external-user popup instead of the
     * settings screen. Everyone else opens the phone or tablet settings activity with the camera
     * id and the current connection flag, for result with request code 0.
     */
    public void goToSettingsActivity() {
        GoogleAnalyticsTracker.sendEvent("Camera Video Stream Event", "Camera video stream settings pressed");
        boolean isTablet = mActivity.getResources().getBoolean(R.bool.is_tablet);
        if (!mCamera.isUserOwner() & isTablet) {
            showSettingPopupForExternalUser();
        } else {
            Intent settingsIntent = new Intent(mActivity, isTablet ? SettingsLandActivity.class : SettingsActivity.class);
            settingsIntent.putExtra("camera_extra", mCamera.getId());
            settingsIntent.putExtra("is_connected_to_camera", mIsConnectedToCamera);

            mActivity.startActivityForResult(settingsIntent, 0);
        }
    }

    /**
     * Acts as a toggle: a second call while the popup is showing dismisses it. The popup is built
     * once, on first use, and reused. It is placed from the bottom-left, 10 dp in from the anchor:
     * with the anchor at x 300 px, 10 dp as 20 px and a 120 px menu container, it shows at x 280,
     * y 100.
     */
    private void showSettingPopupForExternalUser() {
        if (mPopupWindow != null && mPopupWindow.isShowing()) {
            mPopupWindow.dismiss();
            return;
        }
        if (mPopupWindow == null) {
            View settingsMenu = mActivity.getLayoutInflater().inflate(R.layout.settings_external_popup_menu, null);
            mPopupWindow = new PopupWindow(settingsMenu, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            mPopupWindow.setBackgroundDrawable(new BitmapDrawable(mActivity.getResources(), ""));
            mPopupWindow.setOutsideTouchable(true);
            mPopupWindow.setTouchable(true);

            ((TextView) settingsMenu.findViewById(R.id.settings_external_menu_camera_id)).setText(mActivity.getString(R.string.id) + mCamera.getId());
            ((TextView) settingsMenu.findViewById(R.id.settings_external_menu_camera_name)).setText(mCamera.getName() + " " + mActivity.getString(R.string.settings));
            settingsMenu.findViewById(R.id.settings_external_menu_remove_camera).setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Cameras in direct mode cannot be removed by this user. Otherwise a
                    // successful removal disposes this tile and posts RefreshCamerasNeededEvent so
                    // other subscribers reload the camera list. The popup is dismissed in both
                    // cases.
                    if (mCamera.isInDirectMode()) {
                        Toaster.show(R.string.remove_camera_in_direct_mode_external_user);
                    } else {
                        CameraManager.getInstance().removeCamera(mCamera, mActivity, false, new OnRequestCompletedListener() {

                            @Override
                            public void onRequestCompleted() {
                                removeFromTile();
                                TinyBus.from(mActivity).post(new RefreshCamerasNeededEvent());
                            }

                            @Override
                            public void onFailed(String reason) {
                            }
                        });
                    }
                    mPopupWindow.dismiss();
                }
            });

            mPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

                @Override
                public void onDismiss() {
                }
            });
        }
        View anchor = mActivity.findViewById(R.id.cameras_menu_btn_settings);
        int marginFromScreenEdge = (int)ScreenUtils.dpToPx(10);
        int x = (int)anchor.getX() - marginFromScreenEdge;
        int y = mActivity.findViewById(android.R.id.content).findViewById(R.id.cameras_menu_container).getHeight() - marginFromScreenEdge;
        mPopupWindow.showAtLocation(anchor, Gravity.BOTTOM | Gravity.LEFT, x, y);
    }

    /**
     * Writes the current frame to the fixed snapshot name. If the player returns no frame, no file
     * is written.
     */
    private void takeSnapshot() {
        Bitmap snapshot = mVideoPlayerView.streamGetScreenShot();
        if (snapshot != null) {
            BitmapUtils.saveBitmap(mActivity, snapshot, mCameraSavedName);
        }
    }

    /**
     * The item shows as checked only when recording is on, the last poll saw an SD card and alerts
     * mode is enabled. Its enabled state is then set separately.
     */
    private void setDetectionViewStateIcon(PieControl.PieControlItem pieControl, boolean isRecording) {
        pieControl.setView(createPieView(isRecording && mLastSDisIn && mCamera.getCameraStatus().isAlertsModeEnabled() ? R.drawable.recording_checkbox_checked : R.drawable.recording_checkbox_not_checked));
        setDetectionPieItemEnableState(pieControl);
    }

    /**
     * The pie item is enabled only when alerts mode is on and an SD card is present. Either
     * missing condition disables it.
     */
    private void setDetectionPieItemEnableState(PieControl.PieControlItem pieControlItem) {
        if (mCamera.getCameraStatus().isAlertsModeEnabled()) {
            if (mCamera.getCameraStatus().getSd().isSDCardIn()) {
                pieControlItem.setViewEnabled();

            } else {
                pieControlItem.setViewDisabled();
            }
        } else {
            pieControlItem.setViewDisabled();
        }
    }

    /**
     * Shows or dismisses the app-wide modal progress dialog, and does nothing if there is no
     * activity.
     */
    protected void showSivuvator(boolean shouldShow) {
        if (mActivity != null) {
            if (shouldShow) {
                ProgressDialogManager.show(mActivity);
            } else {
                ProgressDialogManager.dismiss();
            }
        }
    }

    /**
     * featureIsEnabled here is the requested new state, already negated by detectionStatePressed.
     * The current sensitivity of the chosen detector is sent back unchanged, so only the on or off
     * status changes. The modal progress dialog blocks input until the camera answers.
     */
    private void setDetectionState(final boolean featureIsEnabled, final CameraSetup.CameraSetupItems detectionType, final CameraSyncherCallback callback) {
        final CameraSetupDetectionRequest.DetectionStatus status = featureIsEnabled ? CameraSetupDetectionRequest.DetectionStatus.ON : CameraSetupDetectionRequest.DetectionStatus.OFF;
        HashMap<String, String> properties = new HashMap<String, String>();
        properties.put("Status", featureIsEnabled ? "On" : "Off");
        int sensitivity = 0;
        if (detectionType.equals(CameraSetup.CameraSetupItems.MOTION_DETECTION)) {
            PandaHelper.send("MotionTrigger", properties, mCamera);
            sensitivity = mCamera.getCameraStatus().getMotion().getSensitivity();
            if (featureIsEnabled) {
                GoogleAnalyticsTracker.sendEvent("Camera Video Stream Event", "Camera video stream video detection switched on");
            } else {
                GoogleAnalyticsTracker.sendEvent("Camera Video Stream Event", "Camera video stream video detection switched off");
            }
        } else {
            PandaHelper.send("AudioTrigger", properties, mCamera);
            sensitivity = mCamera.getCameraStatus().getAudio().getSensitivity();
            if (featureIsEnabled) {
                GoogleAnalyticsTracker.sendEvent("Camera Video Stream Event", "Camera video stream audio detection switched on");
            } else {
                GoogleAnalyticsTracker.sendEvent("Camera Video Stream Event", "Camera video stream audio detection switched off");
            }
        }

        showSivuvator(true);
        mCamera.setupCamera(new CameraSetupDetectionRequest(detectionType, sensitivity, status), new OnRequestCompletedListener() {
            @Override
            public void onRequestCompleted() {
                showSivuvator(false);
                Logger.d(LOG_TAG, detectionType + " completed");
                if (callback != null) {
                    callback.onSuccess(featureIsEnabled);
                }
            }

            @Override
            public void onFailed(String reason) {
                showSivuvator(false);
                Toaster.show(R.string.failed_changing_detection_state);
                Logger.e(LOG_TAG, "failed changing detection type " + detectionType + " for camera " + mCamera.getId() + ", " + reason);
                if (callback != null) {
                    callback.onFail();
                }
            }
        });
    }

    /**
     * Builds the poll runnable once and posts it immediately. The runnable keeps its own failure
     * counter and minute timer. After a success it reposts itself in 2000 ms, after a failure in
     * 15000 ms up to the retry limit, and only while tasks are running.
     */
    private void requestStatusPolling() {
        if (mCameraStatusRunnable == null) {
            mCameraStatusRunnable = new Runnable() {
                private int mFailureCounter = 0;
                // Starts at creation time, but the first run requests the slow items anyway
                // because mFirstStatusPolling is true.
                private long mRequestTimer = System.currentTimeMillis();

                @Override
                public void run() {
                    ArrayList<String> requests = new ArrayList<String>() {
                        {
                            add(CameraStatus.CameraStatusFilterItems.SD.toString());
                            add(CameraStatus.CameraStatusFilterItems.standType.toString());
                            add(CameraStatus.CameraStatusFilterItems.recorderStatus.toString());
                            add(CameraStatus.CameraStatusFilterItems.audio.toString());
                            add(CameraStatus.CameraStatusFilterItems.motion.toString());
                            add(CameraStatus.CameraStatusFilterItems.microphone.toString());
                            add(CameraStatus.CameraStatusFilterItems.privacyMode.toString());
                        }
                    };

                    // Areas of interest and alert settings are requested only until the first full
                    // poll succeeds.
                    if (mFirstStatusPolling) {
                        requests.add(CameraStatus.CameraStatusFilterItems.aoi.toString());
                        requests.add(CameraStatus.CameraStatusFilterItems.alerts.toString());
                    }

                    // the slowly changing items are requested once a minute
                    if (System.currentTimeMillis() - mRequestTimer > 60000L || mFirstStatusPolling) {
                        // The timer resets only when the slow items are added. With the timer at 0
                        // and a poll at 60500 ms, 60500 > 60000 adds them and moves the timer to
                        // 60500; a poll at 60000 exactly would not.
                        mRequestTimer = System.currentTimeMillis();
                        requests.add(CameraStatus.CameraStatusFilterItems.firmware.toString());
                        requests.add(CameraStatus.CameraStatusFilterItems.humidity.toString());
                        requests.add(CameraStatus.CameraStatusFilterItems.power.toString());
                        requests.add(CameraStatus.CameraStatusFilterItems.temperature.toString());
                    }

                    mCamera.getCameraStatus(requests, new Camera.OnStatusRequestListener() {
                        @Override
                        public void onSuccess(CameraStatus status) {
                            mFailureCounter = 0;
                            // First-success work: it marks the status request as succeeded
                            // (upgradeFirmwareIfNeeded needs this), sends audio-recording off,
                            // checks firmware, tells the PTT controller, and reports the current
                            // status again.
                            if (mFirstStatusPolling) {
                                mCameraStatusRequestSucceeded = true;
                                mCamera.sendAudioRecordingOFF();
                                upgradeFirmwareIfNeeded();
                                mCameraPttController.onFirstStatusReady();
                                if (mStatusListener != null) {
                                    mStatusListener.onStatusChanged(mCurrentStatus);
                                }
                            }
                            // While the camera stays private, polling continues but skips every
                            // view update. mFirstStatusPolling stays true, so the first-success
                            // block and the extra items repeat on each of these polls.
                            if (status.isPrivacyModeEnabled() && mIsPrivacyMode) {
                                if (mIsTasksRunning) {
                                    restartTask(2000);
                                }
                                return;
                            }
                            // Privacy was switched off on the camera while this tile showed the
                            // private overlay, so the video is reopened before the normal updates
                            // run.
                            if (mIsPrivacyMode && !status.isPrivacyModeEnabled()) {
                                changePrivacyMode(false);
                            }
                            // A force upgrade ends the loop here: nothing is rescheduled and the
                            // views are left as the force-upgrade overlay set them.
                            if (mForceUpgrade) {
                                return;
                            }
                            setStandType(status.getStandType());
                            boolean isSdIn = status.getSd().isSDCardIn();
                            // With no card on the first poll, mLastSDisIn (false) equals isSdIn,
                            // so the change branch below does not fire; this check is what shows
                            // the panel in that case.
                            if (mFirstStatusPolling && !isSdIn) {
                                displayMissingSdDialog();
                            }
                            // A change to no card shows the panel. The listener hears onSDChanged
                            // only after pie data is fetched, and it never does on the first poll,
                            // because mIsPieDataFetched is set further down.
                            if (mLastSDisIn != isSdIn) {
                                mLastSDisIn = isSdIn;
                                Logger.i(LOG_TAG, "sd state change detected, SD is: " + ((mLastSDisIn) ? "in" : "out"));

                                if (!mLastSDisIn) {
                                    displayMissingSdDialog();
                                }

                                if (mIsPieDataFetched && mStatusListener != null) {
                                    mStatusListener.onSDChanged(mLastSDisIn);
                                }
                            }
                            // Passing the first-poll flag lets the smart-zone tutorial hook fire
                            // only on the first full poll after a resume.
                            updateSmartZoneVisibility(mFirstStatusPolling);
                            mFirstStatusPolling = false;

                            if (mLastSDisIn) {
                                mSdState.setVisibility(View.GONE);
                            } else {
                                mSdState.setVisibility(View.VISIBLE);
                            }

                            // The weather layout shows only on CCTV stands. Humidity is added only
                            // for SEC_IN, judged from mCamera's cached status rather than from
                            // this response. Temperature text is the value, then the degree sign
                            // constant, then the units.
                            if (mIsCCTV) {
                                if (mCamera.getCameraStatus().getStandType().equals(Camera.StandTypes.SEC_IN)) {
                                    mHumidityContainer.setVisibility(View.VISIBLE);
                                    mHumidityTextView.setText(status.getHumidity().getValue() + "%");
                                } else {
                                    mHumidityContainer.setVisibility(View.GONE);
                                }
                                CameraStatus.Temperature temperature = status.getTemperature();
                                String temperatureText = String.valueOf(temperature.getValue()) + AutomaticRecordingTriggersFragment.DEGREE_SIGN + temperature.getUnits();
                                mTemperatureTextView.setText(temperatureText);
                                mWeatherLayout.setVisibility(View.VISIBLE);
                            } else {
                                mWeatherLayout.setVisibility(View.INVISIBLE);
                            }
                            // Detection states are computed from mCamera's cached status;
                            // getDetectionState turns them into Disabled, On or Off.
                            if (mStatusListener != null) {
                                CameraStatus cameraStatus = mCamera.getCameraStatus();
                                mStatusListener.onRecordOnMotionStateChanged(getDetectionState(cameraStatus.getMotion().isEnabled(), true));
                                mStatusListener.onRecordOnSoundStateChanged(getDetectionState(cameraStatus.getAudio().isEnabled(), false));
                            }
                            // Skips exactly one update after a record command, then polling drives
                            // the recording views again.
                            if (mJustSentRecordingAction) {
                                mJustSentRecordingAction = false;
                            } else {
                                setVideoRecordingViewState(status.isRecording(), status.getRecordingState());
                            }
                            setMuteState(status.isMicEnabled());
                            // While charging, the charging icon replaces the battery-level image.
                            if (status.getPower().isCharging()) {
                                mBatteryPercentage.setBackgroundResource(R.drawable.battery_charging);
                            } else {
                                ImageViewSetter.setBatteryImage(mBatteryPercentage, status.getPower().getBatteryPower());
                            }
                            // Runs once: the first poll that has a stand type clears the overlay
                            // layouts and enables onSDChanged notifications.
                            if (!mIsPieDataFetched && mStandType != null) {
                                mVideoLayoutsController.removeVideoLayouts();
                                mIsPieDataFetched = true;
                            }
                            // Privacy turned on at the camera switches the tile to the private
                            // overlay. From then on polls take the early privacy branch above.
                            if (status.isPrivacyModeEnabled() && !mIsPrivacyMode) {
                                changePrivacyMode(true);
                            }
                            if (mIsTasksRunning) {
                                restartTask(2000);
                            }
                        }

                        // Shows the missing-SD notice with an OK button that closes the panel.
                        // Nothing happens if the panel is already open, so repeated detections
                        // while it is showing do not restack it.
                        private synchronized void displayMissingSdDialog() {
                            if (mMessageFlach != null && !mMessageFlach.isOpened()) {
                                mMessageFlachButtonRight.setVisibility(View.VISIBLE);
                                mMessageFlachText.setText(mActivity.getString(R.string.no_sd_card_message) + " " + mCamera.getName());
                                mMessageFlachButtonRight.setText(mActivity.getString(R.string.ok));
                                mMessageFlachButtonRight.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        if (mMessageFlach != null && mMessageFlach.isOpened()) {
                                            mMessageFlach.close();
                                        }
                                    }
                                });
                                mMessageFlach.open();
                            }
                        }

                        @Override
                        public void onFailed() {
                            Logger.e(LOG_TAG, "camera status request failed");
                            if (mIsTasksRunning) {
                                mFailureCounter++;
                                if (mFailureCounter < MAX_TRIES_TO_FETCH_CAMERA_INFO) {
                                    restartTask(15000);
                                } else {
                                    handleFailedToConnectToCamera();
                                }
                            }
                        }

                        // Reposts the shared runnable field after the given delay in ms, so every
                        // cycle reuses the same counter and timer.
                        private void restartTask(int intervel) {
                            Logger.d(LOG_TAG, "camera status restart");
                            mStatusHandler.postDelayed(mCameraStatusRunnable, intervel);
                        }
                    });
                }
            };
        }
        mStatusHandler.post(mCameraStatusRunnable);
    }

    /**
     * Motion is Disabled on NO_STAND. Either detector is Disabled without an SD card or with
     * alerts mode off. Otherwise the enabled flag gives On or Off. For example, a sound request on
     * NO_STAND with a card present, alerts on and enabled true returns On.
     */
    protected CameraOperationsPanel.DetectionStates getDetectionState(boolean enabled, boolean isRecordOnMotionRequest) {
        CameraStatus status = mCamera.getCameraStatus();
        if (status.getStandType().equals(Camera.StandTypes.NO_STAND) && isRecordOnMotionRequest) {
            return CameraOperationsPanel.DetectionStates.Disabled;
        }
        if (!status.getSd().isSDCardIn() || !status.isAlertsModeEnabled()) {
            return CameraOperationsPanel.DetectionStates.Disabled;
        }
        return enabled ? CameraOperationsPanel.DetectionStates.On : CameraOperationsPanel.DetectionStates.Off;
    }

    /**
     * Entering privacy acts only if mCamera reports privacy enabled. It shows the private overlay,
     * whose button toggles privacy with no callback, stops the stream and disarms the timeout.
     * Leaving privacy hides the overlay, shows the spinner and reopens the video with a new player
     * listener.
     */
    private void changePrivacyMode(boolean privacyModeEnable) {
        if (privacyModeEnable) {
            if (mCamera.isPrivacyModeEnabled()) {
                mPrivateModeView.setVisibility(View.VISIBLE);
                mPrivateModeView.findViewById(R.id.video_stream_private_mode_button).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        final PrivacyModeController controller = new PrivacyModeController(mCamera, mActivity);
                        controller.setPrivacyProgressBarView(mPrivacyProgressBar);
                        controller.changePrivacyMode(!mCamera.isPrivacyModeEnabled(), null);
                    }
                });
                mVideoPlayerView.streamStopPlaying();
                mVideoPlayerView.setEventListener(null);
                mProgressBar.setVisibility(View.GONE);
                mVideoViewErrorHandler.removeCallbacks(mVideoViewErrorRunnable);
                ((TextView) mPrivateModeView.findViewById(R.id.offline_indication_camera_name)).setText(mCamera.getName());

                setPrivacyButtonsMode(true);

                moveToDisableState();
                mIsPrivacyMode = true;
            }
        } else {
            mPrivateModeView.setVisibility(View.GONE);
            mProgressBar.setVisibility(View.VISIBLE);
            openVideo();
            mIsPrivacyMode = false;
            mDisabledState = false;

            setPrivacyButtonsMode(false);

            moveToEnabledState();
        }
    }

    /**
     * Runs at most once per resume, and only after a successful status poll. If the upgrader
     * reports a mandatory upgrade, polling and the stream stop and the force-upgrade overlay
     * appears. Its button asks the upgrader for its dialog, and an upgrade that starts disposes
     * the tile.
     */
    private void upgradeFirmwareIfNeeded() {
        if (mCameraStatusRequestSucceeded && !mUpgradeDialogDisplayed) {
            // show the force upgrade screen if a force upgrade is detected
            mUpgradeDialogDisplayed = true;
            mCameraUpgrader.setForceUpgradeDetectedCallback(new CameraUpgrader.CameraUpgraderForceUpgradeCallback() {
                @Override
                public void forceUpgradeDetected() {
                    mForceUpgrade = true;
                    stopPolling();
                    mVideoPlayerView.streamStopPlaying();
                    mProgressBar.setVisibility(View.GONE);
                    mVideoViewErrorHandler.removeCallbacks(mVideoViewErrorRunnable);
                    ((TextView) mForceUpgradeView.findViewById(R.id.offline_indication_camera_name)).setText(mCamera.getName());
                    mForceUpgradeView.setVisibility(View.VISIBLE);
                    ((TextView) mForceUpgradeView.findViewById(R.id.force_upgrade_error_text)).setText(R.string.force_firmware_upgrade_text);
                    moveToDisableState();
                    mForceUpgradeView.findViewById(R.id.video_stream_force_upgrade_button).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            mCameraUpgrader.showDialogIfUpgradeAvailable(true, new OnUpgradeStarted() {
                                @Override
                                public void onUpgradeStarted() {
                                    removeFromTile();
                                }

                                @Override
                                public void onUpgradeCanceled() {

                                }
                            });
                        }
                    });
                }
            });
            mCameraUpgrader.upgradeFirmwareIfNeeded(mCamera, mActivity);
        }
    }

    /**
     * Only sets mDisabledState. It is protected, so a subclass can override it to change what the
     * disabled state does.
     */
    protected void moveToDisableState() {
        mDisabledState = true;
    }

    /**
     * Only clears mDisabledState; the protected visibility lets a subclass extend it.
     */
    protected void moveToEnabledState() {
        mDisabledState = false;
    }

    /**
     * Shown at most once per resume: the flag is reset only in doOnPauseTasks. It is synchronized
     * because both the video timeout and the poll failure path can call it. Either button disposes
     * the tile.
     */
    private synchronized void showFailedToConnectToCameraPopup() {
        if (!mIsConnectionToCameraFailedPopupDisplayed) {
            mIsConnectionToCameraFailedPopupDisplayed = true;

            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    DialogManager.showDialog(mActivity.getString(R.string.failed_to_connect_to_camera) + " " + mCamera.getName(), mActivity, new InputDialogFragment.OnDialogInputChoiceListener() {

                        @Override
                        public void onOk(String text) {
                            removeFromTile();
                        }

                        @Override
                        public void onCancel() {
                            removeFromTile();
                        }
                    });
                }
            });
        }
    }

    /**
     * Direct-mode cameras fall back to the offline overlay inside the tile. Other cameras get the
     * blocking popup that removes the tile.
     */
    private void handleFailedToConnectToCamera() {
        if (mCamera.isInDirectMode()) {
            doTasksAfterCameraFailedToConnect(null);
        } else {
            showFailedToConnectToCameraPopup();
        }
    }

    /**
     * Asks the hosting container to dispose this tile. It does nothing if setContainer was never
     * called.
     */
    private void removeFromTile() {
        if (mContainer != null) {
            mContainer.disposeContent();
        }
    }

    /**
     * A Timer thread fires every 1000 ms from time zero and hands each tick to mStatisticsHandler,
     * so the TextViews are updated on the UI thread. FPS uses two decimals, so 14.987 shows as
     * "14.99". The first positive FPS shows the inner layouts, then removes the video layouts.
     * Exceptions from the player are logged, not thrown.
     */
    private void displayStatistics() {
        if (mStatisticsTimerTask == null) {
            mStatisticsTimerTask = new TimerTask() {
                public void run() {
                    mStatisticsHandler.post(new Runnable() {
                        public void run() {
                            try {
                                StreamResolution resolution = mVideoPlayerView.streamGetResolution();
                                if (resolution != null) {
                                    mStreamResolutionTextView.setText("Res: " + resolution.getWidth() + "x" + resolution.getHeight() + ", ");
                                }
                                double fps = mVideoPlayerView.streamGetFps();
                                String s = String.format("%1.2f", fps);
                                mFramePerSecTextView.setText("FPS: " + s + ", ");
                                mBitRateTextView.setText("Bitrate: " + String.valueOf((int) mVideoPlayerView.streamGetBitrate()) + " kb/s, ");
                                mConnectionTypeTextView.setText(mCamera.getConnectionType());
                                mStreamVideoBuffer.setText("Video buffer time = " + mVideoPlayerView.streamGetVideoBufferTime());
                                mStreamAudioBuffer.setText(", Audio buffer time= " + mVideoPlayerView.streamGetAudioBufferTime());
                                if (fps > 0 && !mIsVideoLoaded) {
                                    mIsVideoLoaded = true;
                                    mVideoLayoutsController.changeInnerLayoutsVisibility(View.VISIBLE);
                                    mVideoLayoutsController.removeVideoLayouts();
                                }

                            } catch (Exception e) {
                                Logger.e(LOG_TAG, "failed getting video statistics for camera " + mCamera.getId() + ", " + e.getMessage());
                            }
                        }
                    });
                }
            };
            mStatisticsTimer = new Timer();
            mStatisticsTimer.schedule(mStatisticsTimerTask, 0, 1 * 1000);
        }

    }

    /**
     * Cancels only when both task and timer exist. purge then drops the cancelled task from the
     * timer's queue.
     */
    private void cancelTimer(TimerTask task, Timer timer) {
        if (task != null && timer != null) {
            task.cancel();
            timer.cancel();
            timer.purge();
        }
    }

    /**
     * Crops the progress drawable to the stored percentage and shows it as text, for example 40
     * gives "40%". It does nothing while the value is -1 or the view is absent.
     */
    private void restoreSynopsisPercentageIfNeeded() {
        if (mLastSynopsisStatusPercentage != -1 && mSynopsisProgress != null) {
            ImageCropper.cropImage(mLastSynopsisStatusPercentage, mSynopsisProgress, R.drawable.btn_video_synopsis_progress);
            mSynopsisProgressTextView.setText(String.valueOf(mLastSynopsisStatusPercentage) + "%");
        }
    }

    /**
     * Hides the error text, the error overlays, the not-connected view and the main view (progress
     * bar and video container together), and shows the normal camera name. Callers that want a
     * spinner must show it again afterwards, as onResume does.
     */
    private void resetUI() {
        mVideoErrorText.setVisibility(View.INVISIBLE);
        mCameraNameView.setVisibility(View.VISIBLE);
        mCameraNameErrorView.setVisibility(View.GONE);
        makeGarageCameraViewsInvisible();
        changeMainViewVisibility(View.GONE);
        mNotConnectedView.setVisibility(View.INVISIBLE);
        mCameraNameErrorView.setVisibility(View.GONE);
    }

    private void resetSynopsisPieView() {
        if (mSynopsisProgressTextView != null && mSynopsisProgress != null) {
            mSynopsisProgress.setBackgroundResource(0);
            mSynopsisProgress.setImageBitmap(null);
            mSynopsisProgressTextView.setText("");
        }
    }

    /**
     * On success, the posted UI switch to CONNECTED is queued on mHandler before startTasks posts
     * openVideo, so the layout is in place before the stream opens. A reason equal to the
     * wrong-password error shows the password overlay and dialog; any other reason goes to the
     * offline path.
     */
    @Override
    public OnRequestCompletedListener getCameraConnectListener() {
        return new OnRequestCompletedListener() {
            @Override
            public void onRequestCompleted() {
                mIsFirstCameraPasswordFail = true;
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        mProgressBar.setVisibility(View.GONE);
                        changeMainViewVisibility(View.VISIBLE);
                        mVideoErrorText.setVisibility(View.INVISIBLE);
                        mNotConnectedView.setVisibility(View.GONE);
                        mCameraNameView.setVisibility(View.VISIBLE);
                        mCameraNameErrorView.setVisibility(View.GONE);
                        makeGarageCameraViewsInvisible();
                        if (mCamera.isUserOwner()) {
                            setPrivacyButtonsVisibility(View.VISIBLE);
                        }
                        mCurrentStatus = VideoControllerStatus.CONNECTED;
                        if (mStatusListener != null) {
                            mStatusListener.onStatusChanged(mCurrentStatus);
                        }
                    }
                });
                mIsConnectedToCamera = true;

                startTasks();
                Logger.d(LOG_TAG, "camera connected");
            }

            @Override
            public void onFailed(final String reason) {
                // Only an exact match with the wrong-password error message leads here. Owners are
                // told to contact support and lose the privacy buttons; other users are told to
                // contact the owner. The status change is posted again, so it runs after
                // openEnterPasswordDialog below.
                if (ErrorCamera.WrongPassword.getErrorMessage().equals(reason)) {
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            mProgressBar.setVisibility(View.GONE);
                            mProgressBar.setVisibility(View.GONE);
                            mVideoContainer.setVisibility(View.VISIBLE);
                            mVideoView.setVisibility(View.VISIBLE);
                            mWrongPasswordBottomText.setVisibility(View.VISIBLE);
                            mErrorView.setVisibility(View.VISIBLE);
                            mNotConnectedView.setVisibility(View.GONE);
                            mCameraNameView.setVisibility(View.GONE);
                            mCameraNameErrorView.setVisibility(View.VISIBLE);
                            mErrorMessage.setText(mActivity.getString(R.string.please_enter_camera_password));
                            if (mCamera.isUserOwner()) {
                                mWrongPasswordBottomText.setText(R.string.contact_support);
                                setPrivacyButtonsVisibility(View.GONE);
                            } else {
                                mWrongPasswordBottomText.setText(R.string.contact_the_owner);
                            }
                            mHandler.post(new Runnable() {

                                @Override
                                public void run() {
                                    mCurrentStatus = VideoControllerStatus.WRONG_PASSWORD;
                                    adjustViewBySelectionState();
                                    if (mStatusListener != null) {
                                        mStatusListener.onStatusChanged(mCurrentStatus);
                                    }
                                }
                            });
                            openEnterPasswordDialog();
                        }
                    });
                } else {
                    doTasksAfterCameraFailedToConnect(reason);
                }
            }
        };
    }

    /**
     * The progress bar and the video container are always switched together here, so callers that
     * want one without the other set it themselves afterwards.
     */
    private void changeMainViewVisibility(int visibility) {
        mProgressBar.setVisibility(visibility);
        mVideoContainer.setVisibility(visibility);
    }

    /**
     * Runs on the UI thread because player callbacks and the timeout may arrive elsewhere. The
     * video area stays visible with the error text over it, and the spinner is hidden.
     */
    private void showErrorOnVideo(final String error) {
        mActivity.runOnUiThread(new Runnable() {
            public void run() {
                mVideoContainer.setVisibility(View.VISIBLE);
                mVideoView.setVisibility(View.VISIBLE);
                mVideoErrorText.setVisibility(View.VISIBLE);
                mVideoErrorText.setText(error);
                mProgressBar.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Same UI-thread rule as showErrorOnVideo. The video area stays visible, and the error text
     * and spinner are removed.
     */
    private void hideErrorOnVideo() {
        mActivity.runOnUiThread(new Runnable() {
            public void run() {
                mVideoContainer.setVisibility(View.VISIBLE);
                mVideoView.setVisibility(View.VISIBLE);
                mVideoErrorText.setVisibility(View.GONE);
                mProgressBar.setVisibility(View.GONE);
            }
        });
    }

    private void showErrorOnVideo(int resId) {
        showErrorOnVideo(mActivity.getString(resId));
    }

    /**
     * Only one listener is kept; registering another replaces the first.
     */
    public void registerStatusListener(VideoControllerListener listener) {
        mStatusListener = listener;
    }

    /**
     * Clears the listener only if it is the same instance, so a stale unregister cannot drop a
     * newer listener.
     */
    public void unregisterStatusListener(VideoControllerListener listener) {
        if (mStatusListener == listener) {
            mStatusListener = null;
        }
    }

    /**
     * Mutes or unmutes only the stream's audio track. Push-to-talk and tile selection drive it
     * through startAudioOut and stopAudioOut.
     */
    public void enableVideoAudio(boolean shouldEnableAudio) {
        mVideoPlayerView.streamSetMuteAudioTrack(!shouldEnableAudio);
    }


    /**
     * Disabling also removes the double-tap listener and resets the zoom, so the next enable
     * starts at the unzoomed view.
     */
    public void enableDigitalZoom(boolean shouldEnable, GestureDetector.OnDoubleTapListener doubleTapDisplayEnabler) {
        if (shouldEnable) {
            mZoomLevel.setVisibility(View.VISIBLE);
            mVideoPlayerView.enableDigitalZoom();
            mVideoPlayerView.setOnDoubleTapListener(doubleTapDisplayEnabler);
        } else {
            mZoomLevel.setVisibility(View.GONE);
            mVideoPlayerView.setOnDoubleTapListener(null);
            mVideoPlayerView.disableDigitalZoom();
            mVideoPlayerView.resetZoom();
        }

    }


    /**
     * The stored selection decides whether stopAudioOut restores video audio. For OFFLINE the
     * offline detail lines are shown; for WRONG_PASSWORD the message, help text and enter-password
     * button are shown.
     */
    public void onTileSelected() {
        mIsTileSelected = true;
        if (mCurrentStatus == VideoControllerStatus.OFFLINE) {
            mNotConnectedView.findViewById(R.id.offline_indication_line_1).setVisibility(View.VISIBLE);
            mNotConnectedView.findViewById(R.id.offline_indication_line_2).setVisibility(View.VISIBLE);
        }
        if (mCurrentStatus == VideoControllerStatus.WRONG_PASSWORD) {
            mErrorMessage.setVisibility(View.VISIBLE);
            mWrongPasswordBottomText.setVisibility(View.VISIBLE);
            mEnterPasswordContainer.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The reverse of onTileSelected: the status-specific detail views are hidden so an unselected
     * tile shows only its summary.
     */
    public void onTileDeselected() {

        mIsTileSelected = false;
        if (mCurrentStatus == VideoControllerStatus.OFFLINE) {
            mNotConnectedView.findViewById(R.id.offline_indication_line_1).setVisibility(View.GONE);
            mNotConnectedView.findViewById(R.id.offline_indication_line_2).setVisibility(View.GONE);
        }
        if (mCurrentStatus == VideoControllerStatus.WRONG_PASSWORD) {
            mErrorMessage.setVisibility(View.GONE);
            mWrongPasswordBottomText.setVisibility(View.GONE);
            mEnterPasswordContainer.setVisibility(View.GONE);
        }
    }

    /**
     * The tile's root view is what is dragged; showCroutonMessage also uses it as the crouton's
     * parent.
     */
    public View getDragView() {
        return getView();
    }

    /**
     * Restores what onDragStart hid, choosing each view by the current status. The force-upgrade
     * container returns only when a force upgrade is pending, and the offline and password views
     * only in their own states. The smart zone button is re-evaluated without the tutorial hook.
     */
    public void onDragEnd() {
        if (mForceUpgradeView != null && mForceUpgrade) {
            mForceUpgradeView.findViewById(R.id.video_stream_force_upgrade_container).setVisibility(View.VISIBLE);
        }

        if (mPrivateModeView != null) {
            mPrivateModeView.findViewById(R.id.video_stream_private_mode_button).setVisibility(View.VISIBLE);
        }
        if (mRemoveTileView != null) {
            mRemoveTileView.setVisibility(View.VISIBLE);
        }
        if (mOffLineIndication1 != null) {
            mOffLineIndication1.setVisibility(mCurrentStatus == VideoControllerStatus.OFFLINE ? View.VISIBLE : View.INVISIBLE);
        }
        if (mOffLineIndication2 != null) {
            mOffLineIndication2.setVisibility(mCurrentStatus == VideoControllerStatus.OFFLINE ? View.VISIBLE : View.INVISIBLE);
        }
        if (mOfflineIndicationBar != null) {
            mOfflineIndicationBar.setVisibility(mCurrentStatus == VideoControllerStatus.OFFLINE ? View.VISIBLE : View.INVISIBLE);
        }
        updateSmartZoneVisibility(false);
        if (mErrorMessage != null) {
            mErrorMessage.setVisibility(mCurrentStatus == VideoControllerStatus.OFFLINE || mCurrentStatus == VideoControllerStatus.WRONG_PASSWORD ? View.VISIBLE : View.INVISIBLE);
        }

        if (mWrongPasswordBottomText != null) {
            mWrongPasswordBottomText.setVisibility(mCurrentStatus == VideoControllerStatus.WRONG_PASSWORD ? View.VISIBLE : View.INVISIBLE);
        }

        if (mWrongPasswordTopBar != null) {
            mWrongPasswordTopBar.setVisibility(View.VISIBLE);
        }

        if (mEnterPasswordContainer != null) {
            mEnterPasswordContainer.setVisibility(mCurrentStatus == VideoControllerStatus.WRONG_PASSWORD ? View.VISIBLE : View.INVISIBLE);
        }

        if (mMessageFlach != null) {
            mMessageFlach.setVisibility(View.VISIBLE);
        }
        if (mVideoBottomView != null) {
            mVideoBottomView.setVisibility(View.VISIBLE);
        }
    }


    /**
     * Hides the overlays, the remove button and the message panel, and cancels any crouton, so
     * only the bare video moves during the drag.
     */
    public void onDragStart() {
        if (mForceUpgradeView != null) {
            mForceUpgradeView.findViewById(R.id.video_stream_force_upgrade_container).setVisibility(View.GONE);
        }
        if (mPrivateModeView != null) {
            mPrivateModeView.findViewById(R.id.video_stream_private_mode_button).setVisibility(View.GONE);
        }

        if (mCurrentCrouton != null) {
            mCurrentCrouton.cancel();
        }

        if (mRemoveTileView != null) {
            mRemoveTileView.setVisibility(View.GONE);
        }
        View offLineIndication1 = mNotConnectedView.findViewById(R.id.offline_indication_line_1);
        if (offLineIndication1 != null) {
            offLineIndication1.setVisibility(View.INVISIBLE);
        }
        View offLineIndication2 = mNotConnectedView.findViewById(R.id.offline_indication_line_2);
        if (offLineIndication2 != null) {
            offLineIndication2.setVisibility(View.INVISIBLE);
        }
        if (mOfflineIndicationBar != null) {
            mOfflineIndicationBar.setVisibility(View.INVISIBLE);
        }
        if (mVideoBottomView != null) {
            mVideoBottomView.setVisibility(View.INVISIBLE);
        }
        if (mErrorMessage != null) {
            mErrorMessage.setVisibility(View.INVISIBLE);
        }
        if (mWrongPasswordBottomText != null) {
            mWrongPasswordBottomText.setVisibility(View.INVISIBLE);
        }
        if (mMessageFlach != null) {
            mMessageFlach.setVisibility(View.GONE);
        }

        if (mWrongPasswordTopBar != null) {
            mWrongPasswordTopBar.setVisibility(View.INVISIBLE);
        }

        if (mEnterPasswordContainer != null) {
            mEnterPasswordContainer.setVisibility(View.INVISIBLE);
        }
    }


    /**
     * Hook called on each resume and whenever the stream starts playing; it does nothing here.
     */
    protected void setShareItemStatus() {

    }

    /**
     * Shows the push-to-talk hint without a button and closes it after 3000 ms. Nothing happens if
     * the panel is already open.
     */
    protected void displayPttDialog() {
        if (mMessageFlach != null && !mMessageFlach.isOpened()) {
            mMessageFlachButtonRight.setVisibility(View.GONE);
            mMessageFlachText.setText(mActivity.getString(R.string.ptt_single_tap));
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (mMessageFlach != null && mMessageFlach.isOpened()) {
                        mMessageFlach.close();
                    }
                }
            }, 3000);
            mMessageFlach.open();
        }
    }

    /**
     * Every live-video controller asks the base class for an RTSP tunnel.
     */
    @Override
    public boolean shouldOpenRTSPTunnel() {
        return true;
    }

    /**
     * The button shows only with an SD card present, on a CCTV stand, and when the camera allows
     * it. The tutorial hook fires only on a hidden-to-visible change when canShowTutorial is true.
     * For example, a first poll that sees a card on a SEC_IN stand calls onSmartZoneBtnDisplayed
     * once, and later polls pass false.
     */
    private void updateSmartZoneVisibility(boolean canShowTutorial) {
        boolean shouldDisplaySmartBtn = mLastSDisIn && mCamera.shouldDisplaySmartZoneBtn() && mIsCCTV;
        int visivility = shouldDisplaySmartBtn ? View.VISIBLE : View.INVISIBLE;
        if (canShowTutorial && mSmartZoneButton.getVisibility() != View.VISIBLE && visivility == View.VISIBLE) {
            mCamera.onSmartZoneBtnDisplayed();
        }
        mSmartZoneButton.setVisibility(visivility);
    }


    /**
     * One instance is shared by both privacy buttons, so either button runs the same toggle.
     */
    private class PrivacyClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            onPrivacyClickListener();
        }
    }

    /**
     * Result of a user toggle. onSuccess receives the new state, for example false after turning
     * the microphone off, and onFail is called on any refusal or request failure.
     */
    public interface CameraSyncherCallback {
        public void onSuccess(boolean newStatus);

        public void onFail();
    }

}
