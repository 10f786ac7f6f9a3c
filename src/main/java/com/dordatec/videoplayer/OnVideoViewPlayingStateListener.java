/*
 * Callbacks that report playback state, resolution and speed changes, seeks, errors and the end of
 * the stream to whoever owns the video view.
 */
package com.dordatec.videoplayer;

public interface OnVideoViewPlayingStateListener {

	public abstract void onVideoViewPlaying();

	public abstract void onVideoViewBuffering();

	/**
	 * called whenever the stream resolution changed.
	 */
	public abstract void onStreamResolutionChanged(int width, int height);

	public abstract void onVideoSpeedUpdated(float speed);

	public abstract void onVideoViewException(Exception e);

	public abstract void onVideoViewStreamFinished();

	public abstract void onVideoViewSeekChanged();

	/**
	 * shouldRetry tells the listener whether the network error is worth a retry.
	 */
	public abstract void onStreamNetworkError(boolean shouldRetry);

	public abstract void onVideoFirstKeyFrame();

	public abstract void onStreamCustomNetworkTimeout();

}
