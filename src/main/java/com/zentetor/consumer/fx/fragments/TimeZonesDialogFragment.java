/*
 * Dialog that embeds a TimeZonesFragment and reports the choice to a listener. OK passes the
 * adapter's selected time as a Calendar and Cancel reports cancellation, each after closing the
 * dialog. Touches outside do not cancel it. The listener must be set through setDialogListener,
 * which returns the dialog for chaining, before either button is tapped.
 */
package com.zentetor.consumer.fx.fragments;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;

import com.zentetor.consumer.fx.R;

import java.util.Calendar;

public class TimeZonesDialogFragment extends DialogFragment {

    private TimeZonesFragment mTimeZoneFragment;
    private OnTimeZoneSelectedListener mListener;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // requestFeature has to run before any content is added to the window, which is why it
        // comes first.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        getDialog().setCanceledOnTouchOutside(false);
        getDialog().setTitle(R.string.set_time_zone);
        View v = inflater.inflate(R.layout.timezones_dialog_fragment_layout, container, false);
        mTimeZoneFragment = new TimeZonesFragment();
        // The adapter of this child fragment is read only when OK is tapped, after the fragment
        // has been created.
        getChildFragmentManager().beginTransaction()
                .replace(R.id.zime_zones_fragment_container, mTimeZoneFragment)
                .commit();
        initUi(v);
        return v;
    }

    private void initUi(View v) {
        ((Button)v.findViewById(R.id.dialog_ok)).setText(getString(R.string.set));
        v.findViewById(R.id.dialog_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
                mListener.onOk(mTimeZoneFragment.getAdapter().getSelectedTime());
            }
        });
        v.findViewById(R.id.dialog_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                mListener.onCancel();
            }
        });
        // Keeps the soft keyboard hidden when the dialog opens.
        getDialog().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
    }

    public TimeZonesDialogFragment setDialogListener(OnTimeZoneSelectedListener listener) {
        mListener = listener;
        return this;
    }

    public interface OnTimeZoneSelectedListener {
        public void onOk(Calendar selectedTimeZone);
        public void onCancel();
    }
}
