/*
 * Base fragment for the camera setup steps. The camera being set up is held in a static field
 * shared by every step. It is resolved by ID from the fragment arguments in onAttach, or from
 * saved state in onCreate, and its ID is saved when state is saved. The hosting activity receives
 * progress through OnCameraSetupListener. onPause cancels shared background work and dismisses the
 * progress dialog. Subclasses use the helpers to go back, finish, or restart the setup.
 */
package com.zentetor.consumer.fx.fragments.CameraSetup;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;

import com.zentetor.consumer.fx.activities.CameraSetupIntroActivity;
import com.zentetor.consumer.fx.entities.Camera;
import com.zentetor.consumer.fx.listeners.OnCameraSetupListener;
import com.zentetor.consumer.fx.managers.CameraManager;
import com.zentetor.consumer.fx.utils.ConnectivityUtils;
import com.zentetor.consumer.fx.utils.Logger;
import com.zentetor.consumer.fx.utils.ProgressDialogManager;
import com.zentetor.consumer.fx.utils.SoftKeyboardUtil;
import com.zentetor.consumer.fx.utils.imagecrop.ImageCropperAsyncTask;

public class CameraSetupFragment extends Fragment {
    private static final String LOG_TAG = CameraSetupFragment.class.getSimpleName();


    /**
     * Static, so every setup fragment sees the camera chosen by an earlier step, and each new
     * assignment replaces it for all of them.
     */
    protected static Camera mCamera;
    protected static CameraManager mCameraManager = CameraManager.getInstance();
    /**
     * Set to true only by goBackToLastSetupStep. Subclasses check it in async callbacks before
     * navigating forward.
     */
    protected boolean mIsProgressDialogCanceled;
    private OnCameraSetupListener mCameraSetupListener;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // onAttach runs before onCreate, so after recreation the saved ID here overrides the one
        // taken from the arguments.
        if (savedInstanceState != null) {
            String cameraId = savedInstanceState.getString("camera_extra");
            mCamera = CameraManager.getInstance().getCamera(cameraId);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        if (mCamera != null) {
            outState.putString("camera_extra", mCamera.getId());
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // A failed cast is logged, not thrown. The listener then stays null and
        // callBackProgressListener does nothing.
        try {
            // the hosting activity receives setup progress through this interface
            mCameraSetupListener = (OnCameraSetupListener) activity;
        } catch (Exception e) {
            Logger.e(LOG_TAG, activity.getClass().getSimpleName() + " needs to implement the " + OnCameraSetupListener.class.getCanonicalName() + " interface");
        }

        Bundle args = getArguments();
        if (args != null) {
            final String cameraId = args.getString("camera_extra");
            // A missing or empty ID leaves the shared static camera unchanged.
            if (!TextUtils.isEmpty(cameraId)) {
                mCamera = mCameraManager.getCamera(cameraId);
            }
        }

    }

    protected void callBackProgressListener() {
        if (mCameraSetupListener != null) {
            mCameraSetupListener.onProgress();
        }

    }

    protected void goBackToLastSetupStep() {
        // The flag is set before going back, so callbacks that arrive later skip their forward
        // navigation.
        mIsProgressDialogCanceled = true;
        SoftKeyboardUtil.hideKeyboard(getActivity());
        getActivity().onBackPressed();
    }

    /**
     * Stops shared background work and closes any progress dialog whenever a step leaves the
     * foreground.
     */
    @Override
    public void onPause() {
        super.onPause();
        ConnectivityUtils.cancelTasks();
        ImageCropperAsyncTask.cancel();
        ProgressDialogManager.dismiss();

        if (mCamera != null) {
            mCamera.cancelTaskScheduler();
        }
    }

    protected void finishSetup() {
        getActivity().finish();
    }

    /**
     * Starts the intro activity first and then finishes this one, so setup begins again from the
     * start.
     */
    protected void restartSetup() {
        Intent intent = new Intent(getActivity(), CameraSetupIntroActivity.class);
        startActivity(intent);
        getActivity().finish();
    }
}
