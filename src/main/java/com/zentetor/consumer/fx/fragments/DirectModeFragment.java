/*
 * Shows the one camera reached in direct mode. Each resume shows a loading banner, asks
 * CameraManager to refresh the direct-mode camera, and then either builds a camera info box or
 * replaces the screen with a pair of message texts. A connected camera gets the configured box. An
 * unconnected camera that is in the camera list first gets a session, and the user's role then
 * decides whether a setup button or a support-call button appears. Callbacks that may arrive off
 * the main thread are re-posted through mHandler or the view before they touch widgets. The
 * success paths and the message screen finish in dismissProgressDialog.
 */
package com.zentetor.consumer.fx.fragments;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.zentetor.consumer.fx.R;
import com.zentetor.consumer.fx.activities.CameraSetupActivity;
import com.zentetor.consumer.fx.communication.listeners.OnRequestCompletedListener;
import com.zentetor.consumer.fx.entities.Camera;
import com.zentetor.consumer.fx.entities.CameraStatus;
import com.zentetor.consumer.fx.managers.CameraManager;
import com.zentetor.consumer.fx.managers.FlirMarketingManager;
import com.zentetor.consumer.fx.server.errorhandeling.ErrorCamera;
import com.zentetor.consumer.fx.utils.Logger;
import com.zentetor.consumer.fx.utils.RenderVideoManager;
import com.zentetor.consumer.fx.utils.ScreenUtils;
import com.zentetor.consumer.fx.views.CameraListItemModel;
import com.zentetor.consumer.fx.views.CircularList;

import de.keyboardsurfer.android.widget.crouton.Configuration;
import de.keyboardsurfer.android.widget.crouton.Crouton;

import java.util.ArrayList;

public class DirectModeFragment extends Fragment {

	private static String LOG_TAG = DirectModeFragment.class.getSimpleName();
	/**
	 * Assigned in the success callback of onResume's refresh; the setup click handler and every
	 * camera-view step dereference it.
	 */
	protected Camera mCamera;
	private TextView mForeignCameraText, mBottomText, mCameraBoxText;

	private FrameLayout mCameraInfoBoxContainer;
	private View mCameraInfoBox;

	private View mSetupCameraButton, mSetupCameraButtonContainer,
			mCallSupportButton, mCallSupportButtonContainer, mOverflowBtn;

	/**
	 * Created in onCreateView on the main thread, so it is bound to the main looper and whatever
	 * it posts runs on the UI thread.
	 */
	private Handler mHandler;
	private Crouton mLoadingCrouton;
	private View mRootView;
	/**
	 * Reset to true at the start of each setUpCamera and cleared only after a fresh session for an
	 * unconnected camera; when false, updateCameraUiOnUIThread makes the overflow button
	 * INVISIBLE, so it keeps its space.
	 */
	private boolean mShouldDisplayOverFlowButton = true;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View inflatedView = ScreenUtils.inflateCorrectViewForFragment(inflater,
				container, R.layout.direct_mode_fragment,
				R.layout.tablet_black_margins);
		mHandler = new Handler();
		initUi(inflatedView);
		// Built once per view from its own layout with infinite duration, so the banner stays up
		// until dismissLoadingIndication hides it.
		mLoadingCrouton = Crouton.make(
				getActivity(),
				LayoutInflater.from(getActivity()).inflate(
						R.layout.top_loading_indicator, null));
		mLoadingCrouton.setConfiguration(new Configuration.Builder().setDuration(
				Configuration.DURATION_INFINITE).build());
		return inflatedView;
	}

	private void initUi(View inflatedView) {
		mRootView = inflatedView.findViewById(R.id.direct_mode_fragment_root_view);
		mForeignCameraText = (TextView) inflatedView
				.findViewById(R.id.foreign_camera_text);
		mBottomText = (TextView) inflatedView
				.findViewById(R.id.direct_mode_bottom_text);
		mSetupCameraButton = inflatedView
				.findViewById(R.id.direct_mode_setup_camera);
		mSetupCameraButtonContainer = inflatedView
				.findViewById(R.id.direct_mode_setup_camera_container);
		mCallSupportButton = inflatedView
				.findViewById(R.id.direct_mode_call_support);
		mCallSupportButtonContainer = inflatedView
				.findViewById(R.id.direct_mode_call_support_container);

		mCameraInfoBoxContainer = (FrameLayout) inflatedView
				.findViewById(R.id.direct_mode_camera_box_container);

		mCameraBoxText = (TextView) inflatedView
				.findViewById(R.id.direct_mode_camera_box_text);

		mSetupCameraButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(),
						CameraSetupActivity.class);
				// Sends the camera id, plus a setup permission flag for owners only; non-owners
				// get no flag at all rather than false.
				intent.putExtra("camera_extra", mCamera.getId());
				if (mCamera.isUserOwner()) {
					intent.putExtra("isUserCanSetupCameraExtra", true);
				}
				getActivity().startActivity(intent);
			}
		});

		mCallSupportButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Dialed only when the marketing info lookup throws, for example when
				// getMarketingInfo returns null; the exception is logged and not rethrown.
				String number = "00000";
				try {
					number = FlirMarketingManager.getInstance().getMarketingInfo().getCustomerSupportPhoneNumber();
				} catch (Exception e) {
					Logger.e(LOG_TAG, "failed getting support phone number, " + e.getMessage());
				} finally {
					// Placed in finally so the dialer opens whether or not the lookup succeeded;
					// ACTION_DIAL only prefills the number and does not place the call.
					Intent callIntent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + number));
					startActivity(callIntent);
				}
			}
		});
	}

	@Override
	public void onResume() {
		super.onResume();
		getActivity().getActionBar().setIcon(R.drawable.welcome_flir_logo);
		getActivity().getActionBar().setTitle("");

		// The banner stays up until a later path reaches dismissProgressDialog.
		showLoadingIndicator();

		CameraManager.getInstance().updateDirectModeCamera(
				new OnRequestCompletedListener() {
					@Override
					public void onRequestCompleted() {
						// The refreshed camera is read back from the manager, because the callback
						// carries no result.
						mCamera = CameraManager.getInstance()
								.getDirectModeCamera();
						setUpCamera();
						// Video rendering resumes only after a successful refresh; the failure
						// path leaves it as it was.
						RenderVideoManager.getInstance().resume();

					}

					@Override
					public void onFailed(String message) {
						displayTextsScreen(
								R.string.failed_to_connect_in_direct_mode,
								R.string.please_try_again_later);
					}
				});
	}

	protected void showLoadingIndicator() {
		mLoadingCrouton.show();
	}

	protected void dismissLoadingIndication() {
		mLoadingCrouton.hide();
	}

	private void setUpCamera() {
		final CameraManager instance = CameraManager.getInstance();
		// Captured before the temporary password is cleared below, so a wrong-password retry can
		// still use it.
		final String cameraPassword = mCamera.getPassword();
		mShouldDisplayOverFlowButton = true;
		// Connected: cancel the kill mark and show the configured box. Not connected: clear the
		// temporary password, then try a session only if the direct-mode camera is in the list,
		// and otherwise show the foreign-camera texts.
		if (mCamera.isConnected()) {
			mCamera.cancelKillMark();
			createCameraView(true);
		} else {
			mCamera.setTemporaryPassword("");
			if (instance.isDirectModeCameraInList()) {
				mCamera.createSession(new OnRequestCompletedListener() {
					@Override
					public void onRequestCompleted() {
						// The camera answers on the network thread; the screen is changed on the
						// main one.
						if (Looper.myLooper() != Looper.getMainLooper()) {
							mHandler.post(new Runnable() {
								@Override
								public void run() {
									// Re-enters this same method on the main thread, where the
									// looper check passes.
									onRequestCompleted();
								}
							});
							return;
						}
						// After a fresh session the box uses the unconfigured layout without an
						// overflow button and adds an explanatory text.
						mShouldDisplayOverFlowButton = false;
						createCameraView(false);
						mCameraBoxText.setVisibility(View.VISIBLE);
						switch (mCamera.getUserRole()) {
						// DEALER falls through to EXTERNAL, so both roles see the support button
						// and the owner-only text; other roles get no button, and the banner is
						// dismissed later when the box finishes building.
						case DEALER:

						case EXTERNAL:
							mCallSupportButtonContainer.setVisibility(View.VISIBLE);
							mCameraBoxText.setText(getString(R.string.only_owner_can_setup_camera));
							dismissProgressDialog();
							break;
						case OWNER:
							mSetupCameraButtonContainer.setVisibility(View.VISIBLE);
							dismissProgressDialog();
							break;
						}
					}

					@Override
					public void onFailed(final String errorMessage) {
						if (Looper.myLooper() != Looper.getMainLooper()) {
							mHandler.post(new Runnable() {
								@Override
								public void run() {
									onFailed(errorMessage);
								}
							});
							return;
						}
						// On a wrong password, the saved password is set as the temporary password
						// when it is non-empty, and the configured box is shown whatever the retry
						// returns; any other error shows the failure texts.
						if(ErrorCamera.WrongPassword.getErrorMessage().equals(errorMessage)){
							if(!TextUtils.isEmpty(cameraPassword)){
								mCamera.setTemporaryPassword(cameraPassword);
							}
							mCamera.createSession(new OnRequestCompletedListener() {
								@Override
								public void onRequestCompleted() {
									createCameraView(true);
								}

								@Override
								public void onFailed(
										String failReason) {
									createCameraView(true);
								}
							});
						}else{
							displayTextsScreen(
									R.string.failed_to_connect_in_direct_mode,
									R.string.please_try_again_later);
						}
					}
				});
			} else {
				displayTextsScreen(R.string.connected_to_foreign_camera,
						R.string.please_connect_to_internet);
			}
		}
	}

	/**
	 * Takes string resource ids, not text, and is the message screen shown by every failure
	 * branch.
	 */
	protected void displayTextsScreen(int topText, int bottomText) {
		mForeignCameraText.setVisibility(View.VISIBLE);
		mForeignCameraText.setText(topText);
		mBottomText.setText(bottomText);
		dismissProgressDialog();
	}

	private void createCameraView(final boolean isCameraConfigured) {
		// Does nothing when the fragment has no view, and in that case the banner stays up; the
		// post moves the status request onto the view's UI queue.
		if (getView() != null) {
			getView().post(new Runnable() {
				@Override
				public void run() {
					createCameraViewOnUIThread(isCameraConfigured);
				}
			});
		}
	}

	private void createCameraViewOnUIThread(final boolean isCameraConfigured) {
        // Status fields requested from the camera; both callbacks ignore the returned status and
        // rebuild the box the same way.
        ArrayList<String> filterItems = new ArrayList<String>() {{
            add(CameraStatus.CameraStatusFilterItems.standType.toString());
            add(CameraStatus.CameraStatusFilterItems.power.toString());
            add(CameraStatus.CameraStatusFilterItems.SD.toString());
			add(CameraStatus.CameraStatusFilterItems.alerts.toString());
			add(CameraStatus.CameraStatusFilterItems.time.toString());
			add(CameraStatus.CameraStatusFilterItems.privacyMode.toString());
        }};
        mCamera.getCameraStatus(filterItems, new Camera.OnStatusRequestListener() {
            @Override
            public void onSuccess(CameraStatus cameraStatus) {
                updateCameraUi(isCameraConfigured);
            }

            @Override
            public void onFailed() {
                updateCameraUi(isCameraConfigured);
            }
        });
	}

	private void updateCameraUi(final boolean isCameraConfigured) {
		// Status callbacks may arrive on another thread, so the rebuild is posted to the
		// main-thread handler.
		mHandler.post(new Runnable() {
            @Override
            public void run() {
                updateCameraUiOnUIThread(isCameraConfigured);
            }
        });
	}

	protected void updateCameraUiOnUIThread(boolean isCameraConfigured) {
		// A null activity means the fragment is detached, and building views would need it.
		if(getActivity() == null) {
			// activity can be null if fragment detached before running activity from another thread
			return;
		}
		// Removes the previous box so that repeated resumes leave at most one box in the
		// container.
		if (mCameraInfoBox != null) {
			mCameraInfoBoxContainer.removeView(mCameraInfoBox);
		}
		// Configured: the box comes from CameraListItemModel. Unconfigured: a plain list-item
		// layout with playbacks disabled and only the camera name filled in.
		if (isCameraConfigured) {
			mCameraInfoBox = CameraListItemModel.createCameraUiModel(null,
					mCamera, this, 0);
		} else {
			mCameraInfoBox = LayoutInflater.from(getActivity()).inflate(
					R.layout.connected_camera_list_item, null);
			mCameraInfoBox.findViewById(R.id.camera_item_playbacks).setEnabled(
					false);
			((TextView) mCameraInfoBox.findViewById(R.id.connected_camera_name)).setText(mCamera.getName());
		}

		mOverflowBtn = mCameraInfoBox
				.findViewById(R.id.camera_item_overflow);
		int visibility = mShouldDisplayOverFlowButton?View.VISIBLE:View.INVISIBLE;
		mOverflowBtn.setVisibility(visibility);
		// Notifications and recap are disabled in both variants of the box.
		mCameraInfoBox.findViewById(R.id.camera_item_notifications).setEnabled(
				false);
		mCameraInfoBox.findViewById(R.id.camera_item_recap).setEnabled(false);
		CircularList cameraList = new CircularList(getActivity());
		// apply the list's layout params to the camera box
		cameraList.setLayoutParams(mCameraInfoBox);

		mCameraInfoBoxContainer.addView(mCameraInfoBox);
		mCameraInfoBoxContainer.setVisibility(View.VISIBLE);

        // clean up the camera's session and tunnels
        mCamera.destroySessionAndTunnels(true);
		dismissProgressDialog();
	}

	/**
	 * Hides the banner and reveals the root view; the visibility change is posted to the root
	 * view's queue, so it runs after the current UI work.
	 */
	private void dismissProgressDialog() {
		dismissLoadingIndication();
		mRootView.post(new Runnable() {
			@Override
			public void run() {
				mRootView.setVisibility(View.VISIBLE);
			}
		});

	}
}
