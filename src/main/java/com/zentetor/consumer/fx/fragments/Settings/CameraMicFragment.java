/*
 * Settings section for the camera microphone, where a tap flips the mic flag held in SettingsInfo
 * and updates the icon. The first time the user turns the mic off, a warning dialog asks for
 * confirmation, and a flag in shared preferences keeps that dialog from showing again. Subclasses
 * change the controls through initUi, updateUi and onMuteCanceled.
 */
package com.zentetor.consumer.fx.fragments.Settings;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.zentetor.consumer.fx.R;
import com.zentetor.consumer.fx.entities.SettingsInfo;
import com.zentetor.consumer.fx.fragments.InputDialogFragment;
import com.zentetor.consumer.fx.utils.DialogManager;
import com.zentetor.consumer.fx.utils.GoogleAnalyticsTracker;

public class CameraMicFragment extends SettingsBaseFragment {

    private ImageView mMicImage;
    protected SettingsInfo mSettings;
    protected SharedPreferences mSharedPreferences;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.camera_mic_fragment, container, false);
        mSettings = (SettingsInfo) getArguments().getSerializable("SETTINGS_KEY");
        // Mode 0 is private mode; this file holds the one-time warning flag.
        mSharedPreferences = getActivity().getSharedPreferences("shared_prefs", 0);

        initUi(view);

        return view;
    }

    protected void initUi(View view) {
        mMicImage = (ImageView) view.findViewById(R.id.settings_mic_image);
        mMicImage.setImageResource(mSettings.isMicEnabled() ? R.drawable.ic_config_mute_on : R.drawable.ic_config_mute_off);

        view.findViewById(R.id.settings_mic_state).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The new state is the opposite of the stored one; the stored value only changes
                // inside onMuteStateChange.
                final boolean enable = !mSettings.isMicEnabled();
                onMuteStateChange(enable);
                if (enable) {
                    GoogleAnalyticsTracker.sendEvent("Camera Settings Event", "Settings Enable Microphone mute pressed");
                } else {
                    GoogleAnalyticsTracker.sendEvent("Camera Settings Event", "Settings Disable Microphone mute pressed");
                }
            }
        });
    }

    protected void onMuteStateChange(final boolean enable) {
        // Only turning the mic off can warn, and only while the key is absent. For example, on the
        // first disable, enable is false and the key is missing, so the key is stored and the
        // dialog shows; a later disable finds the key and is applied at once.
        if (!enable && !mSharedPreferences.contains("MIC_MUTE_WARNING")) {

            // Written before the dialog, so a cancel also counts as having seen the warning;
            // commit writes synchronously.
            mSharedPreferences.edit().putBoolean("MIC_MUTE_WARNING", true).commit();
            DialogManager.showDialog(getString(R.string.alert), getString(R.string.muting_mic_warning), true, getActivity(), new InputDialogFragment.OnDialogInputChoiceListener() {
                @Override
                public void onOk(String input) {
                    mSettings.setIsMicEnabled(enable);
                    updateUi(enable);
                }

                @Override
                public void onCancel() {
                    // On cancel, the stored mic state is left as it was.
                    onMuteCanceled();
                }
            });
        } else {
            mSettings.setIsMicEnabled(enable);
            updateUi(enable);
        }
    }

    /**
     * Empty here; a subclass uses it to put its own control back.
     */
    protected void onMuteCanceled() {
    }

    protected void updateUi(boolean isEnabled) {
        mMicImage.setImageResource(isEnabled ? R.drawable.ic_config_mute_on : R.drawable.ic_config_mute_off);
    }
}
