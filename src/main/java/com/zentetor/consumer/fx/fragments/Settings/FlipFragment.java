/*
 * Shows whether a camera's image flip is automatic or off and switches it with a remote control
 * command. A tap reads the current flip status from the settings' camera status and sends the
 * opposite action. It then requests a status filtered to the flip field and redraws from the
 * answer; if that status request fails, the status held in the settings is redrawn instead.
 * Settings load in onResume only while the hosting activity's camera is connected, and taps before
 * that are ignored.
 */
package com.zentetor.consumer.fx.fragments.Settings;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zentetor.consumer.fx.R;
import com.zentetor.consumer.fx.activities.CameraConnectedActivity;
import com.zentetor.consumer.fx.communication.listeners.OnRequestCompletedListener;
import com.zentetor.consumer.fx.communication.requests.camera.RemoteControlRequest;
import com.zentetor.consumer.fx.entities.Camera;
import com.zentetor.consumer.fx.entities.CameraStatus;
import com.zentetor.consumer.fx.entities.SettingsInfo;
import com.zentetor.consumer.fx.utils.GoogleAnalyticsTracker;
import com.zentetor.consumer.fx.utils.ProgressDialogManager;
import com.zentetor.consumer.fx.utils.Toaster;
import com.zentetor.consumer.fx.views.ToggleImageButton;

import java.util.ArrayList;

public class FlipFragment extends SettingsBaseFragment {

    protected static final String LOG_TAG = "FlipFragment";

    protected ToggleImageButton mFlipButton;
    protected TextView mFlipState;
    private SettingsInfo mSettings;

    private View.OnClickListener mFlipButtonOnClick = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if(mSettings == null) return; // settings not loaded yet

            // The analytics label goes by the checked state when the handler runs: checked sends
            // the Off event, unchecked the Automatic event.
            if(mFlipButton.isChecked()) {
                GoogleAnalyticsTracker.sendEvent("Camera Settings Event", "Settings Off flip pressed");
            } else {
                GoogleAnalyticsTracker.sendEvent("Camera Settings Event", "Settings Automatic flip pressed");
            }

            ProgressDialogManager.show(getActivity());

            RemoteControlRequest.Actions defaultAction = RemoteControlRequest.Actions.FLIP_AUTO;
            // AUTO sends FLIP_OFF, any other non-empty status sends FLIP_AUTO, and a null or empty
            // status also falls back to FLIP_AUTO.
            final RemoteControlRequest.Actions remoteControlAction =
                    !TextUtils.isEmpty(mSettings.getCameraStatus().getFlipStatus()) ?
                            (mSettings.getCameraStatus().getFlipStatus().equals("AUTO") ?
                                    RemoteControlRequest.Actions.FLIP_OFF : RemoteControlRequest.Actions.FLIP_AUTO) :
                            defaultAction;

            mSettings.getCamera().setupRemoteControl(remoteControlAction, new OnRequestCompletedListener() {
                @Override
                public void onRequestCompleted() {ArrayList<String> itemsToFilter = new ArrayList<String>(){{
                    add(CameraStatus.CameraStatusFilterItems.flipStatus.toString());
                }};
                    mSettings.getCamera().getCameraStatus(itemsToFilter, new Camera.OnStatusRequestListener() {
                        @Override
                        public void onSuccess(final CameraStatus cameraStatus) {
                            ProgressDialogManager.dismiss();
                            updateState(cameraStatus);
                        }

                        @Override
                        public void onFailed() {
                            ProgressDialogManager.dismiss();
                            // Falls back to the status stored in the settings and tells the user
                            // the change failed.
                            updateState(mSettings.getCameraStatus());
                            Toaster.show(R.string.failed_to_change_flip_state);
                        }
                    });
                }

                @Override
                public void onFailed(String message) {
                    // If the command itself fails only the progress dialog is closed; no status is
                    // reread.
                    ProgressDialogManager.dismiss();
                }
            });
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.flip_fragment, container, false);
        initUi(view);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Casts unconditionally, so the host must be a CameraConnectedActivity.
        CameraConnectedActivity cameraConnectedActivity = (CameraConnectedActivity)getActivity();
        if(cameraConnectedActivity != null && cameraConnectedActivity.getCamera().isConnected()) {
            setSettings();
        }
    }

    private void initUi(View view) {
        mFlipButton = (ToggleImageButton) view.findViewById(R.id.flip_toggle);
        mFlipButton.setOnClickListener(mFlipButtonOnClick);
        mFlipState = (TextView)view.findViewById(R.id.flip_state);
    }

    public void setSettings() {
        // Settings are read from the arguments each time, so a resume picks up the current
        // SettingsInfo.
        if(getActivity() == null) return; // nothing to update without an attached activity
        mSettings = (SettingsInfo)getArguments().get("SETTINGS_KEY");
        updateState(mSettings.getCameraStatus());
    }

    private void updateState(CameraStatus cameraStatus) {
        // update state of Flip button
        if (!TextUtils.isEmpty(cameraStatus.getFlipStatus())) {
            mFlipButton.setChecked(cameraStatus.getFlipStatus().equals("AUTO"));
            mFlipState.setText(cameraStatus.getFlipStatus().equals("AUTO") ? R.string.automatic : R.string.off);
        }
    }
}
