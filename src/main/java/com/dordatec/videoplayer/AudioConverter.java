/*
 * Wraps a native audio conversion context from the ffmpegutils library. The constructor stores a
 * gain offset as a fraction, numerator over denominator, with a default of 0/1. init then builds
 * the native context from sample rate, channel count and that fraction. convert and destroy pass
 * the stored handle to the native side.
 */
package com.dordatec.videoplayer;

public class AudioConverter {

	/**
	 * Native handle returned by createContext; 0 means init has not run or has failed.
	 */
	private int mContext = 0;
	private int mAudioGainOffsetNum = 0;
	private int mAudioGainOffsetDen = 1;
	
	static {
        System.loadLibrary("ffmpegutils");
    }
	
	public AudioConverter(int audioGainOfsetNum, int audioGainOfsetDen) {
		mAudioGainOffsetNum = audioGainOfsetNum;
		mAudioGainOffsetDen = audioGainOfsetDen;
	}
	
	public boolean init(int samplesRate, int numChannels) {
		mContext = createContext(samplesRate, numChannels, mAudioGainOffsetNum, mAudioGainOffsetDen);
		// createContext signals failure by returning 0, so false here means convert has no usable
		// context.
		return (mContext != 0);
	}
	
	public void destroy() {
		deleteContext(mContext);
	}
	
	public int convert(short [] inbuffer, int inLength, byte [] outBuffer, int [] outBufferLength, boolean mute) {
		convert(mContext, inbuffer, inLength, outBuffer, outBufferLength, mute);
		return -1;
	}
	
	private static native int createContext(int samplesRate, int numChannels, int audioGainOfsetNum, int audioGainOfsetDen);
	
	private static native void deleteContext(int context);
	
	private static native void convert(int context, short [] inbuffer, int inLength, byte [] outBuffer, int [] outBufferLength, boolean mute);
}
