/*
 * Settings section that hosts two child fragments, one for the camera's name and password and one
 * for its subscription, both given this fragment's own arguments. Validation is delegated to the
 * name and password child. The subscription part is shown only while the camera is not in direct
 * mode.
 */
package com.zentetor.consumer.fx.fragments.Settings;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zentetor.consumer.fx.R;
import com.zentetor.consumer.fx.entities.Camera;
import com.zentetor.consumer.fx.entities.SettingsInfo;

public class CameraDetailsFragment extends SettingsBaseFragment {

    private SettingsNameAndPasswordFragment mSettingsNameAndPasswordFragment;
    private Camera mCamera;
    private View mCameraSubscriptionContainer;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.settings_camera_details_fragment, container, false);
        mSettingsNameAndPasswordFragment = new SettingsNameAndPasswordFragment();
        CameraSubscriptionFragment cameraSubscriptionFragment = new CameraSubscriptionFragment();
        // Expects a SettingsInfo under SETTINGS_KEY; only its camera is kept, for the mode check
        // in onResume.
        SettingsInfo settings = (SettingsInfo) getArguments().getSerializable("SETTINGS_KEY");
        mCamera = settings.getCamera();
        mSettingsNameAndPasswordFragment.setArguments(getArguments());
        cameraSubscriptionFragment.setArguments(getArguments());
        getChildFragmentManager().beginTransaction().
                replace(R.id.name_and_password_fragment_container, mSettingsNameAndPasswordFragment).
                replace(R.id.camera_subscription_fragment_container, cameraSubscriptionFragment).
                commit();

        mCameraSubscriptionContainer = view.findViewById(R.id.camera_subscription_fragment_container);
        return view;
    }

    public boolean checkValidityAndDisplayError() {
        // Works only after onCreateView has created the child fragment; before that the field is
        // null.
        return mSettingsNameAndPasswordFragment.checkValidityAndDisplayError();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Checked on each resume, so the subscription part follows a mode change made while this
        // screen was away.
        if (mCamera.isInDirectMode()) {
            mCameraSubscriptionContainer.setVisibility(View.GONE);
        } else {
            mCameraSubscriptionContainer.setVisibility(View.VISIBLE);
        }
    }
}
