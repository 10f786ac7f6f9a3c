/*
 * Estimates latency between receiving and rendering from two ring buffers of timestamps that share
 * one lock. Network timestamps and render timestamps are written at two independent indexes.
 * getAverage pairs the slots by index.
 */
package com.dordatec.videoplayer;

public class LatencyMeasurer {

	private Object mLock;
	private int mNumOfSampleFrames = 10;
	private static final int FRAME_NUM = 10;
	private int mCurrFreeFromNetwork = 0;
	private int mCurrFreeRendered = 0;
	private int mFilled = 0;
	private long[] mFromNetworkTs;
	private long[] mRenderedTs;

	public LatencyMeasurer() {
		mFromNetworkTs = new long[mNumOfSampleFrames];
		mRenderedTs = new long[mNumOfSampleFrames];
		mLock = new Object();
	}

	/**
	 * Resizing drops every earlier sample and resets both write indexes; it holds the same lock as
	 * the other methods.
	 */
	public void setNumberOfSampleFrames(int size) {
		synchronized (mLock) {
			mNumOfSampleFrames = size;

			mCurrFreeFromNetwork = 0;
			mCurrFreeRendered = 0;
			mFilled = 0;

			mFromNetworkTs = new long[mNumOfSampleFrames];
			mRenderedTs = new long[mNumOfSampleFrames];
		}
	}

	private long onGetTimestamp() {
		return JVideoStream.getTimeStamp();
	}

	public void onNewNetworkEntery(long ts) {
		synchronized (mLock) {
			mFromNetworkTs[mCurrFreeFromNetwork] = ts;
			// The -1 marks this slot as not yet rendered, so getAverage skips it until
			// onFrameRendered writes into the same slot.
			mRenderedTs[mCurrFreeFromNetwork] = -1;
			mCurrFreeFromNetwork++;

			if (mCurrFreeFromNetwork == mNumOfSampleFrames) {
				mCurrFreeFromNetwork = 0;
			}
		}
	}

	public void onFrameRendered() {
		synchronized (mLock) {
			mRenderedTs[mCurrFreeRendered] = onGetTimestamp();
			mCurrFreeRendered++;
			// mFilled counts render writes only and stops at the buffer size, so after 10 renders
			// on the default size every slot is averaged.
			if (mFilled < mNumOfSampleFrames) {
				mFilled++;
			}

			if (mCurrFreeRendered == mNumOfSampleFrames) {
				mCurrFreeRendered = 0;
			}
		}
	}

	/**
	 * Averages rendered minus network time over the first mFilled slots that are not -1. Slots
	 * holding 100 and 140 against 60 and 80 give (40+60)/2 = 50. When no slot qualifies, 0.0/0
	 * gives NaN.
	 */
	public double getAverage() {
		synchronized (mLock) {
			int counter = 0;
			double sum = 0;

			for (int i = 0; i < mFilled; ++i) {
				if (mRenderedTs[i] != -1) {
					sum += mRenderedTs[i] - mFromNetworkTs[i];
					counter++;
				}
			}

			return sum / counter;
		}
	}
}
