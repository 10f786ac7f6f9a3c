/*
 * Base for tile controllers that open and close a live connection to one camera, driven by
 * lifecycle calls. onCreate looks up the Camera by id. onResume registers for connection
 * broadcasts and then connects, either at once or, in direct mode, after a finder request answers.
 * onPause cancels scheduled work, marks the connection for kill and unregisters the receivers.
 * Connection work runs only when the concrete subclass also implements CameraConnected, which
 * supplies the listener for results and the choice of whether to open an RTSP tunnel. A generation
 * counter lets onPause void finder replies that arrive after it.
 */
package com.zentetor.consumer.fx.controllers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;

import com.android.volley.VolleyError;
import com.zentetor.consumer.fx.R;
import com.zentetor.consumer.fx.activities.CameraConnectedActivity;
import com.zentetor.consumer.fx.communication.listeners.OnRequestCompletedListener;
import com.zentetor.consumer.fx.entities.Camera;
import com.zentetor.consumer.fx.entities.FinderResponse;
import com.zentetor.consumer.fx.listeners.OnMarshmallowPermissionErrorListener;
import com.zentetor.consumer.fx.listeners.RequestListener;
import com.zentetor.consumer.fx.managers.CameraManager;
import com.zentetor.consumer.fx.managers.RequestsManager;
import com.zentetor.consumer.fx.utils.Logger;
import com.zentetor.consumer.fx.utils.Toaster;
import com.dordatec.components.view.tilelayout.interfaces.IController;

public abstract class CameraConnectedController implements IController {

    private static final String        LOG_TAG                            = CameraConnectedActivity.class.getSimpleName();

    protected boolean                  mIsFirstCameraPasswordFail         = true;
    protected Camera                   mCamera;
    protected Context                  mContext;

    protected String                   mCameraID;

    /**
     * Increased by each finder request and by onPause. A finder callback acts only if the value it
     * captured still matches. For example, resume captures 1 and pause makes the counter 2, so a
     * late reply sees 1 != 2 and does not connect.
     */
    private int                        mFinderGeneration;

    public static final String         CAMERA_CONNECTION_HANDLER_LOG_TAG  = "camera connection handler";

    /**
     * Passes this camera's connection broadcasts to the subclass's listener. A request_type of
     * on_request_completed means success, and any other value is a failure carrying request_error.
     * It casts to CameraConnected, which holds because onResume registers it only for such
     * subclasses. A broadcast without request_type fails on the equals call.
     */
    private BroadcastReceiver          mConnectionMessageReceiver         = new BroadcastReceiver() {

                                                                      @Override
                                                                      public void onReceive(Context context, Intent intent) {

                                                                          String requestType = intent.getStringExtra("request_type");

                                                                          if (requestType.equals("on_request_completed")) {

                                                                              ((CameraConnected) CameraConnectedController.this).getCameraConnectListener().onRequestCompleted();

                                                                          } else {

                                                                              String errorMessage = intent.getStringExtra("request_error");

                                                                              ((CameraConnected) CameraConnectedController.this).getCameraConnectListener().onFailed(errorMessage);

                                                                          }

                                                                      }

                                                                  };

    /**
     * Registered in onResume and unregistered in onPause together with the connection receiver.
     */
    private BroadcastReceiver          mMessageReceiver                   = new BroadcastReceiver() {

                                                                      @Override
                                                                      public void onReceive(Context context, Intent intent) {
                                                                      }
                                                                  };

    protected CameraConnectedController(String cameraID, Context context) {
        mCameraID = cameraID;
        mContext = context;
    }

    /**
     * Fills mCamera from CameraManager. An empty id or an unknown camera leaves mCamera null,
     * which makes onResume, connectToCamera and onPause do nothing. Only the unknown-camera case
     * shows a toast, with the id appended.
     */
    protected void onCreate() {
        if (this instanceof CameraConnected) {
            if (TextUtils.isEmpty(mCameraID)) {
                Logger.e(LOG_TAG, "error, no camera ID");
                return;
            }

            mCamera = CameraManager.getInstance().getCamera(mCameraID);

            if (mCamera == null) {
                Logger.e(LOG_TAG, "error, no camera object");
                Toaster.show(mContext.getString(R.string.camera_not_found) + " " + mCameraID);
            }
        }
    }

    protected void onResume() {
        if (this instanceof CameraConnected && mCamera != null) {
            Logger.i(CAMERA_CONNECTION_HANDLER_LOG_TAG, "called initial connect");
            // The receiver is registered before any connect call is made, so it is in place when
            // the attempt begins; its action is derived from the camera id.
            LocalBroadcastManager.getInstance(mContext)
                                 .registerReceiver(mConnectionMessageReceiver,
                                                   new IntentFilter(Camera.getIntentForConnectionBroadcast(mCamera.getId())));
            if (CameraManager.getInstance().isInDirectMode()) {
                // Captures the new generation so the callbacks below can tell whether a pause or a
                // newer resume has happened since.
                final int generation = ++mFinderGeneration;
                RequestsManager.getInstance().getFinderObject(new RequestListener<FinderResponse>() {
                    @Override
                    public void onRequestSucceeded(FinderResponse object) {
                        // Connects only for a reply keyed to this camera; a reply for another
                        // camera ends the attempt without connecting.
                        if (generation == mFinderGeneration && object.getKey().equals(mCamera.getId())) {
                            connectToCamera();
                        }
                    }

                    @Override
                    public void onRequestFailed(VolleyError volleyError) {
                        String error = "Finder request failed for camera " + mCamera.getId() + ", "
                                       + volleyError.getMessage();
                        Logger.e(LOG_TAG, error);
                        // After a failure, the connect still goes ahead without the finder answer,
                        // unless the generation has moved on.
                        if (generation == mFinderGeneration) {
                            connectToCamera();
                        }
                    }
                });

            } else {
                connectToCamera();
            }
            LocalBroadcastManager.getInstance(mContext)
                                 .registerReceiver(this.mMessageReceiver,
                                                   new IntentFilter("com.flirfx.consumer.relay.tunnel.timeout"));
        }

    }

    public void setOnMarshmallowPermissionErrorListener(OnMarshmallowPermissionErrorListener
            onMarshmallowPermissionErrorListener) {
        if (mCamera != null) {
            mCamera.setOnMarshmallowPermissionErrorListener(onMarshmallowPermissionErrorListener);
        }
    }

    protected void connectToCamera() {
        // Same guard as onResume, so a direct call on a controller without a camera, or without
        // CameraConnected, does nothing.
        if (this instanceof CameraConnected && mCamera != null) {
            Logger.i(CAMERA_CONNECTION_HANDLER_LOG_TAG, "called connect");
            mCamera.connect(((CameraConnected) this).shouldOpenRTSPTunnel(), null);
        }
    }

    public void onPause() {
        if (this instanceof CameraConnected && mCamera != null) {
            mCamera.cancelTaskScheduler();
            // Makes any finder reply still in flight skip its connect.
            mFinderGeneration++;
            Logger.i(CAMERA_CONNECTION_HANDLER_LOG_TAG, "called mark for kill");
            mCamera.markConnectionForKill();
            // Done under the same guard as the registration in onResume, so only receivers that
            // were registered are unregistered.
            LocalBroadcastManager.getInstance(mContext).unregisterReceiver(mMessageReceiver);
            LocalBroadcastManager.getInstance(mContext).unregisterReceiver(mConnectionMessageReceiver);
        }
    }

    public Camera getCamera() {
        return mCamera;
    }

    public interface CameraConnected {

        OnRequestCompletedListener getCameraConnectListener();

        boolean shouldOpenRTSPTunnel();

    }

}
