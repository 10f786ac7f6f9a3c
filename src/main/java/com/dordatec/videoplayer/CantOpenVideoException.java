/*
 * Checked exception with the four standard Exception constructors, for a video stream that cannot
 * be opened.
 */
package com.dordatec.videoplayer;

public class CantOpenVideoException extends Exception {

	public CantOpenVideoException() {
		super();
	}

	public CantOpenVideoException(String detailMessage, Throwable throwable) {
		super(detailMessage, throwable);
	}

	public CantOpenVideoException(String detailMessage) {
		super(detailMessage);
	}

	public CantOpenVideoException(Throwable throwable) {
		super(throwable);
	}

}
