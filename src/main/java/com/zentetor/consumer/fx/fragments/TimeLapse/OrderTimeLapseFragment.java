/*
 * Lets the user pick a time-lapse interval and then a duration from two list dialogs, then asks
 * the camera to start a time lapse with them. Choosing an interval narrows the durations offered
 * through a table of offsets and counts into the duration list. It also clears any earlier
 * duration and unlocks the duration button, and picking a duration unlocks the set button. Taps in
 * a dialog only set temporary indexes that OK commits, and both dialogs are rebuilt after each OK
 * or Cancel so their lists and checked items follow the committed state. On success the returned
 * ID is recorded and the screen moves to the in-progress fragment.
 */
package com.zentetor.consumer.fx.fragments.TimeLapse;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.zentetor.consumer.fx.R;
import com.zentetor.consumer.fx.listeners.RequestListener;
import com.zentetor.consumer.fx.utils.DialogManager;
import com.zentetor.consumer.fx.utils.GoogleAnalyticsTracker;
import com.zentetor.consumer.fx.utils.ProgressDialogManager;
import com.zentetor.consumer.fx.utils.TypefaceSpan;

public class OrderTimeLapseFragment extends TimeLapseBaseFragment {

    @SuppressWarnings("unused")
    private static String LOG_TAG = "OrderTimeLapseFragment";
    /**
     * Column indexes into each row of the interval-to-duration table. Row i holds, for interval i,
     * the first allowed duration index and how many follow it. For example, row 2 (30 seconds) is
     * {1,2}, allowing 2 and 6 hours. The last row {6,3} allows 3, 5 and 7 days, so 10 days is
     * never offered once an interval is chosen.
     */
    private static final short offset_index = 0;
    private static final short length_index = 1;
    // index 0 - offset, index 1 - length:
    private static final short[][] mIntervalToDurationArray =
            {
                    {0,1},
                    {0,2},
                    {1,2},
                    {1,3},
                    {2,2},
                    {3,3},
                    {4,2},
                    {5,3},
                    {6,3}
            };

    /**
     * Interval lengths in seconds, indexed in step with mIntervalStrings and with the rows of the
     * duration table.
     */
    private final int[] mIntervalValues =
            {
                    5,    // 5 seconds
                    10,   // 10 seconds
                    30,   // 30 seconds
                    45,   // 45 seconds
                    60,   // 1 minute
                    120,  // 2 minutes
                    180,  // 3 minutes
                    240,  //	4 minutes
                    300   // 5 minutes
            };

    /**
     * Duration lengths in seconds, indexed in step with mDurationStrings.
     */
    private final int[] mDurationValues =
            {
                    3600,    // 1 hour
                    7200,    // 2 hours
                    21600,    // 6 hours
                    43200,    // 12 hours
                    86400,    // 1 day
                    172800,    // 2 days
                    259200,    // 3 days
                    432000,    // 5 days
                    604800,    // 7 days
                    864000    // 10 days
            };

    /**
     * Both dialogs are replaced each time initDialogs runs.
     */
    private AlertDialog mIntervalDialog;
    private AlertDialog mDurationDialog;

    private TextView mTvDuration;
    private ImageView mSetButton;
    private View mDurationButton;

    private TextView mTvInterval;
    private TextView mTvSetButton;
    /**
     * Kept so enableDurationButton can attach or detach it. initUi does not attach it, so the
     * duration button does nothing until an interval is committed.
     */
    private View.OnClickListener mDurationBtnClickListener;
    private String[] mIntervalStrings;
    private String[] mDurationStrings;

    // will preserve the selected value, to be used later on..
    private int mDuration = -1;
    /**
     * -1 means nothing is committed yet; the set button is enabled only once a duration is
     * committed, and that requires an interval first.
     */
    private int mInterval = -1;
    /**
     * Committed indexes are absolute positions in the full interval and duration arrays, not
     * positions in the dialog lists.
     */
    private int mSelectedDurationIndex = -1;
    private int mSelectedIntervalIndex = -1;
    // temporary values, will be copied to the actual values, when ok is pressed.
    private int mSelectedDurationIndexTemp = -1;
    /**
     * Temporary indexes are set by list taps and reset to -1 after every OK or Cancel, so a tap
     * followed by Cancel leaves the committed choice unchanged.
     */
    private int mSelectedIntervalIndexTemp = -1;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_time_lapse_order, container, false);

        initUi(v);

        return v;
    }

    private void initUi(View v) {
        // The warning text embeds the "not" string. The spans set the part before it in light,
        // "not" itself in regular and the rest in light. This relies on the formatted warning
        // containing "not", since indexOf would otherwise return -1 and give unusable span ranges.
        String not = getString(R.string.not);
        String warningString = getString(R.string.time_lapse_warning, not);
        int notIndex = warningString.indexOf(not);
        Spannable warning = new SpannableString(warningString);
        warning.setSpan(new TypefaceSpan(getActivity(), "OpenSans-Light.ttf"), 0, notIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE); //warning part1
        warning.setSpan(new TypefaceSpan(getActivity(), "OpenSans-Regular.ttf"), notIndex, notIndex + not.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE); //not part
        // The third span starts one character after "not", so the character directly after it gets
        // no span.
        warning.setSpan(new TypefaceSpan(getActivity(), "OpenSans-Light.ttf"), notIndex + not.length() + 1, warning.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE); //warning part2
        TextView tv = (TextView) v.findViewById(R.id.time_lapse_warning);
        tv.setText(warning);

        mSetButton = (ImageView) v.findViewById(R.id.time_lapse_button_set);
        // Stays disabled until a duration is committed.
        mSetButton.setEnabled(false);
        mSetButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                GoogleAnalyticsTracker.sendEvent("TimeLapse Event", "Set TimeLapse pressed");
                startTimeLapse();
            }
        });

        View mIntervalButton = v.findViewById(R.id.time_lapse_interval_button);
        mIntervalButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onSelectIntervalClicked();
            }
        });

        mDurationButton = v.findViewById(R.id.time_lapse_duration_button);

        mDurationBtnClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onSelectDurationClicked();
            }
        };

        mTvDuration = (TextView) v.findViewById(R.id.time_lapse_order_selected_duration);
        mTvInterval = (TextView) v.findViewById(R.id.time_lapse_order_selected_interval);
        mTvSetButton = (TextView) v.findViewById(R.id.timelapse_tv_button);


        // Restores the labels when the view is rebuilt while the fragment keeps its fields. On the
        // first build both values are still -1, so the string arrays, which are filled later in
        // onActivityCreated, are not touched.
        if(mInterval != -1) {
            mTvInterval.setText(mIntervalStrings[mSelectedIntervalIndex]);
        }
        if(mDuration != -1) {
            mTvDuration.setText(mDurationStrings[mSelectedDurationIndex]);
        }
        if(mDuration != -1 && mInterval != -1) {
            enabledSetButton(true);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Dialogs are built here, after onCreateView, because they need the activity and write
        // into views found in initUi.
        initDialogs();
    }

    private void initDialogs() {

        // Labels are listed in the same order as mIntervalValues and mDurationValues; both arrays
        // are refilled on every call.
        mIntervalStrings= new String[9];
        mIntervalStrings[0] = getString(R.string.time_lapse_5_seconds);
        mIntervalStrings[1] = getString(R.string.time_lapse_10_seconds);
        mIntervalStrings[2] = getString(R.string.time_lapse_30_seconds);
        mIntervalStrings[3] = getString(R.string.time_lapse_45_seconds);
        mIntervalStrings[4] = getString(R.string.time_lapse_1_minute);
        mIntervalStrings[5] = getString(R.string.time_lapse_2_minutes);
        mIntervalStrings[6] = getString(R.string.time_lapse_3_minutes);
        mIntervalStrings[7] = getString(R.string.time_lapse_4_minutes);
        mIntervalStrings[8] = getString(R.string.time_lapse_5_minutes);

        mDurationStrings = new String[10];
        mDurationStrings[0] = getString(R.string.time_lapse_1_hour);
        mDurationStrings[1] = getString(R.string.time_lapse_2_hours);
        mDurationStrings[2] = getString(R.string.time_lapse_6_hours);
        mDurationStrings[3] = getString(R.string.time_lapse_12_hours);
        mDurationStrings[4] = getString(R.string.time_lapse_1_day);
        mDurationStrings[5] = getString(R.string.time_lapse_2_days);
        mDurationStrings[6] = getString(R.string.time_lapse_3_days);
        mDurationStrings[7] = getString(R.string.time_lapse_5_days);
        mDurationStrings[8] = getString(R.string.time_lapse_7_days);
        mDurationStrings[9] = getString(R.string.time_lapse_10_days);

        mIntervalDialog = new AlertDialog.Builder(getActivity(), R.style.TimeLapseListDialog)
                .setTitle(R.string.timelapse_set_interval_title)
                .setCancelable(true)
                .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    // Cancel drops the pending tap and rebuilds the dialogs, so the list again
                    // shows the committed choice as checked.
                    public void onClick(DialogInterface dialog, int which) {
                        mSelectedIntervalIndexTemp = -1;
                        initDialogs();
                    }
                })
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int which) {
                        // Only a new, different interval is committed. Picking the same one, or
                        // pressing OK without tapping, keeps the current duration.
                        if((mSelectedIntervalIndexTemp >= 0) && (mSelectedIntervalIndexTemp != mSelectedIntervalIndex)) {
                            mSelectedIntervalIndex = mSelectedIntervalIndexTemp;
                            mInterval = mIntervalValues[mSelectedIntervalIndex];
                            mTvInterval.setText(mIntervalStrings[mSelectedIntervalIndex]);
                            // The old duration may lie outside the new interval's range, so it is
                            // cleared first. Because this happens before initDialogs, the rebuilt
                            // duration dialog starts with nothing checked.
                            resetDurationSelection();
                            enableDurationButton(true);
                            initDialogs(); // reset the duration dialog listed values
                        }
                        mSelectedIntervalIndexTemp = -1;
                    }
                })
                .setSingleChoiceItems(mIntervalStrings, mSelectedIntervalIndex, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface innerDialog, int which) {
                        mSelectedIntervalIndexTemp = which;
                    }
                })
                .create();

        // With no interval committed, all 10 durations from index 0 are offered; otherwise the
        // interval's row gives the range. Example: interval index 3 (45 seconds) has row {1,3}, so
        // durations 1 to 3 are offered: 2, 6 and 12 hours.
        int numOfOptions = (mSelectedIntervalIndex == -1)? mDurationValues.length : mIntervalToDurationArray[mSelectedIntervalIndex][length_index];
        final int startIndex = (mSelectedIntervalIndex == -1)? offset_index : mIntervalToDurationArray[mSelectedIntervalIndex][offset_index];
        final int[] durations = new int[numOfOptions];
        final String[] durationsStrings = new String[numOfOptions];

        // Copies the allowed slice of the full value and label arrays into the local arrays that
        // the dialog shows.
        for(int i=0;i<durationsStrings.length;i++) {
            durations[i] = mDurationValues[i+startIndex];
            durationsStrings[i] = mDurationStrings[i+startIndex];
        }

        // Converts the committed absolute index into a position in the slice. With row {1,3} and 6
        // hours (index 2) committed, item 1 is checked. With -1 committed the result is negative
        // and nothing is checked, and a one-item list always checks item 0.
        int selectedDurationIndex = durationsStrings.length != 1? mSelectedDurationIndex-startIndex:0;
        mDurationDialog = new AlertDialog.Builder(getActivity(), R.style.TimeLapseListDialog)
                .setTitle(R.string.timelapse_set_duration_title)
                .setCancelable(true)
                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        mSelectedDurationIndexTemp = -1;
                        initDialogs();
                    }
                })
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // With only one option the item is already checked, so OK commits it even
                        // without a tap. For example, with 5 seconds (row {0,1}) it commits index
                        // 0, one hour.
                        boolean onlyOneOption = (durationsStrings.length == 1);
                        if(mSelectedDurationIndexTemp >= 0 || onlyOneOption) {
                            if(onlyOneOption) {
                                mSelectedDurationIndex = startIndex;
                            }
                            else {
                                mSelectedDurationIndex = mSelectedDurationIndexTemp;
                            }
                            mDuration = mDurationValues[mSelectedDurationIndex];
                            mTvDuration.setText(mDurationStrings[mSelectedDurationIndex]);
                            enabledSetButton(true);
                            initDialogs();
                        }
                        mSelectedDurationIndexTemp = -1;
                    }
                })
                .setSingleChoiceItems(durationsStrings, selectedDurationIndex, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // Adds the slice's start back, so the stored index can index
                        // mDurationValues and mDurationStrings directly.
                        mSelectedDurationIndexTemp = which+startIndex;
                    }
                })
                .create();
        // A one-item list hides its divider.
        if(numOfOptions == 1)
            mDurationDialog.getListView().setDivider(null);
    }

    private void enableDurationButton(boolean enable) {
        // Passing null removes the click handler, so a disabled button no longer opens the
        // duration dialog; the text color shows the state.
        mDurationButton.setOnClickListener(enable? mDurationBtnClickListener: null);
        int color = enable? R.color.theme_azure: R.color.white_5_transparent;
        mTvDuration.setTextColor(getResources().getColor(color));
    }

    private void resetDurationSelection() {
        mSelectedDurationIndex = -1;
        mSelectedDurationIndexTemp = -1;
        mDuration = -1;
        mTvDuration.setText(R.string.select);
        enabledSetButton(false);
        // Acts on the duration dialog that was built before the interval changed.
        mDurationDialog.getListView().setSelection(-1);
    }

    private void enabledSetButton(boolean enable) {
        mSetButton.setEnabled(enable);
        int setColor = enable? android.R.color.white: R.color.white_5_transparent;
        mTvSetButton.setTextColor(getResources().getColor(setColor));
    }

    private void onSelectDurationClicked() {
        mDurationDialog.show();
    }

    private void onSelectIntervalClicked() {
        mIntervalDialog.show();
    }

    /**
     * Start time lapse in the camera.
     */
    public void startTimeLapse() {

        // The progress dialog is dismissed in both the success and the failure callback.
        ProgressDialogManager.show(getActivity());

        // Reads the committed indexes, which are both set once the set button is enabled. The
        // camera call receives the interval and then the duration, both in seconds.
        int duration = mDurationValues[mSelectedDurationIndex];
        int interval = mIntervalValues[mSelectedIntervalIndex];

        mCamera.startTimeLapse(new RequestListener<String>() {
            @Override
            public void onRequestSucceeded(String response) {
                // The response body is parsed as the new time-lapse ID, which is registered on the
                // camera before the screen switches to the in-progress fragment.
                int timeLapseId = Integer.valueOf(response);
                ProgressDialogManager.dismiss();
                mCamera.createNewTimeLapse(timeLapseId);
                replaceFragment(new TimeLapseInProgressFragment());
            }

            @Override
            public void onRequestFailed(VolleyError Error) {
                ProgressDialogManager.dismiss();
                DialogManager.showDialog(R.string.failed_to_order_time_lapse, getActivity());
            }
        }, interval, duration);
    }
}
