/*
 * Shows the camera's wireless networks in a fragment and reacts to that fragment's callbacks. A
 * successful switch resets the camera's connection and lets WifiSwitchController reconnect to it;
 * a failure opens the controller's troubleshooter. When the controller finishes after the change,
 * the screen returns RESULT_OK to its caller and closes.
 */
package com.zentetor.consumer.fx.activities;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import com.zentetor.consumer.fx.R;
import com.zentetor.consumer.fx.entities.Camera;
import com.zentetor.consumer.fx.fragments.CameraWifisFragment;
import com.zentetor.consumer.fx.managers.CameraManager;
import com.zentetor.consumer.fx.managers.WifiSwitchController;
import com.zentetor.consumer.fx.utils.Toaster;

/**
 * Moves a camera ("camera_extra") to another wireless network, picked from those it sees; then
 * connects to it again there, or opens the troubleshooter.
 */
public class SwitchWifiActivity extends BaseConnectivityActivity implements CameraWifisFragment.WifisListListener {

    private Camera mCamera;
    private WifiSwitchController mController;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mCamera = CameraManager.getInstance().getCamera(getIntent().getStringExtra("camera_extra"));
        setContentView(R.layout.switch_wifi_activity);
        getActionBar().setTitle(R.string.available_wifi_networks);
        getActionBar().setDisplayHomeAsUpEnabled(true);
        mController = new WifiSwitchController(mCamera, new Handler(), this, new WifiSwitchController.OnSwitchWifiListener() {
            @Override
            public void onFinishAfterWifiChange() {
                setResult(RESULT_OK, new Intent());
                finish();
            }
        });
        // Added only on first creation; after a recreation the fragment manager restores the
        // fragment with its arguments, so adding it again would stack a second copy.
        if (savedInstanceState == null) {
            CameraWifisFragment wifisFragment = new CameraWifisFragment();
            Bundle arguments = new Bundle();
            arguments.putString("camera_extra", mCamera.getId());
            // The camera's current network goes to the fragment, or null when no status has been
            // read yet.
            arguments.putString("wifiName", mCamera.getCameraStatus() == null ? null : mCamera.getCameraStatus().getWifiNetwork());
            wifisFragment.setArguments(arguments);
            getSupportFragmentManager().beginTransaction().replace(R.id.switch_wifi_fragment_layout, wifisFragment).commit();
        }
    }

    @Override
    public void onSuccess(String wifiName, String wifiPassword) {
        // The old connection is reset first; then the controller tries to reach the camera on its
        // new network.
        mCamera.resetConnection(true);
        mController.tryConnectingToCamera();
    }

    @Override
    public void onFail() {
        mController.openTroubleshooter();
    }

    @Override
    public void onFailedGettingList() {
        // Only a toast; the screen stays open.
        Toaster.show(R.string.errorCantGetWifiListFromCamera);
    }

    @Override
    public void onWifiListRequestCompleted() {
    }

    @Override
    public void onConnectingCameraToWifiCanceled() {
    }

    @Override
    public void onConnectingCameraToWifi() {
    }

    @Override
    public void onNetworkSelected() {
    }

    @Override
    public void onProgressDialogCanceled() {
    }
}
