/*
 * Landscape playbacks screen that shows the selected recording beside the list instead of opening
 * a separate activity. The player goes into the video container under the tag "VIDEO_TAG". When a
 * load finishes, the last pressed row is selected again and opened only if nothing is shown there
 * yet. The host activity gets list-loaded and message callbacks.
 */
package com.zentetor.consumer.fx.fragments.Playbacks;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.ListView;

import com.zentetor.consumer.fx.R;
import com.zentetor.consumer.fx.fragments.NativeVideoPlayerFragment;
import com.zentetor.consumer.fx.listeners.PlaybacksLandMessageListener;
import com.zentetor.consumer.fx.utils.GoogleAnalyticsTracker;
import com.zentetor.consumer.fx.utils.VideoMergerExecuter;

/**
 * PlaybacksLandFragment - integration fragment used for the Playbacks screen on landscape mode
 */
public class PlaybacksLandFragment extends PlaybacksFragment {

	private PlaybacksLandMessageListener mMessageListener; //callback fx mode handler
	private NativeVideoPlayerFragment mNativeVideoPlayerFragment; //video player fragment handle

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The cast throws ClassCastException unless the host activity implements
		// PlaybacksLandMessageListener.
		mMessageListener = (PlaybacksLandMessageListener) activity;
	}

	@Override
	protected void playbackPressed(Recordable playback) {
		GoogleAnalyticsTracker.sendEvent("Playbacks List Event", "Playbacks list playback pressed");
		// Single choice mode keeps this row highlighted while its video plays.
		mListView.setItemChecked(mLastPositionPressed, true);
		displayPlayback(playback);
	}
	
	/**
	 * <p>
	 * displayPlayback - show up a playback on screen at the video player section.
	 * </p>
	 * 
	 * @param playback the playback to display
	 * 
	 */	
	protected void displayPlayback(Recordable playback) {
		mNativeVideoPlayerFragment = new NativeVideoPlayerFragment();

		Bundle bundle = new Bundle();

		bundle.putBoolean("fullScreenSupported", true);
		bundle.putBoolean("shareExecuterEnabled", true);
		bundle.putBoolean("shareEnabled", false);
		bundle.putString("url", mCamera.getHttpTunnelUrl() + playback.getUri());
		bundle.putSerializable("videoType", VideoMergerExecuter.VideoTypes.PLAYBACK);
		// super.getThumbnailURL bypasses any override in subclasses of this class and always gives
		// the thumbnail-path URL.
		bundle.putString("thumbnail", super.getThumbnailURL(playback));
		bundle.putString("camera_extra", mCamera.getId());

		mNativeVideoPlayerFragment.setArguments(bundle);

		FragmentManager fragmentManager = getFragmentManager();
		FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
		// Each call builds a new player and replaces whatever the container holds; the tag is what
		// onPlaybacksLoadEnded looks up later.
		fragmentTransaction.replace(R.id.playbacks_video_container, mNativeVideoPlayerFragment, "VIDEO_TAG");
		fragmentTransaction.commit();
	}

	@Override
	protected void onPlaybacksLoadEnded() {
		super.onPlaybacksLoadEnded();
		if (mVideos.size() > 0) {
			mListView.setItemChecked(mLastPositionPressed, true);
			// Skipping when a tagged fragment already exists keeps a reload from restarting what
			// is already shown.
			if (getFragmentManager().findFragmentByTag("VIDEO_TAG") == null) {
				playbackPressed(mVideos.get(mLastPositionPressed));
			}
			mMessageListener.onListLoaded();
		}
	}

	@Override
	protected void initListViewAttributes() {
		mListView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
	}

	@Override
	protected void setPlaybackListItemBackground(View view) {
		// set the checked state
		view.setBackgroundResource(R.drawable.playback_checked_list_item);
	}

	@Override
	protected void showEmptyVideosList(String errorText) {
		// The list is cleared before the empty view is shown, and then the host is told that a
		// message is displayed.
		clearList();
		super.showEmptyVideosList(errorText);
		mMessageListener.onMessage();
	}

}
