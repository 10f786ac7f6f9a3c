/*
 * Shows three settings sections (SD card, night vision and factory reset) as child fragments
 * inside one layout. Each time the view is built, new child instances are made, each gets this
 * fragment's own arguments, and one child-fragment transaction places them in their containers.
 */
package com.zentetor.consumer.fx.fragments.Settings;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zentetor.consumer.fx.R;

public class SettingsSdAndFactoryFragment extends Fragment {

    private static String LOG_TAG = SettingsSdAndFactoryFragment.class.getSimpleName();

    private SdCardFragment mSdCardFragment;
    private SettingsFactoryResetFragment mFactoryResetFragment;
    private NightVisionFragment mNightVisionFragment;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View sdFactoryFragmentLayout = inflater.inflate(R.layout.settings_sd_and_factory_fragment_layout, container, false);
        mSdCardFragment = new SdCardFragment();
        mFactoryResetFragment = new SettingsFactoryResetFragment();
        mNightVisionFragment = new NightVisionFragment();
        mSdCardFragment.setArguments(getArguments());
        mNightVisionFragment.setArguments(getArguments());
        mFactoryResetFragment.setArguments(getArguments());
        // replace removes whatever child already sits in each container, so rebuilding the view
        // does not stack duplicates. commit is asynchronous, so the children attach after this
        // method returns.
        getChildFragmentManager().beginTransaction().replace(R.id.sd_container, mSdCardFragment)
                .replace(R.id.night_vision_container, mNightVisionFragment)
                .replace(R.id.factory_container, mFactoryResetFragment).commit();

        return sdFactoryFragmentLayout;
    }
}
