/*
 * Runs a TabletDirectModeFragment to probe the direct-mode camera, and once playable video is
 * reported swaps in a TabletCameraListDirectFragment preselected to that camera. Its own view
 * stays GONE until an outcome is reported, so nothing shows during the probe. isVideoPlayable
 * lives on the fragment instance, so a recreated view goes straight to the camera list.
 */
package com.zentetor.consumer.fx.fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zentetor.consumer.fx.R;
import com.zentetor.consumer.fx.managers.CameraManager;

public class TabletDirectModeFragmentSelectionFragment extends Fragment implements
        TabletDirectModeFragment.DirectModeFragmentListener {

    private Fragment mRunningFragment;
    private boolean isVideoPlayable = false;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_tablet_direct_mode_fragment_selection, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        // Any child from an earlier view is removed before choosing which child to show, with a
        // commit allowed even after state has been saved.
        super.onViewCreated(view, savedInstanceState);
        if (getView() != null) {
            getView().setVisibility(View.GONE);
        }
        if (null != mRunningFragment) {
            getChildFragmentManager().beginTransaction().remove(mRunningFragment).commitAllowingStateLoss();
        }
        if (isVideoPlayable) {
            setCameraListFragment();
        } else {
            TabletDirectModeFragment fragment = new TabletDirectModeFragment();
            fragment.setCallbacks(this);
            mRunningFragment = fragment;
            getChildFragmentManager().beginTransaction()
                    .replace(R.id.direct_mode_fragment_top_container, fragment)
                    .commit();
        }
    }

    @Override
    public void onVideoPlayable() {
        // The flag is set before the swap so a later view recreation skips the probe.
        isVideoPlayable = true;
        setCameraListFragment();
    }

    @Override
    public void onVideoNotPlayable() {
        if (getView() != null) {
            getView().setVisibility(View.VISIBLE);
        }
    }

    private void setCameraListFragment() {
        TabletCameraListDirectFragment fragment = new TabletCameraListDirectFragment();
        Bundle bundle = new Bundle();
        // The direct-mode camera's id is passed under "camera_extra", the same key
        // TabletCameraListFragment.selectInitialCamera reads. The commit allows state loss because
        // this can run from a posted callback after state is saved.
        bundle.putString("camera_extra", CameraManager.getInstance().getDirectModeCamera().getId());
        fragment.setArguments(bundle);
        mRunningFragment = fragment;
        getChildFragmentManager().beginTransaction()
                .replace(R.id.direct_mode_fragment_top_container, fragment)
                .commitAllowingStateLoss();
        if (getView() != null) {
            getView().setVisibility(View.VISIBLE);
        }
    }
}
