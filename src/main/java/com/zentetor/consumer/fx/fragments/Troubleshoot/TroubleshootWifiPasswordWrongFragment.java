/*
 * Shows the wrong-password troubleshooting screen, naming the Wi-Fi network and the password that
 * failed, both read from fragment arguments. The static getArguments builds that bundle under the
 * keys the view setup reads. Callers pass it to setArguments before the view is created.
 */
package com.zentetor.consumer.fx.fragments.Troubleshoot;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zentetor.consumer.fx.R;
import com.zentetor.consumer.fx.utils.ScreenUtils;

public class TroubleshootWifiPasswordWrongFragment extends TroubleshootBaseFragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		int correctLayout = R.layout.troubleshoot_wifi_password_wrong;
		int marginLayout = R.layout.tablet_black_margins;
		View root = ScreenUtils.inflateCorrectViewForFragment(inflater, container, correctLayout, marginLayout);
		initUi(root);
		return root;
	}

	private void initUi(View root) {
		// Relies on arguments having already been set, in the shape built by the static
		// getArguments below.
		Bundle args = getArguments();
		String text = getString(R.string.password_for_wifi_incorrect, args.getString("wifiName"));
		TextView networkNameText = (TextView) root.findViewById(R.id.wifi_network_name_text);
		networkNameText.setText(text);
		text = getString(R.string.the_wrong_password, args.getString("password"));
		TextView wrongPassword = (TextView) root.findViewById(R.id.wrong_password_text);
		wrongPassword.setText(text);

		root.findViewById(R.id.troubleshoot_switch_to_cloud_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				openSwitchWifiScreen();
			}
		});

		root.findViewById(R.id.troubleshoot_back_to_video_stream_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				backToVideoScreen();
			}
		});
	}

	/**
	 * The keys must match the two read in initUi. This static overload takes parameters, so it
	 * does not replace the fragment's own getArguments().
	 */
	public static Bundle getArguments(String ssidName, String wrongPassword){
		Bundle args = new Bundle();
		args.putString("wifiName", ssidName);
		args.putString("password", wrongPassword);
		return args;
	}
}
