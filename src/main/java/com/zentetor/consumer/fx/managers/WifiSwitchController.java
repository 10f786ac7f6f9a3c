/*
 * Reconnects to a camera after it changed wireless network. tryConnectingToCamera starts attempt
 * 1, and each failed connect starts the next attempt. A failure on attempt MAX_RETRIES opens the
 * troubleshooter. Both the success report and the troubleshooter are posted to mUiHandler, so they
 * run on the handler's thread whichever thread calls back. All four fields are set once in the
 * constructor.
 */
package com.zentetor.consumer.fx.managers;

import android.content.Intent;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;

import com.zentetor.consumer.fx.R;
import com.zentetor.consumer.fx.activities.TroubleshootActivity;
import com.zentetor.consumer.fx.communication.listeners.OnRequestCompletedListener;
import com.zentetor.consumer.fx.entities.Camera;
import com.zentetor.consumer.fx.fragments.Troubleshoot.TroubleshootBaseFragment;
import com.zentetor.consumer.fx.utils.ProgressDialogManager;
import com.zentetor.consumer.fx.utils.Toaster;

/**
 * After the camera moved to another wireless network: connects to it again (up to three tries)
 * and reports back, or sends the user to the troubleshooter.
 */
public class WifiSwitchController {

    /**
     * Counts attempts from 1, so three attempts are made in all.
     */
    private static final int MAX_RETRIES = 3;

    private final Camera mCamera;
    private final Handler mUiHandler;
    private final FragmentActivity mActivity;
    private final OnSwitchWifiListener mListener;

    public interface OnSwitchWifiListener {
        void onFinishAfterWifiChange();
    }

    public WifiSwitchController(Camera camera, Handler uiHandler, FragmentActivity activity, OnSwitchWifiListener listener) {
        mCamera = camera;
        mUiHandler = uiHandler;
        mActivity = activity;
        mListener = listener;
    }

    public void tryConnectingToCamera() {
        // Starting at 1 makes MAX_RETRIES the total number of attempts, not the number of retries
        // after the first one.
        connectToCamera(1);
    }

    private void connectToCamera(final int retryNumber) {
        mCamera.connect(true, new OnRequestCompletedListener() {
            @Override
            public void onRequestCompleted() {
                mUiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        mListener.onFinishAfterWifiChange();
                    }
                });
            }

            @Override
            public void onFailed(String failureMessage) {
                // Trace: attempt 1 fails and starts 2, attempt 2 fails and starts 3, attempt 3
                // fails and retryNumber equals 3, so the troubleshooter opens.
                if (retryNumber == MAX_RETRIES) {
                    openTroubleshooter();
                } else {
                    // The next attempt starts straight from the failure callback, with no delay
                    // between tries.
                    connectToCamera(retryNumber + 1);
                }
            }
        });
    }

    /**
     * Public, so a caller can also send the user to the troubleshooter without going through the
     * retries.
     */
    public void openTroubleshooter() {
        mUiHandler.post(new Runnable() {
            @Override
            public void run() {
                // The progress dialog is dismissed and the failure is toasted before the
                // troubleshooter opens, so neither is left over it.
                ProgressDialogManager.dismiss();
                Toaster.show(R.string.failed_to_connect_to_camera);
                Intent intent = new Intent(mActivity, TroubleshootActivity.class);
                intent.putExtra("camera_extra", mCamera.getId());
                intent.putExtra("troubleshootExtra", TroubleshootBaseFragment.TroubleshootReasons.SwitchWifi);
                // Request code 0; the result comes back to mActivity's onActivityResult.
                mActivity.startActivityForResult(intent, 0);
            }
        });
    }
}
