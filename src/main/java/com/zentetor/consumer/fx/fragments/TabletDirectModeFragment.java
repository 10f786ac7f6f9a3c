/*
 * Tablet variant of the direct-mode screen that reports whether the camera's video can play to a
 * listener set through setCallbacks, and shows a progress dialog while the camera list refreshes.
 * The selection fragment in this document sets itself as that listener.
 */
package com.zentetor.consumer.fx.fragments;

import android.view.ViewGroup;

import com.zentetor.consumer.fx.R;
import com.zentetor.consumer.fx.utils.ProgressDialogManager;

public class TabletDirectModeFragment extends DirectModeFragment {

    private DirectModeFragmentListener mCallbacks;

    @Override
    protected void updateCameraUiOnUIThread(final boolean isCameraConfigured) {
        // Returns early when detached or without a view. The rest is posted to the container view
        // so it runs on the UI thread, and the camera connection is marked for kill before the
        // result is reported.
        if (null == getActivity() || getView() == null) {
            return;
        }
        ViewGroup view = (ViewGroup) getView().findViewById(R.id.direct_tablet_fragment_container);
        view.post(new Runnable() {
            @Override
            public void run() {
                mCamera.markConnectionForKill();
                if (isCameraConfigured) {
                    mCallbacks.onVideoPlayable();
                } else {
                    mCallbacks.onVideoNotPlayable();
                }
            }
        });
    }

    @Override
    protected void showLoadingIndicator() {
        ProgressDialogManager.show(getActivity(), R.string.refreshing_camera_list);
    }

    @Override
    protected void dismissLoadingIndication() {
        ProgressDialogManager.dismiss();
    }

    public void setCallbacks(DirectModeFragmentListener callback) {
        mCallbacks = callback;
    }

    public DirectModeFragmentListener getCallbacks() {
        return mCallbacks;
    }

    @Override
    protected void displayTextsScreen(int messageTitle, int messageDescription) {
        super.displayTextsScreen(messageTitle, messageDescription);
        // Any text screen counts as unplayable video; the null check lets it run before a listener
        // has been set.
        if (null != mCallbacks) {
            mCallbacks.onVideoNotPlayable();
        }
    }

    public interface DirectModeFragmentListener {
        void onVideoPlayable();

        void onVideoNotPlayable();
    }

}
