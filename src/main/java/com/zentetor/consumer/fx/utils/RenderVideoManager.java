/*
 * Singleton that renders a camera's time-lapse video by starting RenderVideoService and reacting
 * to its local broadcasts. start stores the camera id in shared preferences, which isRunning and
 * resume rely on. It then connects to the camera, describes the time-lapse job and launches the
 * service with a URL prefix and a file range. mBroadcastReceiver handles the results: completion
 * saves the video URL, notifies and clears, and failure only pauses. A dead render notifies, marks
 * the status failed and clears. pause stops the service and camera connection but keeps the stored
 * id, while clear also forgets it.
 */
package com.zentetor.consumer.fx.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;

import com.android.volley.VolleyError;
import com.zentetor.consumer.fx.R;
import com.zentetor.consumer.fx.application.FlirFxApplication;
import com.zentetor.consumer.fx.communication.listeners.OnRequestCompletedListener;
import com.zentetor.consumer.fx.communication.responses.camera.DescribeTimeLapseJobResponse;
import com.zentetor.consumer.fx.entities.Camera;
import com.zentetor.consumer.fx.listeners.RequestListener;
import com.zentetor.consumer.fx.managers.CameraManager;
import com.zentetor.consumer.fx.utils.notification.GcmIntentService;
import com.zentetor.consumer.fx.utils.notification.HandleNotificationService;
import com.zentetor.consumer.fx.utils.notification.NotificationSender;

/**
 * Communicates with RenderVideoService
 */
public class RenderVideoManager {
    private static final String LOG_TAG = RenderVideoManager.class.getSimpleName();
    private static final String CAMERA_KEY = "camera_key";

    /**
     * Application context, captured on the first getInstance call.
     */
    private static Context mContext;

    private static RenderVideoManager mInstance;
    private static LocalBroadcastManager mLocalBroadcastManager;
    /**
     * Non-null from service launch until pause, and doubles as the flag that blocks a second
     * launch.
     */
    private Intent mRenderVideoServiceIntent;
    /**
     * Set once the camera connects; the receiver and getCameraName use it, and pause nulls it.
     */
    private Camera mCamera;

    private RenderVideoManager() {
    }

    /**
     * The first call also fills mContext and mLocalBroadcastManager, which every other method
     * needs.
     */
    public static synchronized RenderVideoManager getInstance() {
        if (mInstance == null) {
            mInstance = new RenderVideoManager();
            mContext = FlirFxApplication.getContext();
            mLocalBroadcastManager = LocalBroadcastManager.getInstance(mContext);
        }
        return mInstance;
    }


    /**
     * If the stored id no longer matches a known camera, stored state is cleared. In direct mode
     * the service restarts only for the direct-mode camera. Otherwise nothing happens and the id
     * stays stored.
     */
    public void resume() {
        Camera camera = getCameraFromSharedPrefs();
        if (camera == null) {
            clear();
        } else {
            CameraManager cameraManager = CameraManager.getInstance();
            if (cameraManager.isInDirectMode()) {
                Camera directModeCamera = cameraManager.getDirectModeCamera();
                if (camera.getId().equals(directModeCamera.getId())) {
                    startRenderService(camera);
                }
            } else {
                startRenderService(camera);
            }
        }

    }

    private Camera getCameraFromSharedPrefs() {
        Camera result = null;
        SharedPreferences sharedPreferences = getSharedPrefs();
        String cameraKey = sharedPreferences.getString(CAMERA_KEY, null);
        CameraManager cameraManager = CameraManager.getInstance();
        // Null results both when nothing matching is stored and when CameraManager does not report
        // the stored id.
        if (cameraManager.containsCamera(cameraKey)) {
            Camera camera = cameraManager.getCamera(cameraKey);
            result = camera;
        }
        return result;
    }

    /**
     * Starts creating a video on a specific camera
     */
    public void start(Camera camera) {
        // A null camera or empty id changes nothing, including stored state.
        if (camera == null || TextUtils.isEmpty(camera.getId())) {
            return;
        }

        // commit writes synchronously, so isRunning reports true before the service even starts.
        getSharedPrefs()
                .edit()
                .putString(CAMERA_KEY, camera.getId())
                .commit();

        startRenderService(camera);
    }

    private SharedPreferences getSharedPrefs() {
        return mContext.getSharedPreferences("shared_prefs", Context.MODE_PRIVATE);
    }

    private void startRenderService(final Camera camera) {
        // Only one render runs at once; a start for another camera still overwrites the stored id
        // while the running render continues.
        if (mRenderVideoServiceIntent != null) {
            Logger.d(LOG_TAG, "render service is already running");
            return;
        }

        final OnRequestCompletedListener onConnectionListener = new OnRequestCompletedListener() {
            @Override
            public void onRequestCompleted() {
                // The job id feeds both the describe request and the URL prefix.
                final int jobId = camera.getTimeLapseStatus().getJobId();
                mCamera = camera;
                camera.describeTimeLapseJob(jobId, new RequestListener<DescribeTimeLapseJobResponse>() {
                    @Override
                    public void onRequestSucceeded(DescribeTimeLapseJobResponse response) {
                        // Three filters on one receiver; the single unregisterReceiver call in
                        // pause removes all of them.
                        mLocalBroadcastManager.registerReceiver(mBroadcastReceiver, new IntentFilter("RENDER_VIDEO_DONE"));
                        mLocalBroadcastManager.registerReceiver(mBroadcastReceiver, new IntentFilter("RENDER_VIDEO_FAILED"));
                        mLocalBroadcastManager.registerReceiver(mBroadcastReceiver, new IntentFilter("RENDER_VIDEO_DEAD"));
                        mRenderVideoServiceIntent = new Intent(mContext, RenderVideoService.class);
                        // With tunnel URL T, base path B and jobId 7, the extra is T + B + "e_7_".
                        String baseUrl = camera.getHttpTunnelUrl() + response.getBaseUrl() + "e_" + jobId + "_";
                        mRenderVideoServiceIntent.putExtra("EXTRA_URL", baseUrl);
                        mRenderVideoServiceIntent.putExtra("EXTRA_FIRST", response.getFirstFileId());
                        mRenderVideoServiceIntent.putExtra("EXTRA_LAST", response.getLastFileId());
                        // Seconds since the epoch make names differ for renders started in
                        // different seconds.
                        mRenderVideoServiceIntent.putExtra("EXTRA_VIDEO_NAME", "TimeLapse_" + camera.getId() + "_" + (System.currentTimeMillis() / 1000));
                        // Passes the drawable's resource id, not an image.
                        mRenderVideoServiceIntent.putExtra("EXTRA_WATER_MARK", R.drawable.flir_water_mark);
                        mRenderVideoServiceIntent.putExtra("camera_extra", camera.getId());
                        mContext.startService(mRenderVideoServiceIntent);
                    }

                    @Override
                    public void onRequestFailed(VolleyError error) {
                        String errorMsg = error.getMessage();
                        onError(errorMsg);
                    }
                });

            }

            @Override
            public void onFailed(String errorMessage) {
                onError(errorMessage);
            }

            // Broadcasts the failure action with the message under the same key, then pauses,
            // keeping the stored id so resume can retry.
            private void onError(String errorMsg) {
                Intent intent = new Intent("RENDER_VIDEO_FAILED");
                intent.putExtra("RENDER_VIDEO_FAILED", errorMsg);
                mLocalBroadcastManager.sendBroadcast(intent);
                pause();
            }
        };

        // All the work above runs only after connect reports completion or failure.
        camera.connect(false, onConnectionListener);
    }

    /**
     * Stops service and stops listening to events.
     */
    public void pause() {
        // Stops the service, releases the camera connection, then stops listening.
        if (mRenderVideoServiceIntent != null) {
            mContext.stopService(mRenderVideoServiceIntent);
            mRenderVideoServiceIntent = null;
        }

        if (mCamera != null) {
            mCamera.markConnectionForKill();
            mCamera = null;
        }

        mLocalBroadcastManager.unregisterReceiver(mBroadcastReceiver);
    }

    /**
     * After this isRunning returns false and resume has no camera to restart.
     */
    public void clear() {
        pause();
        getSharedPrefs()
                .edit()
                .remove(CAMERA_KEY)
                .commit();

    }

    /**
     * Returns flag if we're already creating a video for specific camera
     */
    public boolean isRunning() {
        // True from start until clear, even while paused or after a failed attempt.
        return getSharedPrefs().contains(CAMERA_KEY);
    }

    private final BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            // The three extras are checked separately by key, whatever the intent's action.
            String videoUrl = intent.getStringExtra("RENDER_VIDEO_DONE");
            if (videoUrl != null) {
                mCamera.getTimeLapseStatus().setVideoUrl(videoUrl);
                sendNotification(R.string.time_lapse_done_notification);
                // clear unregisters this receiver and nulls mCamera.
                clear();
            }

            String renderVideoError = intent.getStringExtra("RENDER_VIDEO_FAILED");
            if (renderVideoError != null) {
                Logger.d(LOG_TAG, "onReceive():rendering video ERROR: " + renderVideoError);
                // A failure only pauses, so the stored id remains and resume can try again.
                pause();
            }

            String renderVideoErrorDead = intent.getStringExtra("RENDER_VIDEO_DEAD");
            if (renderVideoErrorDead != null) {
                Logger.d(LOG_TAG, "onReceive():rendering video ERROR: " + renderVideoErrorDead);
                sendNotification(R.string.time_lapse_error_notification);
                mCamera.getTimeLapseStatus().setRenderingFailed();
                clear();
            }
        }

        private void sendNotification(int titleResId) {
            // The title resource is formatted with the camera name as its argument.
            String cameraName = mCamera.getName();
            String notificationTitle = mContext.getString(titleResId, cameraName);
            Intent contentIntent = new Intent(mContext, HandleNotificationService.class);
            contentIntent.putExtra("DEVICE_ID", mCamera.getId());
            contentIntent.putExtra("TRIGGER", GcmIntentService.PushTrigger.TIME_LAPSE);
            NotificationSender.sendNotification(contentIntent, notificationTitle);
        }
    };

    /**
     * Valid only while mCamera is set, between connection and pause or clear.
     */
    public String getCameraName() {
        return mCamera.getName();
    }
}
