/*
 * A blocking packet queue that also tracks the span of presentation timestamps it holds. mLastTime
 * keeps the pts of the newest packet put. It resets to 0 when take leaves the queue empty.
 */
package com.dordatec.videoplayer;

import java.util.concurrent.LinkedBlockingQueue;

public class PacketQueue extends LinkedBlockingQueue<StreamPacket> {

	private static final long serialVersionUID = -6739399245626439468L;
	private long mLastTime = 0;

	@Override
	public void put(StreamPacket e) throws InterruptedException {
		mLastTime = e.getPts();

		super.put(e);
	}

	@Override
	public StreamPacket take() throws InterruptedException {
		StreamPacket ret = super.take();

		StreamPacket next = super.peek();
		if (next == null) {
			mLastTime = 0;
		}

		return ret;
	}

	/**
	 * The absolute difference between the newest pts and the head pts. A head of 1000 and a last
	 * put of 4000 give 3000, and the result is 0 when the queue is empty.
	 */
	public long getTotalPacketTimeInQueue() {
		StreamPacket firstPacket = super.peek();

		if (firstPacket != null) {
			if (mLastTime - firstPacket.getPts() < 0) {
				return firstPacket.getPts() - mLastTime;

			} else {
				return mLastTime - firstPacket.getPts();
			}
		} else {
			return 0;
		}

	}
}
