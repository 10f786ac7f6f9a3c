/*
 * Plays a single video in a fragment with its own controls and the controls' auto-hide, and lets
 * the user share it. onCreateView wires the views from the fragment arguments.
 * onResume/resumeVideo and onPause/onPaused (plus the public pauseVideo) drive playback, the
 * broadcast receivers and a one-second progress timer. Setting a URI on mPlaybackVideoView starts
 * preparation, and its prepared, completion and error callbacks update the controls and the shared
 * position and flag fields. When the arguments carry recording info, the playable URL is fetched
 * through RequestsManager before playing, before sharing, or when playback fails. For
 * camera-hosted videos, a local broadcast about the camera connection rewrites the URL's host part
 * and restarts playback.
 */
package com.zentetor.consumer.fx.fragments;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.zentetor.consumer.fx.R;
import com.zentetor.consumer.fx.communication.listeners.OnRequestCompletedListener;
import com.zentetor.consumer.fx.communication.requests.bralelor.StreamVodRequest;
import com.zentetor.consumer.fx.communication.responses.bralelor.GetTimeLineResponse;
import com.zentetor.consumer.fx.communication.responses.bralelor.StorageDownloadResponse;
import com.zentetor.consumer.fx.entities.Camera;
import com.zentetor.consumer.fx.listeners.RequestListener;
import com.zentetor.consumer.fx.managers.CameraManager;
import com.zentetor.consumer.fx.managers.RequestsManager;
import com.zentetor.consumer.fx.utils.FlirDateUtils;
import com.zentetor.consumer.fx.utils.GoogleAnalyticsTracker;
import com.zentetor.consumer.fx.utils.ImageManager;
import com.zentetor.consumer.fx.utils.Logger;
import com.zentetor.consumer.fx.utils.StringUtils;
import com.zentetor.consumer.fx.utils.Toaster;
import com.zentetor.consumer.fx.utils.VideoLayoutsController;
import com.zentetor.consumer.fx.utils.VideoMergerExecuter;
import com.zentetor.consumer.fx.utils.VideoShareExecuter;
import com.zentetor.consumer.fx.views.TouchTextureVideoView;

import java.util.Calendar;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Hosting activities can implement OnSizeChangeListener to get full-screen toggles. Other
 * listeners are injected through the public setters, and the argument keys below configure the
 * instance.
 */
public class NativeVideoPlayerFragment extends Fragment {
    private static final String LOG_TAG = NativeVideoPlayerFragment.class.getSimpleName();

    public static final String RECORDING_INFO = "RECORDING_INFO";
    public static final String URL = "url";
    public static final String THUMBNAIL = "thumbnail";
    public static final String VIDEO_TYPE = "videoType";
    public static final String FULL_SCREEN_SUPPORTED = "fullScreenSupported";
    public static final String ACTION_BAR_SUPPORTED = "actionBarSupported";
    public static final String SHARE_EXECUTER_ENABLED = "shareExecuterEnabled";
    public static final String SHARE_ON_SCREEN_ENABLED = "shareOnScreenEnabled";
    public static final String SHARE_ENABLED = "shareEnabled";
    public static final String CAMERA_ID = "camera_extra";
    public static final String VIDEO_OFFSET = "videoOffset";
    public static final String ZOOM_ENABLED = "ZOOM_ENABLED";
    /**
     * Sentinel URL. resumeVideo stores it when no URL was given, and startVideo treats it as
     * "fetch the real URL from the recording info first".
     */
    private static final String GARBAGE_URL = "http://www.some_url.com";
    /**
     * Cleared by the first real startVideo call, so later resumes do not auto-start playback
     * again.
     */
    private boolean mIsFirstRun = true;

    private ImageButton mControllerPlayPause;
    private TextView mControllerVideoLength;
    private TextView mControllerCurrentPosition;
    private TextView mControllerZoomLevel;
    private SeekBar mControllerSeekBar;
    private TouchTextureVideoView mPlaybackVideoView;
    private Handler mHandler;
    private Timer mTimer;
    private TimerTask mTimerTask;
    private View mVideoControllers;
    private View mShareOnScreenButton;
    private String mVideoUrl;
    private VideoMergerExecuter.VideoTypes mVideoType;
    /**
     * Set once onPrepared has run. resumeVideo restarts the progress timer only in that case.
     */
    private boolean mVideoLoaded = false;
    /**
     * True while the seek bar thumb is dragged. It keeps the layouts controller from hiding the
     * controls and is read through isSeeking.
     */
    private boolean mIsSeeking = false;
    private ImageView mThumbnail;
    private VideoShareExecuter mVideoShareExecuter;
    private OnVideoListener mVideoListener;
    private OnGoogleAnalyticsListener mGoogleAnalyticsListener;
    private OnShareListener mOnShareListener;
    private boolean mIsShareEnabled = true;
    private boolean mIsShareOnScreenEnabled = false;

    private ProgressBar mVideoProgressBar;
    private boolean mEnableVideoShareExecutor = true;
    /**
     * Set by pauseVideo and cleared by resumeVideo. If the video finishes preparing while this is
     * set, onPrepared pauses it immediately.
     */
    private boolean mIsVideoExternallyPaused;
    private String mCameraId;
    /**
     * True exactly when a camera id argument was supplied. It gates the connection receiver and
     * the camera branch of the error handler.
     */
    private boolean mIsVideoPlayedOnCamera = false;
    /**
     * Limits the URL refresh in onError to one attempt. onPrepared clears it again after a
     * successful load.
     */
    private boolean mIsRecordingUrlReloaded = false;

    // handle change of size (full screen toggle)
    private OnSizeChangeListener mOnSizeChangeListener;

    /**
     * Start position in milliseconds taken from VIDEO_OFFSET. onPrepared applies it once and then
     * zeroes it.
     */
    private int mVideoOffset = 0;

    // a utility class to handle all logic of showing/hiding all layouts on the video player
    private VideoLayoutsController mVideoLayoutsController = new VideoLayoutsController(new Handler(),
            new VideoLayoutsController.OnHideListener() {
        // Hiding is refused while the user drags the seek bar, so the controls stay visible during
        // a seek.
        @Override
        public boolean canHideLayouts() {
            return !isSeeking();
        }
    });

    private boolean mIsInFullScreen = false;

    /**
     * Registered in resumeVideo and unregistered in onPaused, and only for camera-hosted videos.
     */
    private BroadcastReceiver mCameraConnectionMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String requestType = intent.getStringExtra("request_type");
            String url = intent.getStringExtra("http_base_url");
            int pathStart = mVideoUrl.indexOf("/", 10);
            if (pathStart >= 0) {
                mVideoUrl = url + mVideoUrl.substring(pathStart);
            }
            // Playback restarts only once the camera request completes, and not while the
            // thumbnail still hides the player.
            if (requestType.equals("on_request_completed") && !isOnThumbnailMode()) {
                startVideo();
            }
        }
    };
    /**
     * Last playback position in milliseconds. pauseVideoView saves it, and onPrepared seeks back
     * to it after a reload.
     */
    private int mCurrentPosition;

    //////////////////Life cycle/////////////////
    //region
    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        View openedPlaybackView = inflater.inflate(
                R.layout.native_video_fragment,
                container, false);
        setUiViews(openedPlaybackView);
        // Needed for onCreateOptionsMenu to be called, which adds the share action.
        setHasOptionsMenu(true);
        return openedPlaybackView;
    }

    /**
     * Reads the arguments and hooks up every control and player callback. The views are looked up
     * here, so it must run before any lifecycle method touches them.
     */
    private void setUiViews(final View view) {
        mControllerPlayPause = (ImageButton) view.findViewById(R.id.playback_controller_play_pause);
        mVideoProgressBar = (ProgressBar) view.findViewById(R.id.custom_progress_bar);
        final Bundle arguments = getArguments();
        if (arguments != null) {
            if (arguments.getBoolean(FULL_SCREEN_SUPPORTED)) {
                View fullScreenBtn = view.findViewById(R.id.full_screen_btn);
                fullScreenBtn.setVisibility(View.VISIBLE);
                fullScreenBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The toggle does nothing unless the hosting activity implements
                        // OnSizeChangeListener (see onAttach).
                        if (mOnSizeChangeListener != null) {

                            final Activity activity = getActivity();
                            if (mIsInFullScreen) {
                                activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                                activity.getActionBar().show();
                            } else {
                                activity.getActionBar().hide();
                                activity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                                                              WindowManager.LayoutParams.FLAG_FULLSCREEN);
                            }
                            // Flipped only after the window flags change, so the listener receives
                            // the new state.
                            mIsInFullScreen = !mIsInFullScreen;
                            mOnSizeChangeListener.onSizeChange(mIsInFullScreen);
                        }
                    }
                });
            }

            if (arguments.getBoolean(ACTION_BAR_SUPPORTED)) {
                // Lets the layouts controller show and hide the action bar together with the video
                // controls.
                mVideoLayoutsController.setActionBar(getActivity().getActionBar());
            }

            mVideoUrl = arguments.getString(URL);

            // Defaults to true. When false, mVideoShareExecuter stays null and every use of it
            // below is guarded by this flag.
            mEnableVideoShareExecutor = arguments.getBoolean(SHARE_EXECUTER_ENABLED, true);
            mIsShareOnScreenEnabled = arguments.getBoolean(SHARE_ON_SCREEN_ENABLED, false);
            mCameraId = arguments.getString(CAMERA_ID, null);
            // A video counts as played on the camera exactly when a camera id argument is present.
            mIsVideoPlayedOnCamera = mCameraId != null;
            mVideoType = (VideoMergerExecuter.VideoTypes) arguments.getSerializable(VIDEO_TYPE);
            switch (mVideoType) {
                case PLAYBACK:
                    GoogleAnalyticsTracker.sendScreenView("Screen playback");
                    break;
                case FLIR_RECAP:
                    GoogleAnalyticsTracker.sendScreenView("Screen FLIR Recap view");
                    break;
                default:
                    break;
            }
            mIsShareEnabled = arguments.getBoolean(SHARE_ENABLED, true);

            // The executer downloads the video and calls back with a local Uri, which is then
            // offered to other apps through an ACTION_SEND chooser typed video/mp4.
            if (mEnableVideoShareExecutor) {
                mVideoShareExecuter = new VideoShareExecuter(getActivity(),
                                                             true, mVideoType,
                                                             new VideoShareExecuter.OnVideoDownloadListener() {
                                                                 @Override
                                                                 public void onVideoDownloaded(Uri pathOfDownloadedVideo) {
                                                                     // The download can finish after the fragment is
                                                                     // detached, and starting an activity then would
                                                                     // fail, so it is skipped.
                                                                     if (NativeVideoPlayerFragment.this.isAdded()) {
                                                                         Logger.d(LOG_TAG, "onVideoDownloaded(): pathOfDownloadedVideo" +
                                                                                 pathOfDownloadedVideo);
                                                                         Intent testIntent;
                                                                         testIntent = new Intent(android.content.Intent.ACTION_SEND);
                                                                         testIntent.putExtra(Intent.EXTRA_STREAM, pathOfDownloadedVideo);
                                                                         testIntent.setType("video/mp4");
                                                                         NativeVideoPlayerFragment.this.startActivity(testIntent);
                                                                     }
                                                                 }

                                                                 @Override
                                                                 public void onCancel() {
                                                                     Logger.d(LOG_TAG, "video Download Canceled");
                                                                 }
                                                             }
                );
            }
            // With a thumbnail argument the fragment starts in thumbnail mode: the image covers
            // the player and the button shows "play" until the user taps it.
            if (arguments.containsKey(THUMBNAIL)) {
                mThumbnail = (ImageView) view.findViewById(R.id.video_playback_thumbnail);
                ImageManager.loadImageUrlToImageView(arguments.getString(THUMBNAIL),
                                                     mThumbnail,
                                                     R.drawable.playbacks_image_placeholder);
                mControllerPlayPause.setBackgroundResource(R.drawable.playback_play_selector);

                // With recording info, the real URL is fetched now but not started (shouldStart
                // false). The play button and spinner are switched when that request succeeds.
                if (arguments.containsKey(RECORDING_INFO)) {
                    loadRecordingInfoAndContinue(arguments, false, null);
                } else {
                    mControllerPlayPause.setVisibility(View.VISIBLE);
                    mVideoProgressBar.setVisibility(View.GONE);
                }
            }
            // Read even without a thumbnail. It is applied in onPrepared.
            mVideoOffset = arguments.getInt(VIDEO_OFFSET, 0);
        }
        // Created on the UI thread, so the timer task can post its seek bar updates back to it.
        mHandler = new Handler();
        mControllerVideoLength = (TextView) view.findViewById(R.id.playback_controller_length);
        mControllerCurrentPosition = (TextView) view.findViewById(R.id.playback_controller_current_position);
        mControllerSeekBar = (SeekBar) view.findViewById(R.id.playback_controller_seek_bar);
        mVideoControllers = view.findViewById(R.id.playback_top_controllers);
        mShareOnScreenButton = view.findViewById(R.id.share_video_on_screen_button);
        mShareOnScreenButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view) {
                shareVideo();
            }
        });
        // Pausing saves the position. Playing from thumbnail mode hides the thumbnail and starts
        // preparation through startVideo. Otherwise the prepared player just resumes and the timer
        // restarts.
        mControllerPlayPause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mPlaybackVideoView.isPlaying()) {
                    if (mGoogleAnalyticsListener != null) {
                        mGoogleAnalyticsListener.onVideoPause();
                    }
                    pauseVideoView();
                } else {
                    if (mGoogleAnalyticsListener != null) {
                        mGoogleAnalyticsListener.onVideoPlay();
                    }
                    // Hiding the thumbnail here also ends thumbnail mode, which the connection
                    // receiver and resumeVideo check.
                    if (isOnThumbnailMode()) {
                        mControllerPlayPause.setVisibility(View.GONE);
                        mVideoProgressBar.setVisibility(View.VISIBLE);
                        mThumbnail.setVisibility(View.GONE);
                        startVideo();
                    } else {
                        mPlaybackVideoView.start();
                        startTimers();
                    }
                    mControllerPlayPause.setBackgroundResource(R.drawable.playback_pause_selector);
                }
            }
        });
        // Progress is not applied while dragging. Only the final thumb position is seeked to, in
        // onStopTrackingTouch.
        mControllerSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                mIsSeeking = true;
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                if (mGoogleAnalyticsListener != null) {
                    mGoogleAnalyticsListener.onVideoSeek();
                }
                // The seek bar max is the video duration (set in onPrepared), so progress is a
                // position in milliseconds.
                mPlaybackVideoView.seekTo(mControllerSeekBar.getProgress());
                mIsSeeking = false;
                // Records the release as the latest touch and hands the layouts back to the
                // controller now that seeking has ended.
                mVideoLayoutsController.setLastTouch(Calendar.getInstance());
                mVideoLayoutsController.removeVideoLayouts();
            }
        });
        mPlaybackVideoView = (TouchTextureVideoView) view.findViewById(R.id.playback_video_view);
        mControllerZoomLevel = (TextView) view.findViewById(R.id.zoom_level);
        // Zoom is on unless the ZOOM_ENABLED argument is explicitly false.
        initVideoZoomController(arguments.getBoolean(ZOOM_ENABLED, true));
        mPlaybackVideoView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                mVideoLayoutsController.onVideoTouched();
                return true;
            }
        });
        // Runs every time a URI is set and preparation succeeds. This includes reloads after
        // errors, camera reconnects and URL refreshes.
        mPlaybackVideoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mediaPlayer) {
                mVideoLayoutsController.addInnerLayout(mControllerPlayPause);
                mVideoLayoutsController.addInnerLayout(mVideoControllers);
                mVideoLayoutsController.addInnerLayout(mControllerZoomLevel);
                // When the on-screen share button is shown, the zoom label is pushed down by the
                // button's height on every layout pass so the two do not overlap.
                if (mIsShareOnScreenEnabled) {
                    mVideoLayoutsController.addInnerLayout(mShareOnScreenButton);
                    mShareOnScreenButton.setVisibility(View.VISIBLE);
                    mShareOnScreenButton.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                        @Override
                        public void onGlobalLayout() {
                            mControllerZoomLevel.setTranslationY(mShareOnScreenButton.getHeight());
                        }
                    });
                }
                mVideoProgressBar.setVisibility(View.GONE);
                mPlaybackVideoView.start();
                // At the end of the video, the player rewinds to 0 and resets the seek bar, time
                // label and saved position. It stops the timer and tells mVideoListener.
                mPlaybackVideoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer mp) {
                        cancelTimers();
                        mControllerPlayPause.setBackgroundResource(R.drawable.playback_play_selector);
                        mPlaybackVideoView.seekTo(0);
                        mCurrentPosition = 0;
                        mControllerSeekBar.setProgress(0);
                        mControllerCurrentPosition.setText(FlirDateUtils.milliSecondsToTimer(0));
                        if (mVideoListener != null) {
                            mVideoListener.onVideoEnded();
                        }
                    }
                });
                // The duration is in milliseconds and is used for both the length label and the
                // seek bar range, so seek bar progress equals playback position.
                mControllerVideoLength.setText(FlirDateUtils.milliSecondsToTimer(mPlaybackVideoView.getDuration()));
                mVideoLoaded = true;
                mIsRecordingUrlReloaded = false;
                mControllerPlayPause.setVisibility(View.VISIBLE);
                mControllerSeekBar.setMax(mPlaybackVideoView.getDuration());

                // Restores a position saved by pauseVideoView before a reload and leaves the video
                // paused there. For example, pausing at 42000 ms and then reloading resumes paused
                // at 42000 ms.
                if(mCurrentPosition > 0){
                    mPlaybackVideoView.seekTo(mCurrentPosition);
                    pauseVideoView();
                }

                // The requested offset is applied after the restored position, so it takes
                // precedence. It is zeroed so later reloads do not jump back to it.
                if(mVideoOffset > 0){
                    mPlaybackVideoView.seekTo(mVideoOffset);
                    mVideoOffset = 0;
                }
                mVideoLayoutsController.changeInnerLayoutsVisibility(View.VISIBLE);
                startTimers();
                mVideoLayoutsController.removeVideoLayouts();
                // If pauseVideo was called while preparing, the just-started video is paused and
                // the timer and receivers released again.
                if(mIsVideoExternallyPaused){
                    onPaused();
                }
                // The icon is chosen from the actual playing state after the restore and pause
                // steps above.
                mControllerPlayPause.setBackgroundResource(
                                mPlaybackVideoView.isPlaying() ?
                                R.drawable.playback_pause_selector : R.drawable.playback_play_selector);
            }
        });
        // The label follows the zoom only while zoom is enabled. initVideoZoomController sets the
        // initial text.
        mPlaybackVideoView.setOnZoomChange(new TouchTextureVideoView.OnZoomChange()
        {
            @Override
            public void onZoomChange(float currZoom)
            {
                if (mPlaybackVideoView.isZoomEnabled())
                {
                    mControllerZoomLevel.setText(
                            StringUtils.getZoomLevelString(
                                     currZoom));
                }
            }
        });
        // The return value tells the player whether the error was handled. True is returned when a
        // reconnect or URL refresh is expected to restart playback.
        mPlaybackVideoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                String errorType;
                String errorExtra;

                // Any `what` other than SERVER_DIED is normalised to MEDIA_ERROR_UNKNOWN. The
                // camera check below then matches all such errors.
                switch (what) {
                    case MediaPlayer.MEDIA_ERROR_UNKNOWN:
                        errorType = "MEDIA_ERROR_UNKNOWN (Unspecified media player error)";
                        what = MediaPlayer.MEDIA_ERROR_UNKNOWN;
                        break;
                    case MediaPlayer.MEDIA_ERROR_SERVER_DIED:
                        errorType = "MEDIA_ERROR_SERVER_DIED (Media server died. In this case, " +
                                "the application must release the MediaPlayer object and instantiate a new one)";
                        break;
                    default:
                        errorType = "MEDIA_ERROR_UNKNOWN (Unspecified media player error)";
                        what = MediaPlayer.MEDIA_ERROR_UNKNOWN;
                        break;
                }

                // Unknown extra codes are normalised to MEDIA_ERROR_IO. So an unrecognised extra
                // combined with an unknown `what` counts as an I/O failure for the camera check.
                switch (extra) {
                    case MediaPlayer.MEDIA_ERROR_UNSUPPORTED:
                        errorExtra = "MEDIA_ERROR_UNSUPPORTED (Bitstream is conforming to the related coding standard or file spec, but the media framework does not support the feature)";
                        break;
                    case MediaPlayer.MEDIA_ERROR_MALFORMED:
                        errorExtra = "MEDIA_ERROR_MALFORMED (Bitstream is not conforming to the related coding standard or file spec)";
                        break;
                    case MediaPlayer.MEDIA_ERROR_TIMED_OUT:
                        errorExtra = "MEDIA_ERROR_TIMED_OUT (Some operation takes too long to complete, usually more than 3-5 seconds)";
                        break;
                    case MediaPlayer.MEDIA_ERROR_IO:
                        errorExtra = "MEDIA_ERROR_IO (File or network related operation errors)";
                        break;
                    default:
                        errorExtra = "MEDIA_ERROR_IO (File or network related operation errors)";
                        extra = MediaPlayer.MEDIA_ERROR_IO;
                }

                Logger.e(LOG_TAG, "failed loading video for camera " + mCameraId + ":\n" +
                        "error type = " + errorType + "\nerror extra code = " + errorExtra);

                // The spinner is hidden whatever the outcome, so it never stays on after a
                // failure.
                NativeVideoPlayerFragment.this.mVideoProgressBar.setVisibility(View.GONE);

                // For camera videos, an I/O failure is handled if the camera is offline, or if the
                // URL no longer points at the camera's current tunnel. The connection broadcast
                // then rebuilds the URL and restarts. If the URL already matches the tunnel, the
                // error is returned unhandled.
                if (what == MediaPlayer.MEDIA_ERROR_UNKNOWN && extra == MediaPlayer.MEDIA_ERROR_IO &&
                        mIsVideoPlayedOnCamera) {
                    Camera camera = CameraManager.getInstance().getCamera(mCameraId);
                    if (camera.isConnected()) {
                        if (!mVideoUrl.contains(camera.getHttpTunnelUrl())) {
                            Logger.d(LOG_TAG, "video url changed due to reconnection to camera");
                            return true;
                        } else {
                            return false;
                        }
                    } else {
                        Logger.d(LOG_TAG, "video url changed due to reconnection to camera");
                        return true;
                    }
                }


                // A recorded video gets one URL refresh that also starts playback. The flag blocks
                // a second refresh until a load succeeds.
                if (NativeVideoPlayerFragment.this.getArguments().containsKey(RECORDING_INFO)
                        && !mIsRecordingUrlReloaded) {
                    mIsRecordingUrlReloaded = true;
                    loadRecordingInfoAndContinue(NativeVideoPlayerFragment.this.getArguments(), true, null);
                    return true;
                }
                return false;
            }
        });

    }

    /**
     * Turns zoom on or off on the video view and, when on, shows the current zoom level in the
     * label.
     */
    private void initVideoZoomController(boolean isZoomEnabled)
    {
        if(isZoomEnabled)
        {
            mPlaybackVideoView.setZoomEnabled(true);
            mControllerZoomLevel.setText(
                    StringUtils.getZoomLevelString(
                              mPlaybackVideoView.getCurrentZoom()));
        }
        else
        {
            mPlaybackVideoView.setZoomEnabled(false);
        }

    }

    /**
     * True only while a thumbnail argument was given and its image is still visible, meaning the
     * user has not pressed play yet.
     */
    private boolean isOnThumbnailMode() {
        return mThumbnail != null && mThumbnail.getVisibility() == View.VISIBLE;
    }
    //endregion
    //////////////////Life cycle/////////////////

//////////////////Public/////////////////
//region

    @Override
    public void onAttach(Activity activity){
        super.onAttach(activity);

        // Only activities implementing the interface receive full-screen changes. Otherwise the
        // full-screen button does nothing.
        if(activity instanceof OnSizeChangeListener){
            mOnSizeChangeListener = (OnSizeChangeListener) activity;
        }
    }

    /**
     * Public pause for the host. The flag also makes a preparation that finishes later pause
     * itself in onPrepared.
     */
    public void pauseVideo(){
        mIsVideoExternallyPaused = true;
        onPaused();
    }

    /**
     * Shared pause path for onPause and pauseVideo. It saves the position, then releases the share
     * receivers, the camera connection receiver and the progress timer that resumeVideo set up.
     */
    private void onPaused(){
        pauseVideoView();
        if(mEnableVideoShareExecutor) {
            mVideoShareExecuter.unregisterReceivers();
        }

        if(getActivity() != null && mIsVideoPlayedOnCamera) {
            LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(mCameraConnectionMessageReceiver);
        }
        cancelTimers();
    }

    @Override
    public void onPause() {
        onPaused();
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        resumeVideo();
    }

    /**
     * Public counterpart of pauseVideo and the body of onResume. It re-registers what onPaused
     * released and restarts the timer only for an already prepared video.
     */
    public void resumeVideo(){
        mIsVideoExternallyPaused = false;
        // An empty or missing URL becomes the sentinel, so startVideo falls back to fetching it
        // from the recording info.
        if (TextUtils.isEmpty(mVideoUrl)) {
            mVideoUrl = GARBAGE_URL;
        }

        // start automatically only on the first run and only when no thumbnail is shown
        if (!isOnThumbnailMode() && mIsFirstRun) {
            startVideo();
        }

        // Paired with unregisterReceivers in onPaused and guarded by the same flag.
        if(mEnableVideoShareExecutor) {
            mVideoShareExecuter.registerRecievers();
        }
        if(getActivity() != null && mIsVideoPlayedOnCamera) {
            LocalBroadcastManager.getInstance(getActivity()).registerReceiver(
                    mCameraConnectionMessageReceiver,
                    new IntentFilter(Camera.getIntentForConnectionBroadcast(mCameraId)));
        }

        // Before the first onPrepared there is no duration or position to show, so the timer waits
        // until onPrepared starts it.
        if(mVideoLoaded) {
            startTimers();
        }
    }

    /**
     * Saves the current position before pausing. onPrepared uses it to return to the same spot
     * after the player reloads.
     */
    private void pauseVideoView(){
        mCurrentPosition = mPlaybackVideoView.getCurrentPosition();
        mPlaybackVideoView.pause();
        mControllerPlayPause.setBackgroundResource(R.drawable.playback_play_selector);
    }

    /**
     * Restarts from the beginning. The seek bar, label and saved position are reset first so the
     * timer does not show a stale position.
     */
    public void replayVideo(){
        mControllerPlayPause.setBackgroundResource(R.drawable.playback_pause_selector);
        mPlaybackVideoView.seekTo(0);
        mCurrentPosition = 0;
        mControllerSeekBar.setProgress(0);
        mControllerCurrentPosition.setText(FlirDateUtils.milliSecondsToTimer(0));
        startTimers();
        mPlaybackVideoView.start();
    }

    @Override
    public void onDestroyView() {
        // Playback is stopped before the view hierarchy is torn down.
        mPlaybackVideoView.stopPlayback();
        super.onDestroyView();
    }

    /**
     * Either fetches a URL (sentinel case) or sets the URI on the video view, which starts
     * preparation and later calls onPrepared.
     */
    private void startVideo() {
        // With the sentinel URL, playback waits for the recording info request, which then calls
        // back into startVideo with the real URL. Without recording info nothing happens.
        if (mVideoUrl != null && mVideoUrl.equals(GARBAGE_URL)) {
            if (getArguments().containsKey(RECORDING_INFO)) {
                loadRecordingInfoAndContinue(getArguments(), true, null);
            }
        } else {
            Bundle arguments = getArguments();

            if (arguments != null) {
                mVideoType = (VideoMergerExecuter.VideoTypes) arguments.getSerializable(VIDEO_TYPE);
                switch (mVideoType) {
                    case TIME_LAPSE:
                        GoogleAnalyticsTracker.sendEvent("TimeLapse Event", "Play TimeLapse pressed");
                        break;
                    default:
                        break;
                }
            }
            // Cleared only when a real URI is set, so a sentinel fetch still allows resumeVideo to
            // auto-start.
            mIsFirstRun = false;
            mPlaybackVideoView.setVideoURI(Uri.parse(mVideoUrl));
            mPlaybackVideoView.requestFocus();
        }
    }

    /**
     * Requests a playable URL for the recording described by the RECORDING_INFO argument. On
     * success it stores it in mVideoUrl, optionally starts playback and then notifies the
     * listener. On failure it only hides the spinner and reports the error message.
     */
    private void loadRecordingInfoAndContinue(Bundle arguments,
                                              final boolean shouldStart,
                                              final OnRequestCompletedListener listener) {
        final GetTimeLineResponse.GetTimeLineResponseBody.RecordingInfo recordingInfo =
                (GetTimeLineResponse.GetTimeLineResponseBody.RecordingInfo) arguments.getSerializable(RECORDING_INFO);

        // The request is built from the recording's device, channel and start and end times.
        StreamVodRequest streamVodRequest = new StreamVodRequest(recordingInfo.getDeviceId(),
                recordingInfo.getChannelID(),
                recordingInfo.getStartTime(),
                recordingInfo.getEndTime());

        RequestsManager.getInstance().storageDownload(streamVodRequest, new RequestListener<StorageDownloadResponse>() {
            @Override
            public void onRequestSucceeded(final StorageDownloadResponse response) {
                // Success leaves thumbnail mode's button ready to press, even when shouldStart is
                // false.
                mControllerPlayPause.setVisibility(View.VISIBLE);
                mVideoProgressBar.setVisibility(View.GONE);
                mVideoUrl = response.getUrl();
                if (shouldStart) {
                    startVideo();
                }
                if (listener != null) {
                    listener.onRequestCompleted();
                }
            }

            @Override
            public void onRequestFailed(VolleyError error) {
                // The listener is optional. Without one, a failure only hides the spinner.
                NativeVideoPlayerFragment.this.mVideoProgressBar.setVisibility(View.GONE);

                if(listener != null) {
                    listener.onFailed(error.getMessage());
                }
            }
        });
    }

    /**
     * Both fields are nulled so that startTimers, which only acts when both are null, can create a
     * fresh pair.
     */
    private void cancelTimers(){
        if (mTimer != null && mTimerTask != null) {
            mTimerTask.cancel();
            mTimer.cancel();
            mTimer = null;
            mTimerTask = null;
        }
    }

    /**
     * Starts a one-second refresh of the seek bar and position label, starting immediately. The
     * null check prevents a second timer when called repeatedly, for example from both onPrepared
     * and resumeVideo.
     */
    private void startTimers(){
        if (mTimerTask == null && mTimer == null) {
            // A cancelled Timer cannot be rescheduled, so each start builds a new Timer and
            // TimerTask.
            mTimerTask = new TimerTask() {
                @Override
                public void run() {
                    // TimerTask runs on the Timer's background thread, so view updates are posted
                    // to the UI-thread handler.
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            int bufferPercentage = mPlaybackVideoView.getBufferPercentage();
                            // The integer division happens first. With a max of 65000 ms and 40
                            // percent buffered, 65000 / 100 = 650 and 650 * 40 = 26000.
                            mControllerSeekBar.setSecondaryProgress(mControllerSeekBar.getMax() / 100
                                    * bufferPercentage);
                            int currentPosition = mPlaybackVideoView.getCurrentPosition();
                            mControllerSeekBar.setProgress(currentPosition);
                            mControllerCurrentPosition.setText(FlirDateUtils.milliSecondsToTimer(currentPosition));
                        }
                    });
                }
            };
            mTimer = new Timer();
            mTimer.schedule(mTimerTask, 0, 1000);
        }

    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Add this items to the action bar.
        if(mIsShareEnabled) {
            // The share action is added only when SHARE_ENABLED was not false.
            inflater.inflate(R.menu.share_menu, menu);
        }
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the share item is handled here. Everything else goes to the default handling.
        if (item.getItemId() != R.id.action_share) {
            return super.onOptionsItemSelected(item);
        }
        shareVideo();
        return true;
    }

    /**
     * An injected OnShareListener replaces the built-in flow entirely. Otherwise the video is
     * paused and, if the executer exists, downloaded and shared.
     */
    public void shareVideo(){
        if(mOnShareListener == null) {
            if (mGoogleAnalyticsListener != null) {
                mGoogleAnalyticsListener.onVideoShare();
            }
            pauseVideoView(); // ALWAYS when user clicks share video , we pause the video.
            if (mEnableVideoShareExecutor) {
                if (getArguments().containsKey(NativeVideoPlayerFragment.RECORDING_INFO)) {
                    loadRecordingInfoAndContinue(getArguments(), false, new OnRequestCompletedListener() {
                        @Override
                        public void onRequestCompleted() {
                            // The recording URL is refreshed first, so the download uses the URL
                            // just returned. The file name comes from the URL's hash, so the same
                            // URL always gets the same name.
                            mVideoShareExecuter.downloadAndShareVideo(mVideoUrl,
                                    String.valueOf(mVideoUrl.hashCode()) + ".mp4");
                        }

                        @Override
                        public void onFailed(String errorMessage) {
                            Toaster.show(R.string.bad_download);
                        }
                    });
                } else {
                    // Without recording info, the current URL is shared as is.
                    mVideoShareExecuter.downloadAndShareVideo(mVideoUrl,
                            String.valueOf(mVideoUrl.hashCode()) + ".mp4");
                }
            }
        } else{
            mOnShareListener.onShare();
        }
    }
    /**
     * False when sharing through the executer is disabled, because no executer exists.
     */
    public boolean isShareOperationRunning(){
        if (mVideoShareExecuter != null){
            return mVideoShareExecuter.isRunning();
        }
        else{
            return false;
        }
    }

    public void setOnGoogleAnalyticsListener(OnGoogleAnalyticsListener onGoogleAnalyticsListener) {
        this.mGoogleAnalyticsListener = onGoogleAnalyticsListener;
    }

    public void setVideoListener(OnVideoListener videoListener) {
        this.mVideoListener = videoListener;
    }

    public boolean isSeeking() {
        return mIsSeeking;
    }

    public void setOnShareListener(OnShareListener onShareListener) {
        this.mOnShareListener = onShareListener;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Only on phones: landscape hides the action bar and goes full screen, and portrait
        // restores both. Tablets keep their layout on rotation.
        if(!getResources().getBoolean(R.bool.is_tablet)){
            final Activity activity = getActivity();
            if(activity != null) {
                switch (newConfig.orientation) {
                    case Configuration.ORIENTATION_LANDSCAPE:
                        activity.getActionBar().hide();
                        activity.getWindow().setFlags(
                                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                                WindowManager.LayoutParams.FLAG_FULLSCREEN
                        );
                        break;
                    case Configuration.ORIENTATION_PORTRAIT:
                        activity.getWindow().clearFlags(
                                WindowManager.LayoutParams.FLAG_FULLSCREEN);
                        activity.getActionBar().show();
                        break;
                }
            }
        }
    }

    //endregion Public

//////////////////Classes and Interfaces/////////////////
//region
    public interface OnVideoListener {
        /**
         * Called from the completion callback after the player has rewound to the start.
         */
        public void onVideoEnded();
    }

    /**
     * When set, shareVideo only calls this and skips the pause and download.
     */
    public interface OnShareListener {
        public void onShare();
    }

    /**
     * Analytics hooks fired from the play/pause button, the end of a seek-bar drag and shareVideo.
     */
    public interface OnGoogleAnalyticsListener {

        public void onVideoPlay();

        public void onVideoPause();

        public void onVideoSeek();

        public void onVideoShare();
    }

    /**
     * Receives the new state each time the full-screen button toggles.
     */
    public interface OnSizeChangeListener {
        public void onSizeChange(boolean isFullScreen);
    }
    //endregion Classes and Interfaces

}
