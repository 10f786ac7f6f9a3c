/*
 * Portrait version of the trigger settings screen. It has no sensitivity texts, so both
 * sensitivity hooks do nothing. Instead it swaps each row between its range or detection state and
 * a "disabled" label as alert mode is turned off or on. Whether a detection-off text shows depends
 * on both that detection's flag and the alert mode in mSettings.
 */
package com.zentetor.consumer.fx.fragments.Settings;

import android.view.View;
import android.widget.TextView;

import com.zentetor.consumer.fx.R;

public class AutomaticRecordingTriggersPortraitFragment
        extends AutomaticRecordingTriggersFragment {
    private static String LOG_TAG = "AutomaticRecordingTriggersPortraitFragment";

    /**
     * Labels that replace the temperature and humidity ranges while alerts are off.
     */
    protected TextView mTemperatureDisabledText;
    protected TextView mHumidityDisabledText;
    protected View mMotionDetectionDisabledText;
    protected View mAudioDetectionDisabledText;

    @Override
    protected void onAudioSensitivityChanged(int level, boolean isDetectionEnabled) {
        // nothing to do here. No audio sensitivity controls in portrait mode.
    }

    @Override
    protected void onMotionSensitivityChanged(int level, boolean isDetectionEnabled) {
        // nothing to do here. No motion sensitivity controls in portrait mode.
    }

    @Override
    protected void changeDetectionTextsVisibility(boolean isMotion,
                                                  boolean isDetectionEnabled) {
        // The off text shows only when detection is disabled and alert mode is on; with alert mode
        // off it stays hidden whatever the detection flag.
        int visibility = isDetectionEnabled ? View.INVISIBLE : View.VISIBLE;
        visibility = mSettings.isAlertModeEnabled() ? visibility : View.INVISIBLE;

        if (isMotion) {
            mMotionDetectionOffText.setVisibility(visibility);
        } else {
            mAudioDetectionOffText.setVisibility(visibility);
        }
    }

    @Override
    protected void initUi(View view) {
        super.initUi(view);

        mTemperatureDisabledText = (TextView)view.findViewById(R.id.settings_temperature_disabled);
        mHumidityDisabledText = (TextView)view.findViewById(R.id.settings_humidity_disabled);

        mMotionDetectionDisabledText = view.findViewById(R.id.tv_disabled_motion);
        mAudioDetectionDisabledText = view.findViewById(R.id.tv_disabled_audio);
    }

    @Override
    protected void disableAllAlertControls() {
        // With alerts off, the disabled labels replace every row's detection-off text and range.
        super.disableAllAlertControls();

        mMotionDetectionDisabledText.setVisibility(View.VISIBLE);
        mAudioDetectionDisabledText.setVisibility(View.VISIBLE);

        mMotionDetectionOffText.setVisibility(View.INVISIBLE);
        mAudioDetectionOffText.setVisibility(View.INVISIBLE);

        mTemperatureDisabledText.setVisibility(View.VISIBLE);
        mHumidityDisabledText.setVisibility(View.VISIBLE);

        mTemperatureRange.setVisibility(View.INVISIBLE);
        mHumidityRange.setVisibility(View.INVISIBLE);
    }

    @Override
    protected void enableAllAlertControls() {
        super.enableAllAlertControls();

        mMotionDetectionDisabledText.setVisibility(View.INVISIBLE);
        mAudioDetectionDisabledText.setVisibility(View.INVISIBLE);

        // The off texts are recomputed from mSettings rather than simply shown, so a row whose
        // detection is on stays without one.
        mMotionDetectionOffText.setVisibility(mSettings.isMotionDetectionEnabled() ?
                View.INVISIBLE : View.VISIBLE);
        mAudioDetectionOffText.setVisibility(mSettings.isAudioDetectionEnabled() ?
                View.INVISIBLE : View.VISIBLE);

        mTemperatureDisabledText.setVisibility(View.INVISIBLE);
        mHumidityDisabledText.setVisibility(View.INVISIBLE);

        mTemperatureRange.setVisibility(View.VISIBLE);
        mHumidityRange.setVisibility(View.VISIBLE);
    }
}
