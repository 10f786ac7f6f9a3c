/*
 * Base for screens bound to one camera; only subclasses that implement CameraConnected take part.
 * In onCreate the camera is resolved from the camera_extra intent string, and the screen falls
 * back to the camera list when the ID is missing or unknown. Each resume registers local receivers
 * for that camera's connection results and for the relay timeout, then connects, checking the
 * finder first in direct mode. onPause cancels the camera's scheduler, marks the connection for
 * kill and unregisters both receivers, so resume and pause must pair.
 */
package com.zentetor.consumer.fx.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;

import com.android.volley.VolleyError;
import com.zentetor.consumer.fx.R;
import com.zentetor.consumer.fx.communication.listeners.OnRequestCompletedListener;
import com.zentetor.consumer.fx.entities.Camera;
import com.zentetor.consumer.fx.entities.FinderResponse;
import com.zentetor.consumer.fx.fragments.InputDialogFragment;
import com.zentetor.consumer.fx.listeners.RequestListener;
import com.zentetor.consumer.fx.managers.CameraManager;
import com.zentetor.consumer.fx.managers.RequestsManager;
import com.zentetor.consumer.fx.utils.DialogManager;
import com.zentetor.consumer.fx.utils.Logger;
import com.zentetor.consumer.fx.utils.Toaster;

/**
 * 此类用于管理相机的连接，是否连接到相机取决于Activity是否实现了“CameraConnected”接口
 * 如果您的活动需要管理相机的连接，请实现“CameraConnected”，调用getCamera以获取此活动中的当前相机
 * 如果您的活动不需要管理相机的连接，请不要实现“CameraConnected”
 * 如果intent中传递的相机无效，活动将转到相机列表活动
 * 该类还负责处理relay超时事件
 */
public abstract class CameraConnectedActivity extends BaseConnectivityActivity {

    /** 相机连接相关日志使用的标签，便于与其他日志分开 */
    public static final String CAMERA_CONNECTION_HANDLER_LOG_TAG = "camera connection handler";

    protected Camera mCamera;
    protected boolean mIsFirstCameraPasswordFail = true;

    private static final String LOG_TAG = CameraConnectedActivity.class.getSimpleName();

    public Camera getCamera(){
        return mCamera;
    }

    /**
     * Any relay tunnel timeout broadcast, whatever its extras, opens the timeout dialog.
     */
    private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            showPopUp();
        }
    };

    private BroadcastReceiver mConnectionMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            String type = intent.getStringExtra("request_type");

            // Any request_type other than on_request_completed counts as a failure and forwards
            // request_error. The cast relies on this receiver being registered only for
            // CameraConnected screens.
            if (type.equals("on_request_completed")){
                ((CameraConnected)CameraConnectedActivity.this).getCameraConnectListener().onRequestCompleted();
            } else {
                String error = intent.getStringExtra("request_error");
                    ((CameraConnected) CameraConnectedActivity.this).getCameraConnectListener().onFailed(error);
            }
        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        if (this instanceof CameraConnected) {

            String cameraId = getIntent().getStringExtra("camera_extra");

            // An empty or missing ID folds right away and returns, leaving mCamera null.
            if (TextUtils.isEmpty(cameraId)) {
                Logger.e(LOG_TAG, "error, no camera ID");
                foldToCameraList();
                return;
            }

            mCamera = CameraManager.getInstance().getCamera(getIntent().getStringExtra("camera_extra"));

            // An ID that CameraManager cannot resolve shows a toast with the ID before folding;
            // subclasses such as AreaOfInterestActivity check mCamera for null after
            // super.onCreate.
            if (mCamera == null) {
                Logger.e(LOG_TAG, "error, no camera object");
                Toaster.show(getString(R.string.camera_not_found) + " " + cameraId);
                foldToCameraList();
            }
        }
    }

    @Override
    protected void onResume() {

        super.onResume();

        if (this instanceof CameraConnected) {

            // A null camera folds to the list without registering receivers, and onPause's null
            // check then skips the unregister calls too.
            if (mCamera == null) {
                Logger.e(LOG_TAG, "error, no camera ID");
                foldToCameraList();
                return;
            }

            // Connection results arrive on an action built from this camera's ID, so only its
            // outcomes reach the listener.
            LocalBroadcastManager.getInstance(this).registerReceiver(mConnectionMessageReceiver,
                    new IntentFilter(Camera.getIntentForConnectionBroadcast(mCamera.getId())));

            Logger.i(CAMERA_CONNECTION_HANDLER_LOG_TAG, "called initial connect");

            if (CameraManager.getInstance().isInDirectMode()) {
                RequestsManager.getInstance().getFinderObject(new RequestListener<FinderResponse>() {
                    @Override
                    public void onRequestSucceeded(FinderResponse output) {

                        // The finder decides: a key equal to the camera name, or a key that
                        // differs from this camera's ID, folds to the list, and only a matching
                        // key connects. A failed finder request still connects.
                        if (output.getCameraName().equals(output.getKey())) {
                            foldToCameraList();
                        } else if (output.getKey().equals(mCamera.getId())) {
                            connectToCamera();
                        } else {
                            foldToCameraList();
                        }
                    }

                    @Override
                    public void onRequestFailed(VolleyError output) {
                        Logger.e(LOG_TAG, "Finder request failed for camera " + mCamera.getId() + ", " + output.getMessage());
                        // Try to connect anyway
                        connectToCamera();
                    }
                });
            } else {
                connectToCamera();
            }

            // Registered after the connect call is issued; onPause removes it together with the
            // connection receiver.
            LocalBroadcastManager.getInstance(this).registerReceiver(mMessageReceiver,
                        new IntentFilter("com.flirfx.consumer.relay.tunnel.timeout"));
        }
    }

    protected void showPopUp()
    {
        // OK and cancel both leave for the camera list, so the dialog only acknowledges the
        // timeout.
        DialogManager.showDialog(R.string.relay_timeout_title, R.string.relay_timeout_message, this, new InputDialogFragment.OnDialogInputChoiceListener() {
            @Override
            public void onOk(String s) {
                foldToCameraList();
            }

            @Override
            public void onCancel() {
                foldToCameraList();
            }
        });
    }

    protected void foldToCameraList(){

        CameraListActivity.startAndFold(this);
    }

    protected void connectToCamera(){
        // Does nothing for screens that do not implement CameraConnected or have no camera; the
        // subclass decides whether a tunnel is requested, and the second argument is null.
        if (this instanceof CameraConnected && mCamera != null) {

            Logger.i(CAMERA_CONNECTION_HANDLER_LOG_TAG, "called connect");

            CameraConnected cameraConnectedActivity = (CameraConnected) this;
            mCamera.connect(cameraConnectedActivity.shouldOpenRTSPTunnel(), null);
        }
    }

    @Override
    protected void onPause() {

        super.onPause();

        if (this instanceof CameraConnected && mCamera != null) {

            // Runs on every pause, so the next resume always connects again.
            mCamera.cancelTaskScheduler();

            Logger.i(CAMERA_CONNECTION_HANDLER_LOG_TAG, "called mark for kill");

            mCamera.markConnectionForKill();

            LocalBroadcastManager.getInstance(this).unregisterReceiver(mMessageReceiver);
            LocalBroadcastManager.getInstance(this).unregisterReceiver(mConnectionMessageReceiver);
        }
    }

    /**
     * Implementing this opts a screen into camera handling; it says whether an RTSP tunnel is
     * wanted and supplies the listener for connection results.
     */
    public interface CameraConnected {

        public boolean shouldOpenRTSPTunnel();
        public OnRequestCompletedListener getCameraConnectListener();

    }
}
