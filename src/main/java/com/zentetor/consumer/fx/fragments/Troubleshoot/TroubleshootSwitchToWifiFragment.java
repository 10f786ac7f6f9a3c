/*
 * Shows the switch-to-Wi-Fi troubleshooting screen and, each time it starts, asks for the finder
 * data to learn whether the last Wi-Fi error was a wrong password. A progress dialog covers the
 * request and is dismissed on both success and failure. On success with a wrong-password report,
 * the message view is made visible and given its text. The two buttons open the Wi-Fi switching
 * screen or return to the video stream.
 */
package com.zentetor.consumer.fx.fragments.Troubleshoot;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.zentetor.consumer.fx.R;
import com.zentetor.consumer.fx.entities.FinderResponse;
import com.zentetor.consumer.fx.listeners.RequestListener;
import com.zentetor.consumer.fx.managers.RequestsManager;
import com.zentetor.consumer.fx.utils.ProgressDialogManager;
import com.zentetor.consumer.fx.utils.ScreenUtils;

public class TroubleshootSwitchToWifiFragment extends TroubleshootBaseFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        int correctLayout = R.layout.troubleshoot_switch_to_wifi_fragment;
        int marginLayout = R.layout.tablet_black_margins;
        View root = ScreenUtils.inflateCorrectViewForFragment(inflater, container, correctLayout, marginLayout);
        initUi(root);
        return root;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Shown before the request starts, and both request callbacks dismiss it, so it closes
        // whichever way the request ends.
        ProgressDialogManager.show(getActivity());
        getLastKnowWifiError();
    }

    private void getLastKnowWifiError() {
        RequestsManager.getInstance().getFinderObject(new RequestListener<FinderResponse>() {
            @Override
            public void onRequestSucceeded(FinderResponse response) {
                // The error stays null unless a wrong password was reported while the screen still
                // has its view, and then the message view keeps its layout visibility.
                String error = null;
                if (response.isLastWifiErrorWasWrongPassword() && getView() != null) {
                    error = getString(R.string.switch_wifi_network_bad_password_entered);
                }
                // Only a non-empty string reaches this branch, which also means getView() was
                // non-null when checked, so the lookup below has a view.
                if (!TextUtils.isEmpty(error)){
                    TextView errorText = (TextView) getView().findViewById(R.id.troubleshoot_switch_wifi_network_bad_password);
                    errorText.setVisibility(View.VISIBLE);
                    errorText.setText(error);
                }
                ProgressDialogManager.dismiss();
            }

            @Override
            public void onRequestFailed(VolleyError error) {
                // On failure the message view is left untouched and only the dialog is closed.
                ProgressDialogManager.dismiss();
            }
        });
    }

    private void initUi(View root) {

        // Opens the same Wi-Fi switching screen as the other troubleshooting screens' switch
        // buttons.
        root.findViewById(R.id.troubleshoot_switch_wifi_network_btn).setOnClickListener(new View.OnClickListener() {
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
