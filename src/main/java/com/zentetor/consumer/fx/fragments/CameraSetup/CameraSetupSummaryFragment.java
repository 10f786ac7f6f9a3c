/*
 * Builds the last setup screen from two arguments, "wasCameraFound" and "Owner". When the camera
 * was found, the title says it was added, the text depends on ownership, and a warranty button
 * appears. That button logs an analytics event, then opens WarrantyActivity. The main button goes
 * to CameraListActivity through startAndFold when the camera was found, and restarts the setup
 * otherwise.
 */
package com.zentetor.consumer.fx.fragments.CameraSetup;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zentetor.consumer.fx.R;
import com.zentetor.consumer.fx.activities.CameraListActivity;
import com.zentetor.consumer.fx.activities.WarrantyActivity;
import com.zentetor.consumer.fx.utils.GoogleAnalyticsTracker;

/**
 * Last setup step: whether the camera was found on the cloud ("wasCameraFound"). Found, it is in
 * the user's camera list and its warranty can be registered; not found, the setup starts again.
 */
public class CameraSetupSummaryFragment extends CameraSetupFragment {

    public CameraSetupSummaryFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.camera_setup_summary_fragment, container, false);
        // final because the click listener below reads it. A missing key reads as false, which
        // gives the not-found screen.
        final boolean wasCameraFound = getArguments().getBoolean("wasCameraFound");
        boolean isOwner = getArguments().getBoolean("Owner");
        TextView title = (TextView) view.findViewById(R.id.title);
        TextView text = (TextView) view.findViewById(R.id.text);
        if (wasCameraFound) {
            title.setText(R.string.camera_added);
            // For example, with Owner true the text is added_camera, otherwise it is camera_found;
            // the title is camera_added either way.
            text.setText(isOwner ? R.string.added_camera : R.string.camera_found);
            View warranty = view.findViewById(R.id.register_for_warranty_button);
            // Made visible only on the found path.
            warranty.setVisibility(View.VISIBLE);
            warranty.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The event is sent before WarrantyActivity starts, so the press is logged
                    // even if the user comes straight back.
                    GoogleAnalyticsTracker.sendEvent(GoogleAnalyticsTracker.kGoogleAnalyticsEventCategoryCameraSetup,
                            GoogleAnalyticsTracker.kGoogleAnalyticsEventCameraSetupFinishedRegisterForWarrantyPressed);
                    startActivity(new Intent(getActivity(), WarrantyActivity.class));
                }
            });
        } else {
            title.setText(R.string.camera_wasnot_found);
            text.setText(R.string.please_setup_camera_again);
        }
        view.findViewById(R.id.camera_setup_summary_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The same flag that chose the texts decides where the main button leads.
                if (wasCameraFound) {
                    CameraListActivity.startAndFold(getActivity());
                } else {
                    restartSetup();
                }
            }
        });
        return view;
    }
}
