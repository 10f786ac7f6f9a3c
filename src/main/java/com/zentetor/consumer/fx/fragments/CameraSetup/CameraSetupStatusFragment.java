/*
 * When visible, the screen plays a frame animation and offers two choices. Green opens
 * CameraSetupStatusReconnectionFragment and forwards both the camera ID and OWNED_STATUS. Orange
 * opens ChooseCameraFragment and forwards only the camera ID. It extends Fragment directly, so it
 * never looks up the shared camera and only passes the ID string along.
 */
package com.zentetor.consumer.fx.fragments.CameraSetup;

import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.zentetor.consumer.fx.R;
import com.zentetor.consumer.fx.utils.GoogleAnalyticsTracker;
import com.zentetor.consumer.fx.utils.ScreenUtils;

/**
 * Camera setup screen asking the user which LED color the camera shows (green or orange).
 */
public class CameraSetupStatusFragment extends Fragment {
    /**
     * Read from the arguments in onCreateView. It stays null if there are no arguments.
     */
    private String mCameraId;

    private ImageView mAnimatedCameraView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        GoogleAnalyticsTracker.sendScreenView("Screen Add Camera LED Color Picker");

        final View appView = ScreenUtils.inflateCorrectViewForFragment(inflater, container,
                R.layout.camera_setup_status_fragment, R.layout.tablet_black_margins);

        // The click listeners read mCameraId only when clicked, so it can be assigned after
        // initUi.
        initUi(appView);

        Bundle args = getArguments();
        if (args != null) {
            mCameraId = args.getString("camera_extra");
        }
        getActivity().getActionBar().setTitle(getString(R.string.camera_setup));

        return appView;
    }

    @Override
    public void onStart() {
        super.onStart();
        // The drawable is set anew on each start, so the animation restarts from its first frame
        // whenever the screen becomes visible.
        mAnimatedCameraView.setImageResource(R.drawable.camera_animation);
        AnimationDrawable frameAnimation = (AnimationDrawable) mAnimatedCameraView.getDrawable();
        frameAnimation.start();
    }

    @Override
    public void onStop() {
        super.onStop();

        // Pairs with the start in onStart, so the animation runs only while the fragment is
        // visible.
        AnimationDrawable frameAnimation = (AnimationDrawable) mAnimatedCameraView.getDrawable();
        frameAnimation.stop();
    }

    private void initUi(View appView) {
        mAnimatedCameraView = (ImageView) appView.findViewById(R.id.camera_animation_view);

        appView.findViewById(R.id.troubleshoot_main_green).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                GoogleAnalyticsTracker.sendEvent("Add Camera Event", "Add Camera green LED pressed");
                Bundle b = new Bundle();
                b.putString("camera_extra", mCameraId);
                // OWNED_STATUS is forwarded unchanged from this fragment's own arguments. The
                // orange path does not forward it.
                b.putSerializable("OWNED_STATUS", getArguments().getSerializable("OWNED_STATUS"));
                CameraSetupStatusReconnectionFragment f = new CameraSetupStatusReconnectionFragment();
                f.setArguments(b);
                // Added to the back stack, so back returns to this color choice.
                getFragmentManager().beginTransaction().replace(
                        R.id.camera_set_up_container, f).addToBackStack(null).commit();
            }
        });

        appView.findViewById(R.id.troubleshoot_main_orange).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                GoogleAnalyticsTracker.sendEvent("Add Camera Event", "Add Camera orange LED pressed");
                Bundle b = new Bundle();
                b.putString("camera_extra", mCameraId);
                ChooseCameraFragment cameraFragment = new ChooseCameraFragment();
                cameraFragment.setArguments(b);
                getFragmentManager().beginTransaction().replace(
                        R.id.camera_set_up_container, cameraFragment).addToBackStack(null).commit();
            }
        });
    }

}
