package com.dordatec.videoplayer;

/**
 * DTO class holds audio information - original pts and pointer to the audio data.
 *
 */
class AudioData {
	/**
	 * Presentation timestamp of this audio chunk.
	 */
	public long pts;
	public byte [] buffer;
	/**
	 * Number of valid bytes in buffer, which may be shorter than the array.
	 */
	public int length;
	public int serial;
	public StreamManagerSegmentContext context;
}
