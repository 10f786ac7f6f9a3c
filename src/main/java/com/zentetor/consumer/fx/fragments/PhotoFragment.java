/*
 * Shows one photo loaded from a URL given in the fragment arguments. When the arguments enable
 * sharing, it adds a share menu item that shares the photo. initUi reads the arguments during
 * onCreateView and requests a menu refresh, so that onCreateOptionsMenu sees the share flag.
 * Sharing goes through FileUtils, with a listener that shows a progress dialog during a download
 * and dismisses it when the share completes or fails.
 */
package com.zentetor.consumer.fx.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.zentetor.consumer.fx.R;
import com.zentetor.consumer.fx.communication.listeners.OnShareRequestCompletedListener;
import com.zentetor.consumer.fx.utils.FileUtils;
import com.zentetor.consumer.fx.utils.ImageManager;
import com.zentetor.consumer.fx.utils.ProgressDialogManager;
import com.zentetor.consumer.fx.utils.Toaster;

/**
 * Fragment for scroling photo
 * 
 */
public class PhotoFragment extends Fragment {

	/**
	 * Argument keys; initUi reads both from getArguments(), so the fragment needs an arguments
	 * bundle with at least the URL.
	 */
	public static final String PHOTO_URL = "photoUrl";
	public static final String SHARE_ENABLED = "shareEnabled";
	// ////////////////////////
	// BEGIN: Class data
	// ////////////////////////

	// ////////////////////////
	// Views
	// ////////////////////////
	private ImageView mImageView;

	// ////////////////////////
	// Data
	// ////////////////////////
	private String mImageUrl;
	private boolean mIsShareEnabled = false;

	// ////////////////////////
	// END: Class data
	// ////////////////////////

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.photo_fragment, container, false);
		// inflate menu
		setHasOptionsMenu(true);
		initUi(view);
		return view;
	}

	// ////////////////////////
	// BEGIN: UI
	// ////////////////////////
	private void initUi(View rootView) {
		mImageView = (ImageView) rootView
				.findViewById(R.id.photo_fragment_image);

		mImageUrl = getArguments().getString(PHOTO_URL);
		mIsShareEnabled = getArguments().getBoolean(SHARE_ENABLED, false);

		// The menu may already have been built before the flag was read; invalidating it makes
		// onCreateOptionsMenu run again with the flag now set.
		if (mIsShareEnabled) {
			// invalidate menu to call onCreateOptionsMenu
			getActivity().invalidateOptionsMenu();
		}

		ImageManager.loadImageUrlToImageView(mImageUrl, mImageView,
				R.drawable.playbacks_image_placeholder);

	}

	// ////////////////////////
	// END: UI
	// ////////////////////////

	// ////////////////////////
	// BEGIN: menu
	// ////////////////////////
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {

		// Only photos with sharing enabled get the share item; otherwise this adds nothing to the
		// menu.
		if (mIsShareEnabled) {
			inflater.inflate(R.menu.share_menu, menu);
		}
		super.onCreateOptionsMenu(menu, inflater);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.action_share:
			shareImage();
			break;
		default:
			return super.onOptionsItemSelected(item);
		}
		// Returning true marks the share item as handled; other items fall through to the
		// superclass.
		return true;
	}

	// ////////////////////////
	// END: menu
	// ////////////////////////

	public void shareImage() {

		// Passes the URL and a fixed file name to FileUtils. The progress dialog appears only if a
		// download starts, and both completion and failure dismiss it, with a toast on failure.
		FileUtils.shareImageFromCacheIfPossible(getActivity(), mImageUrl,
				"FLIR_FX_PHOTO.jpg", new OnShareRequestCompletedListener() {

					@Override
					public void onStartedDownload() {
						ProgressDialogManager.show(getActivity());
					}

					@Override
					public void onRequestCompleted() {
						ProgressDialogManager.dismiss();
					}

					@Override
					public void onFailed(String errorText) {
						ProgressDialogManager.dismiss();
						Toaster.show(R.string.failed_to_share_photo);
					}

				});

	}

}
