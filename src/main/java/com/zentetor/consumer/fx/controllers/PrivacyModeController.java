/*
 * Switches a camera into or out of privacy mode for its owner: it checks ownership, shows a
 * progress bar, connects to the camera, asks the user to confirm in a dialog and then sends the
 * enter or leave remote-control action. The optional listener hears success or failure from
 * whichever branch ends the flow, and the camera's switching flag and the progress bar are cleared
 * on each of those branches. A wrong-password connect failure opens a password dialog; its OK
 * stores the new password and runs changePrivacyMode again from the start.
 */
package com.zentetor.consumer.fx.controllers;

import android.support.v4.app.FragmentActivity;
import android.text.InputType;

import com.zentetor.consumer.fx.R;
import com.zentetor.consumer.fx.application.FlirFxApplication;
import com.zentetor.consumer.fx.communication.listeners.OnRequestCompletedListener;
import com.zentetor.consumer.fx.communication.requests.camera.RemoteControlRequest;
import com.zentetor.consumer.fx.entities.Camera;
import com.zentetor.consumer.fx.fragments.InputDialogFragment;
import com.zentetor.consumer.fx.managers.FakePrivacyProgressStatusManager;
import com.zentetor.consumer.fx.pandaEvents.PandaHelper;
import com.zentetor.consumer.fx.server.errorhandeling.ErrorCamera;
import com.zentetor.consumer.fx.utils.DialogManager;
import com.zentetor.consumer.fx.utils.Toaster;
import com.zentetor.consumer.fx.views.PrivacyProgressBarView;

import java.lang.ref.WeakReference;
import java.util.HashMap;

public class PrivacyModeController {
	private static String LOG_TAG = "PrivacyModeController";
	private Camera mCamera;
	private PrivacyProgressBarView mPrivacyProgressBarView;
	/**
	 * Held weakly so the controller does not keep the activity alive; once the activity is
	 * collected, changePrivacyMode does nothing and the listener is not called.
	 */
	private WeakReference<FragmentActivity> mContextWeakReference;

	/**
	 * True until the first wrong-password prompt, after which prompts open with the error shown;
	 * it is not reset here, so it lasts for this controller's lifetime.
	 */
	protected boolean mIsFirstCameraPasswordFail = true;
	/**
	 * Kept so that a still-visible earlier password dialog can be dismissed before a new one is
	 * shown.
	 */
	private InputDialogFragment mEnterPasswordDialog;

	public PrivacyModeController(Camera camera, FragmentActivity context) {
		mCamera = camera;
		mContextWeakReference = new WeakReference<FragmentActivity>(context);
	}

	/**
	 * Optional; without it the progress-bar helpers do nothing.
	 */
	public void setPrivacyProgressBarView(PrivacyProgressBarView mPrivacyProgressBarView) {
		this.mPrivacyProgressBarView = mPrivacyProgressBarView;
	}

	public void changePrivacyMode(final boolean activate, final OnRequestCompletedListener onRequestCompletedListener) {
		// Non-owners get a toast, and the same text as the failure reason, before any UI or camera
		// state is touched.
		if (!mCamera.isUserOwner()) {
			Toaster.show(FlirFxApplication.getContext().getString(R.string.only_owner_can_change_privacy));
			if (onRequestCompletedListener != null) {
				onRequestCompletedListener.onFailed(FlirFxApplication.getContext().getString(R.string.only_owner_can_change_privacy));
			}
			return;
		}
		if (mContextWeakReference.get() != null) {
			final FragmentActivity activity = mContextWeakReference.get();

			setPrivacyProgressBarMode(activate ? PrivacyProgressBarView.PrivacyProgressBarSwitchMode.SWITCH_MODE_PRIVATE
					: PrivacyProgressBarView.PrivacyProgressBarSwitchMode.SWITCH_MODE_ONLINE);
			setPrivacyProgressBarVisibility(true);
			// Marks the switch as in progress; each branch that ends the flow clears the mark
			// again.
			mCamera.setIsSwitchingPrivacy(true);

			// The confirmation dialog is shown only after the connection succeeds.
			mCamera.connect(false, new OnRequestCompletedListener() {

				@Override
				public void onRequestCompleted() {
					String title;
					if (activate) {
						title = activity.getString(R.string.privacy_mode_dialog_title_enter, mCamera.getName());
					} else {
						title = activity.getString(R.string.privacy_mode_dialog_title_leave, mCamera.getName());
					}
					final String message;
					if (activate) {
						message = activity.getString(R.string.privacy_mode_dialog_message_enter);
					} else {
						message = activity.getString(R.string.privacy_mode_dialog_message_leave);
					}

					// Confirming sends the enter or leave action chosen from activate; the text
					// passed to onOk plays no part in it.
					DialogManager.showDialog(title, message, true, activity.getString(R.string.switch_text),
							activity, new InputDialogFragment.OnDialogInputChoiceListener() {
								@Override
								public void onOk(String password) {

									RemoteControlRequest.Actions action = null;
									if (activate) {
										action = RemoteControlRequest.Actions.ENTER_PRIVACY;
									} else {
										action = RemoteControlRequest.Actions.LEAVE_PRIVACY;
									}

									mCamera.setupRemoteControl(action, new OnRequestCompletedListener() {
										@Override
										public void onRequestCompleted() {
											sendPandaPrivacyEvent(activate, mCamera);
											// Records the requested state under the camera id, and
											// only when the action succeeds.
											FakePrivacyProgressStatusManager.getInstance().addCamera(mCamera.getId(), activate);
											Toaster.show(activity.getString(R.string.success_changing_privacy_mode));
											setPrivacyProgressBarVisibility(false);
											mCamera.setIsSwitchingPrivacy(false);
											// The connection is marked for kill after the action
											// either succeeds or fails, but not when the dialog is
											// cancelled.
											mCamera.markConnectionForKill();
											if (onRequestCompletedListener != null) {
												onRequestCompletedListener.onRequestCompleted();
											}
										}

										@Override
										public void onFailed(String error) {
											Toaster.show(activity.getString(R.string.failed_changing_privacy_mode));
											setPrivacyProgressBarVisibility(false);
											mCamera.setIsSwitchingPrivacy(false);
											mCamera.markConnectionForKill();
											if (onRequestCompletedListener != null) {
												onRequestCompletedListener.onFailed(error);
											}
										}
									});
								}

								@Override
								public void onCancel() {
									setPrivacyProgressBarVisibility(false);
									mCamera.setIsSwitchingPrivacy(false);
									if (onRequestCompletedListener != null) {
										// Cancelling reports failure with a null reason.
										onRequestCompletedListener.onFailed(null);
									}
								}
							});
				}

				@Override
				public void onFailed(final String error) {
					setPrivacyProgressBarVisibility(false);
					mCamera.setIsSwitchingPrivacy(false);
					// The constant is on the left, so a null error falls to the generic failure
					// branch.
					if (ErrorCamera.WrongPassword.getErrorMessage().equals(error)) {
						if (mEnterPasswordDialog != null && mEnterPasswordDialog.isVisible()) {
							mEnterPasswordDialog.dismiss();
						}
						mEnterPasswordDialog = new InputDialogFragment()
								.setOkButtonText(activity.getString(R.string.connect))
								.setErrorText(activity.getString(R.string.incorrect_password))
								.setTitle(activity.getString(R.string.camera_password))
								.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD)
								.setDialogListener(new InputDialogFragment.OnDialogInputChoiceListener() {

									@Override
									public void onOk(String password) {
										mCamera.setPassword(password);
										setPrivacyProgressBarVisibility(true);
										// The retry repeats the owner check, the progress setup
										// and the connect with the new password.
										changePrivacyMode(activate, onRequestCompletedListener);
									}

									@Override
									public void onCancel() {
										if (onRequestCompletedListener != null) {
											onRequestCompletedListener.onFailed(error);
										}
									}
								});
						// On the first wrong password the dialog opens plainly and the flag flips
						// to false; on any later wrong password the dialog opens with its error
						// text shown.
						if (!mIsFirstCameraPasswordFail) {
							mEnterPasswordDialog.showError();
						} else {
							mIsFirstCameraPasswordFail = false;
						}
						mEnterPasswordDialog.show(activity.getSupportFragmentManager(), "");
					} else {
						// The generic failure toast and callback run on the UI thread.
						activity.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								Toaster.show(activity.getString(R.string.failed_changing_privacy_mode));
								if (onRequestCompletedListener != null) {
									onRequestCompletedListener.onFailed(error);
								}
							}
						});
					}
				}
			});
		}
	}

	/**
	 * Sends a Standby event whose Status is On when entering privacy and Off when leaving.
	 */
	private void sendPandaPrivacyEvent(boolean activate, Camera mCurrentCamera) {
		HashMap<String, String> eventData = new HashMap<>();
		eventData.put("Status", activate ? "On" : "Off");
		PandaHelper.send("Standby", eventData, mCurrentCamera);
	}

	private void setPrivacyProgressBarVisibility(boolean visible) {
		if (mPrivacyProgressBarView != null) {
			mPrivacyProgressBarView.setPrivacyProgressBarVisibility(visible);
		}
	}

	private void setPrivacyProgressBarMode(PrivacyProgressBarView.PrivacyProgressBarSwitchMode mode) {
		if (mPrivacyProgressBarView != null) {
			mPrivacyProgressBarView.setSwitchingMode(mode);
		}
	}
}
