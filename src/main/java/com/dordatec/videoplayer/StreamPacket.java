/*
 * Holds a packet reference as an int together with its pts, an extra timestamp and the segment
 * context it belongs to. The context is fixed at construction; the other fields can be changed.
 */
package com.dordatec.videoplayer;

public class StreamPacket {
	
	private int mPacketPtr;
	private long mPts;
	private long mExtraTimetamp;
	private final StreamManagerSegmentContext mSegmentContext;

	public StreamPacket(int packetPtr, long pts, long imagePTS, StreamManagerSegmentContext context) {
		mPacketPtr = packetPtr;
		mPts = pts;
		mExtraTimetamp = imagePTS;
		mSegmentContext = context;
	}
	
	public StreamPacket(int packetPtr, long pts, StreamManagerSegmentContext context) {
		// The extra timestamp defaults to 0 when none is given.
		this(packetPtr, pts, 0, context);
	}

	public int getPacketPtr() {
		return mPacketPtr;
	}

	public long getPts() {
		return mPts;
	}
	
	public void setPacketPtr(int packetPtr) {
		mPacketPtr = packetPtr;
	}

	public void setPts(long pts) {
		mPts = pts;
	}

	public void setExtra(long ptsTimeStamp) {
		mExtraTimetamp = ptsTimeStamp;
	}

	public long getExtra() {
		return  mExtraTimetamp;
	}

	public StreamManagerSegmentContext getContext() {
		return mSegmentContext;
	}

	
}
