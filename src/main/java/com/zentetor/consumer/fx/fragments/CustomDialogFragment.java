/*
 * Confirmation dialog on top of InputDialogFragment that swaps the subtitle container's content
 * for a layout whose postfix line is formatted with a network name. setMissing must run before the
 * view is built, because initUi reads mWifi.
 */
package com.zentetor.consumer.fx.fragments;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.zentetor.consumer.fx.R;

import java.util.ArrayList;

public class CustomDialogFragment extends InputDialogFragment {

	private String mWifi;

	@Override
	protected void initUi(View baseView) {
		// The custom subtitle layout is in place before the base initUi runs.
		FrameLayout fl = (FrameLayout)baseView.findViewById(R.id.dialog_subtitle_container);
		fl.removeAllViews();
		LayoutInflater inflater = LayoutInflater.from(getActivity());
		View subtitleLayout = inflater.inflate(R.layout.dialog_subtitles, null);

		TextView tv = (TextView) subtitleLayout.findViewById(R.id.dialog_sub_title_postfix);
		tv.setText(getString(R.string.password_wifi_confirmation_text_postfix, mWifi));
		fl.addView(subtitleLayout);

		super.initUi(baseView);
	}

	/**
	 * Needs at least two items: the first becomes the subtitle, the second fills the postfix;
	 * further items are ignored.
	 */
	public CustomDialogFragment setMissing(ArrayList<String> missing) {
		setSubtitle(missing.get(0));
		mWifi = missing.get(1);
		return this;
	}

}
