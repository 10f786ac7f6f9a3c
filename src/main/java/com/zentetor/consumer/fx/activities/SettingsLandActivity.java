/*
 * Tablet subclass that creates six settings fragments up front, gives each the same settings
 * bundle once loading succeeds, and puts them in their containers in one transaction. When the
 * camera cannot be configured, it fills the offline container instead, with a fragment told
 * whether privacy mode is the cause. Name and password checks come from the details fragment, and
 * a handler delays revealing the settings, with any pending reveal dropped on pause.
 */
package com.zentetor.consumer.fx.activities;

import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;

import com.zentetor.consumer.fx.R;
import com.zentetor.consumer.fx.entities.CameraStatus;
import com.zentetor.consumer.fx.fragments.Settings.AutomaticRecordingTriggersLandFragment;
import com.zentetor.consumer.fx.fragments.Settings.CameraConnectionLandFragment;
import com.zentetor.consumer.fx.fragments.Settings.CameraDetailsFragment;
import com.zentetor.consumer.fx.fragments.Settings.CameraVersionsFragments;
import com.zentetor.consumer.fx.fragments.Settings.SettingsCameraOfflineFragment;
import com.zentetor.consumer.fx.fragments.Settings.SettingsConfigurationLandFragment;
import com.zentetor.consumer.fx.fragments.Settings.SettingsTimeZonesFragment;
import com.zentetor.consumer.fx.utils.ProgressDialogManager;

/**
 * The tablet's camera settings: the details (name, password, plan), triggers, connection with the
 * camera's wireless networks, and the camera's configuration side by side; an offline camera
 * shows only what can still be done.
 */
public class SettingsLandActivity extends SettingsBaseActivity {

    /**
     * Kept as its own field because nameAndPasswordAreValid asks it to check the input.
     */
    private CameraDetailsFragment mCameraDetailsFragment;
    private Fragment mConfigurationLandFragment;
    private Fragment mTimeZonesFragment;
    /**
     * Runs the delayed reveal on the thread that created the activity; it is cleared in onPause.
     */
    private final Handler mHandler = new Handler();

    @Override
    protected void initFragments() {
        mCameraVersionsFragments = new CameraVersionsFragments();
        mAutomaticRecordingTriggersFragment = new AutomaticRecordingTriggersLandFragment();
        mCameraConnectionFragment = new CameraConnectionLandFragment();
        mCameraDetailsFragment = new CameraDetailsFragment();
        mConfigurationLandFragment = new SettingsConfigurationLandFragment();
        mTimeZonesFragment = new SettingsTimeZonesFragment();
    }

    @Override
    protected void onSettingsReady(Bundle bundle) {
        // All six fragments share one bundle holding "SETTINGS_KEY" and "camera_extra"; the
        // arguments are set before the transaction attaches the fragments.
        mCameraVersionsFragments.setArguments(bundle);
        mAutomaticRecordingTriggersFragment.setArguments(bundle);
        mCameraConnectionFragment.setArguments(bundle);
        mCameraDetailsFragment.setArguments(bundle);
        mConfigurationLandFragment.setArguments(bundle);
        mTimeZonesFragment.setArguments(bundle);
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.settings_camera_versions_fragment_container, mCameraVersionsFragments)
                .replace(R.id.settings_automatic_recording_fragment_container, mAutomaticRecordingTriggersFragment)
                .replace(R.id.settings_name_and_password_fragment_container, mCameraDetailsFragment)
                .replace(R.id.settings_camera_connection_fragment_container, mCameraConnectionFragment)
                .replace(R.id.settings_configuration_fragment_container, mConfigurationLandFragment)
                .replace(R.id.settings_time_zones_part_container, mTimeZonesFragment)
                .commit();
        // super is not called here; instead the progress dialog is dismissed 1000 ms after the
        // commit, at the same moment the settings block becomes visible.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                findViewById(R.id.settings_connected_camera_settings).setVisibility(android.view.View.VISIBLE);
                ProgressDialogManager.dismiss();
            }
        }, 1000);
    }

    @Override
    protected void onDisabledSettings(CameraStatus cameraStatus) {
        super.onDisabledSettings(cameraStatus);
        Bundle bundle = new Bundle();
        bundle.putString("camera_extra", mCamera.getId());
        // Privacy mode is true only when a status is given and reports it; a null status from a
        // failed connection or status request counts as offline.
        bundle.putBoolean(SettingsCameraOfflineFragment.IS_PRIVACY_MODE, cameraStatus != null && cameraStatus.isPrivacyModeEnabled());
        SettingsCameraOfflineFragment offlineFragment = new SettingsCameraOfflineFragment();
        offlineFragment.setArguments(bundle);
        getSupportFragmentManager().beginTransaction().replace(R.id.settings_offline_page_container, offlineFragment).commit();
    }

    @Override
    protected boolean nameAndPasswordAreValid() {
        // The fragment also shows its own error, so a false result leaves the user on the screen
        // with the message.
        return mCameraDetailsFragment.checkValidityAndDisplayError();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Drops a reveal that is still pending, so it does not run while the activity is paused.
        mHandler.removeCallbacksAndMessages(null);
    }
}
