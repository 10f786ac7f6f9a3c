/*
 * Turns compressed audio packets into PCM buffers on a worker thread. getNextAudioPacket pulls
 * packets from the shared packet queue, skips empty ones, and frees the native packet of any that
 * belong to a different segment context. runLoop then decodes each packet into an AudioData buffer
 * stamped with pts, context and a running serial, and adds it to the decoded queue. Both queues
 * are exposed through getters, so a consumer can drain decoded buffers and hand spent ones back to
 * the recycle queue; runLoop takes from that queue before it allocates. jumpingInTime moves every
 * pending decoded buffer back to the recycle queue.
 */
package com.dordatec.videoplayer;

import android.media.AudioFormat;
import android.media.AudioTrack;
import android.util.Log;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

public class StreamManagerAudioDecodeRunnable extends StreamManagerRunnerBase {

	private final static String LOG_TAG = StreamManagerAudioDecodeRunnable.class.getSimpleName();
	
	// Buffer to return for the next available audio data
	private final BufferedPacketQueue mAudioPacketQueue;
	/**
	 * Decoded buffers ready for playback, in decode order. The queue is unbounded, so add in
	 * runLoop never blocks.
	 */
	private final LinkedBlockingQueue<AudioData> mDecodedAudioQueue;
	
	/**
	 * Pool of spent AudioData buffers. Buffers allocated in this class are all mBufferSize bytes,
	 * so a reused buffer has the same decode capacity as a new one.
	 */
	private final LinkedBlockingQueue<AudioData> mRecycletron;
	
	private int mBufferSize;
	/**
	 * One-element out-parameter through which decodeSingleAudioPacket reports how many bytes it
	 * wrote. It is allocated once in initRun and reused for every packet.
	 */
	private int[] mReusableBufferWritten;

	public StreamManagerAudioDecodeRunnable(StreamManager mgr, ThreadManager tmgr, LogControl log, BufferedPacketQueue audioPacketQueue) {
		super(mgr, tmgr, log);
		
		mAudioPacketQueue = audioPacketQueue;
		mDecodedAudioQueue = new LinkedBlockingQueue<AudioData>();
		
		mRecycletron = new LinkedBlockingQueue<AudioData>();
	}


	@Override
	protected void completeRun() {
		if (mLogControl.shouldLog(Log.WARN))
			Log.i("AudioDecodeThread", "Done");
	}

	@Override
	protected boolean initRun() {
		
		if (mLogControl.shouldLog(Log.WARN))
			Log.i("AudioDecodeThread", "Start");
		mReusableBufferWritten = new int[1];
		

		int aChannels = mStreamManager.getMjVideoStream().getAudioNumOfChannels();
		int aEncoding = mStreamManager.getMjVideoStream().getAudioEncoding();
		
		// audioFrame buffer
		mBufferSize =
				AudioTrack.getMinBufferSize(mStreamManager.getMjVideoStream().getAudioSampleRate(),
						aChannels==1?AudioFormat.CHANNEL_OUT_MONO:AudioFormat.CHANNEL_OUT_STEREO,
										aEncoding==16?AudioFormat.ENCODING_PCM_16BIT:AudioFormat.ENCODING_PCM_8BIT);
		// A platform minimum of 3528 bytes gives 14112-byte decode buffers. The mapping above
		// treats any channel count other than 1 as stereo and any encoding other than 16 as 8-bit
		// PCM.
		mBufferSize *=4;
		
		if (mLogControl.shouldLog(Log.WARN))
			Log.i("AudioDecodeThread", "Init values: buffersize="+mBufferSize + " channels=" + aChannels
				+ " encoding=" + aEncoding + " samplerate="+mStreamManager.getMjVideoStream().getAudioSampleRate());
		
		return true;
	}

	@Override
	protected boolean runLoop() {

		// get audioPacket 
		AudioData outData = null;
		
		if (mLogControl.shouldLog(Log.DEBUG))
			Log.v("AudioDecodeThread", "before get packet");
			
		StreamPacket audioPacket = getNextAudioPacket ();
		
		int curPacketPTR = audioPacket==null?0:audioPacket.getPacketPtr();
		// A zero pointer covers both a null packet (stop or interrupt in getNextAudioPacket) and a
		// real zero-pointer packet. Returning false reports end of stream.
		if (curPacketPTR == 0) {
			// EOS was detected (either passed from splitter or requested via seek - doesnt matter
			return false;
		} 
		
		if (mLogControl.shouldLog(Log.DEBUG))
			Log.v("AudioDecodeThread", "got packet -> pts " + (audioPacket.getPts()*mStreamManager.getStreamClockRatio(1)));
		
		// get a buffer to write to 
		if (mRecycletron.peek() == null) {
			// no buffers in recycletron, will create a new one
			
			outData = new AudioData();
			// A new buffer is allocated only when the pool was empty at the time of the peek.
			outData.buffer = new byte[mBufferSize];

			if (mLogControl.shouldLog(Log.DEBUG)) 
				Log.v("AudioDecodeThread", "new buffer packet");
		} else {
			// get a buffer from the recycletron
			try {
				// take can still block if the pool was emptied after the peek. On interrupt this
				// call returns true without decoding the packet.
				outData = mRecycletron.take();
				
				if (mLogControl.shouldLog(Log.DEBUG)) 
					Log.v("AudioDecodeThread", "got recycled buffer");
				
			} catch (InterruptedException e) {
				// thread was stopped and wascontinued with null
				return true;
			}
		}
		
		outData.context = audioPacket.getContext();
		
		// capture timestamp
		outData.pts = mStreamManager.getMjVideoStream().getPacketMts(curPacketPTR);
					
		if (mLogControl.shouldLog(Log.DEBUG))
			Log.v("AudioDecodeThread", "before decode");

		// decode and write parameter will be filled with actual size
		mStreamManager.getMjVideoStream().decodeSingleAudioPacket(curPacketPTR, outData.buffer, mReusableBufferWritten);
		
		if (mLogControl.shouldLog(Log.DEBUG))
			Log.d("AudioDecodeThread", "after decode written " + mReusableBufferWritten[0] + "/" + mBufferSize);
		
		// set length and serial
		outData.length = mReusableBufferWritten[0];
		// The serial is read and then incremented through the manager, so consecutive decoded
		// buffers carry consecutive serials.
		outData.serial = mStreamManager.getAudioSerial();
		mStreamManager.setAudioSerial(outData.serial + 1);
		
		// queue it
		if (mLogControl.shouldLog(Log.DEBUG))
			Log.v("AudioDecodeThread", "before queue push");
		
		mDecodedAudioQueue.add(outData);

		if (mLogControl.shouldLog(Log.DEBUG))
			Log.v("AudioDecodeThread", "queued");

		// DONE
		return true;
	}

	public StreamPacket getNextAudioPacket () {

		try {
			
			// Spins without sleeping until the manager allows a take from this queue or the runner
			// stops.
			while (!mStreamManager.canTakeFromQueue(false,  mAudioPacketQueue) &&
					super.isRunning()) 
				;
			
			if (!super.isRunning()) 
				return null;
			
			StreamPacket p;
			
			if (mLogControl.shouldLog(Log.DEBUG))
				Log.v("AudioDecodeThread", "Packet Elements in q=" + mAudioPacketQueue.size());
			
			// Blocks until a packet arrives. An interrupt lands in the catch below and yields
			// null.
			p = mAudioPacketQueue.take();
			
			if (mStreamManager.isDetachableForceNoVideo()) {
				mStreamManager.wakeupNetwork ();
			}
			
			// Null and zero-pointer packets are skipped so that only real data reaches the context
			// check. A stop while skipping returns null, which runLoop treats as end of stream.
			while (p ==null || p.getPacketPtr() == 0) {
				// if we're stopping -> return EOS
				if (!super.isRunning()) {
					return null;
				}
				
				
				p = mAudioPacketQueue.take();
				if (mStreamManager.isDetachableForceNoVideo()) {
					mStreamManager.wakeupNetwork ();
				}
			}
			
			StreamManagerSegmentContext curContext = mStreamManager.getCurrentContext();
			
			// A packet from a different segment context has its native packet freed, if the stream
			// is still available, and is replaced by a recursive fetch. That fetch repeats the
			// wait, skip and context steps.
			if (!p.getContext().isSameSegment(curContext)) {
				if (mLogControl.shouldLog(Log.DEBUG))
					Log.d("AudioDecodeThread", "Ignoring packet from a different context");
				
				// free it
				
				JVideoStream jv = mStreamManager.getMjVideoStream();
				if (jv != null) {
					jv.freePacket(p.getPacketPtr());
				}
				
				return getNextAudioPacket();
			}
				
			return p;
		} catch (InterruptedException e) {
			if (mLogControl.shouldLog(Log.DEBUG)) 
				Log.w("AudioDecodeThread", "interrupted while taking in packet queue!!!");
		}

		return null;
	}
	
	LinkedBlockingQueue<AudioData> getDecodedAudioQueue () {
		return mDecodedAudioQueue;
	}
	
	@Override
	public void stopping () {
	}
	
	/**
	 * Called when we are jumping b/w timestamps
	 */
	public void jumpingInTime () {
		// Take ALL buffer data to recycle bin
		try {
			// Drains with zero-timeout polls so nothing blocks. Every pending buffer goes back to
			// the pool instead of being played.
			while (mDecodedAudioQueue.peek() != null) {
				AudioData tmp =mDecodedAudioQueue.poll(0, TimeUnit.MILLISECONDS);
				if (tmp != null) {
					mRecycletron.add(tmp);
				}
			}
		} catch (InterruptedException e) {
			if (mLogControl.shouldLog(Log.DEBUG)) {
				Log.w(LOG_TAG, "interrupted while clearing queue at jumpingInTime");
			}
		}
		
		// Signals the decoder lock because the decoded queue changed, just as the renderer does
		// after it takes a buffer.
		mStreamManager.getAudioDecoderLock().conditionChanged();
	}
	
	public void speedChanged () {
		
	}
	
	LinkedBlockingQueue<AudioData> getRecycletron () {
		return mRecycletron;
	}
}
