/*
 * Binds a camera's automatic recording triggers (motion, audio, humidity and temperature) to
 * toggle buttons, three-step sensitivity seek bars and range seek bars, and writes each change
 * back into a shared SettingsInfo. onCreateView inflates the layout and finds the views. onResume
 * then calls setSettings, but only if the hosting activity's camera is connected. setSettings
 * loads SettingsInfo from the fragment arguments, and updateViewsOnSettingsReady installs
 * listeners, pushes the stored values into the widgets and applies alert-mode and SD-card state.
 * Whether a control is enabled depends on the master alerts toggle, the control's own trigger
 * toggle and mLastSdIsIn; motion and audio also need an SD card. Subclasses supply
 * changeDetectionTextsVisibility and the two sensitivity callbacks.
 */
package com.zentetor.consumer.fx.fragments.Settings;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.zentetor.consumer.fx.R;
import com.zentetor.consumer.fx.activities.AreaOfInterestActivity;
import com.zentetor.consumer.fx.activities.CameraConnectedActivity;
import com.zentetor.consumer.fx.entities.Camera;
import com.zentetor.consumer.fx.entities.CameraStatus;
import com.zentetor.consumer.fx.entities.SettingsInfo;
import com.zentetor.consumer.fx.utils.Converter;
import com.zentetor.consumer.fx.utils.GoogleAnalyticsTracker;
import com.zentetor.consumer.fx.utils.Toaster;
import com.zentetor.consumer.fx.views.RangeSeekBar;
import com.zentetor.consumer.fx.views.ToggleImageButton;

public abstract class AutomaticRecordingTriggersFragment extends SettingsBaseFragment {

  private static String LOG_TAG = AutomaticRecordingTriggersFragment.class.getSimpleName();

  /**
   * Request code for AreaOfInterestActivity; onActivityResult acts only on results that carry this
   * code.
   */
  protected static final int REQ_CODE_AOI = 1;

  /**
   * Stored sensitivity values written into SettingsInfo. getSensitivity(SeekBar) maps seek bar
   * positions 0, 1 and 2 to LOW, MEDIUM and HIGH, and getSensitivity(int) maps the stored values
   * back to positions.
   */
  public static final int SENSITIVITY_HIGH = 5;
  public static final int SENSITIVITY_MEDIUM = 3;
  public static final int SENSITIVITY_LOW = 1;

  /**
   * Appended after the unit letter in the temperature range text.
   */
  public static String DEGREE_SIGN = "\u00B0";

  /**
   * These hold seek bar positions (0 to 2), not stored sensitivity values;
   * updateViewsOnSettingsReady converts them. Until settings load, the initial value 1 acts as
   * position 1.
   */
  protected int mCurrentMotionSensitivity = SENSITIVITY_LOW;
  protected int mCurrentMicSensitivity = SENSITIVITY_LOW;


  protected ToggleImageButton mAlertsModeButton;

  /**
   * Shown over the audio and motion areas when there is no SD card while alerts are on; see
   * updateDetectionMissingSdOverlays.
   */
  protected View mAudioMissingSdOverlay;
  protected View mMotionMissingSdOverlay;
  protected View mHumidityDisablingLayout;
  protected View mTemperatureDisablingLayout;
  protected View mMotionDisablingLayout;
  protected View mMicDisablingLayout;

  /**
   * Null until setSettings runs, and most listeners below dereference it, so they may only fire
   * after settings are loaded.
   */
  protected SettingsInfo mSettings;

  /**
   * Flipped on every click of the alerts button, so it is true only after an odd number of clicks,
   * that is, when the net state differs from the start.
   */
  protected boolean mAlertsModeHasChanged  = false;

  protected SeekBar mAudioSensitivity;
  protected View mAudioSeekBarContainer;
  protected ImageView mAOIButton;
  protected SeekBar mMotionSensitivity;
  protected View mMotionSeekBarContainer;

  protected FrameLayout mHumidityLayout;
  protected FrameLayout mTemperatureLayout;
  protected RangeSeekBar<Integer> mHumidityRangeSeekBar;
  protected RangeSeekBar<Integer> mTemperatureRangeSeekBar;
  protected ImageView mTemperatureTypeToggle;
  protected TextView mTemperatureRange;
  protected TextView mHumidityRange;
  protected View mMotionDetectionOffText;
  protected View mAudioDetectionOffText;

  protected ToggleImageButton mMotionTriggerButton;
  protected ToggleImageButton mTempTriggerButton;
  protected ToggleImageButton mMicTriggerButton;
  protected ToggleImageButton mHumidityTriggerButton;

  /**
   * Last known SD card state; it gates the motion and audio controls and the overlays. It stays
   * false until updateViewsOnSettingsReady or onSDStateChanged sets it.
   */
  protected boolean mLastSdIsIn = false;
  /**
   * Set once setSettings has finished; sendEvent reports nothing before that, so the first
   * population of the views is not tracked.
   */
  protected boolean mIsSettingsInitialized;

  /**
   * Kept in a field so updateMotionTriggerCheckedState can detach and reattach it; that method is
   * the only place that attaches it to the motion toggle.
   */
  private ToggleImageButton.OnCheckedChangeListener mMotionCheckedChangeListener = new ToggleImageButton.OnCheckedChangeListener() {
    @Override
    public void onCheckedChanged(ToggleImageButton toggleButton, boolean isChecked) {

      Camera.StandTypes standType = mSettings.getCameraStatus().getStandType();
      // The motion trigger may change only for the SEC_IN and SEC_OUT stand types; any other stand
      // type takes the else branch.
      boolean isInSecurityMode = standType.equals(Camera.StandTypes.SEC_IN) || standType.equals(Camera.StandTypes.SEC_OUT);
      if (isInSecurityMode) {

        if (isChecked) {
          sendEvent("Camera Settings Event", "Settings Enable motion trigger pressed");

        } else {
          sendEvent("Camera Settings Event", "Settings Disable motion trigger pressed");
        }

        // The seek bar, its background, the off text, the model flag and the AOI button all follow
        // the new toggle state. SD and alert state are not consulted here.
        mMotionSensitivity.setEnabled(isChecked);
        mMotionSeekBarContainer.setBackgroundResource(getDrawable(mCurrentMotionSensitivity, isChecked));
        changeDetectionTextsVisibility(true, isChecked);
        if (mSettings != null) {
          mSettings.setIsMotionDetectionEnabled(isChecked);
        }
        mAOIButton.setEnabled(isChecked);
        mAOIButton.invalidate();
      } else {
        //reverse the toggle button's state
        mMotionTriggerButton.toggle();
        Toaster.show(R.string.not_available_in_action_mode);
      }
    }
  };

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container,
                           Bundle savedInstanceState) {
    View v = inflater.inflate(R.layout.automatic_recording_triggers_fragment, container, false);
    initUi(v);
    return v;
  }

  @Override
  public void onResume() {
    super.onResume();

    // The cast requires the hosting activity to be a CameraConnectedActivity. Settings are
    // reloaded on each resume only while the camera is connected; otherwise the views keep what
    // they showed before.
    final CameraConnectedActivity activity = (CameraConnectedActivity) getActivity();
    if (activity != null) {
      Camera camera = activity.getCamera();
      if (camera.isConnected()) {

        setSettings();
      }
    }
  }

  /**
   * The listeners are attached before setChecked, so any callback the button makes for that change
   * goes through the alerts handler.
   */
  private void initAlertModeButtons() {
    if (mSettings != null) {
      setAlertsModeButtonListeners();

      mAlertsModeButton.setChecked(mSettings.isAlertModeEnabled());
    }
  }

  /**
   * Looks up every view this fragment uses. When the view is first created mSettings is still
   * null, so initSettingsListeners does nothing here and the listeners come later from
   * updateViewsOnSettingsReady.
   */
  protected void initUi(View v) {

    mAlertsModeButton = (ToggleImageButton) v.findViewById(R.id.settings_disable_alerts_button);

    mAudioMissingSdOverlay = v.findViewById(R.id.audio_missing_sd_overlay);
    mMotionMissingSdOverlay = v.findViewById(R.id.motion_missing_sd_overlay);
    mHumidityDisablingLayout = v.findViewById(R.id.humidity_trigger_inner_layout);
    mTemperatureDisablingLayout = v.findViewById(R.id.temp_trigger_inner_layout);
    mMotionDisablingLayout = v.findViewById(R.id.motion_trigger_inner_layout);
    mMicDisablingLayout = v.findViewById(R.id.mic_trigger_inner_layout);


    mAudioSensitivity = (SeekBar) v.findViewById(R.id.settings_audio_sensitivity);
    mAudioSeekBarContainer = v.findViewById(R.id.audio_seekbar_container);

    mAOIButton = (ImageView) v.findViewById(R.id.settings_btn_aoi);
    View aoiContainer = v.findViewById(R.id.settings_btn_aoi_container);
    // The AOI screen receives the camera id under "camera_extra", and its result comes back
    // through onActivityResult. The click needs mSettings to be loaded.
    aoiContainer.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {

        sendEvent("Camera Settings Event", "Settings HotZones button pressed");
        Intent intent = new Intent(getActivity(), AreaOfInterestActivity.class);
        final Camera camera = mSettings.getCamera();
        intent.putExtra("camera_extra", camera.getId());
        startActivityForResult(intent, REQ_CODE_AOI);
      }
    });

    mMotionSensitivity = (SeekBar) v.findViewById(R.id.settings_motion_sensitivity);
    mMotionSeekBarContainer = v.findViewById(R.id.motion_seekbar_container);

    mHumidityLayout = (FrameLayout) v.findViewById(R.id.settings_humidity_container);
    mTemperatureLayout = (FrameLayout) v.findViewById(R.id.settings_temperature_container);
    mTemperatureTypeToggle = (ImageView) v.findViewById(R.id.settings_temperature_type);
    mTemperatureRange = (TextView) v.findViewById(R.id.settings_temperature_range);

    mHumidityRange = (TextView) v.findViewById(R.id.settings_humidity_range);

    mMotionTriggerButton = (ToggleImageButton) v.findViewById(R.id.playback_motion_trigger_toggle);
    mTempTriggerButton = (ToggleImageButton) v.findViewById(R.id.playback_temp_trigger_toggle);
    mMicTriggerButton = (ToggleImageButton) v.findViewById(R.id.playback_mic_trigger_toggle);
    mHumidityTriggerButton = (ToggleImageButton) v.findViewById(R.id.playback_humidity_trigger_toggle);

    mMotionDetectionOffText = v.findViewById(R.id.tv_off_motion);
    mAudioDetectionOffText = v.findViewById(R.id.tv_off_audio);

    initSettingsListeners();
  }

  /**
   * isMotion selects the motion or the audio detection text, and isOn is that trigger's current
   * state.
   */
  abstract void changeDetectionTextsVisibility(boolean isMotion, boolean isOn);

  /**
   * Skipped entirely while mSettings is null, because every listener here writes into it.
   */
  private void initSettingsListeners() {

    if (mSettings != null) {

      mAlertsModeButton.setOnCheckedChangeListener(new ToggleImageButton.OnCheckedChangeListener() {

        @Override
        public void onCheckedChanged(ToggleImageButton toggleButton, boolean isChecked) {
          mSettings.mIsEditedAlertsModeEnabled = isChecked;
          onDisableAlertsClicked(isChecked);
          if (isChecked) {
            // when we turn on "Alerts" we enable all controls based on their previous state
            sendEvent("Camera Settings Event", "Settings enable events pressed");
          } else {
            // when we turn off "Alerts" we disable all controls
            // and set their view enable state to false
            sendEvent("Camera Settings Event", "Settings disable events pressed");
            Toaster.show(R.string.alerts_turned_off_toast);
          }
        }
      });

      mAlertsModeButton.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          mAlertsModeHasChanged = !mAlertsModeHasChanged;
        }
      });

      mAudioSensitivity.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
        }

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
          sendEvent("Camera Settings Event", "Settings audio detection sensitivity value changed");


          // The background is drawn in its active style only when an SD card is in and alerts are
          // on; a missing alerts button counts as on. For example, position 2 with the SD card in
          // and alerts on gives sensitivity_levels_on_bar_3.
          boolean isEnabled = mLastSdIsIn && (mAlertsModeButton == null || mAlertsModeButton.isChecked());
          mAudioSeekBarContainer.setBackgroundResource(getDrawable(progress, isEnabled));
          mCurrentMicSensitivity = progress;
          // The model stores the mapped value, not the position: position 1 is stored as
          // SENSITIVITY_MEDIUM (3).
          mSettings.setAudioSensitivity(getSensitivity(seekBar));
          // Subclasses receive the raw seek bar position, not the stored value.
          onAudioSensitivityChanged(progress, fromUser);

        }
      });

      mMotionSensitivity.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
        }

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
          sendEvent("Camera Settings Event", "Settings motion detection sensitivity value changed");

          boolean isEnabled = mLastSdIsIn && (mAlertsModeButton == null || mAlertsModeButton.isChecked());
          mMotionSeekBarContainer.setBackgroundResource(getDrawable(progress, isEnabled));
          mCurrentMotionSensitivity = progress;
          mSettings.setMotionSensitivity(getSensitivity(seekBar));

          onMotionSensitivityChanged(progress, fromUser);
        }
      });

      mMicTriggerButton.setOnCheckedChangeListener(new ToggleImageButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(ToggleImageButton toggleButton, boolean isChecked) {
          if (isChecked) {
            sendEvent("Camera Settings Event", "Settings Enable audio trigger pressed");
          } else {
            sendEvent("Camera Settings Event", "Settings Disable audio trigger pressed");
          }
          // Unlike the motion toggle, the audio toggle is not limited to security stand types.
          mAudioSensitivity.setEnabled(isChecked);
          mAudioSeekBarContainer.setBackgroundResource(getDrawable(mCurrentMicSensitivity, isChecked));
          changeDetectionTextsVisibility(false, isChecked);
          if (mSettings != null) {
            mSettings.setIsAudioDetectionEnabled(isChecked);
          }
        }
      });


      mHumidityTriggerButton.setOnCheckedChangeListener(new ToggleImageButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(ToggleImageButton toggleButton, boolean isChecked) {
          if (isChecked) {
            sendEvent("Camera Settings Event", "Settings Enable humidity trigger pressed");
          } else {
            sendEvent("Camera Settings Event", "Settings Disable humidity trigger pressed");
          }

          // The model flag is written only once the range bar exists, that is, after
          // setHumidityRangeBar has run.
          if (mHumidityRangeSeekBar != null) {
            if (mSettings != null) {
              mSettings.setIsHumidityAlertEnabled(isChecked);
            }
            updateHumidityLayout();
          }
        }
      });

      mTempTriggerButton.setOnCheckedChangeListener(new ToggleImageButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(ToggleImageButton toggleButton, boolean isChecked) {
          if (isChecked) {
            sendEvent("Camera Settings Event", "Settings Enable temperature trigger pressed");
          } else {
            sendEvent("Camera Settings Event", "Settings Disable temperature trigger pressed");
          }

          if (mTemperatureRangeSeekBar != null) {
            if (mSettings != null) {
              mSettings.setIsTemperatureAlertEnabled(isChecked);
            }

            updateTempLayoutState();
          }
        }
      });
    }
  }

  /**
   * The bar is enabled only when both the humidity trigger and the alerts toggle are checked;
   * otherwise it shows "off" text and the off drawables. mHumidityRangeSeekBar must be non-null,
   * and the callers check for that.
   */
  protected void updateHumidityLayout() {
    boolean b = mHumidityTriggerButton.isChecked() && mAlertsModeButton.isChecked();
    mHumidityRangeSeekBar.setEnabled(b);
    if (!b) {
      mHumidityRange.setText(R.string.off);
      mHumidityRangeSeekBar.setSeekBarImageResource(R.drawable.level_off);
      mHumidityRangeSeekBar.setThumbImageResource(R.drawable.sensitivity_nob_off, R.drawable.sensitivity_nob_off);
    } else {
      updateHumidityRangeText();
      mHumidityRangeSeekBar.setSeekBarImageResource(R.drawable.seekbar_selected);
      mHumidityRangeSeekBar.setThumbImageResource(R.drawable.btn_seek_normal, R.drawable.btn_seek_pressed);
    }
  }

  /**
   * Same rule as updateHumidityLayout, applied to the temperature trigger and bar;
   * mTemperatureRangeSeekBar must be non-null.
   */
  protected void updateTempLayoutState() {
    boolean b = mTempTriggerButton.isChecked() && mAlertsModeButton.isChecked();
    mTemperatureRangeSeekBar.setEnabled(b);
    if (!b) {
      mTemperatureRange.setText(R.string.off);
      mTemperatureRangeSeekBar.setSeekBarImageResource(R.drawable.level_off);

      mTemperatureRangeSeekBar.setThumbImageResource(R.drawable.sensitivity_nob_off, R.drawable.sensitivity_nob_off);
    } else {
      setTempRangeText();

      mTemperatureRangeSeekBar.setSeekBarImageResource(R.drawable.seekbar_selected);

      mTemperatureRangeSeekBar.setThumbImageResource(R.drawable.btn_seek_normal, R.drawable.btn_seek_pressed);
    }
  }

  /**
   * Picks the on or off hot-zone image. It does not change whether the button is enabled.
   */
  private void setAOIButtonResActivated(boolean isActivated) {
    int resId = isActivated ? R.drawable.btn_settings_hot_zone_on_selector : R.drawable.btn_settings_hot_zone_off_selector;
    mAOIButton.setImageResource(resId);
  }

  /**
   * Enables or disables all alert controls according to the "Alerts" toggle state.
   */
  protected void onDisableAlertsClicked(boolean isChecked) {
    if (isChecked) {
      enableAllAlertControls();
    } else {
      disableAllAlertControls();
    }
  }


  /**
   * Motion and audio are disabled first, then humidity and temperature.
   */
  protected void disableAllAlertControls() {
    disableMicAndMotionControls();

    disableHumidityAndTempControls();
  }

  /**
   * Returns early when the fragment is not attached to an activity. The trigger toggles and
   * backgrounds are switched off, the overlays are refreshed and the AOI button is disabled.
   */
  private void disableMicAndMotionControls() {
    if (getActivity() == null) {
      return;
    }
    changeDetectionTextsVisibility(false, false);
    changeDetectionTextsVisibility(true, false);

    mMicTriggerButton.setEnabled(false);
    mMotionTriggerButton.setEnabled(false);
    mMicDisablingLayout.setEnabled(false);
    mAudioSeekBarContainer.setBackgroundResource(getDrawable(mCurrentMicSensitivity, false));
    mMotionDisablingLayout.setEnabled(false);
    mMotionSeekBarContainer.setBackgroundResource(getDrawable(mCurrentMotionSensitivity, false));

    updateDetectionMissingSdOverlays();

    mAOIButton.setEnabled(false);
  }

  private void updateDetectionMissingSdOverlays() {
    // For example, with the SD card out and alerts on the overlays become VISIBLE; with the SD
    // card out and alerts off they are GONE, because the controls are already disabled.
    int visibility = (!mLastSdIsIn && mAlertsModeButton.isChecked()) ? View.VISIBLE : View.GONE;
    mAudioMissingSdOverlay.setVisibility(visibility);
    mMotionMissingSdOverlay.setVisibility(visibility);
  }

  private void disableHumidityAndTempControls() {
    if (getActivity() == null) {
      return;
    }

    mTempTriggerButton.setEnabled(false);
    mHumidityTriggerButton.setEnabled(false);

    mHumidityDisablingLayout.setEnabled(false);
    if (mHumidityRangeSeekBar != null) {
      updateHumidityLayout();
    }
    mTemperatureDisablingLayout.setEnabled(false);
    if (mTemperatureRangeSeekBar != null) {
      updateTempLayoutState();
    }
  }


  protected void enableAllAlertControls() {
    enableHumidityAndTempControls();

    enableMotionAndMicControls();
  }

  /**
   * The overlays are refreshed first. The controls are enabled only when alerts are on and an SD
   * card is in; otherwise the current disabled state is left as it is.
   */
  private void enableMotionAndMicControls() {
    if (getActivity() == null) {
      return;
    }

    updateDetectionMissingSdOverlays();

    if (mAlertsModeButton.isChecked() && mLastSdIsIn) {

      mMotionTriggerButton.setEnabled(mLastSdIsIn);
      mMicTriggerButton.setEnabled(mLastSdIsIn);

      mMicDisablingLayout.setEnabled(mLastSdIsIn);
      // mLastSdIsIn is true here, so each expression reduces to the trigger's own checked state.
      mAudioSensitivity.setEnabled(mLastSdIsIn & mMicTriggerButton.isChecked());
      mAudioSeekBarContainer.setBackgroundResource(getDrawable(mCurrentMicSensitivity, mLastSdIsIn & mMicTriggerButton.isChecked()));

      mAudioSeekBarContainer.setEnabled(mLastSdIsIn & mMicTriggerButton.isChecked());
      mAudioSeekBarContainer.requestLayout();
      mMotionDisablingLayout.setEnabled(mLastSdIsIn);
      mMotionSensitivity.setEnabled(mLastSdIsIn & mMotionTriggerButton.isChecked());
      mMotionSeekBarContainer.setBackgroundResource(getDrawable(mCurrentMotionSensitivity, mLastSdIsIn & mMotionTriggerButton.isChecked()));
      mMotionSeekBarContainer.setEnabled(mLastSdIsIn & mMotionTriggerButton.isChecked());
      // Hot zones also require the camera status to report CCTV.
      mAOIButton.setEnabled(mLastSdIsIn & mMotionTriggerButton.isChecked() && mSettings.getCameraStatus().isCCTV());
      mMotionSeekBarContainer.requestLayout();
      changeDetectionTextsVisibility(false, mMicTriggerButton.isChecked());
      changeDetectionTextsVisibility(true, mMotionTriggerButton.isChecked());
    }
  }

  /**
   * Humidity and temperature do not need an SD card, so their toggles are enabled outright. The
   * update methods then decide the bar state from the trigger and alerts toggles.
   */
  private void enableHumidityAndTempControls() {
    if (getActivity() == null) {
      return;
    }

    mTempTriggerButton.setEnabled(true);
    mHumidityTriggerButton.setEnabled(true);

    mHumidityDisablingLayout.setEnabled(true);
    if (mHumidityRangeSeekBar != null) {
      updateHumidityLayout();
    }
    mTemperatureDisablingLayout.setEnabled(true);
    if (mTemperatureRangeSeekBar != null) {
      updateTempLayoutState();
    }
  }


  /**
   * Builds a fresh 0 to 100 percent bar on each call and replaces whatever the container held. The
   * listener writes both bounds into the model and refreshes the label.
   */
  private void setHumidityRangeBar() {
    if (getActivity() == null) {
      return;
    }
    //humidity range is set to percents (0% to 100%)
    mHumidityRangeSeekBar = new RangeSeekBar<Integer>(0, 100, getActivity());
    mHumidityRangeSeekBar.setOnRangeSeekBarChangeListener(new RangeSeekBar.OnRangeSeekBarChangeListener<Integer>() {
      @Override
      public void onRangeSeekBarValuesChanged(RangeSeekBar<?> bar, Integer minValue, Integer maxValue) {
        sendEvent("Camera Settings Event", "Settings humidity range value changed");
        mSettings.setMinHumidity(minValue);
        mSettings.setMaxHumidity(maxValue);
        updateHumidityRangeText();
      }
    });


    mHumidityRangeSeekBar.setSelectedMinValue(mSettings.getMinHumidity());
    mHumidityRangeSeekBar.setSelectedMaxValue(mSettings.getMaxHumidity());
    updateHumidityRangeText();

    // The bar takes its drawable state from its container, so enabling or disabling the container
    // layout shows on the bar.
    mHumidityRangeSeekBar.setDuplicateParentStateEnabled(true);

    mHumidityLayout.removeAllViews();
    mHumidityLayout.addView(mHumidityRangeSeekBar);
    // Values are reported while the thumb is dragged, not only when it is released.
    mHumidityRangeSeekBar.setNotifyWhileDragging(true); //should call onRangeSeekBarValuesChanged while dragging, not only whenUP
  }

  /**
   * For example, a minimum of 20 and a maximum of 60 read "20% - 60%".
   */
  protected void updateHumidityRangeText() {
    mHumidityRange.setText(mSettings.getMinHumidity() + "% - " + mSettings.getMaxHumidity() + "%");
  }


  /**
   * Rebuilds the temperature bar in the current unit. Any type other than "C" is treated as
   * Fahrenheit, and the 14 to 122 bounds are converted with Converter.convertToCelsius for
   * Celsius. If the bar cannot be constructed the method returns, and any bar already in the
   * container stays.
   */
  private void setRangeSeekBar() {

    final boolean isCelcius = mSettings.getTemperatureType().equals("C");

    int min = 14; //min is in fahrenheit and is converted when temperature type is Celsius
    if (isCelcius) {
      min = Converter.convertToCelsius(min);
    }

    int max = 122;

    if (isCelcius) {
      max = Converter.convertToCelsius(max);
    }

    try {
      mTemperatureRangeSeekBar = new RangeSeekBar<Integer>(min, max, getActivity());
    } catch (Exception e) {
      return;
    }


    mTemperatureRangeSeekBar.setOnRangeSeekBarChangeListener(new RangeSeekBar.OnRangeSeekBarChangeListener<Integer>() {
      @Override
      public void onRangeSeekBarValuesChanged(RangeSeekBar<?> bar, Integer minValue, Integer maxValue) {

        sendEvent("Camera Settings Event", "Settings temperature range value changed");

        mSettings.setMinTemperature(minValue);
        mSettings.setMaxTemperature(maxValue);
        setTempRangeText();
      }
    });


    // The stored min and max are already in the current unit, so they go in unconverted.
    mTemperatureRangeSeekBar.setSelectedMinValue(mSettings.getMinTemperature());
    mTemperatureRangeSeekBar.setSelectedMaxValue(mSettings.getMaxTemperature());

    mTemperatureRangeSeekBar.setDuplicateParentStateEnabled(true);
    mTemperatureRangeSeekBar.setNotifyWhileDragging(true);

    mTemperatureLayout.removeAllViews();
    mTemperatureLayout.addView(mTemperatureRangeSeekBar);

    // When the trigger and alerts are on, only the label is refreshed; otherwise
    // updateTempLayoutState draws the off state on the new bar.
    if (mTempTriggerButton.isChecked() && mAlertsModeButton.isChecked()) {

      setTempRangeText();
    } else {
      updateTempLayoutState();
    }

    if (isCelcius) {
      mTemperatureTypeToggle.setImageResource(R.drawable.celcius_selector);
    } else {
      mTemperatureTypeToggle.setImageResource(R.drawable.fahrenheit_selector);
    }

    // isCelcius is captured when the bar is built. Each click converts the selected values into
    // the other unit, switches the type and rebuilds through setRangeSeekBar, which installs a
    // listener that converts the opposite way.
    mTemperatureTypeToggle.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {

        sendEvent("Camera Settings Event", "Settings temperature range degrees type changed");

        if (isCelcius) { // convert from C to F

          mSettings.setMaxTemperature(Converter.convertToFahrenheit(mTemperatureRangeSeekBar.getSelectedMaxValue()));
          mSettings.setMinTemperature(Converter.convertToFahrenheit(mTemperatureRangeSeekBar.getSelectedMinValue()));
          mSettings.setTemperatureType("F");

        } else { // convert F to C
          mSettings.setTemperatureType("C");
          mSettings.setMaxTemperature(Converter.convertToCelsius(mTemperatureRangeSeekBar.getSelectedMaxValue()));
          mSettings.setMinTemperature(Converter.convertToCelsius(mTemperatureRangeSeekBar.getSelectedMinValue()));
        }
        setRangeSeekBar();
      }
    });
  }

  /**
   * For example, a minimum of 20, a maximum of 30 and type "C" read "20C° - 30C°".
   */
  protected void setTempRangeText() {
    mTemperatureRange.setText(mSettings.getMinTemperature() + mSettings.getTemperatureType() + DEGREE_SIGN + " - " +
        mSettings.getMaxTemperature() + mSettings.getTemperatureType() + DEGREE_SIGN);
  }

  /**
   * Requires fragment arguments that hold a SettingsInfo under "SETTINGS_KEY". The flag is set
   * only after the views are populated, so analytics ignore events from the first population.
   */
  public void setSettings() {
    mSettings = (SettingsInfo) getArguments().get("SETTINGS_KEY");

    updateViewsOnSettingsReady();
    mIsSettingsInitialized=true;
  }

  /**
   * Stored sensitivities become positions before setProgress. Listeners are installed first, so a
   * setProgress that changes the position runs onProgressChanged, which writes back to the model
   * and calls the subclass hook with fromUser false.
   */
  protected void updateViewsOnSettingsReady() {
    mCurrentMicSensitivity = getSensitivity(mSettings.getAudioSensitivity());
    mCurrentMotionSensitivity = getSensitivity(mSettings.getMotionSensitivity());

    initSettingsListeners();

    mAudioSensitivity.setProgress(mCurrentMicSensitivity);

    mMotionSensitivity.setProgress(mCurrentMotionSensitivity);

    // The range bars are built before the humidity and temperature toggles are set, so those
    // toggle listeners find non-null bars and refresh their layouts.
    setRangeSeekBar();
    setHumidityRangeBar();

    mMicTriggerButton.setChecked(mSettings.isAudioDetectionEnabled());
    // The motion state goes through updateMotionTriggerCheckedState, so the security stand check
    // is not run, and that call also attaches the motion listener.
    updateMotionTriggerCheckedState(mSettings.isMotionDetectionEnabled());
    mHumidityTriggerButton.setChecked(mSettings.isHumidityAlertEnabled());
    mTempTriggerButton.setChecked(mSettings.isTemperatureDetectionEnabled());

    if (mAlertsModeButton != null) {
      initAlertModeButtons();
    }

    /* disable all alert controls when alert mode is off */
    if (!mSettings.isAlertModeEnabled()) {

      disableAllAlertControls();

    }

    // The AOI image reflects whether hot zones are active in the camera status.
    boolean isActivated = mSettings.getCameraStatus().getAOI().isEnabled();
    setAOIButtonResActivated(isActivated);

    // SD state is applied last. Earlier steps used the previous mLastSdIsIn (false on the first
    // load), and onSDStateChanged then re-enables or disables motion and audio to match the card.
    mLastSdIsIn = mSettings.getCamera().getCameraStatus().getSd().isSDCardIn();
    onSDStateChanged(mLastSdIsIn);
  }

  /**
   * Any position other than 0 or 1 maps to SENSITIVITY_HIGH.
   */
  private int getSensitivity(SeekBar seekBar) {
    switch (seekBar.getProgress()) {
      case 0:
        return SENSITIVITY_LOW;
      case 1:
        return SENSITIVITY_MEDIUM;
      case 2:
      default:
        return SENSITIVITY_HIGH;
    }
  }

  /**
   * Position 0 uses the same off drawable whether or not it is enabled; positions 1 and 2 pick the
   * on or off variant; any other position returns -1.
   */
  private final int getDrawable(int progress, boolean isEnabled) {
    int drawable = -1;

    switch (progress) {
      case 0:
        drawable = R.drawable.sensitivity_levels_off_bar_1;
        break;
      case 1:
        drawable = isEnabled ? R.drawable.sensitivity_levels_on_bar_2 : R.drawable.sensitivity_levels_off_bar_2;
        break;
      case 2:
        drawable = isEnabled ? R.drawable.sensitivity_levels_on_bar_3 : R.drawable.sensitivity_levels_off_bar_3;
        break;
      default:
        break;
    }
    return drawable;
  }

  /**
   * Both hooks receive the raw seek bar position and whether the user moved it.
   */
  protected abstract void onMotionSensitivityChanged(int progress, boolean fromUser);

  protected abstract void onAudioSensitivityChanged(int progress, boolean fromUser);

  /**
   * Called when the SD card state changes. Removing the card disables motion and audio regardless
   * of alert mode; inserting it enables them only if alerts are on.
   */
  public void onSDStateChanged(boolean sdIn) {
    mLastSdIsIn = sdIn;
    if (mLastSdIsIn) {

      enableMotionAndMicControls();
    } else {
      disableMicAndMotionControls();
    }

  }

  /**
   * Enabled only when an SD card is in, the motion trigger is on, the camera status reports CCTV
   * and alerts are on.
   */
  public void updateSmartZoneButton() {

    if (mAOIButton != null) {
      mAOIButton.setEnabled(mLastSdIsIn & mMotionTriggerButton.isChecked() && mSettings.getCameraStatus().isCCTV() && mAlertsModeButton.isChecked());
    }
  }

  /**
   * Same handlers as the alerts listeners in initSettingsListeners: the model's edited flag,
   * enabling or disabling the controls, analytics, and a toast when alerts are turned off.
   */
  private void setAlertsModeButtonListeners() {
    mAlertsModeButton.setOnCheckedChangeListener(new ToggleImageButton.OnCheckedChangeListener() {
      @Override
      public void onCheckedChanged(ToggleImageButton toggleButton, boolean isChecked) {

        mSettings.mIsEditedAlertsModeEnabled = isChecked;
        onDisableAlertsClicked(isChecked);

        if (isChecked) {
          // when we turn on "Alerts" we enable all controls based on their previous state
          sendEvent("Camera Settings Event", "Settings enable events pressed");

        } else {
          // when we turn off "Alerts" we disable all controls
          // and set their view enable state to false
          sendEvent("Camera Settings Event", "Settings disable events pressed");
          Toaster.show(R.string.alerts_turned_off_toast);
        }
      }
    });

    mAlertsModeButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        mAlertsModeHasChanged = !mAlertsModeHasChanged;
      }
    });
  }

  /**
   * After the hot-zone screen returns OK, the activation flag defaults to false if the extra is
   * absent. Motion sensitivity and the enabled state are reread from the camera status; for
   * example, a stored sensitivity of 3 becomes seek bar position 1. The intent data must be
   * non-null.
   */
  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {

    if (requestCode == REQ_CODE_AOI && resultCode == Activity.RESULT_OK) {

      boolean isActivated = data.getBooleanExtra("EXTRA_IS_HOTZONE_ACTIVATED", false);
      setAOIButtonResActivated(isActivated);

      CameraStatus cameraStatus = mSettings.getCamera().getCameraStatus();
      int sensitivity = cameraStatus.getMotion().getSensitivity();
      boolean motionEnabled = cameraStatus.getMotion().isEnabled();
      // The stored motion sensitivity is mapped to a seek bar position through getSensitivity(int).
      mMotionSensitivity.setProgress(getSensitivity(sensitivity));
      updateMotionTriggerCheckedState(motionEnabled);
    }
  }

  /**
   * Setting the checked state with the listener detached skips the security-mode check and the
   * analytics event.
   */
  private void updateMotionTriggerCheckedState(boolean motionEnabled) {

    // detach the listener so setting the state doesn't trigger it
    mMotionTriggerButton.setOnCheckedChangeListener(null);

    mMotionTriggerButton.setChecked(motionEnabled);

    // reattach the listener
    mMotionTriggerButton.setOnCheckedChangeListener(mMotionCheckedChangeListener);
  }

  protected void sendEvent(String category, String action) {
    if (mIsSettingsInitialized) {
      GoogleAnalyticsTracker.sendEvent(category, action);
    }
  }

  /**
   * Maps a stored sensitivity to a seek bar position: 1 or 2 gives 0, 3 gives 1, and any other
   * value, including 5, gives 2. For example, SENSITIVITY_LOW goes to position 0 and back to LOW.
   */
  private int getSensitivity(int progress) {

    switch (progress) {
      case 1:
      case 2:
        return 0;
      case 3:
        return 1;
      default:
        return 2;
    }
  }
}
