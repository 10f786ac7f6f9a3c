/*
 * Chooses between tablet and phone variants of screens. A static initializer reads the is_tablet
 * boolean resource once, and each factory method then returns the tablet ("Land") or phone
 * activity class, a new fragment instance, or a ready Intent. Because the flag is read when the
 * class first loads, the application context must already exist at that point. A later change of
 * the resource value is not seen while the process lives.
 */
package com.zentetor.consumer.fx.managers;

import android.content.Intent;
import android.support.v4.app.Fragment;

import com.zentetor.consumer.fx.R;
import com.zentetor.consumer.fx.activities.CameraListActivity;
import com.zentetor.consumer.fx.activities.PlaybacksActivity;
import com.zentetor.consumer.fx.activities.PlaybacksLandActivity;
import com.zentetor.consumer.fx.activities.VideoLiveActivity;
import com.zentetor.consumer.fx.activities.ViewSynopsisActivity;
import com.zentetor.consumer.fx.application.FlirFxApplication;
import com.zentetor.consumer.fx.entities.Camera;
import com.zentetor.consumer.fx.fragments.BaseCameraListFragment;
import com.zentetor.consumer.fx.fragments.CameraListFragment;
import com.zentetor.consumer.fx.fragments.CameraSetup.TunnelCameraFragment;
import com.zentetor.consumer.fx.fragments.CameraSetup.TunnelCameraLandFragment;
import com.zentetor.consumer.fx.fragments.DirectModeFragment;
import com.zentetor.consumer.fx.fragments.Playbacks.AutomaticPlaybacksFragment;
import com.zentetor.consumer.fx.fragments.Playbacks.AutomaticPlaybacksLandFragment;
import com.zentetor.consumer.fx.fragments.Playbacks.PlaybacksFragment;
import com.zentetor.consumer.fx.fragments.Playbacks.PlaybacksLandFragment;
import com.zentetor.consumer.fx.fragments.Playbacks.PlaybacksPhotosFragment;
import com.zentetor.consumer.fx.fragments.Playbacks.PlaybacksPhotosLandFragment;
import com.zentetor.consumer.fx.fragments.Playbacks.SynopsisListFragment;
import com.zentetor.consumer.fx.fragments.Playbacks.SynopsisListLandFragment;
import com.zentetor.consumer.fx.fragments.TabletCameraListFragment;
import com.zentetor.consumer.fx.fragments.TabletDirectModeFragmentSelectionFragment;

public class ClassLoader {
    /**
     * Set once by the static block and never written again; every method below branches on it.
     */
    private static boolean mIsTablet;

    static {
        mIsTablet = FlirFxApplication.getContext().getResources().getBoolean(R.bool.is_tablet);
    }

    public static Class getPlaybacksActivityClass() {
        return mIsTablet ? PlaybacksLandActivity.class : PlaybacksActivity.class;
    }

    /**
     * Each call builds a new fragment instance, so two results never share state.
     */
    public static Fragment getPlaybacksFragment() {
        return mIsTablet ? new PlaybacksLandFragment() : new PlaybacksFragment();
    }

    public static Fragment getAutomaticFragment() {
        return mIsTablet ? new AutomaticPlaybacksLandFragment() : new AutomaticPlaybacksFragment();
    }
    public static Fragment getSynopsisListFragment() {
        return mIsTablet ? new SynopsisListLandFragment() : new SynopsisListFragment();
    }

    public static Fragment getTunnelCameraFragment() {
        return mIsTablet ? new TunnelCameraLandFragment() : new TunnelCameraFragment();
    }

    public static Fragment getPlaybacksPhotoFragment() {
        return mIsTablet ? new PlaybacksPhotosLandFragment() : new PlaybacksPhotosFragment();
    }

    /**
     * Returns the common base type so callers can use either list variant without knowing which
     * one they got.
     */
    public static BaseCameraListFragment getCameraListFragment() {
        return mIsTablet ? new TabletCameraListFragment() : new CameraListFragment();
    }

    public static Fragment getDirectModeFragment() {
        return mIsTablet ? new TabletDirectModeFragmentSelectionFragment() : new DirectModeFragment();
    }

    /**
     * On tablets the playbacks screen opens with a flag that sends it to its recap view, and only
     * the camera id is passed, so pBriefId and pIsDemo are ignored there. On phones a separate
     * synopsis screen gets the brief id, the camera time zone, the camera id and the demo flag.
     * pCamera must not be null on either path because its id is always read.
     */
    public static Intent getSynopsisActivity(Camera pCamera, String pBriefId, boolean pIsDemo) {
        Intent lIntent;

        if (mIsTablet) {
            lIntent = new Intent(FlirFxApplication.getContext(), PlaybacksLandActivity.class);
            lIntent.putExtra("EXTRA_NAVIGATE_TO_RECAP", true);
            lIntent.putExtra("camera_extra", pCamera.getId());
        } else {
            lIntent = new Intent(FlirFxApplication.getContext(), ViewSynopsisActivity.class);
            lIntent.putExtra("BriefId", pBriefId);
            lIntent.putExtra("CameraTimeZone", pCamera.getTimeZone());
            lIntent.putExtra("camera_extra", pCamera.getId());
            lIntent.putExtra("demoExtra", pIsDemo);
        }

        return lIntent;
    }

    /**
     * On tablets the video screen is the camera list activity rather than a separate live-video
     * activity.
     */
    public static Class getVideoScreenClass() {
        return mIsTablet ? CameraListActivity.class : VideoLiveActivity.class;
    }
}
