/*
 * Builds the settings screen for a camera that cannot be set up live. It shows the camera's ID
 * and, in privacy mode, a privacy title in place of the usual explanatory texts. It then embeds a
 * SettingsFactoryResetFragment told not to display its reset and reboot buttons, which leaves only
 * that fragment's delete button wired.
 */
package com.zentetor.consumer.fx.fragments.Settings;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zentetor.consumer.fx.R;
import com.zentetor.consumer.fx.entities.Camera;
import com.zentetor.consumer.fx.managers.CameraManager;

public class SettingsCameraOfflineFragment extends SettingsBaseFragment
{

    public static final String IS_PRIVACY_MODE = "is_privacy_mode";
    private Camera mCamera;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
    {
        View v = inflater.inflate(R.layout.settings_offline_fragment, container, false);

        // The serial defaults to an empty string when absent, and the camera is looked up by it in
        // CameraManager.
        String cameraSN = getArguments().getString("camera_extra", "");
        boolean isPrivacyModeOn = getArguments().getBoolean(IS_PRIVACY_MODE, false);
        mCamera = CameraManager.getInstance().getCamera(cameraSN);

        initUi(v, isPrivacyModeOn);

        return v;
    }

    private void initUi(View v, boolean isPrivacyModeOn)
    {
        ((TextView) v.findViewById(R.id.settings_offline_camera_id)).setText(getResources().getString(R.string.id) + mCamera.getId());
        if (isPrivacyModeOn)
        {
            ((TextView) v.findViewById(R.id.settings_offline_camera_title_text))
                    .setText(R.string.camera_settings_in_private_mode);
            // In privacy mode, the explanatory texts are removed from layout entirely instead of
            // only being made invisible.
            v.findViewById(R.id.settings_offline_camera_texts).setVisibility(View.GONE);
        }

        Fragment mFactoryRestFragment = new SettingsFactoryResetFragment();
        Bundle bundle = getArguments();
        // This writes into this fragment's own arguments Bundle, which the embedded child then
        // shares.
        bundle.putBoolean(SettingsFactoryResetFragment.SHOULD_DISPLAY_RESET_BUTTON, false);
        mFactoryRestFragment.setArguments(bundle);
        getChildFragmentManager().beginTransaction().replace(R.id.settings_offline_fragment_container, mFactoryRestFragment).commit();
    }
}
