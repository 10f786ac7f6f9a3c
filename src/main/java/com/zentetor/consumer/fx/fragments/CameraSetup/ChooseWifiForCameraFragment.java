/*
 * Embeds CameraWifisFragment with the camera id and acts as its WifisListListener. When a network
 * name and password come back through onSuccess, this step is replaced by the tunnel fragment from
 * ClassLoader. That fragment gets the camera id, the network name and the password, and the change
 * goes on the back stack. Failures show toasts, and a canceled connection goes back one setup
 * step. mCamera must be set before the view is created, since its id is read here.
 */
package com.zentetor.consumer.fx.fragments.CameraSetup;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zentetor.consumer.fx.R;
import com.zentetor.consumer.fx.fragments.CameraWifisFragment;
import com.zentetor.consumer.fx.managers.ClassLoader;
import com.zentetor.consumer.fx.utils.ProgressDialogManager;
import com.zentetor.consumer.fx.utils.Toaster;

/**
 * Setup step: the wireless network the camera joins to reach the cloud, picked from the networks
 * the camera sees. Once the camera has the network, the camera is looked for on the cloud.
 */
public class ChooseWifiForCameraFragment extends CameraSetupFragment implements CameraWifisFragment.WifisListListener {

    public ChooseWifiForCameraFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.choose_wifi_fragment, container, false);
        // This is the platform action bar, reached through the activity.
        getActivity().getActionBar().setTitle(R.string.camera_setup);
        // On a restore the child manager brings back the network list, so it is added only on a
        // fresh creation.
        if (savedInstanceState == null) {
            CameraWifisFragment wifisFragment = new CameraWifisFragment();
            Bundle arguments = new Bundle();
            // The key "camera_extra" carries the camera id both here and to the tunnel fragment.
            arguments.putString("camera_extra", mCamera.getId());
            wifisFragment.setArguments(arguments);
            getChildFragmentManager().beginTransaction().replace(R.id.camera_wifis_layout, wifisFragment).commit();
        }
        return view;
    }

    @Override
    public void onSuccess(String wifiName, String wifiPassword) {
        // Called before leaving this step, as the status step does before its summary.
        callBackProgressListener();
        Fragment tunnelFragment = ClassLoader.getTunnelCameraFragment();
        Bundle arguments = new Bundle();
        arguments.putString("camera_extra", mCamera.getId());
        arguments.putString("wifiName", wifiName);
        arguments.putString("password", wifiPassword);
        tunnelFragment.setArguments(arguments);
        // On the back stack, so Back returns to the network choice; commitAllowingStateLoss
        // because the callback may come after state is saved.
        getFragmentManager().beginTransaction().replace(R.id.camera_set_up_container, tunnelFragment)
                .addToBackStack(null).commitAllowingStateLoss();
    }

    @Override
    public void onFail() {
        // Only this failure dismisses the progress dialog; a failure to get the list shows a toast
        // alone.
        ProgressDialogManager.dismiss();
        Toaster.show(R.string.errorCantSetCameraWifiAP);
    }

    @Override
    public void onFailedGettingList() {
        Toaster.show(R.string.errorCantGetWifiListFromCamera);
    }

    @Override
    public void onWifiListRequestCompleted() {
    }

    @Override
    public void onConnectingCameraToWifiCanceled() {
        // Canceling the camera's connection returns to the previous setup step instead of staying
        // here.
        goBackToLastSetupStep();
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
