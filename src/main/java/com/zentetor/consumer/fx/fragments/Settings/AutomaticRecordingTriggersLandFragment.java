/*
 * Landscape version of the automatic recording triggers settings screen. It fills in its parent
 * fragment's hooks to show audio and motion sensitivity as low, medium or high text, and to swap
 * each trigger row between its value and a "disabled" label. It also adds plus and minus buttons
 * that step the temperature and humidity range bars by one unit. Each press moves the bar, stores
 * the new bound in mSettings and then calls the matching range-text method. The other overrides
 * read views that initUi looks up, so initUi has to run first.
 */
package com.zentetor.consumer.fx.fragments.Settings;

import android.view.View;
import android.widget.TextView;

import com.zentetor.consumer.fx.R;

public class AutomaticRecordingTriggersLandFragment extends AutomaticRecordingTriggersFragment {
    private static String LOG_TAG = "AutomaticRecordingTriggersLandFragment";

    /**
     * Holds the temperature plus and minus buttons; updateTempLayoutState enables it only while
     * the temperature trigger and alert mode are both checked.
     */
    protected View mTemperatureControlsLayout;
    /**
     * Same as the temperature container, driven by updateHumidityLayout and the humidity trigger.
     */
    protected View mHumidityControlsLayout;

    /**
     * Labels shown in place of each trigger's value while alerts are switched off; see
     * onDisableAlertsClicked.
     */
    protected TextView mTvAudioDisabled;
    /**
     * Sensitivity texts for audio and motion, written by onSensitivityChanged and shown or hidden
     * by changeDetectionTextsVisibility.
     */
    protected TextView mTvAudioSensitivity;
    protected TextView mTvMotionDisabled;
    protected TextView mTvMotionSensitivity;
    protected TextView mTvTempDisabled;
    protected TextView mTvHumidityDisabled;

    @Override
    protected void onAudioSensitivityChanged(int level, boolean isDetectionEnabled) {
        onSensitivityChanged(level, isDetectionEnabled, mTvAudioSensitivity);
    }

    @Override
    protected void onMotionSensitivityChanged(int level, boolean isDetectionEnabled) {
        onSensitivityChanged(level, isDetectionEnabled, mTvMotionSensitivity);
    }

    /**
     * Maps a level to its text: 0 gives low, 1 medium and 2 high. Both audio and motion come
     * through here, and the caller picks the view. Any other level, such as 3, leaves text at -1,
     * and the view keeps its current text.
     */
    private void onSensitivityChanged(int level, boolean isDetectionEnabled,
                                      TextView textViewAudio) {
        int text = -1;
        switch (level) {
            case 0:
                text = R.string.low;
                break;
            case 1:
                text = R.string.medium;
                break;
            case 2:
                text = R.string.high;
                break;
        }
        // -1 marks that no case matched, so setText is skipped.
        if (text != -1) {
            textViewAudio.setText(text);
        }
    }

    @Override
    protected void changeDetectionTextsVisibility(boolean isMotion,
                                                  boolean isDetectionEnabled) {
        // With detection on, the sensitivity text shows and the detection-off text hides; with it
        // off, the reverse. INVISIBLE rather than GONE keeps each text's space in the layout.
        int visTvSensitivity = isDetectionEnabled ? View.VISIBLE : View.INVISIBLE;
        int visTvDisabled = isDetectionEnabled ? View.INVISIBLE : View.VISIBLE;

        if (isMotion) {
            mTvMotionSensitivity.setVisibility(visTvSensitivity);
            mMotionDetectionOffText.setVisibility(visTvDisabled);
        } else {
            mTvAudioSensitivity.setVisibility(visTvSensitivity);
            mAudioDetectionOffText.setVisibility(visTvDisabled);
        }
    }

    @Override
    protected void initUi(View view) {
        super.initUi(view);

        mTvAudioSensitivity = (TextView) view.findViewById(R.id.tv_sensitivity_audio);
        mTvMotionSensitivity = (TextView) view.findViewById(R.id.tv_sensitivity_motion);
        // The bars start at level 0, and setting a bar to the level it has fires no change, so the
        // texts start with level 0's.
        mTvAudioSensitivity.setText(R.string.low);
        mTvMotionSensitivity.setText(R.string.low);
        mTvMotionDisabled = (TextView) view.findViewById(R.id.tv_motion_disabled);
        mTvAudioDisabled = (TextView) view.findViewById(R.id.tv_audio_disabled);
        mTvHumidityDisabled = (TextView) view.findViewById(R.id.tv_humidity_disabled);
        mTvTempDisabled = (TextView) view.findViewById(R.id.tv_temp_disabled);

        // The temperature and humidity blocks reuse the same button ids, so each lookup is made
        // inside its own block's container, not in the whole view.
        View controls = view.findViewById(R.id.settings_temp_controls);
        controls.findViewById(R.id.seekbar_controls_min_minus).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Stop at the bar's absolute minimum. The getters return objects, so
                        // equals compares their values.
                        if (mTemperatureRangeSeekBar.getSelectedMinValue()
                                .equals(mTemperatureRangeSeekBar.getAbsoluteMinValue())) {
                            return;
                        }
                        Integer i = mTemperatureRangeSeekBar.getSelectedMinValue() - 1;
                        // The bar moves first, the same value goes to mSettings, and
                        // setTempRangeText runs last so it sees both.
                        mTemperatureRangeSeekBar.setSelectedMinValue(i);
                        mSettings.setMinTemperature(i);
                        setTempRangeText();
                    }
                });

        controls.findViewById(R.id.seekbar_controls_min_plus).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The minimum may only rise until it meets the maximum. With min 20 and
                        // max 22, two presses give 21 and then 22, and a third press returns here.
                        if (mTemperatureRangeSeekBar.getSelectedMinValue()
                                .equals(mTemperatureRangeSeekBar.getSelectedMaxValue())) {
                            return;
                        }
                        Integer i = mTemperatureRangeSeekBar.getSelectedMinValue() + 1;
                        mTemperatureRangeSeekBar.setSelectedMinValue(i);
                        mSettings.setMinTemperature(i);
                        setTempRangeText();
                    }
                });

        controls.findViewById(R.id.seekbar_controls_max_minus).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The maximum cannot drop below the minimum. With min 20 and max 21, one
                        // press gives 20 and the next press is ignored.
                        if (mTemperatureRangeSeekBar.getSelectedMinValue()
                                .equals(mTemperatureRangeSeekBar.getSelectedMaxValue())) {
                            return;
                        }
                        Integer i = mTemperatureRangeSeekBar.getSelectedMaxValue() - 1;
                        mTemperatureRangeSeekBar.setSelectedMaxValue(i);
                        mSettings.setMaxTemperature(i);
                        setTempRangeText();
                    }
                });

        controls.findViewById(R.id.seekbar_controls_max_plus).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Stop at the bar's absolute maximum.
                        if (mTemperatureRangeSeekBar.getSelectedMaxValue()
                                .equals(mTemperatureRangeSeekBar.getAbsoluteMaxValue())) {
                            return;
                        }
                        Integer i = mTemperatureRangeSeekBar.getSelectedMaxValue() + 1;
                        mTemperatureRangeSeekBar.setSelectedMaxValue(i);
                        mSettings.setMaxTemperature(i);
                        setTempRangeText();
                    }
                });
        // Kept so updateTempLayoutState can enable or disable this block.
        mTemperatureControlsLayout = controls.findViewById(R.id.seekbar_controls_layout);


        // The same four buttons for humidity, but bounded by the fixed limits 0 and 100 instead of
        // the bar's absolute values.
        controls = view.findViewById(R.id.settings_humidity_controls);
        controls.findViewById(R.id.seekbar_controls_min_minus).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Stop at 0, the lowest humidity these buttons allow.
                        if (mHumidityRangeSeekBar.getSelectedMinValue() == 0) {
                            return;
                        }
                        Integer i = mHumidityRangeSeekBar.getSelectedMinValue() - 1;
                        mHumidityRangeSeekBar.setSelectedMinValue(i);
                        mSettings.setMinHumidity(i);
                        updateHumidityRangeText();
                    }
                });

        controls.findViewById(R.id.seekbar_controls_min_plus).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (mHumidityRangeSeekBar.getSelectedMinValue() ==
                                mHumidityRangeSeekBar.getSelectedMaxValue()) {
                            return;
                        }
                        Integer i = mHumidityRangeSeekBar.getSelectedMinValue() + 1;
                        mHumidityRangeSeekBar.setSelectedMinValue(i);
                        mSettings.setMinHumidity(i);
                        updateHumidityRangeText();
                    }
                });

        controls.findViewById(R.id.seekbar_controls_max_minus).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // As for temperature, the maximum is not lowered past the minimum.
                        if (mHumidityRangeSeekBar.getSelectedMinValue()
                                .equals(mHumidityRangeSeekBar.getSelectedMaxValue())) {
                            return;
                        }
                        Integer i = mHumidityRangeSeekBar.getSelectedMaxValue() - 1;
                        mHumidityRangeSeekBar.setSelectedMaxValue(i);
                        mSettings.setMaxHumidity(i);
                        updateHumidityRangeText();
                    }
                });

        controls.findViewById(R.id.seekbar_controls_max_plus).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Stop at 100, the highest humidity these buttons allow.
                        if (mHumidityRangeSeekBar.getSelectedMaxValue() == 100) {
                            return;
                        }
                        Integer i = mHumidityRangeSeekBar.getSelectedMaxValue() + 1;
                        mHumidityRangeSeekBar.setSelectedMaxValue(i);
                        mSettings.setMaxHumidity(i);
                        updateHumidityRangeText();
                    }
                });
        // Kept so updateHumidityLayout can enable or disable this block.
        mHumidityControlsLayout = controls.findViewById(R.id.seekbar_controls_layout);
    }

    @Override
    protected void updateViewsOnSettingsReady() {
        super.updateViewsOnSettingsReady();
        // Once settings are ready, reapply the alert-mode visibility from the alerts button's
        // current checked state.
        onDisableAlertsClicked(mAlertsModeButton.isChecked());
    }

    @Override
    protected void onDisableAlertsClicked(boolean isChecked) {
        super.onDisableAlertsClicked(isChecked);
        // Unchecked means alerts are off. Every row then shows its disabled label and hides its
        // sensitivity text, detection-off text and range. The checked branch only hides the labels
        // and shows the ranges; it leaves the sensitivity and detection-off texts as they are.
        if (!isChecked) {
            mTvAudioDisabled.setVisibility(View.VISIBLE);
            mTvAudioSensitivity.setVisibility(View.INVISIBLE);
            mAudioDetectionOffText.setVisibility(View.INVISIBLE);

            mTvMotionDisabled.setVisibility(View.VISIBLE);
            mTvMotionSensitivity.setVisibility(View.INVISIBLE);
            mMotionDetectionOffText.setVisibility(View.INVISIBLE);

            mTvTempDisabled.setVisibility(View.VISIBLE);
            mTemperatureRange.setVisibility(View.INVISIBLE);

            mTvHumidityDisabled.setVisibility(View.VISIBLE);
            mHumidityRange.setVisibility(View.INVISIBLE);
        } else {
            mTvAudioDisabled.setVisibility(View.INVISIBLE);

            mTvMotionDisabled.setVisibility(View.INVISIBLE);

            mTvTempDisabled.setVisibility(View.INVISIBLE);
            mTemperatureRange.setVisibility(View.VISIBLE);

            mTvHumidityDisabled.setVisibility(View.INVISIBLE);
            mHumidityRange.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void updateTempLayoutState() {
        super.updateTempLayoutState();
        // The buttons work only while both the temperature trigger and alert mode are checked;
        // trigger on with alerts off gives disabled.
        boolean enabled = mTempTriggerButton.isChecked() && mAlertsModeButton.isChecked();
        mTemperatureControlsLayout.setEnabled(enabled);
    }

    @Override
    protected void updateHumidityLayout() {
        super.updateHumidityLayout();

        // Same rule as for temperature, using the humidity trigger.
        boolean enabled =
                mHumidityTriggerButton.isChecked() && mAlertsModeButton.isChecked();
        mHumidityControlsLayout.setEnabled(enabled);
    }
}
