/*
 * Running mean of samples under a title, giving -1 until a sample is added.
 */
package com.dordatec.videoplayer;

public class Stat {

	private double mTotal;
	private double mCount;
	private String mTitle;

	Stat(String title) {
		mTitle = title;
	}

	public void addSample(double sample) {
		mCount++;
		mTotal += sample;
	}

	public double getAvg() {
		if (mCount == 0) {
			return -1;
		} else {
			return (mTotal / mCount);
		}
	}

	public String getTitle() {
		return mTitle;
	}

	@Override
	public String toString() {
		return mTitle + " " + getAvg();
	}
}
