/*
 * Variant of the connection settings screen that shows the camera's Wi-Fi list inline, in a child
 * CameraWifisFragment, instead of opening a separate activity. Tapping the Wi-Fi row opens the
 * list and creates a WifiSwitchController. The list's callbacks then drive that controller to
 * reconnect to the camera or open the troubleshooter, and a finished change rebuilds the list.
 * While resumed, the fragment listens on TinyBus for list refresh events to toggle a refresh
 * indicator.
 */
package com.zentetor.consumer.fx.fragments.Settings;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zentetor.consumer.fx.R;
import com.zentetor.consumer.fx.fragments.CameraWifisFragment;
import com.zentetor.consumer.fx.managers.WifiSwitchController;
import com.zentetor.consumer.fx.utils.Logger;
import com.zentetor.consumer.fx.utils.ProgressDialogManager;
import com.zentetor.consumer.fx.utils.TinyBusEvents.RefreshingWifiListEvent;

import de.halfbit.tinybus.Subscribe;
import de.halfbit.tinybus.TinyBus;

public class CameraConnectionLandFragment extends CameraConnectionFragment implements CameraWifisFragment.WifisListListener {

    private static String LOG_TAG = "CameraConnectionLandFragment";

    private CameraWifisFragment mCameraWifisFragment;
    private View mSivuvator;
    private TinyBus mBus;
    private View mWifiListContainer;
    private WifiSwitchController mController;

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        initCameraWifisFragment();
        return view;
    }

    /**
     * Must run after super.onCreateView, which sets mSettings. This fragment's own arguments
     * bundle is reused and gains wifiName and should_add_plus, and each call makes a new list
     * fragment built for the current network.
     */
    private void initCameraWifisFragment() {
        mCameraWifisFragment = new CameraWifisFragment();
        Bundle bundle = getArguments();
        bundle.putString("wifiName", mSettings.getWifiNetwork());
        bundle.putBoolean("should_add_plus", false);
        mCameraWifisFragment.setArguments(bundle);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The bus is bound to the activity here, but registration only lasts from onResume to
        // onPause.
        mBus = TinyBus.from(activity);
    }

    @Override
    protected void onWifiLayoutClicked() {
        // A second tap while the list is already showing does nothing.
        if (mCameraWifisFragment.isVisible()) {
            Logger.d(LOG_TAG, "onWifiLayoutClicked(): mCameraWifisFragment.isInLayout()==true, skipping.");
            return;
        }

        mWifiListContainer.setVisibility(View.VISIBLE);
        mSivuvator.setVisibility(View.VISIBLE);
        // A new controller is made each time the list opens; onSuccess and onFail use it, so they
        // depend on the list having been opened this way first.
        mController = new WifiSwitchController(mCamera, mUiHandler, getActivity(), new WifiSwitchController.OnSwitchWifiListener() {
            @Override
            public void onFinishAfterWifiChange() {
                doOnFinishWifiChange();
            }
        });
        getChildFragmentManager().beginTransaction().replace(R.id.camera_connection_wifis_list_fragment_container, mCameraWifisFragment).commit();
    }

    private void doOnFinishWifiChange() {
        mSivuvator.setVisibility(View.VISIBLE);
        // The list is rebuilt so its arguments carry the network just stored in mSettings.
        initCameraWifisFragment();
        getChildFragmentManager().beginTransaction().replace(R.id.camera_connection_wifis_list_fragment_container, mCameraWifisFragment).commit();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Removing the child on pause means the next tap builds the list again; unregistering here
        // matches the register call in onResume.
        getChildFragmentManager().beginTransaction().remove(mCameraWifisFragment).commit();
        mBus.unregister(this);
        mWifiListContainer.setVisibility(View.GONE);
        mSivuvator.setVisibility(View.GONE);
        getView().findViewById(R.id.settings_connection_land_refresh).setVisibility(View.INVISIBLE);
    }

    @Override
    public void onResume() {
        super.onResume();
        mBus.register(this);
    }

    @Subscribe
    public void onRefreshingWifiListEvent(RefreshingWifiListEvent event) {
        // INVISIBLE rather than GONE keeps the indicator's space in the layout.
        getView().findViewById(R.id.settings_connection_land_refresh).setVisibility(event.isStarted() ? View.VISIBLE : View.INVISIBLE);
    }

    @Override
    protected void initUI(View view) {
        super.initUI(view);
        mSivuvator = view.findViewById(R.id.settings_connection_sivuvator);
        mWifiListContainer = view.findViewById(R.id.wifi_list_container);

        view.findViewById(R.id.settings_connection_land_plus).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The plus button lives in this layout and forwards to the list, whose own plus is
                // turned off through should_add_plus.
                mCameraWifisFragment.openHiddenPasswordDialog();
            }
        });
    }

    @Override
    public void onSuccess(String wifiName, String password) {
        // Records the new network, drops the camera's current connection, and then lets the
        // controller reconnect over the new network.
        updateWifiNetwork(wifiName);
        mCamera.resetConnection(true);
        mController.tryConnectingToCamera();
    }

    @Override
    public void onFail() {
        mController.openTroubleshooter();
        mSivuvator.setVisibility(View.GONE);
    }

    @Override
    public void onWifiListRequestCompleted() {
        mSivuvator.setVisibility(View.GONE);
        ProgressDialogManager.dismiss();
    }

    @Override
    public void onConnectingCameraToWifiCanceled() {
        mSivuvator.setVisibility(View.GONE);
    }

    @Override
    public void onNetworkSelected() {
    }

    @Override
    public void onConnectingCameraToWifi() {
    }

    @Override
    public void onFailedGettingList() {
        mSivuvator.setVisibility(View.GONE);
    }

    @Override
    public void onProgressDialogCanceled() {

    }
}
