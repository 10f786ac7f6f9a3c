/*
 * Builds the camera settings screen from a set of fragments. initFragments creates them, and when
 * onSettingsReady fires, each one gets the same bundle and goes into its container in a single
 * transaction. A second later the connected-camera layout appears and the progress dialog is
 * dismissed. onPause clears the shared Handler so that delayed step cannot run while the screen is
 * paused. onResume shows or hides the subscription section by camera mode, and a specific activity
 * result forwards the user to SwitchWifiActivity.
 */
package com.zentetor.consumer.fx.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.TextView;

import com.zentetor.consumer.fx.R;
import com.zentetor.consumer.fx.entities.CameraStatus;
import com.zentetor.consumer.fx.fragments.Settings.AutomaticRecordingTriggersPortraitFragment;
import com.zentetor.consumer.fx.fragments.Settings.CameraConnectionFragment;
import com.zentetor.consumer.fx.fragments.Settings.CameraSubscriptionFragment;
import com.zentetor.consumer.fx.fragments.Settings.CameraVersionsFragments;
import com.zentetor.consumer.fx.fragments.Settings.ConfigurationFragment;
import com.zentetor.consumer.fx.fragments.Settings.FlipFragment;
import com.zentetor.consumer.fx.fragments.Settings.NightVisionFragment;
import com.zentetor.consumer.fx.fragments.Settings.SdCardFragment;
import com.zentetor.consumer.fx.fragments.Settings.SettingsFactoryResetFragment;
import com.zentetor.consumer.fx.fragments.Settings.SettingsNameAndPasswordFragment;
import com.zentetor.consumer.fx.fragments.Settings.SuperWideAngleFragment;
import com.zentetor.consumer.fx.utils.ProgressDialogManager;

public class SettingsActivity extends SettingsBaseActivity {

    private static String LOG_TAG = SettingsActivity.class.getSimpleName();

    /**
     * The subscription container and its divider are always shown or hidden together in onResume.
     */
    private View mCameraSubscriptionContainer;
    private View mCameraSubscriptionDivider;

    /**
     * Stays at whatever visibility the layout gives it until the delayed runnable in
     * onSettingsReady makes it visible.
     */
    private View mConnectedCameraLayout;

    /**
     * Declared here, unlike the other settings fragments, which this class assigns but does not
     * declare and so inherits.
     */
    private SettingsFactoryResetFragment mSettingsFactoryResetFragment;

    /**
     * A no-argument Handler binds to the looper of the thread that constructs the activity, so
     * posted runnables run on that thread.
     */
    private Handler mHandler = new Handler();

    @Override
    protected void initUi() {
        super.initUi();
        // Caches the views that onResume and the delayed reveal toggle, so they are not looked up
        // again each time.
        mConnectedCameraLayout = findViewById(R.id.settings_connected_camera_settings);
        mCameraSubscriptionContainer = findViewById(R.id.settings_camera_subscription_fragment_container);
        mCameraSubscriptionDivider = findViewById(R.id.camera_subscription_divider);
    }

    @Override
    protected void initFragments() {
        // New instances are created with no arguments. Each one receives the settings bundle
        // later, in onSettingsReady, before it is added.
        mCameraVersionsFragments = new CameraVersionsFragments();
        mAutomaticRecordingTriggersFragment = new AutomaticRecordingTriggersPortraitFragment();
        mSettingsNameAndPasswordFragment = new SettingsNameAndPasswordFragment();
        mConfigurationFragment = new ConfigurationFragment();
        mCameraConnectionFragment = new CameraConnectionFragment();
        mSdCardFragment = new SdCardFragment();
        mSettingsFactoryResetFragment = new SettingsFactoryResetFragment();
        mNightVisionFragment = new NightVisionFragment();
        mFlipFragment = new FlipFragment();
        mCameraSubscriptionFragment = new CameraSubscriptionFragment();
        mSuperWideAngleFragment = new SuperWideAngleFragment();
    }

    @Override
    protected void onSettingsReady(Bundle cameraSsidBundle) {
        // Every fragment gets the settings bundle. setArguments must come before the commit below,
        // because a fragment that is already added rejects new arguments.
        mCameraVersionsFragments.setArguments(cameraSsidBundle);
        mAutomaticRecordingTriggersFragment.setArguments(cameraSsidBundle);
        mSettingsNameAndPasswordFragment.setArguments(cameraSsidBundle);
        mCameraConnectionFragment.setArguments(cameraSsidBundle);
        mCameraSubscriptionFragment.setArguments(cameraSsidBundle);
        mSettingsFactoryResetFragment.setArguments(cameraSsidBundle);
        mConfigurationFragment.setArguments(cameraSsidBundle);
        mSdCardFragment.setArguments(cameraSsidBundle);
        mNightVisionFragment.setArguments(cameraSsidBundle);
        mFlipFragment.setArguments(cameraSsidBundle);
        mSuperWideAngleFragment.setArguments(cameraSsidBundle);

        // All the replace calls go into one transaction, so the fragments are added together when
        // it is committed.
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        fragmentTransaction.replace(
                R.id.settings_camera_versions_fragment_container, mCameraVersionsFragments);

        fragmentTransaction.replace(
                R.id.settings_automatic_recording_fragment_container,
                mAutomaticRecordingTriggersFragment);

        fragmentTransaction.replace(
                R.id.settings_name_and_password_fragment_container,
                mSettingsNameAndPasswordFragment);

        fragmentTransaction.replace(
                R.id.settings_camera_subscription_fragment_container, mCameraSubscriptionFragment);

        fragmentTransaction
                .replace(R.id.settings_configuration_fragment_container, mConfigurationFragment);

        // replace returns the same transaction, so these chained calls are equivalent to separate
        // statements.
        fragmentTransaction.replace(
                R.id.settings_camera_connection_fragment_container, mCameraConnectionFragment)
                .replace(R.id.settings_sd_card_fragment_container, mSdCardFragment)
                .replace(R.id.settings_night_vision_fragment_container,
                        mNightVisionFragment);
        fragmentTransaction.replace(R.id.settings_flip_fragment_container, mFlipFragment);
        fragmentTransaction
                .replace(R.id.settings_factory_reset_container, mSettingsFactoryResetFragment);
        fragmentTransaction.replace(
                R.id.settings_super_wide_angle_fragment_container, mSuperWideAngleFragment);

        // commit schedules the transaction rather than running it immediately.
        fragmentTransaction.commit();

        // The 1000 ms wait gives the just-committed fragments time to attach before the layout is
        // revealed and the dialog goes away.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                mConnectedCameraLayout.setVisibility(View.VISIBLE);
                ProgressDialogManager.dismiss();
            }
        }, 1000);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // A null token removes every pending runnable and message. If the screen pauses within
        // that second, this path neither reveals the layout nor dismisses the dialog.
        mHandler.removeCallbacksAndMessages(null);
    }

    @Override
    protected void onDisabledSettings(CameraStatus cameraStatus) {
        // Runs the base handling first, then onUserNotCameraOwner, whatever the status is. The
        // privacy message appears only for a non-null status that reports privacy mode.
        super.onDisabledSettings(cameraStatus);
        onUserNotCameraOwner();
        if (cameraStatus != null) {
            if (cameraStatus.isPrivacyModeEnabled()) {
                TextView errorMsg = (TextView) findViewById(R.id.settings_error_message);
                errorMsg.setVisibility(View.VISIBLE);
                errorMsg.setText(R.string.camera_settings_in_private_mode);
            }
        }
    }

    @Override
    protected boolean nameAndPasswordAreValid() {
        // Validation and showing any error are both left to the name-and-password fragment.
        return mSettingsNameAndPasswordFragment.checkValidityAndDisplayError();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Acts only on RESULT_OK with the integer extra "resultCode" equal to 156. A missing extra
        // reads as 0, so nothing starts.
        if (resultCode == Activity.RESULT_OK) {
            if (data.getIntExtra("resultCode", 0) == 156) {
                Intent intent = new Intent(this, SwitchWifiActivity.class);
                // SwitchWifiActivity receives the current camera's id under the "camera_extra"
                // key.
                intent.putExtra("camera_extra", mCamera.getId());
                startActivity(intent);
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // This check runs again on every resume, so a change in direct mode since the screen was
        // last shown takes effect when the user returns to it.
        if (mCamera.isInDirectMode()) {
            mCameraSubscriptionContainer.setVisibility(View.GONE);
            mCameraSubscriptionDivider.setVisibility(View.GONE);
        }
        else {
            mCameraSubscriptionContainer.setVisibility(View.VISIBLE);
            mCameraSubscriptionDivider.setVisibility(View.VISIBLE);
        }
    }
}
