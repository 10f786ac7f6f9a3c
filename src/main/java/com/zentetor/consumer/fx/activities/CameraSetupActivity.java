/*
 * Runs camera setup as a chain of fragment steps for the camera whose id is in "camera_extra".
 * onCreate asks the camera whether it is configured, behind a progress dialog, unless a restored
 * step is already shown. The answer picks the password step or the name and password step, and a
 * failed session shows the status step instead. Each step goes through showStep, which adds the
 * camera id to the fragment's arguments. Steps report progress through onProgress, and back
 * presses that pop a step take one off the bar.
 */
package com.zentetor.consumer.fx.activities;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.widget.ProgressBar;

import com.zentetor.consumer.fx.R;
import com.zentetor.consumer.fx.communication.listeners.OnCameraConfiguredListener;
import com.zentetor.consumer.fx.entities.Camera;
import com.zentetor.consumer.fx.fragments.CameraSetup.CameraNameAndPasswordSetupFragment;
import com.zentetor.consumer.fx.fragments.CameraSetup.CameraPasswordSetupFragment;
import com.zentetor.consumer.fx.fragments.CameraSetup.CameraSetupStatusFragment;
import com.zentetor.consumer.fx.fragments.CameraSetup.TunnelCameraFragment;
import com.zentetor.consumer.fx.listeners.OnCameraSetupListener;
import com.zentetor.consumer.fx.managers.CameraManager;
import com.zentetor.consumer.fx.utils.ProgressDialogManager;

/**
 * Setting up the camera the phone is connected to directly ("camera_extra"): its name and
 * password (or, for a camera already set up, its password), the network it joins for the cloud,
 * then finding it on the cloud. The bar at the top shows the steps done; a camera that cannot be
 * reached gets the LED check.
 */
public class CameraSetupActivity extends BaseConnectivityActivity implements OnCameraSetupListener,
        TunnelCameraFragment.BackPressedListener {

    /**
     * Also the bar's maximum; onProgress never goes past it.
     */
    private static final int SETUP_STEPS = 3;

    private ProgressBar mProgress;
    private Camera mCamera;
    /**
     * Set in onDestroy so the asynchronous configuration answer is ignored once the activity is
     * gone.
     */
    private boolean mDestroyed;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_camera_set_up);
        getActionBar().setTitle(R.string.camera_setup);
        getActionBar().setDisplayHomeAsUpEnabled(true);
        mProgress = (ProgressBar) findViewById(R.id.camera_set_up_progress);
        mProgress.setMax(SETUP_STEPS);
        mCamera = CameraManager.getInstance().getCamera(getIntent().getStringExtra("camera_extra"));
        // After a restore the fragment manager brings back the shown step, so the camera is asked
        // again only when the container came back empty.
        if (savedInstanceState == null
                || getSupportFragmentManager().findFragmentById(R.id.camera_set_up_container) == null) {
            chooseFirstStep();
        }
    }

    @Override
    protected void onDestroy() {
        mDestroyed = true;
        super.onDestroy();
    }

    private void chooseFirstStep() {
        // Shown until either callback answers; the mDestroyed checks return before dismissing it
        // once the activity has been destroyed.
        ProgressDialogManager.show(this);
        mCamera.isCameraConfigured(new OnCameraConfiguredListener() {
            @Override
            public void onCameraConfig(boolean isConfigured) {
                if (mDestroyed) {
                    return;
                }
                ProgressDialogManager.dismiss();
                showStep(isConfigured ? new CameraPasswordSetupFragment() : new CameraNameAndPasswordSetupFragment());
            }

            @Override
            public void onSessionFailed(String error) {
                if (mDestroyed) {
                    return;
                }
                ProgressDialogManager.dismiss();
                Bundle arguments = new Bundle();
                // Passes whether the user may set up the camera, defaulting to false when the
                // launching intent has no such extra.
                arguments.putSerializable("OWNED_STATUS", getIntent().getBooleanExtra("isUserCanSetupCameraExtra", false));
                CameraSetupStatusFragment statusFragment = new CameraSetupStatusFragment();
                statusFragment.setArguments(arguments);
                showStep(statusFragment);
            }
        });
    }

    private void showStep(Fragment fragment) {
        // Arguments already set by the caller are kept, and the camera id is added to them.
        Bundle arguments = fragment.getArguments() != null ? fragment.getArguments() : new Bundle();
        arguments.putString("camera_extra", mCamera.getId());
        fragment.setArguments(arguments);
        // The answer can arrive after the state was saved, where a plain commit would throw, so
        // the change is committed allowing state loss.
        getSupportFragmentManager().beginTransaction().replace(R.id.camera_set_up_container, fragment).commitAllowingStateLoss();
    }

    /**
     * A step was done.
     */
    @Override
    public void onProgress() {
        // Capped at SETUP_STEPS, so a fourth report leaves the bar at 3.
        mProgress.setProgress(Math.min(SETUP_STEPS, mProgress.getProgress() + 1));
    }

    @Override
    public void backPressed() {
        // A back request from the tunnel step behaves like the system back key.
        onBackPressed();
    }

    @Override
    public void onBackPressed() {
        // The bar steps back, never below 0, only when a back stack entry will be popped; with
        // none, the activity goes back and the bar is left as it is.
        if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
            mProgress.setProgress(Math.max(0, mProgress.getProgress() - 1));
        }
        super.onBackPressed();
    }
}
