package com.zentetor.consumer.fx.fragments.CameraSetup;

import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zentetor.consumer.fx.R;

/**
 * Setup step after a steady orange LED (the camera waits to be set up): the phone must be on the
 * camera's own network; the user joins it, then the setup starts over from the intro.
 */
public class ChooseCameraFragment extends CameraSetupFragment {

    public ChooseCameraFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.choose_camera_fragment, container, false);
        // With no camera, the network name keeps the layout's text.
        if (mCamera != null) {
            ((TextView) view.findViewById(R.id.camera_wifi_name)).setText(mCamera.getSsid());
        }
        view.findViewById(R.id.connect_to_camera_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Setup restarts behind the Wi-Fi settings, so when the user comes back on the
                // camera's network the flow begins again from the start.
                startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
                restartSetup();
            }
        });
        return view;
    }
}
