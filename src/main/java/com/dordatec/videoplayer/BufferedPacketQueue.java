/*
 * Wraps a single PacketQueue and forwards every call to it unchanged. take and put can throw
 * InterruptedException, and getTotalPacketTimeInQueue reports the queue's summed packet time.
 */
package com.dordatec.videoplayer;

public class BufferedPacketQueue {

	private PacketQueue mPacketQueue;
	
	public BufferedPacketQueue(){
		mPacketQueue = new PacketQueue();
	}
	
	public StreamPacket take() throws InterruptedException {
		return mPacketQueue.take();
	}
	
	public void canTakeFromQueue(){
		
	}
	
	public void put(StreamPacket packet) throws InterruptedException {
		mPacketQueue.put(packet);
	}
	
	public long getTotalPacketTimeInQueue(){
		return mPacketQueue.getTotalPacketTimeInQueue();
	}

	public int size() {
		return mPacketQueue.size();
	}

	public StreamPacket peek() {
		return mPacketQueue.peek();
	}

	public StreamPacket poll() {
		return mPacketQueue.poll();
	}
}
