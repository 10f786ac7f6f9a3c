/*
 * Landscape variant that reuses the base setup flow and replaces its UI hooks. After the base view
 * is created it looks up an icon, an info text and a sub-info text. Its empty initErrorTextView
 * leaves the error text and camera-name text unset. Its two state hooks swap the icon and the
 * message and toggle the searching progress layout instead of the base layouts.
 */
package com.zentetor.consumer.fx.fragments.CameraSetup;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zentetor.consumer.fx.R;

public class TunnelCameraLandFragment extends TunnelCameraFragment {
    private ImageView mConnectToImage;
    private TextView mInfoText;
    private TextView mSubInfoText;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View fragmentView = super.onCreateView(inflater, container, savedInstanceState);
        // Must run after the base onCreateView, which inflates the view. The state hooks use these
        // fields, which are only set here.
        initUiElements(fragmentView);
        return fragmentView;
    }

    private void initUiElements(View fragmentView) {
        mInfoText = (TextView)fragmentView.findViewById(R.id.tunnel_camera_info_text);
        mSubInfoText = (TextView)fragmentView.findViewById(R.id.tunnel_camera_sub_info_text);
        mConnectToImage = (ImageView)fragmentView.findViewById(R.id.tunnel_connect_to_image);
    }

    @Override
    protected void initErrorTextView(View fragmentView) {
    }

    @Override
    protected void updateUiElementsStateOnResume() {
        // Success state: camera icon, a "locating" message, sub-info hidden and the searching
        // progress shown.
        mConnectToImage.setBackgroundResource(R.drawable.ts_camera_icon);
        mInfoText.setText(R.string.please_wait_while_we_are_locating_your_camera);
        mSubInfoText.setVisibility(View.GONE);
        mSearchingProgressLayout.setVisibility(View.VISIBLE);
    }

    @Override
    protected void updateUiElementsStateOnWifiConnectionFailed() {
        // Failure state: globe icon, the not-connected message, sub-info shown and the searching
        // progress hidden.
        mConnectToImage.setBackgroundResource(R.drawable.ts_globe_icon);
        mInfoText.setText(R.string.seems_you_are_not_connected_to_the_internet);
        mSubInfoText.setVisibility(View.VISIBLE);
        mSearchingProgressLayout.setVisibility(View.GONE);
    }
}
