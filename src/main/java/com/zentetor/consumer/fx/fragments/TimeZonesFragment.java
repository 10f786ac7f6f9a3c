/*
 * Builds a searchable, single-choice list of time zones and reports the chosen zone's Calendar to
 * whichever host implements IOnTimeZoneSelectedListener. onCreateView builds one TimeZoneModel per
 * ID in a string-array resource, sorts them by raw UTC offset and hands them to TimeZonesAdapter.
 * The search bar's text narrows the adapter's filtered list, and a row tap changes the checked
 * model through setSelected before notifying the listener. The fragment's mSelectedPosition is
 * shared with the adapter, which both reads and rewrites it, so it always refers to a position in
 * the filtered list, not the full list.
 */
package com.zentetor.consumer.fx.fragments;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.zentetor.consumer.fx.R;
import com.zentetor.consumer.fx.utils.FlirDateUtils;
import com.zentetor.consumer.fx.utils.GoogleAnalyticsTracker;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.TimeZone;

public class TimeZonesFragment extends Fragment {
	/**
	 * Equal to what ArrayList.indexOf returns for a missing element, so filter() yields this value
	 * when the selected model is filtered out or nothing is selected.
	 */
	private static final int NO_SELECTION = -1;

    private ListView mListView;
    private TimeZonesAdapter mAdapter;
    /**
     * Index into the adapter's filtered list; filter() recomputes it, and setSelected() sets it to
     * Integer.MIN_VALUE when a selection is cleared.
     */
    private int mSelectedPosition = NO_SELECTION;

    /**
     * Stays null when neither the activity nor the parent fragment implements the interface; taps
     * then only update the list's checked state.
     */
    private IOnTimeZoneSelectedListener mIOnTimeZoneSelectedListener;


    public interface IOnTimeZoneSelectedListener{
        void onTimeZoneSelected(Calendar selectedCalendar);
    }

    /**
     * One row: mID is the raw zone ID, mLocation the display and search text, mTimeZone the offset
     * label, mTime a Calendar in that zone, and mIsChecked chooses the row's selected styling.
     */
    public class TimeZoneModel {
        String mLocation;
        String mTimeZone;
        String mID;
        Calendar mTime;
        boolean mIsChecked;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.time_zones_layout, container, false);
        initUi(rootView);
        return rootView;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The activity takes precedence; the parent fragment is used only when the activity does
        // not implement the listener.
        if (activity instanceof IOnTimeZoneSelectedListener) {
            mIOnTimeZoneSelectedListener = (IOnTimeZoneSelectedListener) activity;
        } else if (getParentFragment() != null && getParentFragment() instanceof IOnTimeZoneSelectedListener) {
            mIOnTimeZoneSelectedListener = (IOnTimeZoneSelectedListener) getParentFragment();
        }
    }
    
    private void initUi(View rootView) {
        mListView = (ListView) rootView.findViewById(R.id.time_zones_list);
        EditText searchBar = (EditText)rootView.findViewById(R.id.time_zone_search_bar);
        String[] ids = getResources().getStringArray(R.array.iana_timezones_filtered);
        ArrayList<TimeZoneModel> list = new ArrayList<TimeZoneModel>();
        for (int i = 0; i < ids.length; i++) {
            TimeZoneModel model = new TimeZoneModel();
            TimeZone timeZone = TimeZone.getTimeZone(ids[i]);
            model.mID = ids[i];
            // Turns an ID into readable text, e.g. "America/New_York" becomes "America, New York";
            // filter() searches this text.
            model.mLocation = timeZone.getID().replace("/", ", ").replace("_", " ");
            model.mTimeZone = FlirDateUtils.getTimeZoneOffset(timeZone);
            // Captures the current instant when the list is built, expressed in this zone; the
            // listener receives this same object later.
            model.mTime = Calendar.getInstance(timeZone);
            list.add(model);
        }

        // Collections.sort is stable, so zones with equal raw offsets keep their order from the
        // resource array.
        Collections.sort(list, new TimeZoneComparator());
        mAdapter = new TimeZonesAdapter(getActivity(), list);
        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                GoogleAnalyticsTracker.sendEvent("Camera Settings Event",
                        "Settings time zone pressed");
                // Tapping the row that is already selected does nothing, so the listener fires
                // only when the selection moves to a different row.
                if (position != mAdapter.getSelectedPosition()) {
                    mAdapter.setSelected(position);
                    if (mIOnTimeZoneSelectedListener != null) {
                        mIOnTimeZoneSelectedListener.onTimeZoneSelected(mAdapter.getSelectedTime());
                    }
                }
            }
        });
        searchBar.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The constraint is lowercased here and each location is lowercased in filter(),
                // which makes matching case-insensitive.
                mAdapter.filter(s.toString().toLowerCase());
            }
        });
    }

    public TimeZonesAdapter getAdapter() {
        return mAdapter;
    }

    /**
     * Valid only after onCreateView has created the adapter; returns null until a row has been
     * selected.
     */
    public Calendar getSelectedTime() {
        return mAdapter.getSelectedTime();
    }
    
    private class TimeZoneComparator implements Comparator<TimeZoneModel> {
        @Override
        public int compare(TimeZoneModel o1, TimeZoneModel o2) {
            // Orders by raw offset in milliseconds, ignoring daylight saving: UTC-5 (-18000000)
            // minus UTC+1 (3600000) is negative, so the western zone sorts first.
            return o1.mTime.getTimeZone().getRawOffset() - o2.mTime.getTimeZone().getRawOffset();
        }
    }

    public class TimeZonesAdapter extends BaseAdapter {
        private Context mContext;
        private ArrayList<TimeZoneModel> mOriginalList;
        private ArrayList<TimeZoneModel> mFilteredList = new ArrayList<>();
        /**
         * The checked model, tracked by identity so that it survives filtering even when it is not
         * currently visible.
         */
        private TimeZoneModel mSelected;

        public TimeZonesAdapter(Context context, ArrayList<TimeZoneModel> list) {
            mContext = context;
            mOriginalList = list;
            for (TimeZoneModel model:mOriginalList) {
                mFilteredList.add(model);
            }

        }

        public Calendar getSelectedTime(){
            return mSelected == null ? null : mSelected.mTime;
        }

        public int getSelectedPosition() {
            return mSelectedPosition;
        }

        /**
         * Three cases: with no selection the tapped model becomes checked; tapping the selected
         * model again clears it and sets the position to Integer.MIN_VALUE; otherwise the checked
         * flag moves from the old model to the new one.
         */
        public void setSelected(int position) {
            TimeZoneModel obj = (TimeZoneModel) getItem(position);
            mSelectedPosition = position;
            if (mSelected == null) {
                obj.mIsChecked = true;
                mSelected = obj;
            } else {
                if (obj.equals(mSelected)) {
                    obj.mIsChecked = false;
                    mSelected = null;
                    mSelectedPosition = Integer.MIN_VALUE;
                } else {
                    obj.mIsChecked = true;
                    mSelected.mIsChecked = false;
                    mSelected = obj;
                }
            }
            notifyDataSetChanged();
        }

        /**
         * An empty constraint matches every location, which restores the full list in sorted
         * order.
         */
        public synchronized void filter(String constraint) {
            mFilteredList.clear();
            for (TimeZoneModel model: mOriginalList) {
                if (model.mLocation.toLowerCase().contains(constraint)) {
                    mFilteredList.add(model);
                }
            }
            // Re-locates the selected model in the new filtered list, giving NO_SELECTION when it
            // is hidden, so the click check in initUi compares against current positions.
            mSelectedPosition = mFilteredList.indexOf(mSelected);
            notifyDataSetChanged();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // Recycled rows reuse the ViewHolder stored in the tag, which avoids repeated
            // findViewById calls.
            if (convertView == null) {
                convertView = LayoutInflater.from(mContext).inflate(R.layout.time_zone_list_item, null, false);
                holder = new ViewHolder();
                holder.location = (TextView) convertView.findViewById(R.id.time_zone_location);
                holder.locationSelected = (TextView) convertView.findViewById(R.id.time_zone_location_selected);
                holder.timeZone = (TextView) convertView.findViewById(R.id.time_zone_offset);
                holder.timeZoneSelected = (TextView) convertView.findViewById(R.id.time_zone_offset_selected);
                holder.selectedIcon = (ImageView) convertView.findViewById(R.id.time_zone_selected);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            TimeZoneModel obj = (TimeZoneModel) getItem(position);
            // Both the normal and selected variants of each text get new values on every bind,
            // because a recycled row may have shown another zone in either state.
            holder.timeZone.setText(obj.mTimeZone);
            holder.timeZoneSelected.setText(obj.mTimeZone);
            holder.location.setText(obj.mLocation);
            holder.locationSelected.setText(obj.mLocation);

            // The two variants are swapped with INVISIBLE rather than GONE, so the row keeps the
            // same size whether or not it is checked.
            if (obj.mIsChecked) {
                holder.selectedIcon.setVisibility(View.VISIBLE);
                holder.location.setVisibility(View.INVISIBLE);
                holder.locationSelected.setVisibility(View.VISIBLE);
                holder.timeZone.setVisibility(View.INVISIBLE);
                holder.timeZoneSelected.setVisibility(View.VISIBLE);
            } else {
                holder.selectedIcon.setVisibility(View.INVISIBLE);
                holder.location.setVisibility(View.VISIBLE);
                holder.locationSelected.setVisibility(View.INVISIBLE);
                holder.timeZone.setVisibility(View.VISIBLE);
                holder.timeZoneSelected.setVisibility(View.INVISIBLE);
            }

            return convertView;
        }

        @Override
        public int getCount() {
            return mFilteredList.size();
        }

        @Override
        public Object getItem(int position) {
            return mFilteredList.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Every row reports ID 0, so the id argument in onItemClick carries no information;
            // positions are used instead.
            return 0;
        }
    }

    private static class ViewHolder {
        TextView location;
        TextView locationSelected;
        TextView timeZone;
        TextView timeZoneSelected;
        ImageView selectedIcon;
    }

}
