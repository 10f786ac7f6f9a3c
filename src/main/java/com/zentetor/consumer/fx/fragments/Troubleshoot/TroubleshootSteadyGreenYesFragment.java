/*
 * Shows the steady-green troubleshooting screen, whose button tries to reconnect to the camera. On
 * success it returns to the settings screen, and on failure it moves on to an internet connection
 * check. The two dot containers are found when the view is built and handed to the cropping
 * synchronizer on each resume, so onCreateView must run before onResume.
 */
package com.zentetor.consumer.fx.fragments.Troubleshoot;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zentetor.consumer.fx.R;
import com.zentetor.consumer.fx.communication.listeners.OnRequestCompletedListener;
import com.zentetor.consumer.fx.utils.ScreenUtils;
import com.zentetor.consumer.fx.utils.imagecrop.ImageCropperSynchronizer;

public class TroubleshootSteadyGreenYesFragment extends TroubleshootBaseFragment {

	private View mFirstDotsContainer, mSecondDotsContainer;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		int marginLayout = R.layout.tablet_black_margins;

		int correctLayout = R.layout.troubleshoot_steady_green_yes_fragment;
		View root = ScreenUtils.inflateCorrectViewForFragment(inflater, container, correctLayout, marginLayout);
		initUi(root);
		return root;
	}

	private void initUi(View root) {

		root.findViewById(R.id.troubleshoot_reconnect_to_camera_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				reconnectToCamera(new OnRequestCompletedListener() {
					@Override
					public void onRequestCompleted() {
						backToSettingsScreen();
					}

					@Override
					public void onFailed(String errorMessage) {
						// Passes null, so no completion listener is given to the internet check.
						checkConnectionToInternet(null);
					}
				});
			}
		});

		mFirstDotsContainer = root.findViewById(R.id.troubleshoot_steady_green_yes_first_dots_container);
		mSecondDotsContainer = root.findViewById(R.id.troubleshoot_steady_green_yes_second_dots_container);
	}

	@Override
	public void onResume() {
		super.onResume();

		// Runs on every resume, not just once, so the two dot containers are synced again whenever
		// the screen returns.
		ImageCropperSynchronizer.syncCropping(mFirstDotsContainer, mSecondDotsContainer);
	}
}
