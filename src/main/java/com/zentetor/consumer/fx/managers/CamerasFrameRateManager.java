/*
 * Tracks which cameras are currently playing video and limits each camera's maximum frame rate to
 * keep several streams light. When a second camera joins, every playing camera is set to 5; when
 * playback drops back to one, that camera is set to 15. Requests are sent without waiting, and
 * their results are only logged.
 */
package com.zentetor.consumer.fx.managers;

import com.zentetor.consumer.fx.communication.listeners.OnRequestCompletedListener;
import com.zentetor.consumer.fx.communication.requests.camera.CameraSetupMaxFramerateRequest;
import com.zentetor.consumer.fx.entities.Camera;
import com.zentetor.consumer.fx.utils.Logger;

import java.util.ArrayList;

public class CamerasFrameRateManager {

    private static final String LOG_TAG = "CamerasFrameRateManager";
    private static CamerasFrameRateManager msCamerasFrameRateManager;
    private ArrayList<Camera> mCurrentlyPlaying = new ArrayList<>();

    public static CamerasFrameRateManager getInstance() {
        if (msCamerasFrameRateManager == null) {
            msCamerasFrameRateManager = new CamerasFrameRateManager();
        }

        return msCamerasFrameRateManager;
    }

    /**
     * Cameras already in the list, as judged by equals, are ignored. A lone camera gets no
     * request; adding a third sends 5 to all three again, including the two already at 5.
     */
    public void addVideoToPlayingCollection(Camera camera) {
        if (!mCurrentlyPlaying.contains(camera)) {
            mCurrentlyPlaying.add(camera);
            if (mCurrentlyPlaying.size() > 1) {
                // more than one camera playing: lower the frame rate of all of them
                for (Camera cameraInMap : mCurrentlyPlaying) {
                    changeFrameRateIfNeeded(cameraInMap, 5);
                }
            }
        }
    }

    /**
     * Only a drop to exactly one camera sends 15 to it. Going from three to two, or removing the
     * last camera, sends nothing.
     */
    public void removeVideoFromPlayingCollection(Camera camera) {
        if (mCurrentlyPlaying.contains(camera)) {
            mCurrentlyPlaying.remove(camera);
            if (mCurrentlyPlaying.size() == 1) {
                // only one camera left playing, so it can go back to the higher frame rate
                for (Camera cameraInMap : mCurrentlyPlaying) {
                    changeFrameRateIfNeeded(cameraInMap, 15);
                }
            }
        }
    }

    /**
     * A failure is only logged, with no retry, and the playing list is left unchanged.
     */
    private void changeFrameRateIfNeeded(final Camera camera, final int frameRate) {
        Logger.d(LOG_TAG, "CameraSetupMaxFramerateRequest with " + frameRate + " request for camera = " + camera.getName());
        camera.setupCamera(new CameraSetupMaxFramerateRequest(frameRate), new OnRequestCompletedListener() {
            @Override
            public void onRequestCompleted() {
                Logger.d(LOG_TAG, "CameraSetupMaxFramerateRequest with " + frameRate + " completed for camera = " + camera.getName());
            }

            @Override
            public void onFailed(String failure) {
                Logger.d(LOG_TAG, "CameraSetupMaxFramerateRequest failed, " + failure);
            }

        });
    }
}
