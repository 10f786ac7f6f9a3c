/*
 * Shows the no-network screen of either the troubleshooting flow or the add-camera flow, and
 * follows connectivity changes while resumed. In onResume it starts the dots task and registers a
 * receiver on the activity for the app's connectivity-changed broadcast; onPause unregisters it.
 * Each broadcast switches the screen between a no-connection state and a connected state that
 * offers scanning a camera code. Until the first broadcast arrives, the views keep their layout
 * defaults.
 */
package com.zentetor.consumer.fx.fragments.Troubleshoot;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zentetor.consumer.fx.R;
import com.zentetor.consumer.fx.activities.SelectCameraActivity;
import com.zentetor.consumer.fx.utils.GoogleAnalyticsTracker;
import com.zentetor.consumer.fx.utils.ScreenUtils;
import com.zentetor.consumer.fx.utils.imagecrop.ImageCropperAsyncTask;

public class TroubleshootNoConnectivityFragment extends TroubleshootBaseFragment {

    private ImageView mWhiteDots;
    private ImageView mBlueDots;
    private ImageView mLeftImage;
    private ImageView mRightImage;
    private View mProgressBar;
    private TextView mTroubleshootText;
    private TextView mAdditionalText;
    private View mScanQrButtonContainer;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The screen name sent to analytics depends on the optional "addCamera" argument; with no
        // arguments, the troubleshooting name is used.
        if (getArguments() != null && getArguments().getBoolean("addCamera", false)) {
            GoogleAnalyticsTracker.sendScreenView("Screen Add Camera No Connection");
        } else {
            GoogleAnalyticsTracker.sendScreenView("Screen Troubleshoot No Connection");
        }

        View view = ScreenUtils.inflateCorrectViewForFragment(inflater, container, R.layout.troubleshoot_no_connection_fragment, R.layout.tablet_black_margins);
        initUi(view);

        return view;
    }

    private void initUi(View view) {
        mWhiteDots = (ImageView) view.findViewById(R.id.dots_white_icon);
        mBlueDots = (ImageView) view.findViewById(R.id.dots_blue_icon);

        mLeftImage = (ImageView) view.findViewById(R.id.left_image);
        mRightImage = (ImageView) view.findViewById(R.id.right_image);
        mProgressBar = view.findViewById(R.id.progress_container);

        mTroubleshootText = (TextView) view.findViewById(R.id.troubleshoot_main_text);
        mAdditionalText = (TextView) view.findViewById(R.id.troubleshoot_secondary_text);

        mScanQrButtonContainer = view.findViewById(R.id.scan_qr_button_container);
        mScanQrButtonContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                GoogleAnalyticsTracker.sendEvent("Add Camera Event"
                        , "Add camera no network connection scan camera pressed");
                SelectCameraActivity.start(getActivity(), true);
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();

        // A new task starts on every resume, and the base onPause cancels it through
        // ImageCropperAsyncTask.cancel().
        new ImageCropperAsyncTask(mWhiteDots, mBlueDots, true).execute();

        // Registration here and unregistration in onPause are both skipped when there is no
        // activity, which keeps the two calls paired.
        if (getActivity() != null) {
            getActivity().registerReceiver(mBroadcastReceiver,
                    new IntentFilter("com.zentetor.consumer.fx.utils.NetworkStateChangeReceiver.CONNECTIVITY_CHANGED")
            );
        }
    }

    BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            // A broadcast without the flag counts as connected, because the default value is true.
            boolean internetConnectionAvailable = intent.getBooleanExtra("com.zentetor.consumer.fx.utils.NetworkStateChangeReceiver.CONNECTIVITY_ACTIVE",
                    true);
            if (!internetConnectionAvailable) {
                // The icons and the progress bar change only on phones, where is_tablet is false;
                // the text and button visibility change on both.
                if (!getResources().getBoolean(R.bool.is_tablet)) {
                    mLeftImage.setBackgroundResource(R.drawable.ts_camera_icon);
                    mRightImage.setBackgroundResource(R.drawable.ts_globe_icon);
                    mProgressBar.setVisibility(View.VISIBLE);
                }
                // Offline state: camera and globe icons with the progress bar, the scan button
                // hidden but still taking its space (INVISIBLE), and the secondary text shown.
                mScanQrButtonContainer.setVisibility(View.INVISIBLE);
                mTroubleshootText.setText(getString(R.string.it_seems_your_phone_has_no_interner_conenction));
                mAdditionalText.setVisibility(View.VISIBLE);
            } else {
                // Online state: phone and camera icons, the progress bar hidden, the scan button
                // shown and the secondary text hidden.
                if (!getResources().getBoolean(R.bool.is_tablet)) {
                    mLeftImage.setBackgroundResource(R.drawable.ts_phone_icon);
                    mRightImage.setBackgroundResource(R.drawable.ts_camera_icon);
                    mProgressBar.setVisibility(View.INVISIBLE);
                }
                mScanQrButtonContainer.setVisibility(View.VISIBLE);
                mTroubleshootText.setText(getString(R.string.great_now_you_have_an_internet_connection));
                mAdditionalText.setVisibility(View.INVISIBLE);
            }
        }
    };

    @Override
    public void onPause() {
        if (getActivity() != null) {
            getActivity().unregisterReceiver(mBroadcastReceiver);
        }
        super.onPause();
    }

}
