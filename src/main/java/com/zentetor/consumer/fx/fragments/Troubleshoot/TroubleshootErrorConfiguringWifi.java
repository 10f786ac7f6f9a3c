/*
 * Shows the screen for a failed Wi-Fi configuration, inflated through ScreenUtils with the tablet
 * margin layout. Both of its buttons finish the troubleshooting activity, each with its own result
 * code.
 */
package com.zentetor.consumer.fx.fragments.Troubleshoot;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zentetor.consumer.fx.R;
import com.zentetor.consumer.fx.utils.ScreenUtils;

public class TroubleshootErrorConfiguringWifi extends TroubleshootBaseFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = ScreenUtils.inflateCorrectViewForFragment(inflater, container, R.layout.troubleshoot_error_configuring_wifi_fragment, R.layout.tablet_black_margins);
        initUi(view);
        return view;
    }

    private void initUi(View view) {
        view.findViewById(R.id.troubleshoot_switch_to_cloud_btn).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Finishes the activity with resultCode 156, and the activity's caller acts on it.
                openSwitchWifiScreen();
            }
        });

        view.findViewById(R.id.troubleshoot_back_to_video_stream_btn).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Finishes the activity with resultCode 189, leading back to the video stream.
                backToVideoScreen();
            }
        });
    }

}
