/*
 * Shows and toggles a camera's infrared (night vision) mode between automatic and off. setSettings
 * takes a SettingsInfo from the fragment arguments, and that object supplies both the camera used
 * for requests and the cached status used for display, so a tap does nothing until onResume has
 * loaded it. A tap sends a remote-control action chosen from the cached IR status. It then
 * re-reads only the IR status from the camera and redraws the toggle and label from that answer,
 * or from the cached status if the read fails. The progress dialog shown at the tap is dismissed
 * on every completion path.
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

public class NightVisionFragment extends SettingsBaseFragment
{
    protected static final String LOG_TAG = NightVisionFragment.class.getSimpleName();
    protected ToggleImageButton mNightVisionButton;
    protected TextView mNightVisionState;
    private SettingsInfo mSettings;

    private View.OnClickListener mNightVisionButtonOnClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (mSettings == null)
                return;

            // The event reflects the toggle's state at the time of the tap: checked means
            // automatic, so a tap on a checked toggle is reported as a switch to off.
            if(mNightVisionButton.isChecked())
                GoogleAnalyticsTracker.sendEvent("Camera Settings Event", "Settings Off infra red pressed");
            else
                GoogleAnalyticsTracker.sendEvent("Camera Settings Event", "Settings Automatic infra red pressed");
            ProgressDialogManager.show(getActivity());

            // Defaults to IR_AUTO, which is kept when the cached IR status is null or empty.
            // Otherwise a cached "AUTO" maps to IR_OFF and any other value, such as "OFF", maps to
            // IR_AUTO.
            RemoteControlRequest.Actions action = RemoteControlRequest.Actions.IR_AUTO;
            if (!TextUtils.isEmpty(mSettings.getCameraStatus().getIRStatus()))
                action = mSettings.getCameraStatus().getIRStatus().equals("AUTO") ? RemoteControlRequest.Actions.IR_OFF : RemoteControlRequest.Actions.IR_AUTO;
            mSettings.getCamera().setupRemoteControl(
                    action,
                    new OnRequestCompletedListener() {
                @Override
                public void onRequestCompleted() {

                    // Restricts the follow-up status request to the IR field alone, so only that
                    // value needs to come back.
                    ArrayList<String> filterArr = new ArrayList<String>() {{
                        add(CameraStatus.CameraStatusFilterItems.irStatus.toString());
                    }};
                    mSettings.getCamera().getCameraStatus(filterArr, new Camera.OnStatusRequestListener() {
                        @Override
                        public void onSuccess(final CameraStatus cameraStatus) {
                            ProgressDialogManager.dismiss();
                            // Draws from the fresh status the camera returned, not from the cached
                            // SettingsInfo status.
                            updateState(cameraStatus);
                        }

                        @Override
                        public void onFailed() {
                            ProgressDialogManager.dismiss();
                            // The cached status was not changed by the request, so the view
                            // returns to the state it had before the tap.
                            updateState(mSettings.getCameraStatus());
                            Toaster.show(R.string.failed_to_change_ir_state);
                        }
                    });
                }

                @Override
                public void onFailed(String response) {
                    // If the action itself fails, only the dialog is closed; the view keeps its
                    // state and no message is shown.
                    ProgressDialogManager.dismiss();
                }
            });
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        final View v = inflater.inflate(R.layout.night_vision_fragment, container, false);
        initUi(v);

        return v;
    }

    @Override
    public void onResume(){
        super.onResume();
        // Settings are loaded only while the hosting activity's camera is connected; otherwise
        // mSettings stays unset and a tap on the toggle is ignored.
        final CameraConnectedActivity activity = (CameraConnectedActivity) getActivity();
        if (activity != null && activity.getCamera().isConnected())
        {
            setSettings();
        }
    }

    private void initUi(View v) {
        mNightVisionButton = (ToggleImageButton) v.findViewById(R.id.night_vision_toggle);
        mNightVisionButton.setOnClickListener(mNightVisionButtonOnClick);
        mNightVisionState = (TextView) v.findViewById(R.id.night_vision_state);
    }

    public void setSettings() {
        // Returns without loading when the fragment is not attached to an activity.
        if (getActivity() == null)
            return;

        // When hosted by SettingsConfigurationLandFragment, this Bundle is shared with the other
        // settings fragments, which read the same entry.
        mSettings = (SettingsInfo) getArguments().get("SETTINGS_KEY");
        updateState(mSettings.getCameraStatus());
    }

    private void updateState(CameraStatus cameraStatus) {
        // A null or empty IR status leaves the toggle and label unchanged. "AUTO" checks the
        // toggle and shows the automatic text, and every other value unchecks it and shows off.
        if (!TextUtils.isEmpty(cameraStatus.getIRStatus()))
        {
            mNightVisionButton.setChecked(cameraStatus.getIRStatus().equals("AUTO"));
            mNightVisionState.setText(cameraStatus.getIRStatus().equals("AUTO") ? R.string.automatic : R.string.off);
        }
    }

}
