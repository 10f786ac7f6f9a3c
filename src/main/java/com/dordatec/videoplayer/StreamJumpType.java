/*
 * Jump modes whose int values are sent to the native setStreamJumpType.
 */
package com.dordatec.videoplayer;

public enum StreamJumpType {

	StreamJumpTypeNormal(0), StreamJumpTypeNoTSReport(1);

	private int mValue;
		
	private StreamJumpType(int value) {
		mValue = value;
	}

	public int getValue() {
		return mValue;
	}

}
