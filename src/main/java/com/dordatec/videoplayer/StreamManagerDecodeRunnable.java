/*
 * Runs a decode loop on a worker thread: each pass takes one packet from the buffered packet
 * queue, decodes it into a bitmap from the bitmap buffer, stamps that bitmap with pts, serial,
 * key-frame flag and segment context, and advances the video clock. Each pass then sleeps so
 * frames come out at their timestamps. With audio, the gap between the video and audio clocks can
 * replace the delay. Without audio, the delay comes from the next queued packet's pts measured
 * against an anchor captured from an early frame. When the stream duration is not positive,
 * non-key packets are dropped while the queue is long. jumpingInTime and speedChanged set an
 * atomic flag that makes the next decoded frame reset that anchor.
 */
package com.dordatec.videoplayer;

import android.graphics.Bitmap;
import android.util.Log;

import java.util.concurrent.atomic.AtomicBoolean;

public class StreamManagerDecodeRunnable extends StreamManagerRunnerBase {
    /**
     * A candidate anchor frame whose speed-scaled time lies more than one second from the
     * segment's expected start is rejected, and no anchor is set from it.
     */
    private static final double START_TIMESTAMP_THRESHOLD_MILLISECONDS = 1000;
    private static final boolean DEFAULT_ENABLE_DROP_FRAMES_IN_LIVE = true;
    /**
     * Dropping of non-key packets starts once the queued time reaches 75% of the manager's max
     * buffer time.
     */
    private static final double DROP_FRAMES_AT_RATIO_FROM_MAX = 0.75;
    /**
     * Dropping stops only at or below 25%, so the gap between the two ratios keeps the mode from
     * toggling on every packet.
     */
    private static final double STOP_DROP_FRAMES_AT_RATIO_FROM_MAX = 0.25;
    /**
     * Sentinel for mMachineStartTime and mFirstTargetMilli meaning the timing anchor has not been
     * captured yet.
     */
    private static final long NOT_SET = -1;
    private final BufferedPacketQueue mPacketQueue;
    /**
     * Set when the queue crosses the upper ratio, and cleared only on the drop path once the queue
     * is at or under the lower ratio.
     */
    private boolean mDropNonKeyFrames;
    private BitmapBuffer mBitmapBuffer;
    private Stat mDecodeTime;
    /**
     * System.nanoTime of the anchor; it is reset while paused and on time jumps, so elapsed time
     * is measured from the latest resume.
     */
    private long mMachineStartTime;
    /**
     * Speed-scaled presentation time in milliseconds of the anchor frame, subtracted from each
     * next frame's time in calcDelayByNextFrame.
     */
    private double mFirstTargetMilli;
    /**
     * True only when initRun finds no positive stream duration; it gates all frame dropping in
     * getNextPacket.
     */
    private boolean mEnableDropFrames;
    /**
     * Use to reuse memory allocation We use arrays here as we pass parameters by reference
     */
    private long[] mReusableCurrPacketPts;
    /**
     * Holds the packet's extra value, which is passed to the latency measurer and used to move the
     * video clock when a packet is dropped.
     */
    private long[] mReusableExtraTimestamp;
    private boolean[] mReusableIsKeyFrame;
    /**
     * Atomic because the setters may run on other threads while runLoop consumes the flag with
     * getAndSet.
     */
    private AtomicBoolean mTimesModified;
    private StreamManagerSegmentContext[] mReusableContextOut;
	/**
	 * Extra timestamp kept from a failed decode, reported on the next successful one; zero means
	 * nothing is pending.
	 */
	private long mFirstTimeStamp;
    /**
     * Incremented after every decode attempt that had a bitmap, whether it succeeded or not; it is
     * attached to the bitmap and passed to the video clock.
     */
    private int mVideoSerial;

    public StreamManagerDecodeRunnable(StreamManager streamManager, ThreadManager threadManager, LogControl logControl, BufferedPacketQueue p, BitmapBuffer outBuffer) {
        super(streamManager, threadManager, logControl);
        mPacketQueue = p;
        mBitmapBuffer = outBuffer;
        mDropNonKeyFrames = false;
        mTimesModified = new AtomicBoolean(false);
    }

    /**
     * decodeSingleFrame reads this field once into a local per call, so a swap takes effect from
     * the next frame.
     */
    public void setBuffer(BitmapBuffer buffer) {
        mBitmapBuffer = buffer;
    }

    @Override
    protected void completeRun() {
        if (mLogControl.shouldLog(5))
            Log.i("VideoDecodeThread", "Done");
    }

    @Override
    protected boolean initRun() {
        // Single-element arrays serve as out-parameters that decodeSingleFrame fills for runLoop.
        mReusableCurrPacketPts = new long[1];
        mReusableExtraTimestamp = new long[1];
        mReusableIsKeyFrame = new boolean[1];
        mReusableContextOut = new StreamManagerSegmentContext[1];
        mFirstTimeStamp = 0L;
        mMachineStartTime = NOT_SET;
        mFirstTargetMilli = NOT_SET;
        mStreamManager.setNumDecodedFrames(0);
        mDecodeTime = new Stat("Decode time");
        // A duration of zero or less counts as live, and only then may frames be dropped.
        mEnableDropFrames = !(mStreamManager.getStreamDuration() > 0);
        if (mLogControl.shouldLog(5))
            Log.i("VideoDecodeThread", "Start, EnableDropFrames=" + mEnableDropFrames);
        return true;
    }

    public void jumpingInTime() {
        if (mLogControl.shouldLog(5))
            Log.d("VideoDecodeThread", "jumpingInTime");
        mTimesModified.set(true);
    }

    public void speedChanged() {
        if (mLogControl.shouldLog(5))
            Log.d("VideoDecodeThread", "speed changed");
        mTimesModified.set(true);
    }

    @Override
    protected boolean runLoop() {
        if (mLogControl.shouldLog(1))
            Log.v("VideoDecodeThread", "Another loop bites the dust");
        // Polls every 10 ms while paused, clearing the machine start time so the paused span is
        // not counted in later delays.
        while (mStreamManager.getIsStreamPaused() && isRunning()) {
            mMachineStartTime = NOT_SET;
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        if (!isRunning()) {
            return true;
        }
        long loopStart = System.nanoTime();
        if (mLogControl.shouldLog(1))
            Log.v("VideoDecodeThread", "before decode");
        long start = System.nanoTime();
        // A result of 0 covers both a decoded frame and a resolution change; any other result
        // skips pacing for this pass.
        if (decodeSingleFrame(mReusableCurrPacketPts, mReusableExtraTimestamp, mReusableContextOut) == 0) {
            StreamManagerSegmentContext currContext = mReusableContextOut[0];
            // getAndSet consumes the flag in one step, so a jump signalled after this point is
            // kept for the next frame. Clearing both anchors makes setFirstFrameIfRequire capture
            // them again from this frame.
            if (mTimesModified.getAndSet(false)) {
                if (mLogControl.shouldLog(1))
                    Log.d("VideoDecodeThread", "Jump in time, resetting start time");
                mMachineStartTime = NOT_SET;
                mFirstTargetMilli = NOT_SET;
            }
            final long endDecode = System.nanoTime();
            final long decodeTimeNS = endDecode - start;
            // A timestamp left pending by an earlier failed pass is reported instead of this
            // frame's, then cleared.
            if (mFirstTimeStamp != 0) {
                mStreamManager.getLatencyMeasurer().onNewNetworkEntery(mFirstTimeStamp);
                mFirstTimeStamp = 0;
            } else {
                mStreamManager.getLatencyMeasurer().onNewNetworkEntery(mReusableExtraTimestamp[0]);
            }
            mStreamManager.setNumDecodedFrames(mStreamManager.getNumDecodedFrames() + 1);
            if (mLogControl.shouldLog(1))
                Log.v("VideoDecodeThread", "CurrentPacket PTS " + mReusableCurrPacketPts[0] + " spend " + decodeTimeNS / 1000000 + " on decode");
            StreamPacket nextPacket = mPacketQueue.peek();
            // The ratio converts pts units to seconds, since pts * ratio * 1000 is used as
            // milliseconds. It also serves as the clock-gap limit and as the fallback frame time.
            float framerate = (float) mStreamManager.getMjVideoStream().getStreamClockRatio(0);
            // Must run before any delay is computed, because calcDelayByNextFrame returns 0 until
            // an anchor exists.
            setFirstFrameIfRequire(currContext, mReusableCurrPacketPts[0], framerate);
            long targetSleepTime;
            long delay = 0;
            if (mStreamManager.getStreamHasAudio()) { //We have audio
                double diff = mStreamManager.getVideoClock().getClock() - mStreamManager.getAudioClock().getClock();
                // Only a next packet from the same segment yields a delay; otherwise delay stays
                // 0.
                if (nextPacket != null && nextPacket.getContext().isSameSegment(currContext)) { //There is next packet
                    delay = calcDelayByNextFrame(nextPacket, framerate);
                }
                // The threshold is clamped to the range 0.1 to 1.0 seconds; for example, a ratio
                // of 0.04 gives 0.1.
                double threshold = Math.max(0.1, Math.min(1.0f, framerate));
                if (mLogControl.shouldLog(1))
                    Log.v("VideoDecodeThread", "VideoClock-AudioClock diff is " + diff + " delay is " + delay + " threashold " + threshold);
                targetSleepTime = delay;
                // The clock gap overrides the delay only when both clocks belong to this segment
                // and the gap is larger in magnitude than the ratio.
                if (mStreamManager.getVideoClock().getContext().isSameSegment(currContext) &&
                        mStreamManager.getAudioClock().getContext().isSameSegment(currContext) && (diff != Double.NaN) && (Math.abs(diff) > framerate)) {
                    // Video is behind audio here, so Math.max(0, 1000 * diff) yields 0 and the
                    // frame goes out without sleeping, letting video catch up.
                    if (diff <= -threshold) {
                        targetSleepTime = (long) ((long) Math.max(0, 1000 * diff) / mStreamManager.getCurrentContext().getCurrentSpeed());
                        if (mLogControl.shouldLog(1))
                            Log.d("VideoDecodeThread", "Modifying delay? 1 = " + targetSleepTime + " fps=" + framerate + " olddelay=" + delay + " diff is " + diff);
                    } else if (diff >= threshold) {
                        // Video is ahead of audio, so the loop waits the gap in milliseconds
                        // scaled by speed; for example, a diff of 0.3 s at speed 2 gives 150 ms.
                        targetSleepTime = (long) ((long) (1000 * diff) / mStreamManager.getCurrentContext().getCurrentSpeed());
                        if (mLogControl.shouldLog(1))
                            Log.d("VideoDecodeThread", "Modifying delay? 2 = " + targetSleepTime + " fps=" + framerate + " olddelay=" + delay + " diff is " + diff);
                    } else if (diff >= threshold) {
                        targetSleepTime = 2 * delay;
                        if (mLogControl.shouldLog(1))
                            Log.d("VideoDecodeThread", "Modifying delay? 3 = " + targetSleepTime + " fps=" + framerate + " olddelay=" + delay + " diff is " + diff);
                    }
                }
                if (mLogControl.shouldLog(1))
                    Log.v("VideoDecodeThread", "Audio sync -> sleep for " + targetSleepTime);
            } else { //no audio
                if (nextPacket != null && nextPacket.getContext().isSameSegment(currContext)) { //There is next packet, setting sleep according to PTS
                    if (nextPacket.getPts() < mReusableCurrPacketPts[0] && mLogControl.shouldLog(1)) {
                        Log.w("VideoDecodeThread", "run() next frame is supposed to be before current diff=" + (nextPacket.getPts() - mReusableCurrPacketPts[0]) * framerate + " seconds");
                    }
                    targetSleepTime = calcDelayByNextFrame(nextPacket, framerate);
                    if (mLogControl.shouldLog(1))
                        Log.v("VideoDecodeThread", "Have next frame ---> " + targetSleepTime);
                } else {
                    // With no next packet in this segment, the loop waits one ratio unit in
                    // milliseconds; for example, 0.04 gives 40 ms.
                    targetSleepTime = (long) (framerate * 1000.0f);
                    if (mLogControl.shouldLog(1)) {
                        Log.v("VideoDecodeThread", "No next frame ---> " + targetSleepTime);
                    }
                }
                if (mLogControl.shouldLog(1)) {
                    Log.v("VideoDecodeThread", "sleep for " + targetSleepTime);
                }
            }
            if (mLogControl.shouldLog(1))
                Log.v("VideoDecodeThread", "target sleep is " + targetSleepTime);
            // Decode time is subtracted so the whole pass matches the target; for example, a 40 ms
            // target minus a 12.5 ms decode gives a 27 ms sleep.
            long sleep = (long) (targetSleepTime - (decodeTimeNS / 1000000.0));
            long netLoopTime = System.nanoTime();
            long loopTimeNS = netLoopTime - loopStart;
            if (sleep > 0) {
                if (mLogControl.shouldLog(1)) {
                    Log.d("VideoDecodeThread", "before sleep " + sleep + " took " + loopTimeNS / 1000000. + " to decode. context=" + currContext + " nextconetxt=" + (nextPacket == null ? "null" : nextPacket.getContext() + "." + nextPacket.getPacketPtr() + ";Time=" + nextPacket.getPts()));
                }
                try {
                    Thread.sleep(sleep);
                } catch (InterruptedException ignored) {
                }
            } else {
                if (mLogControl.shouldLog(1))
                    Log.v("DecodeThread", "delay is 0 -> no sleep till broklyen");
            }
            // Yields even when no sleep happened, giving other threads such as the renderer a
            // chance to run.
            Thread.yield();
        } else if (mFirstTimeStamp == 0) {
            mFirstTimeStamp = mReusableExtraTimestamp[0];
        }
        return true;
    }

    /**
     * Returns the milliseconds to wait before the next packet: its pts converted to speed-scaled
     * ms, minus the anchor ms, minus the ms elapsed since mMachineStartTime. For example, pts 3000
     * with ratio 0.001 at speed 1 gives 3000; subtracting an anchor of 2900 and 60 ms elapsed
     * gives 40. The result may be negative, and runLoop sleeps only when the value is positive.
     */
    private long calcDelayByNextFrame(StreamPacket nextPacket, float fps) {
        if (mFirstTargetMilli == NOT_SET) {
            if (mLogControl.shouldLog(1))
                Log.i("VideoDecodeThread", "Could not calculate the delay, as the first timestamp is not set");
            return 0;
        }
        //TODO: Check the correctness of the delay calculation
        float speed = mStreamManager.getCurrentContext().getCurrentSpeed();
        long delay = (long) (nextPacket.getPts() * (fps / speed) * 1000.0f - mFirstTargetMilli - (System.nanoTime() - mMachineStartTime) / 1000000);
        if (mLogControl.shouldLog(1))
            Log.d("VideoDecodeThread", "delay  " + delay + "; fps=" + fps + "(speed=" + speed + ")");
        return delay;
    }

    /**
     * Only frames of the current segment can become the anchor, and the first one must lie within
     * a second of the segment's expected start. For example, an expected start of 10 s gives 10000
     * ms, so a frame at 11500 ms is skipped and a later frame is tried.
     */
    private void setFirstFrameIfRequire(StreamManagerSegmentContext currContext, double pts, float fps) {
        if (!mStreamManager.getCurrentContext().isSameSegment(currContext)) {
            return;
        }
        //Special case: first frame delay calculation
        if (mFirstTargetMilli == NOT_SET) {
            double currMilli = pts * (fps / mStreamManager.getCurrentContext().getCurrentSpeed()) * 1000.0;
            double expectedMilli = 1000.0f * mStreamManager.getCurrentContext().getCurrentExpectedStartInSeconds();
            if (Math.abs(expectedMilli - currMilli) > START_TIMESTAMP_THRESHOLD_MILLISECONDS) {
                if (mLogControl.shouldLog(1))
                    Log.i("VideoDecodeThread", "Will not set new target milli as start = " + currMilli + " since expected is " + expectedMilli);
                return;
            }
            if (mLogControl.shouldLog(1))
                Log.d("VideoDecodeThread", "New target milli as start = " + currMilli);
            mFirstTargetMilli = currMilli;
        }
        // After a pause only the machine time is cleared, so this restarts the wall clock against
        // the anchor that already exists.
        if (mMachineStartTime == NOT_SET) {
            mMachineStartTime = System.nanoTime();
        }
    }

    @Override
    public void stopping() {
        // nothing to do
    }

    /**
     * Returns 0 for a decoded frame or a resolution change, the decoder's own status on failure,
     * or -1 when no bitmap or packet was available. The pts, serial, flag, context and video clock
     * are updated even when decoding failed. The bitmap is published with postDecode only on
     * status 0.
     */
    public int decodeSingleFrame(long[] currPacketPts, long[] currTimestamp, StreamManagerSegmentContext[] out) {
        if (mLogControl.shouldLog(1))
            Log.v("VideoDecodeThread", "decodeSingleFrame calling");
        int status = -1;
        // Read once so that a concurrent setBuffer cannot make preDecode and postDecode act on
        // different buffers.
        BitmapBuffer buffer = mBitmapBuffer;
        buffer.preDecode();
        SequencedBitmap sequencedBitmap = buffer.getDecoderInput();
        if (sequencedBitmap != null && sequencedBitmap.getBitmap() != null) {
            mReusableIsKeyFrame[0] = false;
            status = decodeNextPacketIntoFrame(sequencedBitmap.getBitmap(), currPacketPts, out, currTimestamp, mReusableIsKeyFrame);
            sequencedBitmap.setPts(currPacketPts[0]);
            sequencedBitmap.setSerial(mVideoSerial);
            sequencedBitmap.setIsKeyFrame(mReusableIsKeyFrame[0]);
            sequencedBitmap.setContext(out[0]);
            mStreamManager.getVideoClock().setClock(sequencedBitmap.getPts(), sequencedBitmap.getSerial(), out[0]);
            mVideoSerial++;
            if (status == 0) {
                buffer.postDecode();
                // Wakes the renderer only after postDecode, so the frame it looks for is already
                // in the buffer.
                mStreamManager.rendererWakupLock();
            } else if (status == 2) {
                // Status 2 reports a resolution change; it is returned as 0 so runLoop still
                // counts and paces the frame.
                mStreamManager.onResolutionChanged();
                return 0;
            }
        }
        return status;
    }

    /**
     * Reads the pts and key-frame flag before decoding and fills the context and extra value after
     * it; returns -1 when getNextPacket gave nothing.
     */
    public int decodeNextPacketIntoFrame(Bitmap bitmap, long[] currPacketPts, StreamManagerSegmentContext[] out, long[] currTimestamp, boolean[] isKeyFrame) {
        StreamPacket nextPacket = getNextPacket();
        int packet = nextPacket != null ? nextPacket.getPacketPtr() : 0;
        if (packet != 0) {
            JVideoStream videoStream = mStreamManager.getMjVideoStream();
            if (currPacketPts != null && currPacketPts.length > 0)
                currPacketPts[0] = videoStream.getPacketMts(packet);
            isKeyFrame[0] = videoStream.isKeyFrame(packet);
            final long decodeStart = System.nanoTime();
            int status = videoStream.decodePacket(packet, bitmap);
            final long decodeEnd = System.nanoTime();
            // Converts the elapsed nanoseconds to milliseconds for the running decode-time
            // statistic.
            double decodeTime = (decodeEnd - decodeStart) / 1000000;
            mDecodeTime.addSample(decodeTime);
            if (mLogControl.shouldLog(1))
                Log.v("VideoDecodeThread", "decodeNextPacketIntoFrame took " + decodeTime + ". avg=" + mDecodeTime.getAvg());
            out[0] = nextPacket.getContext();
            currTimestamp[0] = nextPacket.getExtra();
            return status;
        } else {
            return -1;
        }
    }

    /**
     * Waits until the manager allows taking from the queue, and returns null if the runner stops
     * or is interrupted. It polls without blocking first and blocks on take only when that gives
     * nothing usable. Packets from a stale segment and packets dropped for queue length are freed
     * and skipped by calling itself again.
     */
    public StreamPacket getNextPacket() {
        while (!mStreamManager.canTakeFromQueue(true, null) && isRunning()) {
        }
        if (!isRunning())
            return null;
        JVideoStream videoStream = mStreamManager.getMjVideoStream();
        // Queue length is measured in milliseconds once, before polling, and both drop thresholds
        // compare against this value. For example, 6000 units at ratio 0.001 give 6000 ms, which
        // reaches the 75% mark of an 8000 ms max buffer.
        long bufferTimeMS = (long) (mPacketQueue.getTotalPacketTimeInQueue() * videoStream.getStreamClockRatio(0) * 1000.0);
        if (mLogControl.shouldLog(1))
            Log.v("VideoDecodeThread", "have " + bufferTimeMS + " ms in queue");
        try {
            StreamPacket p = mPacketQueue.poll();
            // The network side is woken right after removal, since the queue now has room.
            mStreamManager.wakeupNetwork();
            double maxBufferTime = mStreamManager.getMaxBufferTime();
            if (p != null && p.getPacketPtr() != 0) {
                StreamManagerSegmentContext context = mStreamManager.getCurrentContext();
                // A packet from another segment is never decoded, so its native memory is freed
                // here before the search moves on.
                if (!p.getContext().isSameSegment(context)) { //drop packets
                    if (mLogControl.shouldLog(1))
                        Log.i("VideoDecodeThread", "Ignoring packet from a different context");
                    JVideoStream vs = mStreamManager.getMjVideoStream();
                    if (vs != null)
                        vs.freePacket(p.getPacketPtr());
                    return getNextPacket();
                }
                boolean isMoreThanHalf = (bufferTimeMS >= DROP_FRAMES_AT_RATIO_FROM_MAX * maxBufferTime);
                if (mEnableDropFrames && !mDropNonKeyFrames && isMoreThanHalf) {
                    mDropNonKeyFrames = true;
                    if (mLogControl.shouldLog(1))
                        Log.v("VideoDecodeThread", "Started dropping non key frames");
                }
                // A dropped packet is freed and the video clock is moved to its extra value, so
                // the clock keeps advancing while frames are skipped.
                if (mEnableDropFrames && mDropNonKeyFrames && !videoStream.isKeyFrame(p.getPacketPtr())) {
                    videoStream.freePacket(p.getPacketPtr());
                    mStreamManager.getVideoClock().setClock(p.getExtra(), mVideoSerial, p.getContext());

                    // The stop check runs only when a packet is dropped, so key frames pass
                    // through without ending drop mode.
                    if (mDropNonKeyFrames && bufferTimeMS <= maxBufferTime * STOP_DROP_FRAMES_AT_RATIO_FROM_MAX) {
                        mDropNonKeyFrames = false;
                        if (mLogControl.shouldLog(1))
                            Log.v("VideoDecodeThread", "Stopped dropping non key frames");
                    }

                    // Each dropped packet adds a recursive call until a key frame or a packet
                    // arrives after dropping has stopped.
                    return getNextPacket();
                } else {
                    return p;
                }

            } else {
                // Blocks until a packet arrives, then applies the same drop rules as the polling
                // branch.
                p = mPacketQueue.take();
                mStreamManager.wakeupNetwork();
                boolean isMoreThanHalf = (bufferTimeMS >= DROP_FRAMES_AT_RATIO_FROM_MAX * maxBufferTime);

                if (mEnableDropFrames && !mDropNonKeyFrames && isMoreThanHalf) {
                    mDropNonKeyFrames = true;
                    if (mLogControl.shouldLog(1))
                        Log.v("VideoDecodeThread", "Started dropping non key frames");
                }
                if (mEnableDropFrames && mDropNonKeyFrames && !videoStream.isKeyFrame(p.getPacketPtr())) {
                    videoStream.freePacket(p.getPacketPtr());
                    mStreamManager.getVideoClock().setClock(p.getExtra(), mVideoSerial, p.getContext());
                    if (mDropNonKeyFrames && bufferTimeMS <= maxBufferTime * STOP_DROP_FRAMES_AT_RATIO_FROM_MAX) {
                        mDropNonKeyFrames = false;
                        if (mLogControl.shouldLog(1))
                            Log.v("VideoDecodeThread", "Stopped dropping non key frames");
                    }
                    return getNextPacket();
                }
                return p;
            }
        } catch (InterruptedException e) {
            if (mLogControl.shouldLog(1))
                Log.v("VideoDecodeThread", "interrupted while taking in packet queue!!!");
            // A null result makes decodeNextPacketIntoFrame return -1, so runLoop treats the pass
            // as a failed decode.
            return null;
        }
    }
}
