/*
 * Reconnects to a camera over its own Wi-Fi network, then routes to the next troubleshooting
 * screen. Each resume resets the camera connection, joins the network named by the camera's SSID,
 * registers the camera as the direct-mode camera and connects to it. The inherited troubleshoot
 * reason then picks the follow-up screen. Failures along this chain go through
 * showFailureAndGoBack, and onPause cancels the connectivity tasks.
 */
package com.zentetor.consumer.fx.fragments.Troubleshoot;

import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.zentetor.consumer.fx.R;
import com.zentetor.consumer.fx.communication.listeners.OnRequestCompletedListener;
import com.zentetor.consumer.fx.entities.FinderResponse;
import com.zentetor.consumer.fx.listeners.RequestListener;
import com.zentetor.consumer.fx.managers.CameraManager;
import com.zentetor.consumer.fx.managers.RequestsManager;
import com.zentetor.consumer.fx.utils.ConnectivityUtils;
import com.zentetor.consumer.fx.utils.ScreenUtils;
import com.zentetor.consumer.fx.utils.Toaster;
import com.zentetor.consumer.fx.utils.imagecrop.ImageCropperAsyncTask;

/**
 * A class to handle the connection to camera in direct mode.
 */
public class TroubleshootSteadyOrangeFragment extends TroubleshootBaseFragment {

	/**
	 * Created in initUi, which runs from onCreateView on the main thread, so runnables posted to
	 * it run on the main thread.
	 */
	private Handler mUiHandler;
	private ImageView mWhiteDots;
	private ImageView mBlueDots;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		int correctLayout = R.layout.troubleshoot_steady_orange_fragment;
		int marginLayout = R.layout.tablet_black_margins;
		View root = ScreenUtils.inflateCorrectViewForFragment(inflater, container, correctLayout, marginLayout);

		initUi(root);
		return root;
	}

	private void initUi(View root) {
		mUiHandler = new Handler();
		mWhiteDots = (ImageView) root.findViewById(R.id.dots_white_icon);
		mBlueDots = (ImageView) root.findViewById(R.id.dots_blue_icon);
		String titleText = String.format(getString(R.string.troubleshoot_steady_red_title), mCamera.getSsid());
		TextView title = (TextView) root.findViewById(R.id.troubleshoot_steady_orange_title);
		title.setText(titleText);
	}

	@Override
	public void onResume() {
		super.onResume();
		mCamera.resetConnection(true);
		ConnectivityUtils.connectToWifi(mCamera.getSsid(), null, new ConnectivityUtils.OnConnectionListener(){
			@Override
			public void onConnect() {
				// Registered as soon as Wi-Fi joins and before connect is called, so it stays
				// registered even if the camera connect then fails.
				CameraManager.getInstance().setDirectModeCamera(mCamera);
				mCamera.connect(true, new OnRequestCompletedListener() {
					@Override
					public void onRequestCompleted() {
						// Only these four reasons lead anywhere. For any other reason, a
						// successful connect leaves this screen showing.
						switch (mTroubleshootReason){
							case SwitchWifi:
								switchTroubleshootScreen(new TroubleshootSwitchToWifiFragment());
								break;
							case SwitchToDirect:
								switchTroubleshootScreen(new TroubleshootSwitchToDirectFragment());
								break;
							case SwitchToFlirCloud:
								switchTroubleshootScreen(new TroubleshootSwitchToCloudFragment());
								break;
							case FailedCreatingTunnel:
								// For a failed tunnel the finder data decides the screen: a
								// wrong-password report leads to the password screen, and anything
								// else leads to the Wi-Fi configuration error screen.
								RequestsManager.getInstance().getFinderObject(new RequestListener<FinderResponse>() {
									@Override
									public void onRequestSucceeded(FinderResponse response) {
										if (response.isLastWifiErrorWasWrongPassword()){
											switchTroubleshootScreen(new TroubleshootWifiPasswordWrongFragment());
										} else {
                                            switchTroubleshootScreen(new TroubleshootErrorConfiguringWifi());
										}
									}

									@Override
									public void onRequestFailed(VolleyError error) {
										showFailureAndGoBack();
									}
								});
								break;
						}
					}

					@Override
					public void onFailed(String errorMessage) {
						showFailureAndGoBack();
					}
				});
			}

			@Override
			public void onTimeout() {
				showFailureAndGoBack();
			}
		});

		// Started on every resume, alongside the Wi-Fi attempt rather than after it.
		new ImageCropperAsyncTask(mWhiteDots, mBlueDots, true).execute();
	}

	/**
	 * Shared failure path for a Wi-Fi timeout, a camera connect failure and a finder request
	 * failure. A failed tunnel still leads to the configuration error screen, while any other
	 * reason shows a toast and goes back.
	 */
	private void showFailureAndGoBack() {
		mUiHandler.post(new Runnable() {
			@Override
			public void run() {
				if (mTroubleshootReason.equals(TroubleshootReasons.FailedCreatingTunnel)){
                    switchTroubleshootScreen(new TroubleshootErrorConfiguringWifi());
                } else {
					Toaster.show(R.string.failed_to_connect_to_camera);
					getActivity().onBackPressed();
				}
			}
		});
	}


	@Override
	public void onPause() {
		super.onPause();

		// Paired with the connectToWifi call in onResume, which runs again on every resume.
		ConnectivityUtils.cancelTasks();
	}
}
