/*
 * Landscape variant that plays a chosen recording inline instead of opening the display activity.
 * The host activity must implement PlaybacksLandMessageListener. A selection builds a
 * NativeVideoPlayerFragment with the recording's URL, info and thumbnail and places it in the
 * playbacks video container. When loading ends, the last pressed row is checked, and if no player
 * exists yet that row is played automatically. An empty list is cleared and the host is told to
 * show its message.
 */
package com.zentetor.consumer.fx.fragments.Playbacks;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;

import com.zentetor.consumer.fx.R;
import com.zentetor.consumer.fx.activities.DisplayManualsActivity;
import com.zentetor.consumer.fx.communication.responses.bralelor.GetTimeLineResponse;
import com.zentetor.consumer.fx.fragments.NativeVideoPlayerFragment;
import com.zentetor.consumer.fx.listeners.PlaybacksLandMessageListener;
import com.zentetor.consumer.fx.utils.Logger;
import com.zentetor.consumer.fx.utils.VideoMergerExecuter;

public class AutomaticPlaybacksLandFragment extends AutomaticPlaybacksFragment {

    private static final String LOG_TAG = "AutomaticPlaybacksLandFragment";
    private NativeVideoPlayerFragment mNativeVideoPlayerFragment;

    private PlaybacksLandMessageListener mMessageListener;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The cast throws when the host does not implement the listener.
        mMessageListener = (PlaybacksLandMessageListener) activity;
    }

    @Override
    protected void automaticPlaybackDownloaded(Recordable recordingInfo) {
        // Any exception while building or committing the player is logged, and the current player
        // is left in place.
        try {
            //tell the loading layout to stop loading
            mLoadingListener.onStopLoading();
            //tell loading layout to stop loading
            mMessageListener.onListLoaded();

            //create video player fragment with given args
            mNativeVideoPlayerFragment = new NativeVideoPlayerFragment();
            Bundle args = new Bundle();
            args.putBoolean("fullScreenSupported", true);
            args.putString("url", recordingInfo.getUri());
            // The item must be a RecordingInfo, because it is passed as a serializable argument.
            args.putSerializable("RECORDING_INFO", (GetTimeLineResponse.GetTimeLineResponseBody.RecordingInfo)recordingInfo);
            args.putBoolean("shareExecuterEnabled", true);
            args.putBoolean("shareEnabled", false);
            args.putSerializable("videoType", VideoMergerExecuter.VideoTypes.PLAYBACK);
            args.putString("thumbnail", getThumbnailURL(recordingInfo));
            mNativeVideoPlayerFragment.setArguments(args);
            mNativeVideoPlayerFragment.setOnGoogleAnalyticsListener(DisplayManualsActivity.getPlaybackAnalyticsListener(mCamera));

            //finally replace video player fragment in container
            getActivity().getSupportFragmentManager()
                    .beginTransaction()
                    .replace(R.id.playbacks_video_container, mNativeVideoPlayerFragment, "VIDEO_TAG")
                    .commit();
        } catch (Exception e) {
            Logger.e(LOG_TAG, "failed to replace native video player fragment, " + e.getMessage());
        }
    }

    @Override
    protected void onPlaybacksLoadEnded() {
        // Runs only with loaded items, and mLastPositionPressed must be a valid index into
        // mVideos.
        if (mVideos.size() > 0) {
            mListView.setItemChecked(mLastPositionPressed, true);
            // Auto-play happens once, when no player exists yet. Later loads only re-check the
            // row.
            if (mNativeVideoPlayerFragment == null) {
                playbackPressed(mVideos.get(mLastPositionPressed));
            }

            //hide message manual in case we have playbacks
            mMessageListener.onListLoaded();
        }

        super.onPlaybacksLoadEnded();
    }

    @Override
    protected void initListViewAttributes() {
        // Single choice keeps one row highlighted as the one that is playing.
        mListView.setChoiceMode(AbsListView.CHOICE_MODE_SINGLE);
    }

    @Override
    protected void setPlaybackListItemBackground(View playbackView) {
        playbackView.setBackgroundResource(R.drawable.playback_checked_list_item);
    }

    @Override
    protected void showEmptyVideosList(String message) {
        // The list is cleared before the base shows the message, and then the host is notified.
        clearList();
        super.showEmptyVideosList(message);
        mMessageListener.onMessage();
    }

}
