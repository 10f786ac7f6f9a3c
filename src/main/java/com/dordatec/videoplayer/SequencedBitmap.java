/*
 * A decoded frame buffer: an ARGB_8888 bitmap tagged with serial, pts, validity, key-frame flag
 * and segment context.
 */
package com.dordatec.videoplayer;

import android.graphics.Bitmap;

public class SequencedBitmap {

	private int mSerial;

	private Bitmap bitmap;

	private boolean valid = false;

	private long mPts;

	private boolean mIsKeyFrame;

	private StreamManagerSegmentContext mContext;

	/**
	 * A width or height of 0 or less is raised to 1, so (0, 480) makes a 1x480 bitmap.
	 */
	public SequencedBitmap(int width, int height, long pts) {
		// bitmaps need at least 1x1 pixels
		bitmap = Bitmap.createBitmap(width <= 0 ? 1 : width, height <= 0 ? 1 : height,
				Bitmap.Config.ARGB_8888);

		mPts = pts;
	}

	public int getSerial() {
		return mSerial;
	}

	public void setSerial(int serial) {
		this.mSerial = serial;
	}

	public long getPts() {
		return mPts;
	}

	public boolean isValid() {
		return valid;
	}

	public void setValid(boolean valid) {
		this.valid = valid;
	}

	public void setPts(long newPts) {
		mPts = newPts;
	}

	public Bitmap getBitmap() {
		return bitmap;
	}

	public boolean isKeyFrame() {
		return mIsKeyFrame;
	}

	public void setIsKeyFrame(boolean isKeyFrame) {
		mIsKeyFrame = isKeyFrame;
	}

	/**
	 * Swaps in a new blank bitmap of the same size rather than clearing the pixels, and drops the
	 * context.
	 */
	public void reset() {
		if (bitmap != null) {
			bitmap = Bitmap.createBitmap(bitmap.getWidth(),
					bitmap.getHeight(), Bitmap.Config.ARGB_8888);
		}

		mContext = null;
	}

	public void setContext(StreamManagerSegmentContext context) {
		mContext = context;
	}

	public StreamManagerSegmentContext getContext() {
		return mContext;
	}
}
