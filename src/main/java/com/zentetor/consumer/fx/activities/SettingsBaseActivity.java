/*
 * Loads a camera's settings once the camera is connected, and writes the user's edits back to it.
 * When the connect listener reports success, loadSettings asks the camera for its status and hands
 * off to onUserNotCameraOwner, onDisabledSettings or onSettingsReady, which subclasses override to
 * build the screen. The shared state is mSettings: it stays null until the settings load and is
 * set back to null by onChange, and while it is null both leaving the screen and the save prompt
 * skip saving. A save sends one setup list and then, only if that succeeds and the alert mode
 * changed, a separate alert-mode toggle.
 */
package com.zentetor.consumer.fx.activities;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.zentetor.consumer.fx.R;
import com.zentetor.consumer.fx.communication.entities.CameraSetup;
import com.zentetor.consumer.fx.communication.listeners.OnRequestCompletedListener;
import com.zentetor.consumer.fx.communication.requests.camera.CameraSetupListRequest;
import com.zentetor.consumer.fx.entities.Camera;
import com.zentetor.consumer.fx.entities.CameraStatus;
import com.zentetor.consumer.fx.entities.SettingsInfo;
import com.zentetor.consumer.fx.fragments.InputDialogFragment;
import com.zentetor.consumer.fx.fragments.Settings.AutomaticRecordingTriggersFragment;
import com.zentetor.consumer.fx.fragments.Settings.CameraConnectionFragment;
import com.zentetor.consumer.fx.fragments.Settings.CameraSubscriptionFragment;
import com.zentetor.consumer.fx.fragments.Settings.CameraVersionsFragments;
import com.zentetor.consumer.fx.fragments.Settings.ConfigurationFragment;
import com.zentetor.consumer.fx.fragments.Settings.FlipFragment;
import com.zentetor.consumer.fx.fragments.Settings.NightVisionFragment;
import com.zentetor.consumer.fx.fragments.Settings.SdCardFragment;
import com.zentetor.consumer.fx.fragments.Settings.SettingsNameAndPasswordFragment;
import com.zentetor.consumer.fx.fragments.Settings.SuperWideAngleFragment;
import com.zentetor.consumer.fx.utils.DialogManager;
import com.zentetor.consumer.fx.utils.ProgressDialogManager;
import com.zentetor.consumer.fx.utils.Toaster;

import java.util.ArrayList;

/**
 * Base of the camera settings screens: connects to the camera ("camera_extra"), reads its status
 * into the SettingsInfo the fragments edit (argument "SETTINGS_KEY"), and on leaving sends the
 * edits to the camera in one setup request.
 */
public abstract class SettingsBaseActivity extends CameraConnectedActivity implements CameraConnectedActivity.CameraConnected,
        CameraConnectionFragment.IPromptUserToSaveChanges, CameraConnectionFragment.OnConnectionChangedListener {

    /**
     * Set by the subclass in initFragments; any field a subclass does not create stays null, as
     * SettingsLandActivity leaves most of them.
     */
    protected CameraVersionsFragments mCameraVersionsFragments;
    protected AutomaticRecordingTriggersFragment mAutomaticRecordingTriggersFragment;
    protected SettingsNameAndPasswordFragment mSettingsNameAndPasswordFragment;
    protected ConfigurationFragment mConfigurationFragment;
    protected CameraConnectionFragment mCameraConnectionFragment;
    protected SdCardFragment mSdCardFragment;
    protected NightVisionFragment mNightVisionFragment;
    protected FlipFragment mFlipFragment;
    protected CameraSubscriptionFragment mCameraSubscriptionFragment;
    protected SuperWideAngleFragment mSuperWideAngleFragment;

    /**
     * The settings being edited. It is null until a status confirms an owner outside privacy mode,
     * and null again after onChange; both save entry points check it before saving.
     */
    private SettingsInfo mSettings;

    /**
     * Reports how a save ended; promptUserToSaveChanges also reports through it when there was
     * nothing to save or the user declined.
     */
    public interface IOnSettingsSavedListener {
        void onSettingsSavedSuccessfully();

        void onFailedSavingSettings();
    }

    /**
     * Creates the fragments of the screen.
     */
    protected abstract void initFragments();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without a camera from the base class the screen stops here, with no layout, no fragments
        // and no progress dialog.
        if (mCamera == null) {
            return;
        }
        setContentView(R.layout.activity_settings);
        getActionBar().setTitle(mCamera.getName() + " " + getString(R.string.settings));
        getActionBar().setDisplayHomeAsUpEnabled(true);
        initUi();
        initFragments();
        // Stays up until one of the status outcomes dismisses it: onSettingsReady,
        // onDisabledSettings, or the owner branch in loadSettings.
        ProgressDialogManager.show(this);
    }

    /**
     * Hook for subclasses to set up their views; it runs after the layout is set and before
     * initFragments.
     */
    protected void initUi() {
    }

    /**
     * No RTSP tunnel is asked for, since settings use no video.
     */
    @Override
    public boolean shouldOpenRTSPTunnel() {
        return false;
    }

    /**
     * Settings load only after the connection succeeds; a failed connection goes to
     * onDisabledSettings with no status, so it is not shown as privacy mode.
     */
    @Override
    public OnRequestCompletedListener getCameraConnectListener() {
        return new OnRequestCompletedListener() {
            @Override
            public void onRequestCompleted() {
                loadSettings();
            }

            @Override
            public void onFailed(String error) {
                onDisabledSettings(null);
            }
        };
    }

    /**
     * Reads the camera status and picks one of three outcomes. Ownership is checked before privacy
     * mode, so a non-owner sees the owner message even when privacy mode is on.
     */
    private void loadSettings() {
        mCamera.getCameraStatus(null, new Camera.OnStatusRequestListener() {
            @Override
            public void onSuccess(CameraStatus cameraStatus) {
                // The reply can arrive after the user has left; a finishing activity's views and
                // fragments are not touched.
                if (isFinishing()) {
                    return;
                }
                // This branch dismisses the progress dialog itself, because onUserNotCameraOwner
                // does not.
                if (!mCamera.isUserOwner()) {
                    ProgressDialogManager.dismiss();
                    onUserNotCameraOwner();
                } else if (cameraStatus.isPrivacyModeEnabled()) {
                    onDisabledSettings(cameraStatus);
                } else {
                    // A new SettingsInfo is built from the camera; fragments get it under
                    // "SETTINGS_KEY", and saveSettings reads the edits from this field.
                    mSettings = new SettingsInfo(mCamera);
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("SETTINGS_KEY", mSettings);
                    bundle.putString("camera_extra", mCamera.getId());
                    onSettingsReady(bundle);
                }
            }

            @Override
            public void onFailed() {
                if (!isFinishing()) {
                    onDisabledSettings(null);
                }
            }
        });
    }

    /**
     * The settings were read: the bundle holds "SETTINGS_KEY" and "camera_extra".
     */
    protected void onSettingsReady(Bundle bundle) {
        ProgressDialogManager.dismiss();
    }

    /**
     * The camera cannot be set now (offline, or in privacy mode when a status is given).
     */
    protected void onDisabledSettings(CameraStatus cameraStatus) {
        ProgressDialogManager.dismiss();
    }

    /**
     * Shows the message in the layout set in onCreate; the caller has already dismissed the
     * progress dialog.
     */
    protected void onUserNotCameraOwner() {
        TextView errorMessage = (TextView) findViewById(R.id.settings_error_message);
        errorMessage.setText(R.string.only_the_owner_of_the_camera_can_configure_it);
        errorMessage.setVisibility(View.VISIBLE);
    }

    /**
     * The default has no checks; SettingsLandActivity asks its details fragment. A false result
     * stops both save paths.
     */
    protected boolean nameAndPasswordAreValid() {
        return true;
    }

    /**
     * With pending edits the user chooses to save them (then the listener hears how saving went)
     * or to leave them (failed); without edits the listener hears success at once.
     */
    public void promptUserToSaveChanges(int subtitleRes, int okRes, int cancelRes, final IOnSettingsSavedListener listener) {
        // Nothing loaded or nothing changed counts as a successful save, so the caller can go on
        // at once.
        if (mSettings == null || !mSettings.areTherePendingChanges()) {
            listener.onSettingsSavedSuccessfully();
            return;
        }
        DialogManager.showDialog(R.string.discard_changes_dialog_title, subtitleRes, true, okRes, cancelRes, false, this,
                new InputDialogFragment.OnDialogInputChoiceListener() {
                    @Override
                    public void onOk(String text) {
                        // An invalid name or password reports failure without sending anything.
                        if (nameAndPasswordAreValid()) {
                            saveSettings(listener);
                        } else {
                            listener.onFailedSavingSettings();
                        }
                    }

                    @Override
                    public void onCancel() {
                        listener.onFailedSavingSettings();
                    }
                });
    }

    /**
     * The camera is switching its connection: the edits are not sent to it any more.
     */
    @Override
    public void onChange() {
        // With mSettings null, promptUserToSaveChanges reports success and onBackPressed leaves at
        // once, so the edits are dropped.
        mSettings = null;
    }

    @Override
    public void onBackPressed() {
        // Back with no edits leaves normally; with edits it saves first and leaves only when the
        // save succeeds.
        if (mSettings == null || !mSettings.areTherePendingChanges()) {
            super.onBackPressed();
            return;
        }
        // An invalid name or password keeps the user on the screen without saving, so it can be
        // corrected.
        if (!nameAndPasswordAreValid()) {
            return;
        }
        saveSettings(new IOnSettingsSavedListener() {
            @Override
            public void onSettingsSavedSuccessfully() {
                finish();
            }

            // On failure the screen stays open; onSaveFailed has already shown the error.
            @Override
            public void onFailedSavingSettings() {
            }
        });
    }

    /**
     * Sends all the settings in one setup request, then the alerts mode when it changed.
     */
    private void saveSettings(final IOnSettingsSavedListener listener) {
        // Dismissed in onSaved or onSaveFailed, whichever ends the chain.
        ProgressDialogManager.show(this);
        ArrayList<CameraSetup> setups = new ArrayList<CameraSetup>();
        // All nine setup actions go into one request in this order, each added whether or not it
        // was edited; what each one holds comes from SettingsInfo.
        setups.add(mSettings.getSetupCameraNameAndPassword());
        setups.add(mSettings.getTimeZoneSetupAction());
        setups.add(mSettings.getStreamResolutionSetupAction());
        setups.add(mSettings.getAudioDetectionSetupAction());
        setups.add(mSettings.getMotionDetectionSetupAction());
        setups.add(mSettings.getTemperatureAlertSetupAction());
        setups.add(mSettings.getHumidityAlertSetupAction());
        setups.add(mSettings.getSetupCameraMicrophone());
        setups.add(mSettings.getSetupCameraSuperWideAngle());
        mCamera.setupCamera(new CameraSetupListRequest(setups), new OnRequestCompletedListener() {
            @Override
            public void onRequestCompleted() {
                // The setup list succeeded, so its edits are recorded in mSettings before the
                // alert mode is handled on its own.
                mSettings.updateCameraSettingsChange();
                // The alert mode is not in the setup list; it is compared with the camera's last
                // status. For example, edited to on while the status already says on means no
                // toggle, and the save ends here.
                if (mSettings.isAlertModeEnabled() == mCamera.getCameraStatus().isAlertsModeEnabled()) {
                    onSaved(listener);
                    return;
                }
                // A failed toggle reports the whole save as failed, even though the setup list was
                // already applied.
                mCamera.toggleAlertMode(mSettings.isAlertModeEnabled(), new OnRequestCompletedListener() {
                    @Override
                    public void onRequestCompleted() {
                        mSettings.updateCameraAlertModeChange();
                        onSaved(listener);
                    }

                    @Override
                    public void onFailed(String error) {
                        onSaveFailed(error, listener);
                    }
                });
            }

            @Override
            public void onFailed(String error) {
                onSaveFailed(error, listener);
            }
        });
    }

    /**
     * Shared end of both success paths: the dialog is dismissed before the listener runs, and the
     * listener may finish the activity.
     */
    private void onSaved(IOnSettingsSavedListener listener) {
        ProgressDialogManager.dismiss();
        listener.onSettingsSavedSuccessfully();
    }

    private void onSaveFailed(String error, IOnSettingsSavedListener listener) {
        ProgressDialogManager.dismiss();
        // A null or empty error text falls back to the generic message; for example, onFailed("")
        // shows failed_to_save_settings.
        Toaster.show(error == null || error.isEmpty() ? getString(R.string.failed_to_save_settings) : error);
        listener.onFailedSavingSettings();
    }
}
