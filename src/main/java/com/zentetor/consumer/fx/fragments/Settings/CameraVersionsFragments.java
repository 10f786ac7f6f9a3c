/*
 * Shows a camera's agent, firmware and API versions and, when the camera reports that a firmware
 * upgrade is needed, turns the firmware row into a button that starts the upgrade. initUi resolves
 * the camera from an id in the arguments and decides the upgrade option once. onResume fills in
 * the version texts only while the hosting activity's camera is connected. Without settings
 * arguments the container is disabled and the firmware row is drawn flat.
 */
package com.zentetor.consumer.fx.fragments.Settings;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zentetor.consumer.fx.R;
import com.zentetor.consumer.fx.activities.CameraConnectedActivity;
import com.zentetor.consumer.fx.activities.SettingsBaseActivity;
import com.zentetor.consumer.fx.entities.Camera;
import com.zentetor.consumer.fx.entities.CameraStatus;
import com.zentetor.consumer.fx.entities.CameraUpgrader;
import com.zentetor.consumer.fx.entities.SettingsInfo;
import com.zentetor.consumer.fx.managers.CameraManager;

public class CameraVersionsFragments extends SettingsBaseFragment {

    private TextView mAgent;
    private TextView mFirmware;
    private TextView mOSNAPI;
    private View mFirmwareButton;
    private View mContainer;
    private SettingsInfo mSettings;
    private ImageView mUpgradeAvailableIcon;
    private Camera mCamera;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.camera_versions_fragment, container, false);
        initUi(view);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Casts unconditionally, so the host must be a CameraConnectedActivity; versions stay
        // empty while its camera is disconnected.
        CameraConnectedActivity cameraConnectedActivity = (CameraConnectedActivity)getActivity();
        if (cameraConnectedActivity != null && cameraConnectedActivity.getCamera().isConnected())
            setSettings();
    }

    private void initUi(View view) {
        mContainer = view.findViewById(R.id.camera_versions_container);
        mAgent = ((TextView) view.findViewById(R.id.settings_agent));
        mFirmware = ((TextView) view.findViewById(R.id.settings_firmware));
        mOSNAPI = ((TextView) view.findViewById(R.id.settings_api));
        mFirmwareButton = view.findViewById(R.id.firmware_upgrade_button);
        mUpgradeAvailableIcon = (ImageView) view.findViewById(R.id.upgrade_available_icon);
        // Hidden by default and shown below only when an upgrade is needed.
        mUpgradeAvailableIcon.setVisibility(View.GONE);

        // The camera is looked up by the id string under camera_extra; without that argument
        // mCamera stays null and the firmware row keeps its default look with no click handler.
        if (getArguments() != null && getArguments().containsKey("camera_extra"))
            mCamera = CameraManager.getInstance().getCamera(getArguments().getString("camera_extra"));

        if (mCamera != null) {
            CameraStatus status = mCamera.getCameraStatus();
            CameraStatus.Firmware firmware = null;
            // A missing status or firmware entry is treated as no upgrade needed.
            if (status != null)
                firmware = status.getFirmware();

            if (firmware != null && firmware.isUpgradeNeeded()) {
                mUpgradeAvailableIcon.setVisibility(View.VISIBLE);
                mFirmwareButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (mCamera != null) {
                            FragmentActivity activity = getActivity();
                            // Outside a SettingsBaseActivity the tap does nothing; otherwise
                            // pending settings must be saved first, the upgrade starts only after
                            // a successful save, and a failed save does nothing.
                            if (activity instanceof SettingsBaseActivity)
                                ((SettingsBaseActivity)activity).promptUserToSaveChanges(R.string.discard_changes_dialog_subtitle_connection_mode,
                                        R.string.discard_changes_dialog_ok_connection_mode,
                                        R.string.discard_changes_dialog_cancel_connection_mode, new SettingsBaseActivity.IOnSettingsSavedListener() {
                                    @Override
                                    public void onSettingsSavedSuccessfully() {
                                        new CameraUpgrader().upgradeFirmwareIfNeeded(mCamera, getActivity());
                                    }

                                    @Override
                                    public void onFailedSavingSettings() {
                                    }
                                });
                        }
                    }
                });
            } else {
                // Removing padding and background makes the row look like plain text when no
                // upgrade is offered.
                mFirmwareButton.setPadding(0, 0, 0, 0);
                mFirmwareButton.setBackgroundResource(R.color.transparent);
            }
        }
    }

    public void setSettings() {
        if (getArguments() != null && getArguments().containsKey("SETTINGS_KEY")) {
            mSettings = (SettingsInfo)getArguments().get("SETTINGS_KEY");
            if (mSettings != null) {
                // Agent and firmware versions come from the camera's login info, the API version
                // from the camera itself.
                mAgent.setText(mSettings.getCamera().getLoginInfo().getAgentVersion());
                mFirmware.setText(mSettings.getCamera().getLoginInfo().getFirmwareVersion());
                mOSNAPI.setText(mSettings.getCamera().getAPIVersion());
            }
        } else {
            // Same flat styling as the no-upgrade case in initUi.
            mContainer.setEnabled(false);
            mFirmwareButton.setPadding(0, 0, 0, 0);
            mFirmwareButton.setBackgroundResource(R.color.transparent);
        }
    }
}
