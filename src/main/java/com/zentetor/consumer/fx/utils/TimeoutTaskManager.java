/*
 * Checks a wall-clock timeout. The clock starts at construction, setTimeout changes only the
 * limit, and isTimeout turns true once strictly more than the limit has passed.
 */
package com.zentetor.consumer.fx.utils;

public class TimeoutTaskManager {

	public static final int TIMEOUT = 30 * 1000;

	private int mTimeout = TIMEOUT;
	private long mStartTime;

	public TimeoutTaskManager() {
		mStartTime = System.currentTimeMillis();
	}

	public void setTimeout(int timeoutInMillis) {
		mTimeout = timeoutInMillis;
	}

	public boolean isTimeout() {
		long currentTime = System.currentTimeMillis();
		long elapsTime = currentTime - mStartTime;
		if (elapsTime > mTimeout) {
			return true;
		} else {
			return false;
		}
	}
}
