/*
 * Shows the switch-to-cloud troubleshooting screen with two ways out, both through inherited
 * navigation methods. The switch button opens the Wi-Fi switching screen, and the second button
 * returns to the video stream.
 */
package com.zentetor.consumer.fx.fragments.Troubleshoot;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zentetor.consumer.fx.R;
import com.zentetor.consumer.fx.utils.ScreenUtils;

public class TroubleshootSwitchToCloudFragment extends TroubleshootBaseFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        int correctLayout = R.layout.troubleshoot_switch_to_cloud_fragment;
        int marginLayout = R.layout.tablet_black_margins;
        View root = ScreenUtils.inflateCorrectViewForFragment(inflater, container, correctLayout, marginLayout);
        initUi(root);
        return root;
    }

    private void initUi(View root) {

        // Although the screen is named for the cloud, this button leads to the same Wi-Fi
        // switching screen used by the other troubleshooting screens.
        root.findViewById(R.id.troubleshoot_switch_to_cloud_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openSwitchWifiScreen();
            }
        });

        root.findViewById(R.id.troubleshoot_back_to_video_stream_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                backToVideoScreen();
            }
        });
    }
}
