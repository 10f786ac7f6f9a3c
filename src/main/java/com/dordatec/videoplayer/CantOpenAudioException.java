/*
 * Checked exception with the four standard Exception constructors, for an audio stream that cannot
 * be opened.
 */
package com.dordatec.videoplayer;

public class CantOpenAudioException extends Exception {

	public CantOpenAudioException() {
		super();
	}

	public CantOpenAudioException(String detailMessage, Throwable throwable) {
		super(detailMessage, throwable);
	}

	public CantOpenAudioException(String detailMessage) {
		super(detailMessage);
	}

	public CantOpenAudioException(Throwable throwable) {
		super(throwable);
	}

}
