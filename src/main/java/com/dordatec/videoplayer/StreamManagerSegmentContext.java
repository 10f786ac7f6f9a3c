/*
 * Tags a playback segment with a process-wide unique key so frames and packets can be matched to
 * the segment current when they were made. Identity depends only on the key, not on speed or start
 * time.
 */
package com.dordatec.videoplayer;

import java.util.concurrent.atomic.AtomicInteger;

public class StreamManagerSegmentContext {

	private final int mKey;
	private float mCurrentSpeed;
	private float mCurrentExpectedStartInSeconds;
	
	private static AtomicInteger msIndexProvider = new AtomicInteger(0);
	
	public StreamManagerSegmentContext(float currentSpeed, float currentExpectedStart) {
		// The shared AtomicInteger gives each instance a distinct key even across threads; the
		// first key is 1.
		mKey = msIndexProvider.addAndGet(1);
		mCurrentSpeed = currentSpeed;
		mCurrentExpectedStartInSeconds = currentExpectedStart;
	}

	public boolean isSameSegment(StreamManagerSegmentContext o) {
		
		// Speed and start time are ignored, so a context whose speed was later changed still
		// matches itself.
		return ((o.mKey == mKey));
	}
	
	@Override
	public String toString() {
		return "C" + mKey + ";S=" + mCurrentSpeed; 
	}

	public float getCurrentSpeed() {
		return mCurrentSpeed;
	}

	public void setCurrentSpeed(float currentSpeed) {
		mCurrentSpeed = currentSpeed;
	}

	public float getCurrentExpectedStartInSeconds() {
		
		return mCurrentExpectedStartInSeconds;
	}
}
