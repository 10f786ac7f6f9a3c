/*
 * Plays decoded PCM buffers through an AudioTrack and keeps the playback clocks in step with them.
 * initRun opens a streaming track matched to the stream's sample rate, channel count and sample
 * size, and computes the byte rate. Each runLoop call blocks for the next decoded buffer, signals
 * the decoder lock, sets the audio clock from the buffer's pts, serial and context, and syncs the
 * external clock to it. After any pause has passed, the buffer is written to the track only at
 * normal speed with audio unmuted; otherwise the thread sleeps for the buffer's duration at the
 * current speed. Every buffer taken from the queue, whether played or skipped, goes back to the
 * recycle queue, and completeRun stops the track.
 */
package com.dordatec.videoplayer;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.util.Log;

import java.util.concurrent.LinkedBlockingQueue;

public class StreamManagerAudioRenderRunnable extends StreamManagerRunnerBase {

	// Buffer to return for the next available audio data
	private LinkedBlockingQueue<AudioData> mDecodedAudioQueue;
	private LinkedBlockingQueue<AudioData> mRecycletron;

	private AudioTrack mAudioTrack;
	private double mLastRunRime;
	/**
	 * Bytes of PCM per second of audio, set in initRun. The muted path uses it to turn a buffer
	 * length into a sleep time.
	 */
	private double mBytesPerSecond;
	/**
	 * mSamples counts loop iterations and mTimeTotal sums their durations in nanoseconds. Together
	 * they give the average logged in completeRun.
	 */
	private long mSamples;
	private long mTimeTotal;
	private int mOriginalSamplerRate;
	
	public StreamManagerAudioRenderRunnable(StreamManager mgr, ThreadManager tmgr, LogControl log, LinkedBlockingQueue<AudioData> mDecodedAudioQueue, LinkedBlockingQueue<AudioData> mRecycletron) {
		super (mgr, tmgr, log);
		this.mDecodedAudioQueue = mDecodedAudioQueue;
		this.mRecycletron = mRecycletron;
	}

	@Override
	protected boolean initRun() {

		if (mLogControl.shouldLog(Log.WARN))
			Log.i("AudioRenderThread", "Start");
		
		final int aChannels = mStreamManager.getMjVideoStream().getAudioNumOfChannels();
		if (aChannels!=1 && aChannels !=2)
			if (mLogControl.shouldLog(Log.INFO))
				Log.w("AudioRenderThread", "run() , # channels not supported will default to 2. provided="+aChannels);
		final int aEncoding = mStreamManager.getMjVideoStream().getAudioEncoding();
		// Any channel count other than 2 is configured as mono.
		final int channelConfig = aChannels==2?AudioFormat.CHANNEL_OUT_STEREO:AudioFormat.CHANNEL_OUT_MONO;
		
		mOriginalSamplerRate = mStreamManager.getMjVideoStream().getAudioSampleRate();
		
		int minAudioTrackBufferSize =
				AudioTrack.getMinBufferSize(mOriginalSamplerRate,
						channelConfig,
						aEncoding==16?AudioFormat.ENCODING_PCM_16BIT:AudioFormat.ENCODING_PCM_8BIT);
		
		// The track runs in streaming mode with the platform minimum buffer size, and runLoop
		// feeds it one decoded buffer at a time.
		mAudioTrack = new AudioTrack(AudioManager.STREAM_MUSIC, 
				mOriginalSamplerRate, 
				channelConfig, 
				aEncoding==16?AudioFormat.ENCODING_PCM_16BIT:AudioFormat.ENCODING_PCM_8BIT, 
				minAudioTrackBufferSize,
				AudioTrack.MODE_STREAM);

		// For example, 44100 Hz stereo 16-bit gives 44100 * 2 * 2 = 176400 bytes per second.
		mBytesPerSecond = mOriginalSamplerRate * (aChannels==1?1:2) * (aEncoding/8);
		
		mLastRunRime =0;
		mTimeTotal = 0;
		mSamples =0;
		
		if (mLogControl.shouldLog(Log.INFO))
			Log.i("AudioRenderThread", 
				"Opened audio track @ "+mStreamManager.getMjVideoStream().getAudioSampleRate()+" hz "+ 
						(aChannels==2 ? " Stereo ":" Mono ")+
						(aEncoding==16? "16 bit":"8 bit") +
						" bps="+mBytesPerSecond);
		
		
		return true;
	}

	@Override
	protected void completeRun() {
		
		// close the player
		mAudioTrack.stop();
		
		// The average loop time, in nanoseconds.
		if (mLogControl.shouldLog(Log.INFO))
			Log.v("AudioRenderThread", "Avg is " + (((double)mTimeTotal)/(double)mSamples));
		if (mLogControl.shouldLog(Log.WARN))
			Log.i("AudioRenderThread", "End");
	}

	@Override
	protected boolean runLoop() {
		// The timestamp is captured before blocking on the queue, so the audio clock below is set
		// with the time the loop started rather than the time data arrived.
		double curTime =mStreamManager.getMjVideoStream().getCurrentAVTimestamp();
		long startLoopTime = System.nanoTime();
		
		if (mLastRunRime != 0) {
			if (mLogControl.shouldLog(Log.INFO))
				 Log.v("AudioRenderThread", "dt -> " + ((curTime-mLastRunRime)/1000000));
		}
		
		AudioData playing = null;
		
		try {
			if (mLogControl.shouldLog(Log.INFO))
				 Log.v("AudioRenderThread", "Elements in q=" + mDecodedAudioQueue.size());
			if (mLogControl.shouldLog(Log.INFO))
				 Log.v("AudioRenderThread", "Waiting for decoded audio");
			// Blocks until the decoder queues a buffer. An interrupt leaves playing null, so the
			// iteration only records its timing.
			playing = mDecodedAudioQueue.take();
			if (mLogControl.shouldLog(Log.INFO))
				 Log.v("AudioRenderThread", "DONE Waiting for decoded audio");
			if (playing == null) {
				return true;
			}
			if (!super.isRunning()) {
				return true;
			}
			
			// Audio Decoder is waiting for release of some buffers
			// This is the player thread that releases them so we have to deactivate the lock.
			mStreamManager.getAudioDecoderLock().conditionChanged();

			long afterDecodeTime = System.nanoTime();
			
			if (mLogControl.shouldLog(Log.INFO))
				Log.v("AudioRenderThread", "Start iteration till got packet "  + ((afterDecodeTime-startLoopTime)/1000000.0));
		} catch (InterruptedException e) {
			// some queue operation was interrupted, which means we have some external requester of releaser...
		}
		
		if (mLogControl.shouldLog(Log.INFO))
			Log.v("AudioRenderThread", "got a buffer");
		// The clocks are updated before the pause wait and the context check, so they take this
		// buffer's pts even if it is later skipped.
		if (playing != null) {
			
			// notify the base clock of the next play of a buffer...
			mStreamManager.getAudioClock().setClockAt(
					playing.pts, 
					playing.serial, 
					curTime, 
					playing.context);
			mStreamManager.getExternalClock().syncToSlave(mStreamManager.getAudioClock());
			
			boolean loggedPause = false;
			// A paused stream holds this buffer here, polling every 10 ms until resume or stop.
			while ((super.isRunning() && mStreamManager.getIsStreamPaused())) {
				if (!loggedPause && mLogControl.shouldLog(Log.INFO))
					Log.v("AudioRenderThread", "Pause loop started");
				
				loggedPause = true;
				
				try {
					Thread.sleep(10);
				} catch (InterruptedException e) {
					// nothing we can do here
					e.printStackTrace();
				}
			}
			
			if (loggedPause && mLogControl.shouldLog(Log.INFO)) {
				Log.v("AudioRenderThread", "Pause loop done. About to play " + playing.length + " bytes");
			}
			long playStartTs = System.nanoTime();
			
			// check context
			
			StreamManagerSegmentContext curContext = mStreamManager.getCurrentContext();
			
			// Buffers decoded for a different segment context are not played, but they are still
			// recycled below.
			if (playing.context.isSameSegment(curContext)) { 
				// TODO: investigate integration of a method that will merge/remove samples instead of cutting entire frames, to
				//			keep speech pitch constant while increasing ff pace
				
				double speed = mStreamManager.getCurrentContext().getCurrentSpeed(); 
				// The byte rate scaled by playback speed, used as the drain rate on the muted
				// path.
				int writeSize = (int)(mBytesPerSecond * speed);
				// Muted unless the stream is unmuted and speed is exactly 1.0, so any other speed
				// plays silence instead of pitch-shifted audio.
				boolean muteAudio = !mStreamManager.getMuteAudioStream() && speed == 1.0f?false:true;
				if (muteAudio) {
					if (mLogControl.shouldLog(Log.INFO))
						Log.v("AudioRenderThread", "mute , speed="+speed);
							
					// estimate time for current frame to play at current speed and sleep.
					long sleepDuration = (long)(playing.length * 1000.0 / writeSize);
					try {
						Thread.sleep(sleepDuration);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				} else {
					// The track is started, given this buffer through a blocking stream-mode
					// write, and stopped again for each buffer.
					mAudioTrack.play();
					mAudioTrack.write(playing.buffer, 0, playing.length);
					mAudioTrack.stop();
				}
				
				if (mLogControl.shouldLog(Log.INFO))
					Log.v("AudioRenderThread", "took me "+((System.nanoTime()-playStartTs)/1000000.0)+" for " + playing.length + " (est="+(playing.length/writeSize)+")");
			} else {
				if (mLogControl.shouldLog(Log.INFO))
					Log.d("AudioRenderThread", "Ignoring audio data due to different context, " + playing.context + " VS " + curContext);
			}
			
			// release the buffer back to pool
			mRecycletron.add(playing);
			if (mLogControl.shouldLog(Log.INFO))
				Log.v("AudioRenderThread", "Done " + mRecycletron.size() + " recycled " + mDecodedAudioQueue.size() + " on queue");
		}
		
		// Kept for the next iteration's dt log.
		mLastRunRime = curTime;

		long tmp = System.nanoTime() - startLoopTime;
		
		// Accumulates the whole iteration's time, including waits and pauses, into the average
		// reported at completion.
		mTimeTotal += tmp;
		mSamples ++;
		
		if (mLogControl.shouldLog(Log.INFO))
			Log.v("AudioRenderThread", "took me "+(tmp/1000000.0));
		
		
		return true;
	}


	@Override
	public void stopping() {
		
		
	}

	public void speedChanged () {
		
	}
}
