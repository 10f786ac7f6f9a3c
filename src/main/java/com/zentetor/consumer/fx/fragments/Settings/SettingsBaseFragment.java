package com.zentetor.consumer.fx.fragments.Settings;

import android.support.v4.app.Fragment;

/**
 * Base class for all Camera Settings fragments
 */
public abstract class SettingsBaseFragment extends Fragment {

}
