/*
 * Fills six containers of one layout with the SD card, factory reset, night vision, flip, camera
 * microphone and super-wide-angle settings fragments. Because they share one Bundle, the SD card
 * and night vision children read their SettingsInfo from the same "SETTINGS_KEY" entry. The
 * factory reset child finds SHOULD_DISPLAY_RESET_BUTTON only if the caller set it, and when it is
 * absent the reset and reboot buttons are shown.
 */
package com.zentetor.consumer.fx.fragments.Settings;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zentetor.consumer.fx.R;

/**
 * Hosts the individual settings fragments in their containers, passing each the same arguments
 */
public class SettingsConfigurationLandFragment extends Fragment
{
    private static String LOG_TAG = SettingsConfigurationLandFragment.class.getSimpleName();

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
    {
        View v = inflater.inflate(R.layout.settings_sd_and_factory_fragment_layout, container, false);

        Fragment mSDCardFrag = new SdCardFragment();
        Fragment mFactoryRestFrag = new SettingsFactoryResetFragment();
        Fragment mNightVisionFrag = new NightVisionFragment();
        Fragment mFlipFrag = new FlipFragment();
        Fragment mCameraMicFragment = new CameraMicLandFragment();
        Fragment mSuperWideAngleFragment = new SuperWideAngleFragment();

        mSDCardFrag.setArguments(getArguments());
        mNightVisionFrag.setArguments(getArguments());
        mFlipFrag.setArguments(getArguments());
        mFactoryRestFrag.setArguments(getArguments());
        mCameraMicFragment.setArguments(getArguments());
        mSuperWideAngleFragment.setArguments(getArguments());

        // One commit replaces all six containers together. Every container id must exist in the
        // inflated layout, otherwise the fragment manager cannot find a view for that child.
        getChildFragmentManager().beginTransaction()
                .replace(R.id.sd_container, mSDCardFrag)
                .replace(R.id.night_vision_container, mNightVisionFrag)
                .replace(R.id.flip_container, mFlipFrag)
                .replace(R.id.factory_container, mFactoryRestFrag)
                .replace(R.id.camera_mic_fragment_container, mCameraMicFragment)
                .replace(R.id.settings_super_wide_angle_fragment_container, mSuperWideAngleFragment)
                .commit();

        return v;
    }

}
