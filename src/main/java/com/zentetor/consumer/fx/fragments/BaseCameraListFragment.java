package com.zentetor.consumer.fx.fragments;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.android.volley.VolleyError;
import com.zentetor.consumer.fx.R;
import com.zentetor.consumer.fx.activities.MainActivity;
import com.zentetor.consumer.fx.activities.TroubleshootActivity;
import com.zentetor.consumer.fx.common.Params;
import com.zentetor.consumer.fx.communication.listeners.OnRequestCompletedListener;
import com.zentetor.consumer.fx.communication.responses.bralelor.UserDescribeAccountsResponse;
import com.zentetor.consumer.fx.fragments.Troubleshoot.TroubleshootBaseFragment;
import com.zentetor.consumer.fx.listeners.RequestListener;
import com.zentetor.consumer.fx.managers.CameraManager;
import com.zentetor.consumer.fx.managers.LoginManager;
import com.zentetor.consumer.fx.managers.RequestsManager;
import com.zentetor.consumer.fx.utils.Logger;
import com.zentetor.consumer.fx.utils.Toaster;

import de.keyboardsurfer.android.widget.crouton.Configuration;
import de.keyboardsurfer.android.widget.crouton.Crouton;

/**
 * Base of the camera list screens (phone list, tablet tiles): logs the stored user in, fetches the
 * user's cameras and builds the list, or the empty screen when there are none.
 */
public abstract class BaseCameraListFragment extends Fragment {

    private static final String LOG_TAG = BaseCameraListFragment.class.getSimpleName();

    private Crouton mLoadingCrouton;

    /**
     * The layout of the screen.
     */
    protected abstract int getLayoutID();

    /**
     * Shows the user's cameras.
     */
    protected abstract void buildListCameraView();

    /**
     * Shows the screen of a user without cameras.
     */
    protected abstract void buildListEmptyView();

    /**
     * Opens the settings of the list's screen.
     */
    protected abstract void openSettings();

    /**
     * The settings item of the host's menu.
     */
    public void openSettingsScreen() {
        // A public entry for the host's menu into the protected openSettings.
        openSettings();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(getLayoutID(), container, false);
        // Built once per view. The null parent lets the Crouton own the indicator view.
        mLoadingCrouton = Crouton.make(getActivity(), inflater.inflate(R.layout.top_loading_indicator, null));
        // An infinite duration keeps the indicator up until dismissLoadingIndication hides it.
        mLoadingCrouton.setConfiguration(new Configuration.Builder().setDuration(Configuration.DURATION_INFINITE).build());
        initUi(view);
        return view;
    }

    /**
     * A hook for subclasses. It runs before the view is returned, and by default it does nothing.
     */
    protected void initUi(View view) {
    }

    @Override
    public void onStart() {
        super.onStart();
        // onStart runs on every return to the screen, so the list is fetched again each time.
        if (LoginManager.getInstance().isLoggedIn()) {
            fetchCameras();
        } else {
            login();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    /**
     * Logs the stored user in, then fetches the cameras; a refused user goes back to the launcher.
     */
    protected void login() {
        showLoadingIndication();
        RequestsManager.getInstance().getUserAccounts(new RequestListener<UserDescribeAccountsResponse>() {
            @Override
            public void onRequestSucceeded(UserDescribeAccountsResponse response) {
                // fetchCameras shows the indicator again and makes its own detach checks.
                fetchCameras();
            }

            @Override
            public void onRequestFailed(VolleyError error) {
                // The reply may arrive after the fragment has left its activity. Nothing is
                // touched then.
                if (getActivity() == null) {
                    return;
                }
                dismissLoadingIndication();
                Toaster.show(error.getMessage());
                // Only a user who no longer exists is sent to the launcher. Other failures stay
                // here after the toast.
                if (!LoginManager.getInstance().isUserExist()) {
                    MainActivity.startAndFold(getActivity());
                }
            }
        });
    }

    /**
     * Asks CameraManager for the user's cameras, then builds the list, or the empty screen when
     * there are none.
     */
    protected void fetchCameras() {
        showLoadingIndication();
        CameraManager.getInstance().requestCamerasList(new OnRequestCompletedListener() {
            @Override
            public void onRequestCompleted() {
                if (getActivity() == null) {
                    return;
                }
                dismissLoadingIndication();
                if (CameraManager.getInstance().getCameras().isEmpty()) {
                    buildListEmptyView();
                } else {
                    buildListCameraView();
                }
            }

            @Override
            public void onFailed(String error) {
                // The failure is logged before the detach check, so it is recorded even when the
                // screen is gone.
                Logger.e(LOG_TAG, "failed fetching cameras, " + error);
                if (getActivity() == null) {
                    return;
                }
                dismissLoadingIndication();
                Toaster.show(R.string.failed_getting_cameras_list);
            }
        });
    }

    protected void showLoadingIndication() {
        // The indicator is null before onCreateView, so these calls do nothing then.
        if (mLoadingCrouton != null) {
            mLoadingCrouton.show();
        }
    }

    protected void dismissLoadingIndication() {
        if (mLoadingCrouton != null) {
            mLoadingCrouton.hide();
        }
    }

    /**
     * A camera is added from its own wireless network: the add-camera start asks the user to join
     * it, then scans for the camera and opens its setup.
     *
     * @param isFirstCamera whether the user has no camera yet
     */
    protected void addNewCamera(boolean isFirstCamera) {
        // Adding starts in the troubleshooting flow with the no-connectivity reason.
        // ADD_CAMERA_EXTRA marks the flow as adding a camera.
        Intent intent = new Intent(getActivity(), TroubleshootActivity.class);
        intent.putExtra("troubleshootExtra", TroubleshootBaseFragment.TroubleshootReasons.NoConnectivityToOz);
        intent.putExtra(Params.ADD_CAMERA_EXTRA, true);
        startActivity(intent);
    }
}
