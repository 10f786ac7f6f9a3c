/*
 * Hosts the smart-zones settings screen for one camera. The base class resolves the camera from
 * the intent, and then a tablet or phone fragment receives the camera ID and replaces the content
 * view. Pause and camera-connected events are forwarded to that fragment. The connected event is
 * posted to the UI thread, whatever thread delivers the connection callback.
 */
package com.zentetor.consumer.fx.activities;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;

import com.zentetor.consumer.fx.R;
import com.zentetor.consumer.fx.communication.listeners.OnRequestCompletedListener;
import com.zentetor.consumer.fx.fragments.AreasOfInterestBaseFragment;
import com.zentetor.consumer.fx.fragments.AreasOfInterestFragment;
import com.zentetor.consumer.fx.fragments.AreasOfInterestTabletFragment;
import com.zentetor.consumer.fx.managers.FlirMarketingManager;
import com.zentetor.consumer.fx.utils.GoogleAnalyticsTracker;
import com.zentetor.consumer.fx.utils.Toaster;

public class AreaOfInterestActivity extends CameraConnectedActivity implements CameraConnectedActivity.CameraConnected  {

    private static final int TUTORIAL_CODE = 11;
    private static String LOG_TAG = AreaOfInterestActivity.class.getSimpleName();
    private AreasOfInterestBaseFragment mAreasOfInterestFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        GoogleAnalyticsTracker.sendScreenView("Screen Settings SmartZones");

        // the base class already folded to the camera list
        if (mCamera == null) {
            return;
        }

        mAreasOfInterestFragment = getResources().getBoolean(R.bool.is_tablet) ? new AreasOfInterestTabletFragment() : new AreasOfInterestFragment();
        Bundle fragmentArgs = new Bundle();
        fragmentArgs.putString("camera_extra", mCamera.getId());
        mAreasOfInterestFragment.setArguments(fragmentArgs);
        // commitAllowingStateLoss lets the replacement proceed even after state has been saved, at
        // the cost of it possibly not being restored.
        getSupportFragmentManager().beginTransaction().replace(android.R.id.content, mAreasOfInterestFragment).commitAllowingStateLoss();
    }

    @Override
    protected void onPause() {

        // The fragment is null when onCreate returned early for lack of a camera, and only an
        // attached fragment runs its pause tasks.
        if (mAreasOfInterestFragment != null && mAreasOfInterestFragment.isAdded()) {
            mAreasOfInterestFragment.doOnPauseTasks();
        }

        super.onPause();
    }

    @Override
    public OnRequestCompletedListener getCameraConnectListener() {

        return new OnRequestCompletedListener() {
            @Override
            public void onRequestCompleted() {
                onConnectedToCamera();
            }

            @Override
            public void onFailed(String output) {
                Toaster.show(R.string.failed_to_connect_to_camera);
            }
        };
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // Any non-OK result from a launched screen closes this one; an OK result does nothing
        // further.
        if (resultCode != RESULT_OK)
        {
            finish();
        }
    }

    public void onConnectedToCamera()
    {
        runOnUiThread(new Runnable() {
            @Override
            public void run()
            {
                mAreasOfInterestFragment.doOnConnectedTasks();
            }
        });
    }

    public void showTutorial()
    {
        startActivity(GenericTutorialActivity.getCreationIntent(this, getResources().getBoolean(R.bool.is_tablet) ? FlirMarketingManager.getInstance().getMarketingInfo().getTutorialSmartZoneVideoTablet() : FlirMarketingManager.getInstance().getMarketingInfo().getTutorialSmartZoneVideoSmartphone(), null, getString(R.string.recap_smartzone_demo_title)));
    }

    protected boolean shouldShowTutorial()
    {
        // Direct-mode cameras never get the tutorial; otherwise the stored walkthrough flag
        // decides, and it defaults to true when it was never written.
        if (mCamera.isInDirectMode())
        {
            return false;
        }

        SharedPreferences prefs = getSharedPreferences("shared_prefs", MODE_PRIVATE);
        return prefs.getBoolean("WALKTHROUGH", true);
    }

    @Override
    public boolean shouldOpenRTSPTunnel()
    {
        // The base class passes this value to the camera's connect call, so this screen always
        // asks for an RTSP tunnel.
        return true;
    }
}
