/*
 * Drives the camera playbacks list: it loads recordings from the camera's SD card in pages,
 * reloads or empties the list when the card appears or disappears, and handles share, delete and
 * open actions on items. Loading takes two steps: requestVideos asks the camera for the total
 * count and stores it in mTotalVideosOnSdCard, then requestPlaybacks fetches a page that starts
 * after the items already held in mVideos. The SD polling manager is created with the view and is
 * paused and resumed with the fragment. Delete results come back through a static listener that
 * holds the fragment and activity only weakly.
 */
package com.zentetor.consumer.fx.fragments.Playbacks;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.ActionMode;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zentetor.consumer.fx.R;
import com.zentetor.consumer.fx.activities.DisplayManualsActivity;
import com.zentetor.consumer.fx.communication.listeners.OnRequestCompletedListener;
import com.zentetor.consumer.fx.communication.requests.camera.VideoListRequest;
import com.zentetor.consumer.fx.communication.responses.camera.VideoListResponse;
import com.zentetor.consumer.fx.entities.Camera;
import com.zentetor.consumer.fx.managers.CameraSDPollingManager;
import com.zentetor.consumer.fx.utils.DialogManager;
import com.zentetor.consumer.fx.utils.GoogleAnalyticsTracker;
import com.zentetor.consumer.fx.utils.Logger;
import com.zentetor.consumer.fx.utils.ProgressDialogManager;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

/**
 * This fragment will implement the UI and logical behavior of the Playbacks screen in FLIR FX. 
 */
public class PlaybacksFragment extends PlaybacksBaseFragment {

	private static final String LOG_TAG = PlaybacksFragment.class.getSimpleName();

	private CameraSDPollingManager mCameraSDPollingManager;
	
	/**
	 * Total from the last successful count request; it is passed with each page request and reset
	 * to 0 when the card is reported missing.
	 */
	private int mTotalVideosOnSdCard = 0;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View playbacksView = super.onCreateView(inflater, container, savedInstanceState);
		// The polling manager is built here, not in onResume, so it exists only once the view
		// exists; onPause stops it and a later onResume starts it again.
		mCameraSDPollingManager = new CameraSDPollingManager(mCamera, new CameraSDPollingManager.SDStateListener() {
			
			@Override
			public void onSDStateChanged(boolean isSDCardAvailable) {
				Logger.d(LOG_TAG, "sd change in playbacks: " + isSDCardAvailable);
				// Card present: run the full count-then-page load again. Card absent: drop the
				// count and the items and show the empty message; the adapter may not exist yet,
				// hence the null check.
				if(isSDCardAvailable) {
					requestVideos();
				} else {
					mTotalVideosOnSdCard = 0;
					mVideos.clear();
					playbacksLoadEnded(R.string.no_items_to_display);
					if(mAdapter != null) {
						mAdapter.notifyDataSetChanged();
					}
				}
			}
		});
		return playbacksView;
	}
	
	@Override
	protected void shareVideo(Recordable recordable) {
		GoogleAnalyticsTracker.sendEvent("Playbacks List Event", "Playbacks list share pressed");
		// The tunnel URL plus the item's URI forms the full download address handed to the share
		// executer.
		String intent = mCamera.getHttpTunnelUrl() + recordable.getUri();
		mVideoShareExecuter.downloadAndShareVideo(intent, recordable.getName());
	}

	@Override
	protected void deletePlaybacks(final ActionMode mode, final ArrayList<Recordable> videosToDelete) {
		GoogleAnalyticsTracker.sendEvent("Playbacks List Event", "Playbacks list delete playback pressed");
		// The progress dialog is shown before the request is sent; on failure the listener below
		// dismisses it.
		ProgressDialogManager.show(getActivity());
		mCamera.deletePlaybacks(videosToDelete, new DeletePlaybacksRequestListener(mode, videosToDelete, getActivity(), this));
	}

	@Override
	protected void playbackPressed(Recordable recordable) {
		GoogleAnalyticsTracker.sendEvent("Playbacks List Event", "Playbacks list playback pressed");
		Intent intent = new Intent(getActivity(), DisplayManualsActivity.class);
		intent.putExtra("videoPlayedOnCamera", true);
		startDisplayActivity(recordable, intent);
	}

	@Override
	protected void playbackChecked(int position, boolean value) {
		if(value) {
			if(position >= 0) {
				mPlaybacksChecked++;
				mAdapter.setNewSelection(position, value);
			}
		} else {
			mPlaybacksChecked--;
			mAdapter.removeSelection(position);
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		// Polling is stopped and the manager kept, so onResume starts it again.
		if(mCameraSDPollingManager != null) {
			mCameraSDPollingManager.onPause();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		if(mCameraSDPollingManager != null) {
			mCameraSDPollingManager.onResume();
		}
	}

	@Override
	public void requestVideos() {
		// Direct mode with the automatic filter ends loading with a not-available message and
		// sends no request to the camera.
		if (mCamera.isInDirectMode() && (mFilter.equals(VideoListRequest.Filter.automatic))) {
			playbacksLoadEnded(R.string.not_available_in_direct_mode);
		} else {
			mCamera.getTotalVideos(mFilter, new Camera.OnTotalVideosRequestListener() {
				@Override
				public void onSuccess(int totalVideos) {
					mTotalVideosOnSdCard = totalVideos;
					Logger.d(LOG_TAG, "total videos = " + mTotalVideosOnSdCard);
					// Paging starts only after the count arrives, since the total is passed with
					// every page request.
					requestPlaybacks();
				}
				@Override
				public void onFailed() {
					clearList();
					playbacksLoadEnded(R.string.errorCantGetPlaybacksListFromCamera);
				}
			});
		}
	}
	
	@Override
	protected void resetData() {
		mVideos.clear();
	}

	private synchronized void requestPlaybacks(){
		//avoid multiple calls for more data while waiting for response
		if(!mPlaybacksRequestInProccess) {
			mPlaybacksRequestInProccess = true;
			// The offset is 0 when mClearDataOnNextResponse is set, otherwise the number of items
			// already held; for example, with 20 items loaded the next page starts at 20.
			mCamera.getVideos(mFilter, mClearDataOnNextResponse ? 0 : mVideos.size(), mTotalVideosOnSdCard, new Camera.OnVideosRequestListener() {

				@Override
				public void onSuccess(ArrayList<VideoListResponse.VideoInfo> list) {
					addPlaybacks(list);
				}

				@Override
				public void onFailed(String error) {
					playbacksLoadEnded(R.string.errorCantGetPlaybacksListFromCamera);
				}

				@Override
				public void onAllVideosLoaded() {
					allPlaybacksLoaded();
				}
			});
		}
	}
	
	@Override
	public String getThumbnailURL(Recordable videoInfo) {
		String cameraHttpPath = mCamera.getHttpTunnelUrl();
		// The camera tunnel URL is prefixed to the item's thumbnail path; the photo subclasses
		// override this to use the item URI instead.
		return cameraHttpPath + videoInfo.getThumbnail();
	}
	
	/**
	 * Static with weak references, so a pending delete request does not keep the fragment or
	 * activity alive; both callbacks do nothing once either is gone or the fragment is detached.
	 */
	private static class DeletePlaybacksRequestListener implements OnRequestCompletedListener {

		private final ArrayList<Recordable> videosToDelete;
		private final ActionMode mode;
		private WeakReference<FragmentActivity> mActivityRef;
		private WeakReference<PlaybacksFragment> mFragmentRef;
		
		public DeletePlaybacksRequestListener(ActionMode mode, ArrayList<Recordable> videosToDelete, FragmentActivity activity, PlaybacksFragment fragment) {
			this.videosToDelete = videosToDelete;
			this.mode = mode;
			mActivityRef = new WeakReference<FragmentActivity>(activity);
			mFragmentRef = new WeakReference<PlaybacksFragment>(fragment);
		}
		
		@Override
		public void onRequestCompleted() {
			if(mActivityRef.get() != null && mFragmentRef.get() != null && mFragmentRef.get().isAdded()) {
				mFragmentRef.get().updateListViewAfterDeletion(mode, videosToDelete);
			}
		}

		@Override
		public void onFailed(String message) {
			if(mActivityRef.get() != null && mFragmentRef.get() != null && mFragmentRef.get().isAdded()) {
				FragmentActivity activity = mActivityRef.get();
				// On failure the list is refreshed with an empty removal list, so no rows are
				// removed; then the dialog is dismissed and an error is shown.
				mFragmentRef.get().updateListViewAfterDeletion(mode, new ArrayList<Recordable>());
				ProgressDialogManager.dismiss();
				DialogManager.showDialog(R.string.failed_to_delete_playbacks, activity);
			}
		}
	}
}
