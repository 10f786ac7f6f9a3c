/*
 * Shows a progress layout while the user's camera list is requested from the cloud, then moves to
 * the summary step. The summary gets whether the setup camera is in the refreshed list and whether
 * the user owns it. A failed request counts as not found. No step follows if the activity is gone
 * or the progress dialog was canceled.
 */
package com.zentetor.consumer.fx.fragments.CameraSetup;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zentetor.consumer.fx.R;
import com.zentetor.consumer.fx.communication.listeners.OnRequestCompletedListener;
import com.zentetor.consumer.fx.entities.Camera;

/**
 * Setup step after a steady green LED (the camera is on its network already): the camera is looked
 * for among the user's cameras on the cloud, and the summary tells whether it was found.
 */
public class CameraSetupStatusReconnectionFragment extends CameraSetupFragment {

    public CameraSetupStatusReconnectionFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.custom_progress_bar, container, false);
        // The request starts in onCreateView, so each time the view is created again a new request
        // goes out.
        mCameraManager.requestCamerasList(new OnRequestCompletedListener() {
            @Override
            public void onRequestCompleted() {
                showSummary(mCamera != null && mCameraManager.containsCamera(mCamera.getId()));
            }

            @Override
            public void onFailed(String error) {
                showSummary(false);
            }
        });
        return view;
    }

    private void showSummary(boolean wasCameraFound) {
        // The callback can arrive after the fragment has left its activity or after the user
        // canceled; in both cases no transaction is made.
        if (getActivity() == null || mIsProgressDialogCanceled) {
            return;
        }
        callBackProgressListener();
        Bundle arguments = new Bundle();
        arguments.putBoolean("wasCameraFound", wasCameraFound);
        // A missing OWNED_STATUS gives null, which is not Boolean.TRUE, so ownership then rests on
        // the camera's role being OWNER.
        Object ownedStatus = getArguments().getSerializable("OWNED_STATUS");
        arguments.putBoolean("Owner", Boolean.TRUE.equals(ownedStatus)
                || (mCamera != null && Camera.UserRoles.OWNER.equals(mCamera.getUserRole())));
        CameraSetupSummaryFragment summary = new CameraSetupSummaryFragment();
        summary.setArguments(arguments);
        // commitAllowingStateLoss is used because the reply may come after onSaveInstanceState,
        // where a plain commit throws.
        getFragmentManager().beginTransaction().replace(R.id.camera_set_up_container, summary).commitAllowingStateLoss();
    }
}
