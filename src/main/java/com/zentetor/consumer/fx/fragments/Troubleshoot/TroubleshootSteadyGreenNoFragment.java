/*
 * Waits for internet access to return. From each resume it repeats the connectivity check until
 * one succeeds, then moves to TroubleshootSteadyGreenNo2Fragment.
 */
package com.zentetor.consumer.fx.fragments.Troubleshoot;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.zentetor.consumer.fx.R;
import com.zentetor.consumer.fx.utils.ScreenUtils;
import com.zentetor.consumer.fx.utils.imagecrop.ImageCropperAsyncTask;

public class TroubleshootSteadyGreenNoFragment extends TroubleshootBaseFragment {

    private ImageView mWhiteDots;
    private ImageView mBlueDots;
    /**
     * Set in onPause to end the retry loop, and cleared in onResume so that a new loop can start.
     */
    private boolean mIsCheckStopped;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            View view = ScreenUtils.inflateCorrectViewForFragment(inflater, container, R.layout.troubleshoot_steady_green_no_fragment, R.layout.tablet_black_margins);
            initUi(view);

            return view;
    }

    private void initUi(View view) {
        mWhiteDots = (ImageView) view.findViewById(R.id.dots_white_icon);
        mBlueDots = (ImageView) view.findViewById(R.id.dots_blue_icon);
    }

    @Override
    public void onResume() {
        super.onResume();
        mIsCheckStopped = false;
        // Each failure reissues the check with the same listener (this). Retries therefore follow
        // one another with no delay, and each one starts only after the previous request has
        // answered.
        checkConnectionToInternet(new OnCheckConnectionFinishedListener() {

            @Override
            public void onSuccess() {
                switchTroubleshootScreen(new TroubleshootSteadyGreenNo2Fragment());
            }

            @Override
            public void onFail() {
                if(!mIsCheckStopped) {
                    checkConnectionToInternet(this);
                }
            }
        });

        new ImageCropperAsyncTask(mWhiteDots, mBlueDots, true).execute();
    }

    @Override
    public void onPause() {
        super.onPause();
        mIsCheckStopped = true;
    }

}
