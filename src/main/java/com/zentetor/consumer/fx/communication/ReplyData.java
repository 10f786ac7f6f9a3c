/*
 * Holds the result of a reply. It is ok by default, and setting an error also marks it failed;
 * nothing sets it back to ok.
 */
package com.zentetor.consumer.fx.communication;

public class ReplyData {

	private boolean mIsOk = true;
	private String mErrorString = null;

	public boolean isOk() {
		return mIsOk;
	}

	public String getError() {
		return mErrorString;
	}

	public void setError(String error) {

		mIsOk = false;
		mErrorString = error;

	}
}
