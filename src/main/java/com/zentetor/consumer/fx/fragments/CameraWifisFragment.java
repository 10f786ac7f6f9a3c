/*
 * Lists the Wi-Fi networks a camera reports and lets the user make the camera join one. While the
 * fragment is resumed it polls: findCameraAvailableWifi requests the list, fills an adapter that
 * reads the shared mWifiList, and schedules mScanForWifi to repeat after DELAY_SCAN. Picking a
 * network, opening manual entry or onPause stops the loop, and cancelling a dialog restarts it. A
 * chosen network goes through connectCameraToWifi (password and confirmation for secured
 * networks), then setCameraWifiAccessPoint, then the GOCLOUD remote-control request, and finally
 * callbackOnSuccess, which reports name and password to the WifisListListener.
 */
package com.zentetor.consumer.fx.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.zentetor.consumer.fx.R;
import com.zentetor.consumer.fx.communication.listeners.OnRequestCompletedListener;
import com.zentetor.consumer.fx.communication.requests.camera.RemoteControlRequest;
import com.zentetor.consumer.fx.communication.responses.camera.HotSpot;
import com.zentetor.consumer.fx.entities.Camera;
import com.zentetor.consumer.fx.managers.CameraManager;
import com.zentetor.consumer.fx.utils.DialogManager;
import com.zentetor.consumer.fx.utils.GoogleAnalyticsTracker;
import com.zentetor.consumer.fx.utils.Logger;
import com.zentetor.consumer.fx.utils.ProgressDialogManager;
import com.zentetor.consumer.fx.utils.TinyBusEvents.RefreshingWifiListEvent;

import de.halfbit.tinybus.TinyBus;

import java.util.ArrayList;

public class CameraWifisFragment extends Fragment {

	/**
	 * Delay in milliseconds before the next scan, both after a successful response and after a
	 * dialog is cancelled.
	 */
	private static final int DELAY_SCAN = 1000;
	protected static final String LOG_TAG = "CameraWifisFragment";
	/**
	 * Password dialog of the network being joined; onResume skips the rescan only while this is
	 * non-null and visible, so a rescan never runs behind an open password prompt.
	 */
	private InputDialogFragment mPasswordDialog;
	private String mWifiName;
	private ListView mAvailableWifiListView;
	/**
	 * Latest list from the camera; the adapter reads it directly, so it is assigned before the
	 * adapter is created or notified.
	 */
	private ArrayList<HotSpot> mWifiList;
	/**
	 * SSID drawn with a check mark; it starts from the "wifiName" argument and is replaced once a
	 * network has been set.
	 */
	private String mSelectedWifiName;
	private WifisListListener mWifisListListener;
	private TextView mEmptyListView;
	private Camera mCamera;
	private String mWifiPassword;
	private Handler mUiHandler;
	/**
	 * Cleared when the user picks a network or opens manual entry, so a response still in flight
	 * neither refreshes the list nor schedules another scan; onResume and each scheduled scan set
	 * it again.
	 */
	private boolean mShouldContinuePolling = true;
	/**
	 * Incremented in onPause; each request captures the value it started with, and only a response
	 * whose value still matches schedules the next scan. Example: a request starts at 3, onPause
	 * makes it 4, and the response sees 3 != 4 and posts nothing.
	 */
	private int mScanGeneration;

	public interface WifisListListener {
		void onSuccess(String wifiName, String wifiPassword);
		void onFail();
		void onFailedGettingList();
		void onWifiListRequestCompleted();
		void onConnectingCameraToWifiCanceled();
		void onConnectingCameraToWifi();
		void onNetworkSelected();
		void onProgressDialogCanceled();
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The host activity wins over the parent fragment, and either one replaces any listener
		// passed earlier through setListener.
		if (activity instanceof WifisListListener) {
			mWifisListListener = (WifisListListener) activity;
		} else if (getParentFragment() instanceof WifisListListener) {
			mWifisListListener = (WifisListListener) getParentFragment();
		} else {
			Logger.e(LOG_TAG, activity.getClass().getSimpleName() + " is not implementing the "+WifisListListener.class.getSimpleName()+" interface");
		}
	}

	@Override
	public void onPause() {
		super.onPause();

		// Removes a queued next scan and a queued failure update; the generation bump covers
		// responses that arrive later.
		mUiHandler.removeCallbacksAndMessages(null);
		mScanGeneration++;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.custom_list_view, container, false);

		// Requires arguments: "camera_extra" selects the camera, "wifiName" optionally preselects
		// a network, and "should_add_plus" (default true) decides whether the manual-entry menu is
		// shown.
		mCamera = CameraManager.getInstance().getCamera(getArguments().getString("camera_extra"));
		mSelectedWifiName = getArguments().getString("wifiName", null);

		initUi(v);
		if (getArguments().getBoolean("should_add_plus", true)) {
			setHasOptionsMenu(true);
		}
		return v;
	}

	private void initUi(View v) {
		// Created here, before onResume starts the first scan, because scan callbacks and onPause
		// use it.
		mUiHandler = new Handler();
		mAvailableWifiListView = (ListView) v.findViewById(R.id.custom_list_view);
		Drawable divider = getResources().getDrawable(R.drawable.general_divider);
		mAvailableWifiListView.setDivider(divider);
		mEmptyListView = (TextView) v.findViewById(R.id.custom_list_view_empty);

		mAvailableWifiListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Stops the polling loop so no further scan is scheduled or applied while the
				// camera is being connected.
				mUiHandler.removeCallbacksAndMessages(null);
				mShouldContinuePolling = false;
				GoogleAnalyticsTracker.sendEvent("Add Camera Event", "Add Camera WiFi picker network pressed");

				if (mWifisListListener != null) {
					mWifisListListener.onNetworkSelected();
				}
				// The position indexes the current mWifiList, the same list the adapter displays.
				connectCameraToWifi(mWifiList.get(position));
			}
		});
	}

	@Override
	public void onResume() {
		super.onResume();
		// Polling is re-enabled after a pause or a connect attempt; a scan starts unless the
		// password dialog is still showing.
		mShouldContinuePolling = true;

		if (mPasswordDialog == null) {
			findCameraAvailableWifi();
		} else {
			if (!mPasswordDialog.isVisible()) {
				findCameraAvailableWifi();
			}
		}
	}

	/**
	 * sends a request to the camera and gets a list of all the available wifi networks.
	 * displays the results to a list.
	 */
	public void findCameraAvailableWifi() {
		// Tells bus subscribers a refresh is running; the matching false event is posted when the
		// response is handled.
		TinyBus.from(getActivity()).post(new RefreshingWifiListEvent(true));
		// Captured so the response can tell whether onPause happened while the request was out.
		final int scanGeneration = mScanGeneration;
		mEmptyListView.setText("");
		mCamera.requestWifiList(new Camera.OnWifiListRequestListener() {
			@Override
			public void onSuccess(final ArrayList<HotSpot> wifiList) {
				if (getActivity() != null && mShouldContinuePolling) {
					mWifiList = wifiList;

					// The first successful response creates the adapter; later ones only notify
					// it, since it reads mWifiList itself.
					if (mAvailableWifiListView.getAdapter() == null) {
						CameraWifiAdapter cameraWifiAdapter = new CameraWifiAdapter(getActivity());
						mAvailableWifiListView.setAdapter(cameraWifiAdapter);
					} else {
						((CameraWifiAdapter)mAvailableWifiListView.getAdapter()).notifyDataSetChanged();
					}

					mWifisListListener.onWifiListRequestCompleted();
					// The empty text is cleared when each request starts and set only after a
					// successful response, so the empty view reads "no items" only when the camera
					// returned none.
					mEmptyListView.setText(R.string.no_items_to_display);
					mAvailableWifiListView.setEmptyView(mEmptyListView);
					// Schedules the next scan one DELAY_SCAN after this response, unless onPause
					// has bumped the generation since the request began.
					if (getActivity() != null && scanGeneration == mScanGeneration) {
						mUiHandler.postDelayed(mScanForWifi, DELAY_SCAN);
					}
					TinyBus.from(getActivity()).post(new RefreshingWifiListEvent(false));
				}
			}

			@Override
			public void onFailed() {
				// A failure updates the UI through the handler and schedules no further scan;
				// polling resumes only from onResume or a cancelled dialog.
				if (getActivity() != null && mShouldContinuePolling) {
					mUiHandler.post(new Runnable() {
						@Override
						public void run() {
							ProgressDialogManager.dismiss();
							mEmptyListView.setText(R.string.errorCantGetWifiListFromCamera);
							mAvailableWifiListView.setEmptyView(mEmptyListView);
							mWifisListListener.onFailedGettingList();
						}
					});
				}
				// Posted even when the result is ignored, so while attached the refreshing
				// indicator is always turned off after a failed request.
				if (getActivity() != null) {
					TinyBus.from(getActivity()).post(new RefreshingWifiListEvent(false));
				}
			}
		}, true);
	}
	
	/**
	 * Sets the flag itself because a selection or manual entry may have cleared it before this
	 * queued run.
	 */
	private Runnable mScanForWifi = new Runnable() {
		@Override
		public void run() {
			mShouldContinuePolling = true;
			findCameraAvailableWifi();
		}
	};
	
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
		inflater.inflate(R.menu.wifi_menu, menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The add item opens manual entry for a network that is not in the list.
		if (item.getItemId() == R.id.action_add_wifi) {
			openHiddenPasswordDialog();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Opens custom dialog with extra field to enter also a ssid not listed.
	 */
	public void openHiddenPasswordDialog() {
		GoogleAnalyticsTracker.sendEvent("Wifi Setup Event", "WiFi picker manual network pressed");
		// Polling stays stopped while manual entry is open; only cancelling that dialog restarts
		// it.
		mUiHandler.removeCallbacksAndMessages(null);
		mShouldContinuePolling = false;
		DialogManager.showHiddenSSIDDialog(getActivity().getString(R.string.join_network), getActivity(), new HiddenSSIDDialogFragmentParent.OnSSIDDialogInputChoiceListener() {
			@Override
			public void onOk(HotSpot hiddenWifi, String password) {
				// A null hotspot is only logged; no connection attempt follows.
				if (hiddenWifi != null) {
					setCameraWifiAccessPoint(hiddenWifi, password);
				} else {
					Logger.e(LOG_TAG, "hidden ssid null hotspot created");
				}
			}

			@Override
			public void onCancel() {
				mUiHandler.postDelayed(mScanForWifi, DELAY_SCAN);
			}
		});
	}

	private static class ViewHolder {
		TextView WifiName;
		TextView WifiNameSelected;
		ImageView WifiSignal;
		TextView WifiSecureLevel;
		View mCheckSign;
	}

	/**
	 * Holds no copy of the data and reads the fragment's mWifiList, so changes show after
	 * notifyDataSetChanged.
	 */
	private class CameraWifiAdapter extends BaseAdapter {

		private Context mContext;
		public CameraWifiAdapter (Context c){
			mContext = c;
		}

		@Override
		public int getCount() {
			return mWifiList.size() ;
		}

		@Override
		public Object getItem(int position) {
			return mWifiList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View v, ViewGroup parent) {

			ViewHolder holder;
			// A new row looks up its views once and stores them in a ViewHolder tag; a recycled
			// row takes them from the tag.
			if (v == null) {
				LayoutInflater inflator = LayoutInflater.from(mContext);
				v = inflator.inflate(R.layout.wifi_list_item, null);

				holder = new ViewHolder();

				holder.WifiName = (TextView) v.findViewById(R.id.wifi_name);
				holder.WifiNameSelected = (TextView) v.findViewById(R.id.wifi_name_selected);
				holder.WifiSignal = (ImageView) v.findViewById(R.id.wifi_strength_signal);
				holder.WifiSecureLevel = (TextView) v.findViewById(R.id.wifi_secure_level);
				holder.mCheckSign = v.findViewById(R.id.wifi_check_icon);


				v.setTag(holder);
			} else {
				holder =  (ViewHolder) v.getTag();
			}

			HotSpot item = (HotSpot) getItem(position);
			String wifiName = item.getSsid();
			holder.WifiName.setText(wifiName);
			holder.WifiNameSelected.setText(wifiName);
			// A null selection never matches, because equals is called on the SSID.
			boolean isSelectedWifiCameraWifi = wifiName.equals(mSelectedWifiName);
			int checkedSignVisibility;
			if (mSelectedWifiName == null) {
				// Not selected yet. Will be no selection state
				checkedSignVisibility = View.GONE;
				holder.WifiName.setVisibility(View.VISIBLE);
				holder.WifiNameSelected.setVisibility(View.INVISIBLE);
			} else {
				// The matching row swaps to the selected name view and shows the check; other rows
				// hide the check with INVISIBLE, which keeps its space, unlike GONE in the
				// no-selection state.
				if (isSelectedWifiCameraWifi) {
					checkedSignVisibility = View.VISIBLE;
					holder.WifiName.setVisibility(View.INVISIBLE);
					holder.WifiNameSelected.setVisibility(View.VISIBLE);
				} else {
					checkedSignVisibility = View.INVISIBLE;
					holder.WifiName.setVisibility(View.VISIBLE);
					holder.WifiNameSelected.setVisibility(View.INVISIBLE);
				}
			}
			holder.mCheckSign.setVisibility(checkedSignVisibility);

			// A cipher of "NONE" counts as an open network here and in connectCameraToWifi; any
			// other value is prefixed to the secure label, e.g. "WPA2" followed by that string.
			if (item.getCipher().equals("NONE")) {
				holder.WifiSecureLevel.setText(mContext.getString(R.string.cipher_unsecure));
			} else {
				holder.WifiSecureLevel.setText(item.getCipher() + " " + mContext.getString(R.string.cipher_secure));
			}
			int signalStrength = item.getSignalStrength();
			// Levels 0 to 4 map to icons 1 to 5, e.g. level 2 shows wifi_icon_3; any other value
			// sets no icon here.
			switch (signalStrength) {
                case 0:
					holder.WifiSignal.setImageResource(R.drawable.wifi_icon_1);
					break;
                case 1:
					holder.WifiSignal.setImageResource(R.drawable.wifi_icon_2);
					break;
                case 2:
					holder.WifiSignal.setImageResource(R.drawable.wifi_icon_3);
					break;
                case 3:
					holder.WifiSignal.setImageResource(R.drawable.wifi_icon_4);
					break;
                case 4:
					holder.WifiSignal.setImageResource(R.drawable.wifi_icon_5);
					break;
			}

			v.setBackgroundResource(R.drawable.basic_btn_bg_selector);
			return v;
		}
	}

	/**
	 * Open networks connect at once with an empty password; secured ones first ask for the
	 * password, then for a confirmation, and only a confirmed entry reaches
	 * setCameraWifiAccessPoint.
	 */
	protected void connectCameraToWifi(final HotSpot wifiItem) {
		mWifisListListener.onConnectingCameraToWifi();
		mWifiName = wifiItem.getSsid();

		if (wifiItem.getCipher().equals("NONE")) {
			setCameraWifiAccessPoint(wifiItem, "");
		} else {
			Resources resources = getActivity().getResources();
			mPasswordDialog = new InputDialogFragment()
					.setOkButtonText(resources.getString(R.string.connect))
					.setTitle(resources.getString(R.string.enter_wifi_password))
					.setSubtitle(resources.getString(R.string.enter_wifi_password_for) + " " + mWifiName)
					.dontDismissOnOk()
					.setDialogListener(new InputDialogFragment.OnDialogInputChoiceListener() {
						@Override
						public void onOk(final String wifiPassword) {
							GoogleAnalyticsTracker.sendEvent("Add Camera Event", "Add Camera WiFi picker password performed");
							DialogManager.showDialog(getString(R.string.passwordConfirm), new ArrayList<String>() {
								{
									// Index 0 is the password in quotes, index 1 the SSID.
									add("\"" + wifiPassword + "\"");
									add( mWifiName);
								}
							}, getActivity(), new InputDialogFragment.OnDialogInputChoiceListener() {
								@Override
								public void onOk(String input) {
									// The password dialog was built with dontDismissOnOk and is
									// dismissed here only after the confirmation is accepted.
									mPasswordDialog.dismiss();
									setCameraWifiAccessPoint(wifiItem, wifiPassword);
									mPasswordDialog = null;
								}

								@Override
								public void onCancel() {
									// Declining the confirmation only forgets the dialog
									// reference; no scan is restarted here.
									mPasswordDialog = null;
								}
							});
						}

						@Override
						public void onCancel() {
							GoogleAnalyticsTracker.sendEvent("Add Camera Event", "Add Camera WiFi picker password canceled");
							Logger.d(LOG_TAG, "dialog cancel");
							mWifisListListener.onConnectingCameraToWifiCanceled();
							// Cancelling the password dialog resumes polling after DELAY_SCAN.
							mUiHandler.postDelayed(mScanForWifi, DELAY_SCAN);
						}
					});

			mPasswordDialog.show(getFragmentManager(), null);
		}
	}
	/**
	 * This function sets a new wifi AP for the camera.
	 * @param wifiItem - The new wifi AP to connect the camera to.
	 * @param wifiPassword - the new wifi password to connect the camera to.
	 */
	private void setCameraWifiAccessPoint(final HotSpot wifiItem, final String wifiPassword) {

		mWifiName = wifiItem.getSsid();
		// Kept in fields because callbackOnSuccess reports them after the GOCLOUD request
		// finishes.
		mWifiPassword = wifiPassword;
		ProgressDialogManager.show(getActivity(),
				new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {
						mWifisListListener.onProgressDialogCanceled();
					}
				});

		// The progress dialog cannot be cancelled during the access-point request; onDestroyView
		// makes it cancelable again.
		ProgressDialogManager.setCancelable(false);

		mCamera.setWifiAccessPoint(wifiItem, wifiPassword, new Camera.OnAccessPointListener() {

			@Override
			public void onSuccess() {
				Logger.d(LOG_TAG, getString(R.string.doneWithSettingCameraWifiAP));
				sendGoGoGaget();
			}

			@Override
			public void onFailed() {
				// The progress dialog is dismissed before the error dialog is shown and the
				// listener's onFail runs.
				ProgressDialogManager.dismiss();
				Logger.e(LOG_TAG, getString(R.string.errorCantSetCameraWifiAP) + " for camera " + mCamera.getId());
				DialogManager.showDialog(R.string.errorCantSetCameraWifiAP, getActivity());
				mWifisListListener.onFail();
			}
		});
	}


	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Undoes the setCancelable(false) from setCameraWifiAccessPoint on the statically accessed
		// progress dialog manager.
		ProgressDialogManager.setCancelable(true);
	}

    /**
	 * Send Go-cloud, to connect the camera to the cloud.
	 */
	private void sendGoGoGaget() {

		// Both completion and failure of GOCLOUD lead to callbackOnSuccess, so the outcome depends
		// only on the access-point request.
		mCamera.setupRemoteControl(RemoteControlRequest.Actions.GOCLOUD, new OnRequestCompletedListener() {
			@Override
			public void onRequestCompleted() {
				callbackOnSuccess();
			}

			@Override
			public void onFailed(String errorDescription) {
				callbackOnSuccess();
			}
		});
	}

	private void callbackOnSuccess() {
		try {
			// Marks the new network so rows drawn afterwards show its check; any exception thrown
			// by the listener is logged and swallowed.
			mSelectedWifiName = mWifiName;
			mWifisListListener.onSuccess(mWifiName, mWifiPassword);
		} catch (Exception e) {
			Logger.e(LOG_TAG, "failed continue to TunnelCameraFragment, " + e.getMessage());
		}
	}

	/**
	 * Chainable; a host implementing the interface overrides this value in onAttach.
	 */
	public CameraWifisFragment setListener(WifisListListener listener) {
		mWifisListListener = listener;
		return this;
	}

}
