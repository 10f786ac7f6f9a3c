package com.zentetor.consumer.fx.activities;

import android.os.Bundle;
import android.view.ViewGroup;

import com.zentetor.consumer.fx.R;
import com.zentetor.consumer.fx.communication.listeners.OnRequestCompletedListener;
import com.zentetor.consumer.fx.controllers.VideoControllerWithPanel;
import com.zentetor.consumer.fx.managers.CameraManager;

/**
 * The phone's live view of one camera ("camera_extra"): its video with the camera's controls
 * below it. The controller connects the camera and shows what the connection does; the screen
 * answers the relay's timeout, as the other camera screens do.
 */
public class VideoLiveActivity extends VideoBaseActivity implements CameraConnectedActivity.CameraConnected {

    private VideoControllerWithPanel mVideoController;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String cameraId = getIntent().getStringExtra("camera_extra");
        // An unknown camera id sends the user to the camera list; no layout is set and
        // mVideoController stays null.
        if (!CameraManager.getInstance().containsCamera(cameraId)) {
            CameraListActivity.startAndFold(this);
            return;
        }
        setContentView(R.layout.video_player_layout);
        getActionBar().setTitle(CameraManager.getInstance().getCamera(cameraId).getName());

        mVideoController = new VideoControllerWithPanel(cameraId, this);
        mVideoContainer = findViewById(R.id.video_container);
        mVideoView = mVideoController.getView();
        ((ViewGroup) mVideoContainer).addView(mVideoView);
        ((ViewGroup) findViewById(R.id.cameras_menu_container)).addView(mVideoController.getCamerasMenu());
        // The controller restores its own state from the saved bundle.
        mVideoController.onCreate(savedInstanceState);
        // The phone's one controller is the selected one, and its video zooms.
        mVideoController.onTileSelected();
        mVideoController.enableDigitalZoom(true, null);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Null when onCreate returned early for an unknown camera.
        if (mVideoController != null) {
            mVideoController.onResume();
        }
    }

    @Override
    protected void onPause() {
        // The controller pauses before the activity does.
        if (mVideoController != null) {
            mVideoController.onPause();
        }
        super.onPause();
    }

    /**
     * The controller connects the camera itself.
     */
    @Override
    protected void connectToCamera() {
    }

    @Override
    public boolean shouldOpenRTSPTunnel() {
        // Live video needs the RTSP tunnel.
        return true;
    }

    /**
     * The controller shows what the connection does.
     */
    @Override
    public OnRequestCompletedListener getCameraConnectListener() {
        return new OnRequestCompletedListener() {
            @Override
            public void onRequestCompleted() {
            }

            @Override
            public void onFailed(String error) {
            }
        };
    }
}
