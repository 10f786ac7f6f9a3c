/*
 * Shows one recorded trigger clip for a camera: onCreate reads the camera, clip URL, date, time
 * and trigger type from intent extras, then initUi places the content and fills an info panel with
 * the date, time, trigger name and a matching icon. displayPlayback is the step that puts a video
 * player fragment in the container, and PlaybackPhotoActivity overrides it to show a photo
 * instead. Player events go through a listener that reports each action to two analytics services,
 * and a rotation shows or hides the info panel.
 */
package com.zentetor.consumer.fx.activities;

import android.content.res.Configuration;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zentetor.consumer.fx.R;
import com.zentetor.consumer.fx.communication.listeners.OnRequestCompletedListener;
import com.zentetor.consumer.fx.communication.responses.camera.VideoListResponse;
import com.zentetor.consumer.fx.entities.Camera;
import com.zentetor.consumer.fx.fragments.NativeVideoPlayerFragment;
import com.zentetor.consumer.fx.managers.CameraManager;
import com.zentetor.consumer.fx.utils.GoogleAnalyticsTracker;
import com.zentetor.consumer.fx.utils.PandaHelper;
import com.zentetor.consumer.fx.utils.VideoMergerExecuter;

import java.util.HashMap;

public class VideoPlaybackActivity extends CameraConnectedActivity implements CameraConnectedActivity.CameraConnected {

    //region Constants
    private static final String LOG_TAG = VideoPlaybackActivity.class.getSimpleName();

    /**
     * Boolean Intent extra.
     * When set, the camera id is passed to the video player fragment.
     */
    public static final String VIDEO_PLAYED_ON_CAMERA = "videoPlayedOnCamera";

    //endregion

    //region Member Variables
    protected String mUrl;
    /**
     * Display strings taken from the intent extras and shown exactly as received.
     */
    private String mDate;
    private String mTime;
    /**
     * Kind of trigger that made the clip; it picks both the label text and the icon in initUi.
     */
    private VideoListResponse.Triggers mTrigger;

    private Camera mCamera;

    private View mPlaybackInfoLayout;
    private TextView mTriggerName;
    //endregion

    //region Life Cycle Override Methods

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Looked up from the "camera_extra" id before anything else. The result is used with no
        // null check for the title, the analytics events and the player arguments, so the id must
        // name a known camera.
        mCamera = CameraManager.getInstance().getCamera(getIntent().getStringExtra("camera_extra"));


        super.onCreate(savedInstanceState);
        setContentView(R.layout.playback_activity);

        getActionBar().setTitle(mCamera.getName());
        getActionBar().setIcon(R.drawable.action_bar_flir_logo);
        getActionBar().setDisplayHomeAsUpEnabled(true);


        mUrl = getIntent().getStringExtra("videoUrlExtra");
        mDate = getIntent().getStringExtra("dateExtra");
        mTime = getIntent().getStringExtra("timeExtra");
        // valueOf needs the extra to match a constant name exactly, case included; a missing extra
        // throws NullPointerException and an unknown name throws IllegalArgumentException, either
        // of which ends onCreate.
        mTrigger = VideoListResponse.Triggers.valueOf(getIntent().getStringExtra("triggerExtra"));

        PandaHelper.send("Playback1_NoAccViewed", mCamera);
        initUi();
    }


    //endregion

    //region Private Methods

    private void initUi() {
        // Kept in a field because onConfigurationChanged toggles it; it must be found before any
        // configuration change reaches this class.
        mPlaybackInfoLayout = findViewById(R.id.playback_portrait_views);
        // Overridable hook; a subclass can place other content here while the info panel below is
        // still filled the same way.
        displayPlayback();

        TextView createDate = (TextView) findViewById(R.id.playback_create_date);
        createDate.setText(mDate);

        TextView time = (TextView) findViewById(R.id.playback_create_time);
        time.setText(mTime);

        mTriggerName = (TextView) findViewById(R.id.playback_trigger_name);
        mTriggerName.setText(mTrigger.toString());

        ImageView triggerImage = (ImageView) findViewById(R.id.playback_trigger_image);

        // Only Manual, Motion and Audio set an icon; a constant not listed here leaves the image
        // with no background.
        switch (mTrigger) {
            case Manual: {
                triggerImage.setBackgroundResource(R.drawable.playback_manual_trigger_icon_big);
            }
            break;
            case Motion: {
                triggerImage.setBackgroundResource(R.drawable.playback_motion_trigger_icon_big);
            }
            break;
            case Audio: {
                triggerImage.setBackgroundResource(R.drawable.playback_mic_trigger_icon_big);
            }
            break;
        }

    }

    protected void displayPlayback() {
        NativeVideoPlayerFragment mNativeVideoPlayerFragment = new NativeVideoPlayerFragment();

        Bundle args = new Bundle();
        args.putSerializable("videoType", VideoMergerExecuter.VideoTypes.PLAYBACK);
        args.putString("url", mUrl);

        // The camera id goes to the fragment only when the launching intent sets
        // VIDEO_PLAYED_ON_CAMERA; with the default of false, the fragment gets only the type and
        // URL.
        boolean isVideoPlayedOnCamera = getIntent().getBooleanExtra(VIDEO_PLAYED_ON_CAMERA, false);
        if (isVideoPlayedOnCamera) {
            args.putString("camera_extra", mCamera.getId());
        }

        mNativeVideoPlayerFragment.setArguments(args);

        //google analytics (send events on player actions)
        mNativeVideoPlayerFragment.setOnGoogleAnalyticsListener(getPlaybackAnalyticsListener(mCamera));

        // replace swaps out any fragment already in the container.
        getSupportFragmentManager().beginTransaction().replace(R.id.native_video_fragmet_container,
                mNativeVideoPlayerFragment).commit();
    }

    /**
     * Public and static, needing only a camera, so it holds no reference to this activity. Each
     * player callback sends a Google Analytics event and a matching PandaHelper event tagged with
     * the camera; play and pause share one event name and differ only by their "Action" value.
     */
    public static NativeVideoPlayerFragment.OnGoogleAnalyticsListener getPlaybackAnalyticsListener(final Camera camera) {
        return new NativeVideoPlayerFragment.OnGoogleAnalyticsListener() {
             @Override
             public void onVideoShare() {
                 GoogleAnalyticsTracker.sendEvent("Playback Event", "Playback share pressed");

                 PandaHelper.send("Playback1_ShareButton", camera);
             }

             @Override
             public void onVideoSeek() {
                 GoogleAnalyticsTracker.sendEvent("Playback Event", "Playback seek changed");

                 PandaHelper.send("Playback1_ProgressBar", camera);
             }

             @Override
             public void onVideoPlay() {
                 GoogleAnalyticsTracker.sendEvent("Playback Event", "Playback play pressed");
                HashMap<String,String> ppValues = new HashMap<>();
                ppValues.put("Action", "Play");
                PandaHelper.send("Playback1_StreamButton", ppValues, camera);
             }

             @Override
             public void onVideoPause() {
                 GoogleAnalyticsTracker.sendEvent("Playback Event", "Playback pause pressed");
         HashMap<String,String> ppValues = new HashMap<>();
                 ppValues.put("Action", "Pause");
                 PandaHelper.send("Playback1_StreamButton", ppValues, camera);
             }
         };
    }
    //endregion

    //region Override Methods


    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Shows the info panel in portrait and hides it in landscape; any other orientation value
        // leaves it as it is. The super call comes after the toggle.
        switch (newConfig.orientation) {
            case Configuration.ORIENTATION_PORTRAIT:
                mPlaybackInfoLayout.setVisibility(View.VISIBLE);
                break;
            case Configuration.ORIENTATION_LANDSCAPE:
                mPlaybackInfoLayout.setVisibility(View.GONE);
                break;
        }

        super.onConfigurationChanged(newConfig);
    }

    @Override
    public OnRequestCompletedListener getCameraConnectListener() {
        // Both callbacks do nothing, so this screen takes no action on connect success or failure.
        return new OnRequestCompletedListener() {
            @Override
            public void onRequestCompleted() {
                // Nothing to do here.
            }

            @Override
            public void onFailed(String reason) {
                //nothing to do here.
            }
        };
    }

    @Override
    public boolean shouldOpenRTSPTunnel() {
        return true;
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Home, the up arrow, goes through onBackPressed so it also sends the back event; other
        // items go to the base class.
        boolean handled = false;

        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                handled = true;
                break;

            default:
                handled = super.onOptionsItemSelected(item);
                break;
        }

        return handled;
    }

    @Override
    public void onBackPressed() {
        // The back event is sent after the base handling, tagged with the camera read in onCreate.
        super.onBackPressed();
        PandaHelper.send("Playback1_BackButton",mCamera);
    }
    //endregion

}
