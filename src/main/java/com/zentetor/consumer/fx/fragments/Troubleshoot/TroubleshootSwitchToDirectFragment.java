/*
 * Shows the switch-to-direct troubleshooting screen, with the camera's SSID in its title and a
 * single button back to the video stream.
 */
package com.zentetor.consumer.fx.fragments.Troubleshoot;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zentetor.consumer.fx.R;
import com.zentetor.consumer.fx.utils.ScreenUtils;

public class TroubleshootSwitchToDirectFragment extends TroubleshootBaseFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        int correctLayout = R.layout.troubleshoot_switch_to_direct_fragment;
        int marginLayout = R.layout.tablet_black_margins;
        View root = ScreenUtils.inflateCorrectViewForFragment(inflater, container, correctLayout, marginLayout);
        initUi(root);
        return root;
    }

    private void initUi(View root) {
        // Reads the inherited camera, so that camera must be set before the view is created; the
        // title's format string takes the SSID as its argument.
        String titleText = String.format(getString(R.string.troubleshoot_switch_to_direct_title), mCamera.getSsid());
        TextView title = (TextView) root.findViewById(R.id.troubleshoot_switch_direct_title);
        title.setText(titleText);

        // This is the only action on the screen; no button here changes the connection mode.
        root.findViewById(R.id.troubleshoot_back_to_video_stream_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                backToVideoScreen();
            }
        });
    }
}
