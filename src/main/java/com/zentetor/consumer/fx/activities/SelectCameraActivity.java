/*
 * Lets the user type the id printed on a camera, then joins the camera's own Wi-Fi network. Once
 * connected, the camera list takes over from this screen. The connection attempt runs in
 * ConnectivityUtils and reports back through a listener. onPause cancels the attempt, so the
 * screen has to stay in front until it ends.
 */
package com.zentetor.consumer.fx.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.zentetor.consumer.fx.R;
import com.zentetor.consumer.fx.managers.CameraManager;
import com.zentetor.consumer.fx.utils.ConnectivityUtils;
import com.zentetor.consumer.fx.utils.ProgressDialogManager;
import com.zentetor.consumer.fx.utils.Toaster;

/**
 * Finding a camera that is not on a network yet: the user gives the id printed on the camera, and
 * the phone joins the camera's own network, after which the camera list shows it in direct mode.
 */
public class SelectCameraActivity extends BaseConnectivityActivity {

    /**
     * @param shouldFinishCaller whether the calling screen closes
     */
    public static void start(Activity activity, boolean shouldFinishCaller) {
        activity.startActivity(new Intent(activity, SelectCameraActivity.class));
        if (shouldFinishCaller) {
            activity.finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.scan_activity);
        getActionBar().setTitle(R.string.add_camera);
        final EditText cameraIdInput = (EditText) findViewById(R.id.camera_id_input);
        findViewById(R.id.btnScan).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Surrounding spaces are trimmed before the id is checked. An invalid id only
                // shows a toast, and no network is joined.
                String cameraId = cameraIdInput.getText().toString().trim();
                if (!CameraManager.isIdValid(cameraId)) {
                    Toaster.show(R.string.incorrect_id);
                    return;
                }
                joinCameraNetwork(cameraId);
            }
        });
    }

    private void joinCameraNetwork(String cameraId) {
        ProgressDialogManager.show(this);
        // The network name is "FX-" followed by the id, so an id ABC123 means network FX-ABC123. A
        // progress dialog covers the wait, and each outcome dismisses it.
        ConnectivityUtils.connectToWifi("FX-" + cameraId, null, new ConnectivityUtils.OnConnectionListener() {
            @Override
            public void onConnect() {
                ProgressDialogManager.dismiss();
                CameraListActivity.startAndFold(SelectCameraActivity.this);
            }

            @Override
            public void onTimeout() {
                ProgressDialogManager.dismiss();
                Toaster.show(R.string.failed_connecting_to_wifi);
            }
        });
    }

    @Override
    protected void onPause() {
        // Leaving the screen stops the pending connection attempt before the base class pauses.
        ConnectivityUtils.cancelTasks();
        super.onPause();
    }
}
