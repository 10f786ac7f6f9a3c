/*
 * Runs the render thread. Each loop waits for a signal that a frame is ready, swaps the bitmap
 * buffer under the stream manager's resolution lock, and posts the chosen bitmap to the
 * ImageView's UI thread. It then blocks until the UI thread has handled that bitmap. After the
 * first loop it notifies the listener and starts a one-second tick timer. Producers must call
 * wakupLock to release the wait, and stopping forces the wait open so the thread can leave its
 * loop.
 */
package com.dordatec.videoplayer;

import android.graphics.Bitmap;
import android.util.Log;
import android.widget.ImageView;

import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.Semaphore;

public class StreamManagerRenderRunnable extends StreamManagerRunnerBase {

	private ImageView mDisplay;
	private long mNumRederedFrames;
	private boolean mFirstFrame = true;
	/**
	 * Read and set only inside the runnable posted to the UI thread, so the first-key-frame
	 * callback fires at most once.
	 */
	boolean mKeyFrameFired = false;
	private static final String LOG_TAG = StreamManagerRenderRunnable.class
			.getSimpleName();

	/**
	 * Gates render() until wakupLock signals a new frame; after forceNoWait from stopping(), waits
	 * no longer block.
	 */
	private ConditionalWaitObject mFrameReadyLock = new ConditionalWaitObject();

	public StreamManagerRenderRunnable(StreamManager streamManager,
			ThreadManager threadManager, LogControl logControl,
			ImageView display) {
		super(streamManager, threadManager, logControl);

		mDisplay = display;
	}

	public long getNumRederedFrames() {

		return mNumRederedFrames;
	}

	public void setDisplay(ImageView display) {
		mDisplay = display;
	}

	@Override
	protected void completeRun() {

		if (mLogControl.shouldLog(Log.VERBOSE)) {
			Log.i("VideoRenderThread", "Done");
		}

	}

	@Override
	protected boolean initRun() {

		if (mLogControl.shouldLog(Log.VERBOSE)) {
			Log.i("VideoRenderThread", "Start");
		}

		return true;
	}

	@Override
	public boolean runLoop() {

		render();
		
		mNumRederedFrames++;

		// mFirstFrame starts true, so this block runs once, after the first rendered frame.
		if (mFirstFrame) {

			mFirstFrame = false;
			final OnVideoViewPlayingStateListener l = mStreamManager.getListener();
			if (l != null) {
				l.onVideoViewPlaying();
			}

			// The Timer fires at delay 0 and then every 1000 ms on its own thread, so the tick
			// count roughly tracks whole seconds since the first rendered frame.
			mStreamManager.setTickCount(0);
			mStreamManager.setTimerTask(new Timer());
			mStreamManager.getTimerTask().schedule(new TimerTask() {
			    @Override
			    public void run() {
			        mStreamManager.setTickCount(mStreamManager.getTickCount()+1);
			    }
			},0 ,1000);
		}
		return true;

	}

	@Override
	public void stopping() {

		mFrameReadyLock.forceNoWait();

	}

	public void wakupLock() {
		if (mLogControl.shouldLog(Log.VERBOSE)) {
		}
		mFrameReadyLock.conditionChanged();
	}

	public void render() {

		// Once the thread manager stops, render skips waiting and drawing, though runLoop still
		// counts the frame.
		if (!super.isRunning()) {

			return;
		}

		try {

			if (mLogControl.shouldLog(Log.VERBOSE)) {

			}
			// An interrupt is swallowed and rendering goes ahead with whatever buffer the renderer
			// slot holds.
			mFrameReadyLock.waitIfRequired();
		} catch (InterruptedException e) {

		}

		// A local copy is needed because setDisplay(null) can clear the field from the UI thread
		// at any moment.
		ImageView v = mDisplay;
		
		if (v != null) {

			SequencedBitmap bitmap;

			// Swapping and reading the renderer slot under the resolution lock keeps the buffer
			// from being replaced mid-swap. The frame's pts is recorded as the last rendered.
			synchronized (mStreamManager.getResolutionChangeLock()) {

				BitmapBuffer bb = mStreamManager.getBitmapBuffer();
				bb.preRender();

				bitmap = bb.getRendererInput();

				mStreamManager.setLastRendered(bitmap.getPts());

			}

			final SequencedBitmap bb = bitmap;
			final Semaphore waitLock = new Semaphore(0);

			v.post(new Runnable() {

				@Override
				public void run() {

					try {
						ImageView v = mDisplay;
						if ((v != null) && (bb != null) && (bb.getBitmap() != null)) {
							StreamManagerSegmentContext bc = bb.getContext();
							// A frame decoded under an older segment context, for example before a
							// seek or speed change, is dropped rather than shown.
							if ((bc != null) && (bc.isSameSegment(mStreamManager.getCurrentContext()))) {
								v.setImageBitmap(bb.getBitmap());
								mStreamManager.getLatencyMeasurer().onFrameRendered();
								
								// If no listener is set, the flag stays false, so the callback can
								// still fire on a later key frame.
								if ((!mKeyFrameFired) && (bb.isKeyFrame())){
									final OnVideoViewPlayingStateListener l = mStreamManager.getListener();
									if (l != null){
										mKeyFrameFired = true;
										l.onVideoFirstKeyFrame();
										if (mLogControl.shouldLog(Log.VERBOSE)){
											Log.v("VideoRenderThread", "first key frame fired");
										}
										
									
									}
									
								}

							} else {
								if (mLogControl.shouldLog(Log.VERBOSE)) {
									Log.i("VideoRenderThread","Ignoring image due to different context at "
											+ (bb.getPts()*mStreamManager.getStreamClockRatio(0)));
								}
							}
						} 
					} finally {
						// Released in finally so the render thread's acquire returns even if
						// drawing throws.
						waitLock.release();
					}

				}

			});
			// wait until the UI thread has handled the frame
			try {
				waitLock.acquire();
			} catch (InterruptedException e1) {
				e1.printStackTrace();
			}

		}

		Thread.yield();
	}

	/**
	 * Shows the final bitmap and then clears the display reference on the UI thread, after which
	 * render() posts nothing.
	 */
	public void detachedFromView(final Bitmap finalBitmap) {

		ImageView v = mDisplay;
		if (v != null) {
			v.post(new Runnable() {

				@Override
				public void run() {
					mDisplay.setImageBitmap(finalBitmap);
					mDisplay.invalidate();
					setDisplay(null);
				}
			});
		}
	}

	/**
	 * Blocks the caller until the UI thread has cleared the image. Called on the UI thread itself,
	 * it could not return, because the posted runnable would queue behind it.
	 */
	public void resolutionChanged() {

		final Semaphore waitLock = new Semaphore(0);
		
		mDisplay.post(new Runnable() {

			@Override
			public void run() {
				mDisplay.setImageBitmap(null);
				waitLock.release();
			}
		});
		
		try {
			waitLock.acquire();
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Unlike resolutionChanged, this only posts and returns without waiting.
	 */
	public void closingSetLastImage(final Bitmap bitmap) {
		if (mDisplay != null) {
			mDisplay.post(new Runnable() {

				@Override
				public void run() {

					if (mLogControl.shouldLog(Log.WARN)){
						Log.d(LOG_TAG, "setting last image");
					}
					mDisplay.setImageBitmap(bitmap);

					if (mLogControl.shouldLog(Log.WARN)){
						Log.v(LOG_TAG, "last image set");
					}
				}
			});
		}

	}

}
