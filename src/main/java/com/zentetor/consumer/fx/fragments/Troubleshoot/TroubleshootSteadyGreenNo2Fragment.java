/*
 * Offers a reconnect to the camera once internet access has returned in the green LED flow, with
 * the dots task restarted on each resume.
 */
package com.zentetor.consumer.fx.fragments.Troubleshoot;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.zentetor.consumer.fx.R;
import com.zentetor.consumer.fx.communication.listeners.OnRequestCompletedListener;
import com.zentetor.consumer.fx.utils.ScreenUtils;
import com.zentetor.consumer.fx.utils.imagecrop.ImageCropperAsyncTask;

public class TroubleshootSteadyGreenNo2Fragment extends TroubleshootBaseFragment {

    private ImageView mWhiteDots;
    private ImageView mBlueDots;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = ScreenUtils.inflateCorrectViewForFragment(inflater, container, R.layout.troubleshoot_steady_green_no_2_fragment, R.layout.tablet_black_margins);
        initUi(view);

        return view;
    }

    private void initUi(View view) {
        view.findViewById(R.id.troubleshoot_reconnect_to_camera_btn).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // On success the troubleshooter finishes with resultCode 187 for settings. On
                // failure, a default internet check picks the next screen:
                // TroubleshootSteadyGreenYesFragment when online, otherwise
                // TroubleshootSteadyGreenNoFragment, which starts polling again.
                reconnectToCamera(new OnRequestCompletedListener() {

                    @Override
                    public void onRequestCompleted() {
                        backToSettingsScreen();
                    }

                    @Override
                    public void onFailed(String errorType) {
                        checkConnectionToInternet(null);
                    }
                });
            }
        });

        mWhiteDots = (ImageView) view.findViewById(R.id.dots_white_icon);
        mBlueDots = (ImageView) view.findViewById(R.id.dots_blue_icon);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Restarted on every resume; the base onPause cancels it.
        new ImageCropperAsyncTask(mWhiteDots, mBlueDots, true).execute();
    }
}
