/*
 * Shared base for the troubleshooting screens, which run inside an activity implementing
 * OnTroubleshootListener. On attach it reads the troubleshoot reason and camera id from the
 * fragment arguments and resolves the camera through CameraManager; after recreation, the saved id
 * replaces that camera. Subclasses move between screens by handing a new fragment to the listener,
 * probe internet access or reconnect the camera through the shared helpers, and end the flow by
 * finishing the activity with RESULT_OK and one of the request codes in the "resultCode" extra.
 */
package com.zentetor.consumer.fx.fragments.Troubleshoot;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.android.volley.VolleyError;
import com.zentetor.consumer.fx.communication.listeners.OnRequestCompletedListener;
import com.zentetor.consumer.fx.entities.Camera;
import com.zentetor.consumer.fx.listeners.OnTroubleshootListener;
import com.zentetor.consumer.fx.listeners.RequestListener;
import com.zentetor.consumer.fx.managers.CameraManager;
import com.zentetor.consumer.fx.managers.RequestsManager;
import com.zentetor.consumer.fx.utils.Logger;
import com.zentetor.consumer.fx.utils.ProgressDialogManager;
import com.zentetor.consumer.fx.utils.imagecrop.ImageCropperAsyncTask;

public class TroubleshootBaseFragment extends Fragment {

    private static final String LOG_TAG = TroubleshootBaseFragment.class.getSimpleName();
    /**
     * These codes travel in the "resultCode" extra of the result intent, not as the Android result
     * code, which is always RESULT_OK.
     */
    public static final int SWITCH_WIFI_REQUEST_CODE = 156;
    public static final int BACK_TO_SETTINGS_REQUEST_CODE = 187;
    public static final int BACK_TO_VIDEO_STREAM_REQUEST_CODE = 189;
    public static final int CAMERA_SETUP_REQUEST_CODE = 159;

    public enum TroubleshootReasons {
        SwitchWifi, SwitchToDirect, SwitchToFlirCloud, NoConnectivityToOz, FailedCreatingTunnel
    }

    protected OnTroubleshootListener mTroubleshootListener;
    protected TroubleshootReasons mTroubleshootReason;
    protected Camera mCamera;

    /**
     * Does nothing when onAttach could not cast the activity to the listener.
     */
    protected void switchTroubleshootScreen(TroubleshootBaseFragment fragment) {
        if (mTroubleshootListener != null) {
            mTroubleshootListener.onFragmentSwitch(fragment);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs only on recreation. The id saved by onSaveInstanceState replaces the camera
        // resolved from the arguments in onAttach, which runs first.
        if (savedInstanceState != null) {
            String cameraId = savedInstanceState.getString("camera_extra");
            mCamera = CameraManager.getInstance().getCamera(cameraId);
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // If the cast fails, the following lines are skipped and reason and camera stay unset. A
        // missing arguments bundle makes getArguments() return null, so the call throws and lands
        // in the generic catch. Both errors are only logged.
        try {
            mTroubleshootListener = (OnTroubleshootListener) activity;
            mTroubleshootReason = (TroubleshootReasons)getArguments().getSerializable("troubleshootExtra");
            String cameraId = getArguments().getString("camera_extra");
            mCamera = CameraManager.getInstance().getCamera(cameraId);
        } catch (ClassCastException e) {
            Logger.e(LOG_TAG, activity.getClass().getSimpleName() + " is not implementing the "
                    + OnTroubleshootListener.class.getSimpleName() + "interface, " + e.getMessage());
        } catch (Exception e) {
            Logger.e(LOG_TAG, "arguments are missing, " + e.getMessage());
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Without a camera nothing is saved, and onCreate later passes a null id to getCamera.
        if(mCamera != null) {
            outState.putString("camera_extra", mCamera.getId());
        }
    }

    protected interface OnCheckConnectionFinishedListener {
        public void onSuccess();

        public void onFail();
    }

    /**
     * A null listener selects the default flow: success opens TroubleshootSteadyGreenYesFragment
     * and failure opens TroubleshootSteadyGreenNoFragment. A non-null listener receives the
     * outcome instead.
     */
    protected void checkConnectionToInternet(final OnCheckConnectionFinishedListener listener) {
        RequestsManager.getInstance().checkConnectionToInternet(new RequestListener() {
            @Override
            public void onRequestSucceeded(Object response) {
                if (listener == null) {
                    switchTroubleshootScreen(new TroubleshootSteadyGreenYesFragment());
                } else {
                    listener.onSuccess();
                }
            }

            @Override
            public void onRequestFailed(VolleyError error) {
                if (listener == null) {
                    switchTroubleshootScreen(new TroubleshootSteadyGreenNoFragment());
                } else {
                    listener.onFail();
                }
            }
        });
    }

    /**
     * Requires mCamera to be set and a non-null listener, because the listener is called without a
     * check. The progress dialog is dismissed before either callback reaches the listener.
     */
    protected void reconnectToCamera(final OnRequestCompletedListener listener) {
        ProgressDialogManager.show(getActivity());
        mCamera.connect(true, new OnRequestCompletedListener() {

            @Override
            public void onRequestCompleted() {
                ProgressDialogManager.dismiss();
                listener.onRequestCompleted();
            }

            @Override
            public void onFailed(String errorType) {
                ProgressDialogManager.dismiss();
                // Concatenation turns a null errorType into the string "null", so the listener
                // never receives null.
                listener.onFailed("" + errorType);
            }

        });
    }

    @Override
    public void onPause() {
        super.onPause();
        // Leaving the screen cancels the dots task and closes any progress dialog, including one
        // left open by a reconnect still in flight.
        ImageCropperAsyncTask.cancel();
        ProgressDialogManager.dismiss();
    }

    protected void backToVideoScreen() {
        finishTroubleshooter(BACK_TO_VIDEO_STREAM_REQUEST_CODE);
    }

    protected void backToSettingsScreen() {
        finishTroubleshooter(BACK_TO_SETTINGS_REQUEST_CODE);
    }

    protected void openSwitchWifiScreen() {
        finishTroubleshooter(SWITCH_WIFI_REQUEST_CODE);
    }

    protected void openCameraSetupActivity() {
        finishTroubleshooter(CAMERA_SETUP_REQUEST_CODE);
    }

    /**
     * Requires an attached fragment, because getActivity() is dereferenced. For example,
     * backToVideoScreen sends resultCode 189.
     */
    private void finishTroubleshooter(int requestCode) {
        Intent intent = new Intent();
        intent.putExtra("resultCode", requestCode);
        getActivity().setResult(Activity.RESULT_OK, intent);
        getActivity().finish();
    }
}
