/*
 * Runs the tablet camera list in direct mode. On start it opens the panels, puts the direct-mode
 * panel in the side placeholder and, on the next draw, shows the initial camera content alone in a
 * locked 1x1 tile. Login and camera fetching do nothing here, and stopping clears all tile
 * content.
 */
package com.zentetor.consumer.fx.fragments;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

import com.zentetor.consumer.fx.R;
import com.zentetor.consumer.fx.views.CameraDraggableViewItem;
import com.dordatec.components.view.tilelayout.emuns.TileMode;

/**
 * Tablet fragment for camera list in direct mode
 */
public class TabletCameraListDirectFragment extends TabletCameraListFragment {
	@Override
	protected void initUi(View rootView) {
		super.initUi(rootView);
	}

	@Override
	public void onStart() {
		super.onStart();
		// Open container
		mPanelContainer.setVisibility(View.VISIBLE);
		mMainPanel.setVisibility(View.VISIBLE);
		mCamerasLeftPanel.setVisibility(View.VISIBLE);
		mTilesContainer.setVisibility(View.VISIBLE);
		// Any earlier side panel is removed first, so repeated starts do not stack copies.
		View fragment = getLayoutInflater((Bundle) null).inflate(
				R.layout.tablet_direct_mode_side_panel, null);
		ViewGroup placeHolder = (ViewGroup) getView().findViewById(
				R.id.camera_list_fragment_place_holder);
		placeHolder.removeAllViews();
		placeHolder.addView(fragment);
		selectInitialCamera();
		ViewTreeObserver observer = mTilesContainer.getViewTreeObserver();
		if (observer != null) {
			// Tile setup waits for the next pre-draw, after the container has been laid out; the
			// listener removes itself so it runs once per start.
			observer.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
				@Override
				public boolean onPreDraw() {
					mTilesContainer.getViewTreeObserver()
							.removeOnPreDrawListener(this);
					mTilesContainer.setTileMode(TileMode.Tile1x1);
					mTilesContainer.setCanTilesDraggedOut(false);
					if (mInitialContent != null) {
						if (mInitialContent.getSource() instanceof CameraDraggableViewItem
								&& ((CameraDraggableViewItem) mInitialContent
										.getSource()) != null) {
							((CameraDraggableViewItem) mInitialContent
									.getSource()).setInDirectMode();
						}
						mTilesContainer.addContent(mInitialContent);
						// Cleared so the same content is not added twice.
						mInitialContent = null;
						mTilesContainer.lockFullScreen(0, true);
					}
					// Returning true lets the current draw go ahead.
					return true;
				}
			});
		}
		dismissLoadingIndication();
	}

	

	/**
	 * Direct mode does not log in or fetch cameras; these overrides do nothing.
	 */
	@Override
	protected void login() {
	}

	@Override
	protected void fetchCameras() {
	}

	@Override
	public void onStop() {
		super.onStop();
		// Removes every tile on stop; onStart adds content again only if mInitialContent has been
		// set again.
		detachFromCamera();
	}

	public void detachFromCamera() {
		mTilesContainer.removeAllTileContent();
	}
}
