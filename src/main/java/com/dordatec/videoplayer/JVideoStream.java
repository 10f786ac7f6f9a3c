/*
 * Wraps a native stream context, reached through an int handle, behind null-checked Java methods.
 * The static block loads the ffmpegutils library and sets up its infrastructure once per class
 * load. A caller runs init(), then openURL, then reads and decodes packets (readPacket,
 * decodePacket, decodeSingleAudioPacket), and ends with close(). Most methods that need the handle
 * first check mPointer and return a default such as 0 or -1 when it is 0. Packet handles are
 * passed around as plain ints and freed through freePacket.
 */
package com.dordatec.videoplayer;

import android.graphics.Bitmap;
import android.util.Log;

import java.io.IOException;

public class JVideoStream {

	public static final int PACKET_TYPE_VIDEO = 0;
	public static final int PACKET_TYPE_AUDIO = 1;

	/**
	 * Native context handle; 0 means nativeInit has not run or freeStream returned 0.
	 */
	private int mPointer;
	private boolean mStreamRunning;

	static {
		// Loading the library must come before nativeInitVideoInfra, the first native call, or the
		// call cannot be linked.
		Log.d("JVideoStream", "Before loading native lib");
		System.loadLibrary("ffmpegutils");
		Log.d("JVideoStream", "after loading native lib");
		nativeInitVideoInfra();
		Log.d("JVideoStream", "after initializing native lib");
	}

	public JVideoStream() {
		mPointer = 0;
		mStreamRunning = false;
	}

	public void handleCommands() {
		if (mPointer != 0) {
			handleCommands(mPointer);
		}
	}

	public void streamPause() {
		pauseStream(mPointer);
	}

	public void streamResume() {
		resumeStream(mPointer);
	}

	public void jumpTo(int jump) {
		if (mPointer != 0) {
			Log.i("JVideoStream", "Before streamJumpTo " + jump);
			streamJumpTo(mPointer, jump);
		}
	}

	public void changeStreamSpeed(float speed) {
		if (mPointer != 0) {
			Log.i("JVideoStream", "Before changeStreamSpeed to" + speed);
			changeStreamSpeed(mPointer, speed);
		}
	}

	/**
	 * The static native takes a context argument, and 0 is passed, so this works without an open
	 * stream.
	 */
	public boolean isKeyFrame(int packet) {
		return isKeyFrame(packet, 0);
	}

	public void freePacket(int packet) {
		freeSinglePacket(packet);
	}

	/**
	 * ExceptionInInitializerError is thrown here only when nativeInit returned 0.
	 */
	private void validate() {
		if (mPointer == 0) {
			throw new ExceptionInInitializerError("mPointer is 0, stream is not initialized or was freed");
		}
	}

	/**
	 * A second call on an open stream only logs. If nativeInit yields 0, validate throws and
	 * mPointer stays 0, so init can be called again.
	 */
	public void init() {
		if (mPointer == 0) {
			mPointer = nativeInit();

			validate();
		} else {
			Log.i("ffmpeg", "trying to init an open stream!!!");
		}
	}

	public void close() {
		if (mPointer != 0) {
			mStreamRunning = false;
			// mPointer takes freeStream's return value, so later calls treat the stream as closed
			// only if that native returns 0.
			mPointer = freeStream(mPointer);
		} else {
			Log.i("ffmpeg", "tried to close an already closed stream");
		}
	}

	public int[] openURL(String fileName, boolean shouldOpenVideo, boolean shouldOpenAudio)
			throws CantOpenVideoException, CantOpenAudioException, IOException {
		// A frameRate of -1 is passed when the caller gives none.
		return openURL(fileName, shouldOpenVideo, shouldOpenAudio, -1);
	}

	/**
	 * Call after init(), because mPointer is passed to the native code as it is. The flags reach
	 * native code as 1 or 0.
	 */
	public int[] openURL(String fileName, boolean shouldOpenVideo, boolean shouldOpenAudio, int frameRate)
			throws CantOpenVideoException, CantOpenAudioException, IOException {
		mStreamRunning = true;
		return openFile(mPointer, fileName, shouldOpenVideo ? 1 : 0, shouldOpenAudio ? 1 : 0, frameRate);
	}

	public int readPacket(int[] outPacketData) {
		return readSinglePacket(mPointer, outPacketData);
	}

	public float onGetFramesPerSec() {
		if (mPointer != 0) {
			return getFramesPerSec(mPointer);
		} else {
			return -1;
		}
	}

	/**
	 * The packet is freed after decoding whatever res is, so the caller must not free or reuse
	 * that handle afterwards.
	 */
	public int decodePacket(int packet, Bitmap bitmap) {
		int res = decodeSinglePacket(packet, mPointer, bitmap);

		freePacket(packet);

		return res;
	}

	/**
	 * Returns -1 with no context. Unlike decodePacket, this does not free the packet.
	 */
	public int decodeSingleAudioPacket(final int packet, final byte[] outByteArray, final int[] outArgs) {
		return (mPointer != 0) ? decodeSingleAudioPacket(packet, mPointer, outByteArray, outArgs) : -1;
	}

	/**
	 * With no context the result is -1 by -1; otherwise height and width come from two separate
	 * native calls.
	 */
	public StreamResolution getStreamResolution() {
		StreamResolution res = new StreamResolution(-1, -1);
		if (mPointer != 0) {
			res.setHeight(getStreamHeight(mPointer));
			res.setWidth(getStreamWidth(mPointer));
		}

		return res;
	}

	/**
	 * From here to getAudioTimebase each getter returns 0 when there is no context, and the native
	 * value otherwise.
	 */
	public double getStreamTimeStamp() {
		return (mPointer != 0) ? getCurrentStreamTs(mPointer) : 0;
	}

	public double getBitrate() {
		return (mPointer != 0) ? getBitrate(mPointer) : 0;
	}

	public long getPacketMts(int packet) {
		return getPtsOfPacket(packet);
	}

	public void setStreamJumpType(StreamJumpType type) {
		if (mPointer != 0) {
			setStreamJumpType(mPointer, type.getValue());
		}
	}

	public double getStreamDelayFactor() {
		return (mPointer != 0) ? getStreamDelayFactor(mPointer) : 0;
	}

	public int getLastDecodeTime() {
		return (mPointer != 0) ? getLastDecodeTime(mPointer) : 0;
	}

	public int getStreamJumpOffset() {
		return (mPointer != 0) ? getStreamJumpOffset(mPointer) : 0;
	}

	public double getFrameDuration() {
		return (mPointer != 0) ? getFrameDuration(mPointer) : 0;
	}

	public int getTicksPerFrame() {
		return (mPointer != 0) ? getTicksPerFrame(mPointer) : 0;
	}

	public int getAudioEncoding() {
		return (mPointer != 0) ? getAudioEncoding(mPointer) : 0;
	}

	public int getAudioNumOfChannels() {
		return (mPointer != 0) ? getAudioNumOfChannels(mPointer) : 0;
	}

	public int getAudioSampleRate() {
		return (mPointer != 0) ? getAudioSampleRate(mPointer) : 0;
	}

	public double getStreamClockRatio(int streamIndex) {
		return (mPointer != 0) ? getStreamClockRatio(mPointer, streamIndex) : 0;
	}

	public double getAudioTimebase() {
		return (mPointer != 0) ? getAudioTimebase(mPointer) : 0;
	}

	public boolean doesHaveAudioStream() {
		// A nonzero native result means true, so 2 gives true just as 1 does.
		return (mPointer != 0) && (doesHaveAudio(mPointer) == 0 ? false : true);
	}

	/**
	 * Static, so it needs no context; LatencyMeasurer takes its render timestamps from it.
	 */
	public static long getTimeStamp() {
		return getCurrentTS();
	}

	private static native void nativeInitVideoInfra();

	public native double getCurrentAVTimestamp();

	public static native long getCurrentTS();

	private native int readSinglePacket(int pointer, int[] outPacketData);

	private native void streamJumpTo(int pointer, int jump);

	private native void freeSinglePacket(int packetPointer);

	private native int nativeInit();

	private native int[] openFile(int pointer, String filename, int shouldOpenVideo, int shouldOpenAudio, int frameRate)
			throws CantOpenVideoException, CantOpenAudioException, IOException;

	private native int freeStream(int pointer);

	private native void drawFrame(int pointer, Bitmap bmp);

	private native int decodeSinglePacket(int packet, int pointer, Bitmap bmp);

	private native int decodeSingleAudioPacket(int packet, int pointer, byte[] outByteArray, int[] outArgs);

	private native long getPtsOfPacket(int packet);

	private native int getStreamHeight(int pointer);

	private native int getStreamWidth(int pointer);

	private native float getFramesPerSec(int pointer);

	private native double getBitrate(int pointer);

	private native void onResolutionChanged(int pointer);

	private static native boolean isKeyFrame(int packet, int pointer);

	private native double getCurrentStreamTs(int pointer);

	private native int setStreamJumpType(int pointer, int type);

	private native double getStreamDelayFactor(int pointer);

	private native void pauseStream(int pointer);

	private native void resumeStream(int pointer);

	private native int getLastDecodeTime(int pointer);

	private native int getStreamJumpOffset(int pointer);

	private native float getFrameDuration(int pointer);

	private native int getTicksPerFrame(int pointer);

	private native int getAudioEncoding(int pointer);

	private native int getAudioNumOfChannels(int pointer);

	private native int getAudioSampleRate(int pointer);

	private native double getStreamClockRatio(int pointer, int streamIndex);

	private native double getAudioTimebase(int pointer);

	private native int doesHaveAudio(int pointer);

	private native void resetVideoStream(int pointer);

	private native void setLogMessages(int pointer, int enabled);

	private native void handleCommands(int pointer);

	private native void changeStreamSpeed(int pointer, float speed);

	private native void setStreamProbeSize(int size);

	private native double getStreamDuration(int pointer);

	public void resetVideoStream() {
		if (mPointer != 0) {
			resetVideoStream(mPointer);
		}
	}

	public void onResolutionChangedHandler() {
		if (mPointer != 0) {
			onResolutionChanged(mPointer);
		}
	}

	public void setLogMessages(boolean shouldLog) {
		if (mPointer != 0) {
			// The boolean reaches native code as 1 or 0.
			setLogMessages(mPointer, shouldLog ? 1 : 0);
		}
	}

	/**
	 * The probe size goes to native code whether or not a context exists.
	 */
	public void setProbeSize(int probeSize) {
		setStreamProbeSize(probeSize);
	}

	/**
	 * Returns -1 here with no context, unlike the getters above, which return 0.
	 */
	public double getStreamDuration() {
		if (mPointer != 0) {
			return getStreamDuration(mPointer);
		}
		return -1;
	}
}
