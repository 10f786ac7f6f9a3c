/*
 * Lets the user pick a camera time zone; the layout hosts a child TimeZonesFragment and a label
 * that shows the current zone. On creation the label is filled from the SettingsInfo in the
 * arguments. When a Calendar arrives through onTimeZoneSelected, the label is rebuilt from that
 * Calendar's zone, and the Calendar is stored back into the same SettingsInfo.
 */
package com.zentetor.consumer.fx.fragments.Settings;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zentetor.consumer.fx.R;
import com.zentetor.consumer.fx.entities.SettingsInfo;
import com.zentetor.consumer.fx.fragments.TimeZonesFragment;
import com.zentetor.consumer.fx.utils.FlirDateUtils;

import java.util.Calendar;
import java.util.TimeZone;

/**
 * Set Cameras TimeZones fragment.
 */
public class SettingsTimeZonesFragment extends SettingsBaseFragment implements TimeZonesFragment.IOnTimeZoneSelectedListener {

    private SettingsInfo mSettings;
    private TextView mTimeZoneText;
    private TimeZonesFragment mTimeZonesFragment;

    //==========================================================================================
    //                                                      Lifecycle
    //==========================================================================================

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.settings_timezones_layout, container, false);
        // A new child fragment is created and placed into the container each time the view is
        // built; commit() applies the transaction asynchronously.
        mTimeZonesFragment = new TimeZonesFragment();
        getChildFragmentManager().beginTransaction()
                .replace(R.id.settings_timezones_fragment_container, mTimeZonesFragment)
                .commit();

        // initUi must run before setSettings, because setSettings writes to mTimeZoneText.
        initUi(v);
        setSettings();
        return v;
    }

    private void initUi(View v) {
        mTimeZoneText = (TextView)v.findViewById(R.id.settings_timezone_text);
    }

    //==========================================================================================
    //                                                      Private Implementation
    //==========================================================================================

    private void setSettings() {
        mSettings = (SettingsInfo)getArguments().get("SETTINGS_KEY");
        // Formats the stored zone ID for display, so "America/New_York" becomes "America, New
        // York". It then adds a space and the stored camera time zone value.
        setTimeZoneText(String.format("%s %s", mSettings.getCameraTimeZoneId().replace("/", ", ").replace("_", " "), mSettings.getCameraTimeZone()));
    }

    /**
     * Builds the same kind of label from a Calendar's zone ID, but appends the offset text
     * computed by FlirDateUtils instead of the stored value.
     */
    private void setTimeZoneText(Calendar newTimeZone) {
        TimeZone timezoneObject = newTimeZone.getTimeZone();
        mTimeZoneText.setText(timezoneObject.getID().replace("/", ", ").replace("_", " ") + " " + FlirDateUtils.getTimeZoneOffset(timezoneObject));
    }

    private void setTimeZoneText(String timeZoneString) {
        mTimeZoneText.setText(timeZoneString);
    }

    //==========================================================================================
    //                                                      Overrides
    //==========================================================================================

    // TimeZonesFragment.IOnTimeZoneSelectedListener

    @Override
    public void onTimeZoneSelected(Calendar newTimeZone) {
        // A null selection is ignored, leaving both the label and the settings unchanged.
        if (newTimeZone != null) {
            setTimeZoneText(newTimeZone);
            mSettings.setCameraTimeZone(newTimeZone);
        }
    }

}
