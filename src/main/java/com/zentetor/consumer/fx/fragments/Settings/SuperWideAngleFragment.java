/*
 * Shows a toggle for the camera's super wide angle setting and writes each change into the
 * SettingsInfo from the fragment arguments. The toggle is inverted: checked means the setting is
 * off. The stored value is therefore negated both when it is read for the initial state and when
 * it is written back. Each change also updates the state label, its top margin and the visibility
 * of a warning text, and sends an analytics event.
 */
package com.zentetor.consumer.fx.fragments.Settings;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zentetor.consumer.fx.R;
import com.zentetor.consumer.fx.entities.SettingsInfo;
import com.zentetor.consumer.fx.utils.GoogleAnalyticsTracker;
import com.zentetor.consumer.fx.views.ToggleImageButton;

public class SuperWideAngleFragment extends SettingsBaseFragment {

    private SettingsInfo mSettings;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.super_wide_angle_fragment, container, false);

        // Read before initUi, because both the toggle's initial state and its listener use it.
        mSettings = (SettingsInfo)getArguments().get("SETTINGS_KEY");
        initUi(v);

        return v;
    }

    private void initUi(View v) {

        final TextView tv = (TextView)v.findViewById(R.id.state);
        final ToggleImageButton toggle = (ToggleImageButton) v.findViewById(R.id.toggle);
        final TextView warningText = (TextView) v.findViewById(R.id.warning_text);

        // The listener is attached before the initial setChecked call below.
        toggle.setOnCheckedChangeListener(new ToggleImageButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(ToggleImageButton button, boolean isChecked) {
                // Toggle is not on wide angle, but off wide angle
                mSettings.setIsSuperWideAngleOn(!isChecked);
                tv.setText(isChecked? R.string.on: R.string.off);
                if (isChecked) {
                    GoogleAnalyticsTracker.sendEvent("Camera Settings Event", "Settings On wide angle pressed");
                    warningText.setVisibility(View.VISIBLE);
                } else {
                    GoogleAnalyticsTracker.sendEvent("Camera Settings Event", "Settings Off wide angle pressed");
                    warningText.setVisibility(View.GONE);
                }

                // The checked and unchecked states each use their own dimension for the label's
                // top margin. requestLayout is needed so the changed params take effect.
                int margin = isChecked? getResources().getDimensionPixelSize(R.dimen.wide_angle_margin_on): getResources().getDimensionPixelSize(R.dimen.wide_angle_margin_off);
                ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) tv.getLayoutParams();
                params.setMargins(0, margin, 0, 0);
                tv.requestLayout();
            }
        });

        // toggle is checked when super wide angle is off
        toggle.setChecked(!mSettings.isSuperWideAngleOn());

    }
}
