/*
 * Lets the user choose a camera's video quality and time zone, writing each choice into the shared
 * SettingsInfo from the arguments. setSettings loads that object, embeds a CameraMicFragment with
 * the same arguments and fills both labels, so initUi must run first to find the views it writes
 * to. Each tap on the quality row swaps between standard and high definition. The time zone row
 * opens a picker dialog whose result updates both the label and the settings.
 */
package com.zentetor.consumer.fx.fragments.Settings;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zentetor.consumer.fx.R;
import com.zentetor.consumer.fx.communication.requests.camera.CameraSetupStreamResolutionRequest;
import com.zentetor.consumer.fx.entities.CameraStatus;
import com.zentetor.consumer.fx.entities.SettingsInfo;
import com.zentetor.consumer.fx.fragments.TimeZonesDialogFragment;
import com.zentetor.consumer.fx.utils.FlirDateUtils;
import com.zentetor.consumer.fx.utils.GoogleAnalyticsTracker;

import java.util.Calendar;
import java.util.TimeZone;

public class ConfigurationFragment extends SettingsBaseFragment {

    private TextView mTimeZone;
    private TextView mVideoQuality;
    private TextView mSwitchToQuality;
    private SettingsInfo mSettings;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.configuration_fragment, container, false);
        initUi(view);
        // Runs after initUi because it sets text on the views found there.
        setSettings();
        return view;
    }

    private void initUi(View view) {
        mTimeZone = (TextView)view.findViewById(R.id.settings_time_zone);
        mVideoQuality = (TextView)view.findViewById(R.id.settings_video_quality);
        mSwitchToQuality = (TextView)view.findViewById(R.id.settings_switch_to_quality);

        view.findViewById(R.id.settings_video_quality_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The current quality is read back from the label text: a label showing high
                // definition switches to standard (WVGA), anything else switches to HD.
                if(mVideoQuality.getText().toString().equals(getActivity().getString(R.string.high_def))) {
                    GoogleAnalyticsTracker.sendEvent("Camera Settings Event", "Settings video quality HD pressed");
                    mVideoQuality.setText(R.string.standard_def);
                    // The second label names the quality a tap would switch to, prefixed with a
                    // space.
                    mSwitchToQuality.setText(" " + getString(R.string.HD));
                    mSettings.setStreamResolution(CameraSetupStreamResolutionRequest.StreamResolutionCameraSetup.StreamResolutions.WVGA);
                } else {
                    GoogleAnalyticsTracker.sendEvent("Camera Settings Event", "Settings video quality SD pressed");
                    mVideoQuality.setText(R.string.high_def);
                    mSwitchToQuality.setText(" " + getString(R.string.SD));
                    mSettings.setStreamResolution(CameraSetupStreamResolutionRequest.StreamResolutionCameraSetup.StreamResolutions.HD);
                }
            }
        });

        view.findViewById(R.id.settings_time_zone_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                GoogleAnalyticsTracker.sendEvent("Camera Settings Event", "Settings time zone pressed");

                TimeZonesDialogFragment timeZonesDialogFragment = new TimeZonesDialogFragment();
                timeZonesDialogFragment.setDialogListener(new TimeZonesDialogFragment.OnTimeZoneSelectedListener() {
                    @Override
                    public void onOk(Calendar calendar) {

                        // A null calendar from the dialog is ignored, leaving label and settings
                        // unchanged.
                        if(calendar != null) {
                            GoogleAnalyticsTracker.sendEvent("Camera Settings Event", "Settings time zone performed");
                            setTimeZone(calendar);
                            mSettings.setCameraTimeZone(calendar);
                        }
                    }

                    @Override
                    public void onCancel() {
                        GoogleAnalyticsTracker.sendEvent("Camera Settings Event", "Settings time zone canceled");
                    }
                });
                // Retaining the dialog instance keeps it, with its listener, across activity
                // recreation.
                timeZonesDialogFragment.setRetainInstance(true);
                timeZonesDialogFragment.show(getFragmentManager(), "tag");
            }
        });

    }

    public void setSettings() {
        mSettings = (SettingsInfo)getArguments().get("SETTINGS_KEY");

        // Each call replaces whatever is in the mic container, so repeated calls do not stack
        // copies.
        CameraMicFragment cameraMicFragment = new CameraMicFragment();
        cameraMicFragment.setArguments(getArguments());
        getFragmentManager().beginTransaction().replace(R.id.camera_mic_fragment_container, cameraMicFragment).commit();

        // Only the WVGA stream type counts as standard definition; every other value is shown as
        // high definition.
        if(mSettings.getVideoQuality().equals(CameraStatus.StreamTypes.RTP_H264_WVGA)) {
            mVideoQuality.setText(R.string.standard_def);
            mSwitchToQuality.setText(" " + getString(R.string.HD));
        } else {
            mVideoQuality.setText(R.string.high_def);
            mSwitchToQuality.setText(" " + getString(R.string.SD));
        }

        setTimeZone(mSettings.getCameraTimeZoneId(), mSettings.getCameraTimeZone());
    }

    private void setTimeZone(Calendar calendar) {
        TimeZone timeZone = calendar.getTimeZone();
        setTimeZone(timeZone.getID(), FlirDateUtils.getTimeZoneOffset(timeZone));
    }

    private void setTimeZone(String timeZoneString, String utcOffset) {
        // Turns the zone id into readable text, for example America/New_York becomes "America, New
        // York", followed by a space and the offset string.
        mTimeZone.setText(String.format("%s %s", timeZoneString.replace("/", ", ").replace("_", " "), utcOffset));
    }

}
