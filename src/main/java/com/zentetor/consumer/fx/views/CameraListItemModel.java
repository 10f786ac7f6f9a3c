/*
 * Binds one camera's row in a camera list. createCameraUiModel inflates a row once, caches its
 * child views in a ViewHolder stored as the view's tag, and writes the camera id into that holder.
 * updateCameraUiModel then reads the holder back, looks the camera up by that id and sets the
 * row's text, icons, privacy and upgrade state, recap logo and click handlers. The holder's
 * cameraId must be set before updateCameraUiModel runs, because the update trusts only that id.
 * Listeners capture the holder and camera, so a later bind of a reused row replaces them with ones
 * for the new camera.
 */
package com.zentetor.consumer.fx.views;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ImageSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zentetor.consumer.fx.R;
import com.zentetor.consumer.fx.activities.VideoLiveActivity;
import com.zentetor.consumer.fx.application.FlirFxApplication;
import com.zentetor.consumer.fx.communication.listeners.OnRequestCompletedListener;
import com.zentetor.consumer.fx.controllers.CameraListRecapController;
import com.zentetor.consumer.fx.controllers.PrivacyModeController;
import com.zentetor.consumer.fx.entities.Camera;
import com.zentetor.consumer.fx.entities.CameraStatus;
import com.zentetor.consumer.fx.entities.FirmwareUpgradeHandler;
import com.zentetor.consumer.fx.fragments.CameraListFragment;
import com.zentetor.consumer.fx.managers.CameraManager;
import com.zentetor.consumer.fx.utils.CameraState;
import com.zentetor.consumer.fx.utils.GoogleAnalyticsTracker;
import com.zentetor.consumer.fx.utils.ImageViewSetter;
import com.zentetor.consumer.fx.utils.Logger;
import com.zentetor.consumer.fx.utils.TinyBusEvents.RefreshCamerasNeededEvent;

import de.halfbit.tinybus.TinyBus;

import java.io.File;

/**
 * Holds only static helpers and a log tag, with no per-instance state.
 */
public class CameraListItemModel {

	private final static String LOG_TAG = CameraListItemModel.class.getSimpleName();

	/**
	 * Caches one row's child views so findViewById runs only when the row is inflated. The only
	 * non-view field is cameraId, which is overwritten on every bind so a reused row refers to its
	 * current camera.
	 */
	public static class ViewHolder {
		String cameraId;
		TextView name;
		ImageView standType;
		ImageView sdState;
		ImageView snapshot;
		ImageView batteryImage;
		ImageView cameraPlaceholder;
		View privacyImage;
		PrivacyProgressBarView privacyProgressBar;
		ViewGroup updateDimmer;
		ProgressBar progressBar;
		ImageView divider;
		ImageView overflow;
		ViewGroup playbacksButton;
		CheckableLinearLayout notification;
		CameraButtonLayout privacy;
		CameraListItemDroppingPanel slidingLayer;

		ViewGroup topBar;
		ViewGroup recap;
		ImageView recapFolder;
		View recapContainer;
		TextView textSynopsis;


		/**
		 * PRIVATE shows the privacy image and hides the placeholder; any other state does the
		 * reverse. Each call posts a RefreshCamerasNeededEvent on the application bus, so an
		 * owner's bind, which calls this twice, posts two events.
		 */
		public void setCameraState(CameraState state) {
			Logger.d(LOG_TAG, "setCameraState: " + cameraId + " " + state.toString());
			privacy.setCameraState(state);

			if (state == CameraState.PRIVATE) {
				privacyImage.setVisibility(View.VISIBLE);
				cameraPlaceholder.setVisibility(View.GONE);
			} else {
				privacyImage.setVisibility(View.GONE);
				cameraPlaceholder.setVisibility(View.VISIBLE);
			}
            TinyBus.from(FlirFxApplication.getContext()).post(new RefreshCamerasNeededEvent());
		}
	}

	/**
	 * The camera argument is used only for its id; all other data is read again inside
	 * updateCameraUiModel.
	 */
	public static View createCameraUiModel(View view, Camera camera, Fragment fragment, int position) {
		// A non-null view is reused, and its holder is pointed at the camera passed in for this
		// position.
		if (view == null) {
			// Inflated without a parent, so the list attaches the row itself.
			view = LayoutInflater.from(fragment.getActivity()).inflate(R.layout.connected_camera_list_item, null);
			ViewHolder viewHolder = new ViewHolder();

			viewHolder.name = (TextView) view.findViewById(R.id.connected_camera_name);
			viewHolder.slidingLayer = (CameraListItemDroppingPanel) view.findViewById(R.id.camera_drop_panel);
			viewHolder.standType = (ImageView) view.findViewById(R.id.connected_camera_stand_type);
			viewHolder.sdState = (ImageView) view.findViewById(R.id.connected_camera_sd_state);
			viewHolder.snapshot = (ImageView) view.findViewById(R.id.connected_camera_snapshot);
			viewHolder.batteryImage = (ImageView) view.findViewById(R.id.connected_camera_battery_image);
			viewHolder.updateDimmer = (ViewGroup) view.findViewById(R.id.camera_list_item_update_dimmer);
			viewHolder.progressBar = (ProgressBar) view.findViewById(R.id.camera_list_update_progressbar);
			viewHolder.privacyProgressBar = (PrivacyProgressBarView) view.findViewById(R.id.privacy_progress_bar_view);
			viewHolder.divider = (ImageView) view.findViewById(R.id.camera_list_divider);
			viewHolder.overflow = (ImageView) view.findViewById(R.id.camera_item_overflow);
			viewHolder.topBar = (ViewGroup) view.findViewById(R.id.camera_item_top_bar);
			viewHolder.recap = (ViewGroup) view.findViewById(R.id.camera_item_recap);
			viewHolder.recapFolder = (ImageView) view.findViewById(R.id.synopsis_folder_normal);
			viewHolder.recapContainer = view.findViewById(R.id.camera_panel_recap_container);
			viewHolder.textSynopsis = (TextView) view.findViewById(R.id.panel_synopsys_text);

			viewHolder.playbacksButton = (ViewGroup) view.findViewById(R.id.camera_item_playbacks);
			viewHolder.notification = (CheckableLinearLayout) view.findViewById(R.id.camera_item_notifications);
			viewHolder.privacy = (CameraButtonLayout) view.findViewById(R.id.privacy_button);
			viewHolder.privacyImage = view.findViewById(R.id.privacy_image);
			viewHolder.cameraPlaceholder = (ImageView) view.findViewById(R.id.camera_placeholder);

			// Storing the holder as the tag is what lets a reused row skip the lookups above.
			view.setTag(viewHolder);
		}
		((ViewHolder) view.getTag()).cameraId = camera.getId();
		updateCameraUiModel(fragment, view);
		return view;
	}

	/**
	 * Precondition: the view's tag is a ViewHolder whose cameraId names a camera known to
	 * CameraManager, since its name is read at once.
	 */
	public static void updateCameraUiModel(final Fragment fragment, final View finalView) {
		ViewHolder viewHolder = (ViewHolder) finalView.getTag();

		final ViewHolder holder = viewHolder;
		// The camera is looked up again by the id stored in the holder, not taken from the caller;
		// the id is set for the current position on every bind.
		final Camera camera = CameraManager.getInstance().getCamera(viewHolder.cameraId);
		viewHolder.name.setText(camera.getName());

		// A recap width of 0 means the row is not laid out yet, and the logo size is derived from
		// that width. The pre-draw listener waits until the width is non-zero, draws the logo once
		// and removes itself; returning true lets each frame draw normally.
		if (viewHolder.recap.getWidth() == 0) {
			finalView.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
				@Override
				public boolean onPreDraw() {
					if (holder.recap.getWidth() != 0) {
						setRecapLogoSpan(holder, camera);
						finalView.getViewTreeObserver().removeOnPreDrawListener(this);
					}
					return true;
				}
			});

		} else {
			setRecapLogoSpan(holder, camera);
		}


		// Click listeners are set again on every bind so the closures point at the camera now
		// shown, not one from an earlier use of the row.
		viewHolder.playbacksButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				GoogleAnalyticsTracker.sendEvent("Cameras List Event",
						"Cameras list show camera playbacks pressed");
				Intent intent = new Intent(fragment.getActivity(),
						com.zentetor.consumer.fx.managers.ClassLoader.getPlaybacksActivityClass());
				intent.putExtra("camera_extra", camera.getId());
				fragment.startActivity(intent);
			}
		});

		// Only owners can toggle notifications. A click flips the camera's flag and then reads it
		// back for the checked state, so the checkbox shows whatever the camera holds after the
		// set.
		if (camera.isUserOwner()) {
			viewHolder.notification.setEnabled(true);
			boolean notificationsEnabled = camera.getNotificationsEnabled();
			viewHolder.notification.setChecked(notificationsEnabled);
			viewHolder.notification.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					camera.setNotificationsEnabled(!camera.getNotificationsEnabled());
					holder.notification.setChecked(camera.getNotificationsEnabled());
				}
			});
		} else {
			viewHolder.notification.setEnabled(false);
			// Non-owners get an empty listener, which also replaces an owner's listener left over
			// on a reused row.
			viewHolder.notification.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// do nothing, the button is not allowed
				}
			});
		}

		// The snapshot is replaced only when a thumbnail URI exists and its file is on disk;
		// otherwise the view keeps whatever image it already had. Any exception from loading the
		// image is ignored.
		String uriString = camera.getThumbnailUri();
		File file = null;
		if (uriString != null) {
			file = new File(Uri.parse(uriString).getPath());
		}
		if (uriString != null && file.exists()) {
			try {
				viewHolder.snapshot.setImageURI(Uri.parse(uriString));
			} catch (Exception e) {
			}
		}
		CameraStatus cameraStatus = camera.getCameraStatus();
		// Without a status the stand, battery and SD icons are hidden; the stand and battery icons
		// are made visible again when a status exists.
		if (cameraStatus != null) {
			viewHolder.standType.setVisibility(View.VISIBLE);
			viewHolder.batteryImage.setVisibility(View.VISIBLE);
			// Both security stand types (SEC_IN, SEC_OUT) get the security icon; every other type
			// gets the default icon.
			switch (cameraStatus.getStandType()) {
				case SEC_IN:
				case SEC_OUT:
					viewHolder.standType.setBackgroundResource(R.drawable.security_on_icon);
					break;
				default:
					viewHolder.standType.setBackgroundResource(R.drawable.default_on_icon);
					break;
			}
			ImageViewSetter.setBatteryImage(viewHolder.batteryImage, cameraStatus.getPower().getBatteryPower());

			// The SD icon is shown only when no card is inserted.
			if (cameraStatus.getSd().isSDCardIn()) {
				viewHolder.sdState.setVisibility(View.INVISIBLE);
			} else {
				viewHolder.sdState.setVisibility(View.VISIBLE);
			}
		} else {
			viewHolder.sdState.setVisibility(View.INVISIBLE);
			viewHolder.batteryImage.setVisibility(View.INVISIBLE);
			viewHolder.standType.setVisibility(View.INVISIBLE);
		}

		// A camera counts as online when attached or in direct mode. Only an owner gets the
		// privacy button and a state taken from the privacy flag; a non-owner stays ONLINE.
		if (camera.isAttached() || camera.isInDirectMode()) {
			viewHolder.setCameraState(CameraState.ONLINE);
			if (camera.getUserRole().equals(Camera.UserRoles.OWNER)) {
				viewHolder.privacy.setVisibility(View.VISIBLE);
				viewHolder.setCameraState((camera.isPrivacyModeEnabled()) ? CameraState.PRIVATE : CameraState.ONLINE);
				viewHolder.privacy.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						final PrivacyModeController privacyModeController = new PrivacyModeController(camera, fragment.getActivity());
						privacyModeController.setPrivacyProgressBarView(holder.privacyProgressBar);
						// The target state is captured before the request, so the success callback
						// applies it even if the camera's flag changes meanwhile. The button stays
						// disabled until the request ends either way; on failure the shown state
						// is left as it was.
						final boolean newState = !camera.isPrivacyModeEnabled();
						holder.privacy.setEnabled(false);
						privacyModeController.changePrivacyMode(!camera.isPrivacyModeEnabled(), new OnRequestCompletedListener() {
							@Override
							public void onRequestCompleted() {
								holder.privacy.setEnabled(true);
								holder.setCameraState(newState ? CameraState.PRIVATE : CameraState.ONLINE);
							}

							@Override
							public void onFailed(String message) {
								holder.privacy.setEnabled(true);
							}
						});
					}
				});
			}
		} else {
			viewHolder.setCameraState(CameraState.OFFLINE);
		}

		// A row click does nothing while privacy is switching. If an upgrade is running, it shows
		// the update overlay and attaches to the upgrade instead of opening the live view.
		// Otherwise it starts VideoLiveActivity for a result with request code 0.
		finalView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (camera.isSwitchingPrivacy()) {
					Logger.d(LOG_TAG, "cannot enter camera " + camera.getName() + ", switching privacy mode.");
					return;
				}
				GoogleAnalyticsTracker.sendEvent("Cameras List Event",
						"Cameras list show camera pressed");
				Intent intent = new Intent(fragment.getActivity(), VideoLiveActivity.class);
				intent.putExtra("camera_extra", camera.getId());

				// The overlay is hidden first so it ends up visible only when an upgrade is in
				// progress.
				setUpdateVisibility(holder, false);
				if (camera.isUpgradeInProgress()) {
					holder.privacy.setEnabled(false);
					setUpdateVisibility(holder, true);
					camera.attachToUpgradeProcess(new FirmwareUpgradeHandler.FirmwareUpgradeHandlerListener() {
						@Override
						public void onSuccess() {
							// View.post runs these changes on the UI thread, because the upgrade
							// callbacks may arrive on another thread.
							holder.privacy.post(new Runnable() {
								@Override
								public void run() {
									holder.privacy.setEnabled(true);
								}
							});

							holder.updateDimmer.post(new Runnable() {
								@Override
								public void run() {
									setUpdateVisibility(holder, false);
									Logger.d("firmware upgrade", "onSuccess");
								}
							});
						}

						@Override
						public void onGiveUp() {
							holder.privacy.post(new Runnable() {
								@Override
								public void run() {
									holder.privacy.setEnabled(true);
								}
							});

							holder.updateDimmer.post(new Runnable() {
								@Override
								public void run() {
									setUpdateVisibility(holder, false);
									Logger.d("firmware upgrade", "onGiveUp");
								}
							});
						}

						@Override
						public void onProgressUpdate(final int progress) {
							holder.progressBar.setProgress(progress);
						}
					});
				} else {
					fragment.startActivityForResult(intent, 0);
				}
			}
		});

		// When the row is bound during an upgrade, the bar starts from the camera's stored
		// progress, then the listener keeps it current and restores the row on success or give-up.
		if (camera.isUpgradeInProgress()) {
			viewHolder.privacy.setEnabled(false);
			viewHolder.progressBar.setProgress(camera.getUpdateProgress());
			setUpdateVisibility(holder, true);
			camera.attachToUpgradeProcess(new FirmwareUpgradeHandler.FirmwareUpgradeHandlerListener() {
				@Override
				public void onSuccess() {

					holder.privacy.post(new Runnable() {
						@Override
						public void run() {
							holder.privacy.setEnabled(true);
						}
					});

					holder.updateDimmer.post(new Runnable() {
						@Override
						public void run() {
							setUpdateVisibility(holder, false);
							Logger.e("firmware upgrade", "onSuccess");
						}
					});
				}

				@Override
				public void onGiveUp() {
					holder.privacy.post(new Runnable() {
						@Override
						public void run() {
							holder.privacy.setEnabled(true);
						}
					});

					holder.updateDimmer.post(new Runnable() {
						@Override
						public void run() {
							setUpdateVisibility(holder, false);
							Logger.e("firmware upgrade", "onGiveUp");
						}
					});
				}

				@Override
				public void onProgressUpdate(final int progress) {
					holder.progressBar.setProgress(progress);
				}
			});
		}


		// isAnimating belongs to this listener, one per bind. While the 300 ms rotation of the
		// overflow icon runs, further open or close requests are dropped. The flag is cleared on
		// end or cancel so the panel cannot lock up.
		viewHolder.slidingLayer.setDroppingPanelListener(new DroppingPanel.IDroppingPanelListener() {
			boolean isAnimating = false;
			@Override
			public void onOpening() {
				if(isAnimating){
					return;
				}

				isAnimating = true;
				holder.slidingLayer.open();
				// Opening rotates the icon from 0 to 90 degrees; closing rotates it back from 90
				// to 0.
				ObjectAnimator animator = ObjectAnimator
						.ofFloat(holder.overflow, "rotation", 0, 90);

				animator.setDuration(300);

				animator.addListener(new Animator.AnimatorListener() {
					@Override
					public void onAnimationEnd(Animator animation) {
						isAnimating = false;
					}

					@Override
					public void onAnimationCancel(Animator animation) {
						isAnimating = false;
					}

					@Override
					public void onAnimationStart(Animator animation) {

					}

					@Override
					public void onAnimationRepeat(Animator animation) {

					}
				});

				animator.start();


			}

			@Override
			public void onClosing() {

				if(isAnimating){
					return;
				}

				isAnimating = true;

				holder.slidingLayer.close();
				ObjectAnimator animator = ObjectAnimator
						.ofFloat(holder.overflow, "rotation", 90, 0);
				animator.setInterpolator(new AccelerateDecelerateInterpolator());

				animator.setDuration(300);

				animator.addListener(new Animator.AnimatorListener() {
					@Override
					public void onAnimationEnd(Animator animation) {
						isAnimating = false;
					}

					@Override
					public void onAnimationCancel(Animator animation) {
						isAnimating = false;
					}

					@Override
					public void onAnimationStart(Animator animation) {

					}

					@Override
					public void onAnimationRepeat(Animator animation) {

					}
				});

				animator.start();

			}
		});

		viewHolder.overflow.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The overflow icon toggles the same dropping panel that drives the listener
				// above.
				holder.slidingLayer.toggleOpenClose();
			}
		});

		holder.topBar.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
			@Override
			public boolean onPreDraw() {
				if(holder.topBar.getHeight() > 0){
					holder.topBar.getViewTreeObserver().removeOnPreDrawListener(this);
				}
				return true;
			}
		});

		finalView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);

		// When recap is unavailable, the container gets an empty click listener. When it is
		// available, the row is registered with the recap controller, but only if the host is a
		// CameraListFragment.
		if (!isRecapAvailable(camera)) {
			holder.recapContainer.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {

				}
			});
		} else if (fragment instanceof CameraListFragment){
			CameraListRecapController
					.getInstance()
					.registerCameraAndRecapView(holder.recap, holder.textSynopsis, camera, fragment.getActivity());
		}

		// The folder icon's enabled state follows recap availability on every bind, including rows
		// with no status.
		viewHolder.recapFolder.setEnabled(isRecapAvailable(camera));
	}

	/**
	 * Direct mode always gives false. With a status, only SEC_IN and SEC_OUT give true. With no
	 * status, it gives true, e.g. a cloud camera whose status has not arrived yet.
	 */
	private static boolean isRecapAvailable(Camera camera) {
		boolean recapStatus = true;
		if(CameraManager.getInstance().isInDirectMode()) {
			return false;
		}

		if (camera.getCameraStatus() != null) {
			switch (camera.getCameraStatus().getStandType()) {
				case SEC_IN:
				case SEC_OUT:
					recapStatus = true;
					break;
				default:
					recapStatus = false;
					break;
			}
		}
		return recapStatus;
	}

	/**
	 * The overlay and progress bar appear together while the divider is hidden, and the reverse
	 * when not updating.
	 */
	private static void setUpdateVisibility(ViewHolder holder, boolean isUpdating) {
		if (isUpdating) {
			holder.updateDimmer.setVisibility(View.VISIBLE);
			holder.progressBar.setVisibility(View.VISIBLE);
			holder.divider.setVisibility(View.GONE);
		} else {
			holder.updateDimmer.setVisibility(View.GONE);
			holder.progressBar.setVisibility(View.GONE);
			holder.divider.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * A one-character text has its single character replaced by an ImageSpan of the logo. The logo
	 * is 1.4 times the recap width. For example, a width of 480 gives 672 wide and 672 / 4.8723404
	 * ≈ 137.9, truncated to 137 high.
	 */
	private static void setRecapLogoSpan(CameraListItemModel.ViewHolder holder, Camera camera) {
		SpannableStringBuilder ssb = new SpannableStringBuilder("a");

		Drawable imgDrawable = FlirFxApplication.getContext().getResources().getDrawable(R.drawable.rapid_recap_logo);
		// logo height follows the drawable's aspect ratio
		double height = holder.recap.getWidth() * 1.4 / 4.8723404;
		imgDrawable.setBounds(0, 0, (int) (holder.recap.getWidth() * 1.4), (int) height);
		ImageSpan imgSpan = new ImageSpan(imgDrawable);
		ssb.setSpan(imgSpan, 0, 1, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
		holder.textSynopsis.setText(ssb,TextView.BufferType.SPANNABLE);
		// Unavailable recap is shown faded to 10% opacity rather than hidden.
		holder.textSynopsis.setAlpha(isRecapAvailable(camera) ? 1.0f : 0.1f);
	}
}
