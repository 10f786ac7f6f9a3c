/*
 * Decides per thread whether to log by combining a runtime flag for each thread id with
 * compile-time defaults. The constructor copies the defaults into the runtime array. The setters
 * change only the runtime flags. shouldLog ORs the runtime flag with the default, so a default of
 * true cannot be turned off at runtime.
 */
package com.dordatec.videoplayer;

public class LogControl {

	// log values
	public static final boolean DEBUG_NETWORK = false;
	public static final boolean DEBUG_DECODER = false;
	public static final boolean DEBUG_RENDERER = false;
	public static final boolean DEBUG_LOCKS = false;
	public static final boolean DEBUG_STATISTICS = false;
	public static final boolean DEBUG_AUDIO_DECODER = false;
	public static final boolean DEBUG_AUDIO_RENDERER = false;

	public static final String NETWORK_THREAD_TAG = "NetworkThread";
	public static final String VIDEO_DECODE_THREAD_TAG = "VideoDecodeThread";
	public static final String VIDEO_RENDER_THREAD_TAG = "VideoRenderThread";
	public static final String AUDIO_RENDER_THREAD_TAG = "AudioRenderThread";
	public static final String AUDIO_DECODE_THREAD_TAG = "AudioDecodeThread";
	public static final String STATISTICS_THREAD_TAG = "StreamStatisticsThread";

	/**
	 * Thread ids index mLogThreadState and must stay in 0..THREAD_NUM-1.
	 */
	public static final int NETWORK_THREAD_ID = 0;
	public static final int VIDEO_DECODER_THREAD_ID = 1;
	public static final int VIDEO_RENDERER_THREAD_ID = 2;
	public static final int AUDIO_DECODER_THREAD_ID = 3;
	public static final int AUDIO_RENDERER_THREAD_ID = 4;
	public static final int STATISTICS_THREAD_ID = 5;

	private static final int THREAD_NUM = 6;

	private boolean[] mLogThreadState = new boolean[THREAD_NUM];
	private boolean mLowLogMessages;

	public LogControl() {
		for (int i = 0; i < THREAD_NUM; ++i) {
			mLogThreadState[i] = getStaticLog(i);
		}

		mLowLogMessages = false;
	}

	/**
	 * logTag must be 0..5, because a value outside that range indexes past the array and throws
	 * ArrayIndexOutOfBoundsException.
	 */
	public boolean shouldLog(int logTag) {
		return mLogThreadState[logTag] || getStaticLog(logTag);
	}

	public void setLowLogMessages(boolean state) {
		mLowLogMessages = state;
	}

	/**
	 * Unlike shouldLog, this ignores an out-of-range tag without doing anything.
	 */
	public void setLogMessages(boolean state, int logTag) {
		if (logTag < 0 || logTag >= THREAD_NUM) {
			return;
		}

		mLogThreadState[logTag] = state;
	}

	public void setLogMessages(boolean state) {
		for (int i = 0; i < THREAD_NUM; ++i) {
			mLogThreadState[i] = state;
		}
	}

	public boolean getLowLogMessages() {
		return mLowLogMessages;
	}

	/**
	 * Maps an id to its compile-time flag, and any unknown id gives false.
	 */
	public static boolean getStaticLog(int threadId) {
		switch (threadId) {
		case NETWORK_THREAD_ID:
			return DEBUG_NETWORK;
		case VIDEO_DECODER_THREAD_ID:
			return DEBUG_DECODER;
		case AUDIO_DECODER_THREAD_ID:
			return DEBUG_AUDIO_DECODER;
		case AUDIO_RENDERER_THREAD_ID:
			return DEBUG_AUDIO_RENDERER;
		case VIDEO_RENDERER_THREAD_ID:
			return DEBUG_RENDERER;
		case STATISTICS_THREAD_ID:
			return DEBUG_STATISTICS;
		default:
			return false;
		}
	}
}
