/*
 * Runs the network side of a stream manager: each loop pass first applies any pending pause or
 * resume, then reads one packet from the JVideoStream and routes video packets (type 0) to
 * mPacketQueue and audio packets (type 1) to mAudioPacketQueue, freeing packets of any other type.
 * Other threads post jump and speed changes through jumpTo and changeSpeed; these sit in
 * mPendingRequests and are applied on the network thread at the start of readPacketIntoQueue.
 * Reading blocks on mInsertLock once buffered video time reaches 60% of the maximum buffer time,
 * and a paused stream blocks on mStreamResumePendingLock until setShouldResume. A read result of
 * -1 closes the stream, while -2 or -3 mark it closed, notify the listener and force every wait
 * open so the loop can end.
 */
package com.dordatec.videoplayer;

import android.util.Log;

import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * State is shared between the network thread and callers: the two packet queues, the request list
 * guarded by its own monitor, the atomic pause flag and the two wait objects.
 */
public class StreamManagerNetworkRunnable extends StreamManagerRunnerBase {

    private static final String TAG = StreamManagerNetworkRunnable.class.getSimpleName();
    /**
     * syncRequestChange runs on the network thread from readPacketIntoQueue; canceled is called by
     * completeRun for requests that were never applied.
     */
    private interface ModifyStreamRequest {
        void syncRequestChange();
        void canceled();
    }

    /**
     * At most one of these is pending at a time, because jumpTo rewrites the seconds of an
     * existing one instead of adding another.
     */
    private class JumpToTimeRequest implements ModifyStreamRequest {
        private int mSeconds;

        private JumpToTimeRequest(int seconds) {
            this.mSeconds = seconds;
        }

        @Override
        public void syncRequestChange() {
            if (mLogControl.shouldLog(0)) {
                Log.i("NetworkThread", "Jumping to time " + mSeconds);
            }
            // Packets buffered before the jump belong to the old position, so both queues are
            // freed and emptied before the stream moves.
            clearPacketQueue();
            final JVideoStream vidStream = mStreamManager.getMjVideoStream();

            vidStream.jumpTo(mSeconds);
            vidStream.handleCommands();

            // Reports the seconds actually applied, which is the latest value given to jumpTo
            // before this request ran.
            mStreamManager.requestJumpCompleted(mSeconds);
        }

        public void setJumpTime(int seconds) {
            this.mSeconds = seconds;
        }

        @Override
        public void canceled() {

        }
    }
    /**
     * Unlike a jump, a speed change leaves the buffered packets in place; jumpTo and changeSpeed
     * each coalesce to one pending request per kind.
     */
    private class ChangeSpeedRequest implements ModifyStreamRequest {

        private float mNewSpeed;

        public ChangeSpeedRequest(float newSpeed) {
            this.mNewSpeed = newSpeed;
        }

        @Override
        public void syncRequestChange() {
            if (mLogControl.shouldLog(0)){
                Log.i("NetworkThread", "Changing speed to " + mNewSpeed);
            }
            final JVideoStream vidSteam = mStreamManager.getMjVideoStream();
            vidSteam.changeStreamSpeed(mNewSpeed);
            vidSteam.handleCommands();
            mStreamManager.requestChangeSpeedCompleted(mNewSpeed);
        }

        public void setSpeed(float newSpeed) {
            this.mNewSpeed = newSpeed;
        }

        @Override
        public void canceled() {

        }

    }

    /**
     * The network thread blocks on this when the video buffer is full. In video mode shouldWait
     * recomputes buffered video time on every check instead of relying on a stored flag; in any
     * other mode it defers to the base class.
     */
    public class PendingInsertWaitObject extends ConditionalWaitObject {

        private boolean mVideoWait;

        @Override
        protected boolean shouldWait() {
            if (mVideoWait) {
                // Converts total queued packet time to milliseconds with the video clock ratio,
                // for example 0.001 × 1500 × 1000 = 1500 ms.
                final double msInQueue = mStreamManager.getMjVideoStream().getStreamClockRatio(0)
                        * mPacketQueue.getTotalPacketTimeInQueue() * 1000.0;
                // With forced no-video the video queue is not filled, so no wait is needed;
                // otherwise, with a max buffer of 2000 ms, waiting lasts while 1200 ms or more are
                // queued.
                return !mStreamManager.isDetachableForceNoVideo() && (msInQueue >= (mStreamManager.getMaxBufferTime() * RATIO));
            }

            return super.shouldWait();
        }

        /**
         * Signals only once the buffered time has dropped below the threshold, so a partial drain
         * leaves the waiter blocked.
         */
        public void checkWakeup() {
            if (!shouldWait()){
                super.conditionChanged();
            }
        }

        public void setWaitForVideo() {
            this.mVideoWait = true;
        }

        public void setWaitForAudio() {
            this.mVideoWait = false;
        }
    }

    /**
     * Waiters block until the resume flag is true.
     */
    public static class PendingResumeWaitObject extends ConditionalWaitObject {

        private boolean mShouldResume;

        @Override
        protected boolean shouldWait() {
            return !mShouldResume;
        }

        /**
         * Swaps the flag under the base lock and returns the old value, so runLoop can consume a
         * resume request atomically by passing false; setting true also signals waiters.
         */
        public boolean setAndGetShouldResume(boolean shouldResume) {
            synchronized (super.getLock()) {
                final boolean res = mShouldResume;
                this.mShouldResume = shouldResume;
                if (mShouldResume) {
                    super.conditionChanged();
                }
                return res;
            }

        }
    }

    /**
     * Fraction of the maximum buffer time at which reading blocks, for example 5000 ms × 0.6 =
     * 3000 ms of queued video.
     */
    private static final double RATIO = 0.6;

    // ========================= finals ====================================
    final BufferedPacketQueue mPacketQueue = new BufferedPacketQueue();
    /**
     * Audio is not limited by its own size; both packet kinds are throttled by the time held in
     * the video queue.
     */
    final BufferedPacketQueue mAudioPacketQueue = new BufferedPacketQueue();
    // ========================= reusables ====================================
    private int[] mReusablePacketType;

    /**
     * Counts runLoop passes; statistics are logged and the count reset on every 60th pass.
     */
    int counter = 0;
    private Stat mGetAudioPacket;
    private Stat mGetVideoPacket;
    private Stat mGetPacket;
    /**
     * True while the network thread is blocked in canPutInQueue; read through isNetworkNapping.
     */
    private boolean mIsNetworkNapping;
    private PendingInsertWaitObject mInsertLock = new PendingInsertWaitObject();
    private PendingResumeWaitObject mStreamResumePendingLock = new PendingResumeWaitObject();

    private boolean mDone = false;
    /**
     * Consumed with getAndSet(false) so each pause request is handled exactly once.
     */
    private AtomicBoolean mShouldPause = new AtomicBoolean(false);
    /**
     * Guarded by its own monitor; copied and cleared before the requests run.
     */
    private ArrayList<ModifyStreamRequest> mPendingRequests = new ArrayList<>();
    /**
     * Video time in seconds of the previous packet, used only to warn when timestamps go
     * backwards; reset in initRun.
     */
    private double mLastVideoTime;

    public StreamManagerNetworkRunnable(StreamManager streamManager, ThreadManager threadManager, LogControl logControl) {
        super(streamManager, threadManager, logControl);
    }

    /**
     * Sets the resume flag, which wakes a paused loop, and drops any pause that runLoop has not
     * yet consumed, so the later call wins.
     */
    public void setShouldResume() {

        mStreamResumePendingLock.setAndGetShouldResume(true);
        mShouldPause.set(false);
        mStreamResumePendingLock.conditionChanged();
    }


    /**
     * Clears any unconsumed resume so it cannot undo this pause; runLoop pauses the stream on its
     * next pass.
     */
    public void setShouldPause(){

        mShouldPause.set(true); // will be set in the loop when we should pause
        mStreamResumePendingLock.setAndGetShouldResume(false);

    }


    /**
     * Releases both waits the network thread can block on so it can return from runLoop while
     * stopping.
     */
    @Override
    public void stopping() {

        mInsertLock.forceNoWait();
        mStreamResumePendingLock.forceNoWait();
    }

    /**
     * Requests still pending when the run ends are canceled and dropped under the list's lock.
     */
    @Override
    protected void completeRun() {
        synchronized (mPendingRequests) {
            for (ModifyStreamRequest mPendingRequest : mPendingRequests) {
                mPendingRequest.canceled();
            }

            mPendingRequests.clear();
        }

        if (mLogControl.shouldLog(0)){
            Log.i("NetworkThread", "Done");
        }
    }

    /**
     * Creates fresh timing stats per run and a one-element array that readPacket fills with the
     * packet type. Returns false once a previous run has closed the stream, because mDone is never
     * reset.
     */
    @Override
    protected boolean initRun() {
        mGetAudioPacket = new Stat("GetAudioPacket");
        mGetPacket = new Stat("GetPacket");
        mGetVideoPacket = new Stat("GetVideoPacket");
        mLastVideoTime = 0;
        mReusablePacketType = new int[1];
        if (mLogControl.shouldLog(0)){

            Log.i("NetworkThread", "Start");
        }

        return !mDone;
    }

    /**
     * Order per pass: consume a pause, consume a resume, then either block while paused or read
     * one packet; returns false once the stream has closed.
     */
    @Override
    public boolean runLoop() {

            final JVideoStream vidStream = mStreamManager.getMjVideoStream();

            if (counter == 60) {
                if (mLogControl.shouldLog(0)){
                    Log.i("NetworkThread",
                            "statistics... " + mGetPacket.getTitle() + ":" + mGetPacket.getAvg() + "\t" +
                                    mGetAudioPacket.getTitle() + ":" + mGetAudioPacket.getAvg() + "\t" +
                                    mGetVideoPacket.getTitle() + ":" + mGetVideoPacket.getAvg());
                }
                counter = 0;
            }

            counter++;

            // The pause flag is consumed even when the stream is already paused, so a duplicate
            // pause is dropped.
            if (mShouldPause.getAndSet(false) && !mStreamManager.getIsStreamPaused()) {

                if (mLogControl.shouldLog(0)) {
                    Log.i("NetworkThread", "Requesting to pause stream");
                }

                vidStream.streamPause();
                if (mLogControl.shouldLog(0)) {
                    Log.i("NetworkThread", "Stream pause request completed");
                }
                mStreamManager.setIsStreamPaused(true);

            }

            // Consumes the resume flag; if the stream is not paused the request is discarded.
            if (mStreamResumePendingLock.setAndGetShouldResume(false) && mStreamManager.getIsStreamPaused()) {
                Log.i("NetworkThread", "Pack statistics... not resuming");
                if (mLogControl.shouldLog(0)) {
                    Log.i("NetworkThread", "Requesting to resume stream");
                }
                vidStream.streamResume();

                if (mLogControl.shouldLog(0)) {
                    Log.i("NetworkThread", "Stream resume request completed");
                }
                mStreamManager.setIsStreamPaused(false);
            }
            // waitIfRequired returns once setShouldResume sets the flag, and the next pass
            // consumes that flag above and resumes the stream. An interrupt just starts another
            // pass.
            if (mStreamManager.getIsStreamPaused()) {
                try {
                    if (mLogControl.shouldLog(0)) {
                        Log.i("NetworkThread", "Paused network thread");
                    }
                    mStreamResumePendingLock.waitIfRequired();

                    if (mLogControl.shouldLog(0)) {
                        Log.i("NetworkThread", "Resumed network thread");
                    }
                } catch (final InterruptedException e) {
                }
            } else {

                if (mLogControl.shouldLog(0)) {
                    Log.v("NetworkThread", "Before readPacketIntoQueue()");
                }
                readPacketIntoQueue(mStreamManager.getCurrentContext());

                if (mLogControl.shouldLog(0)) {
                    Log.v("NetworkThread", "After readPacketIntoQueue()");
                }
                // stop the loop once the stream has closed
                if (mStreamManager.isStreamHasClosed()) {
                    if (mLogControl.shouldLog(0)) {
                        Log.v("NetworkThread", "Stream is closed, shutting down myself");
                    }
                    // Ends the loop; initRun also refuses later runs.
                    mDone = true;
                }
            }
        return !mDone;

    }



    /**
     * Requests are copied and the list cleared under the lock, then run outside it, so jumpTo and
     * changeSpeed callers are not held while native stream calls run. The size check outside the
     * lock is only a fast path; a request added just after it is handled on the next call.
     */
    public void readPacketIntoQueue(StreamManagerSegmentContext mCurrentContext) {
		/*
		 * This code must be running on network thread
		 */
        if (mPendingRequests.size() > 0) {
            ArrayList<ModifyStreamRequest> pendingRequests;
            synchronized (mPendingRequests) {
                pendingRequests = new ArrayList<>(mPendingRequests);
                mPendingRequests.clear();
            }

            if (mLogControl.shouldLog(0)) {
                Log.v("NetworkThread", "Invoking " + pendingRequests.size() + " requests");
            }

            for (final ModifyStreamRequest request : pendingRequests) {
                request.syncRequestChange();
            }
        }
        // Taken before the read, so a video packet's timestamp marks the time before readPacket
        // returned.
        final long timeStamp = JVideoStream.getTimeStamp();
        final JVideoStream vidStream = mStreamManager.getMjVideoStream();


        final int packetPtr;
        final double packetTimeMs;

        if (mLogControl.shouldLog(0)) {
            Log.v("NetworkThread", "Before readPacket");
        }


        long nanoTime = System.nanoTime();
        // Returns a packet handle, or -1, -2 or -3, and writes the packet type into
        // mReusablePacketType[0].
        packetPtr = vidStream.readPacket(mReusablePacketType);
        // Nanoseconds to milliseconds, for example 2,500,000 ns becomes 2.5 ms.
        packetTimeMs = (System.nanoTime() - nanoTime) / 1000000.0;
        mGetPacket.addSample(packetTimeMs);

        // Recorded after every read, including end of stream and errors.
        mStreamManager.setLastGotFromNetwork(System.nanoTime());

        if (mLogControl.shouldLog(0)) {
            Log.v("NetworkThread", "After readPacket");
        }

        if (packetPtr == -1) {
            mStreamManager.close();
            if (mLogControl.shouldLog(0)) {
                Log.w("NetworkThread", "EOF calling close=>" + mStreamManager.getUrl());
            }
        } else if (packetPtr == -2 || packetPtr == -3) {

            if (mLogControl.shouldLog(0)) {
                Log.i("NetworkThread", "Stream is closed " + mStreamManager.getUrl() + " received " + packetPtr);
            }

            if (mStreamManager.getListener() != null) {
                // The listener receives true for -2 and false for -3.
                mStreamManager.getListener().onStreamNetworkError(packetPtr == -2);
            }


            // Marks the stream closed before releasing the decoder and take locks, so consumers
            // that wake see the closed state; runLoop then sets mDone on this same pass.
            mStreamManager.setStreamHasClosed(true);

            mStreamManager.getAudioDecoderLock().forceNoWait();
            mStreamManager.getAudioTakeLock().forceNoWait();
            mStreamManager.getVideoTakeLock().forceNoWait();

            //Force to wake up any network threads waiting to be woken up
            mStreamResumePendingLock.forceNoWait();
            mInsertLock.forceNoWait();
        } else {

            // Type 0 is video. A dropped packet is freed here because no queue takes ownership of
            // it.
            if (mReusablePacketType[0] == 0) {

                if (mStreamManager.isDetachableForceNoVideo()) {
                    vidStream.freePacket(packetPtr);
                    return;
                }

                if (!super.isRunning()) {
                    vidStream.freePacket(packetPtr);
                    return;
                }

                mGetVideoPacket.addSample(packetTimeMs);


                // May block until the video buffer drains; the packet is queued whatever the
                // result, and false is only logged.
                boolean isValid = canPutInQueue(true);
                if (!isValid) {
                    if (mLogControl.shouldLog(0)) {
                        Log.v("NetworkThread", "readPacketIntoQueue() has many items " +
                                "# items in queue=" + mPacketQueue.size() + " url=" + mStreamManager.getUrl());
                    }
                }

                // PTS contains what we get on the stream, MTS is the time got
                // after taking the clock ratio into the account
                final StreamPacket pack = new StreamPacket(packetPtr, vidStream.getPacketMts(packetPtr), timeStamp, mCurrentContext);
                // Video time in seconds is the packet value times the video clock ratio, for
                // example 180000 × 0.0001 = 18 s.
                final double mtsInSeconds = pack.getPts() * vidStream.getStreamClockRatio(0);

                if (mtsInSeconds < mLastVideoTime) {
                    if (mLogControl.shouldLog(0)) {
                        Log.w("NetworkThread", mCurrentContext + " read packet mts(seconds)=" + mtsInSeconds + " while previous was " + mLastVideoTime);
                    }
                }


                if (mLogControl.shouldLog(0)) {
                    Log.i("NetworkThread", mCurrentContext + " read packet type Video mts(seconds)=" + mtsInSeconds + " pts=" + pack.getPts());
                }
                mLastVideoTime = mtsInSeconds;


                // An interrupted put leaves the packet unqueued, so it is freed.
                try {
                    mPacketQueue.put(pack);
                } catch (InterruptedException e) {
                    vidStream.freePacket(packetPtr);
                }

                final StreamManager.VideoTakeLock videoTakeIndicator = mStreamManager.getVideoTakeLock();
                mLogControl.shouldLog(0);
                videoTakeIndicator.checkForChange();
            } else if (mReusablePacketType[0] == 1) {
                mGetAudioPacket.addSample(packetTimeMs);


                if (!canPutInQueue(false) || !super.isRunning()) {
                    if (mLogControl.shouldLog(0)) {
                        Log.d("NetworkThread", "cannot add audio packets to queue ... free audio packet");
                    }
                    vidStream.freePacket(packetPtr);
                    return;
                } else {
                    // Audio packets carry no read timestamp, unlike video.
                    final StreamPacket pack = new StreamPacket(packetPtr, vidStream.getPacketMts(packetPtr), mCurrentContext);
                    try {
                        if (mLogControl.shouldLog(0)) {
                            // Audio time uses clock ratio 1, while video uses ratio 0.
                            Log.i("NetworkThread", mCurrentContext + " read packet type Audio mts(seconds)=" + (pack.getPts() * vidStream.getStreamClockRatio(1)) + " pts=" + pack.getPts());
                        }
                        mAudioPacketQueue.put(pack);

                    } catch (final InterruptedException e) {
                        vidStream.freePacket(packetPtr);
                    }
                }

                final ConditionalWaitObject audioTakeLock = mStreamManager.getAudioTakeLock();
                if (mLogControl.shouldLog(0)) {
                    Log.v("NetworkThread", "audioTakeLock.notify()");
                }
                // Signals the audio consumer even when the put was interrupted.
                audioTakeLock.conditionChanged();
            } else {
                vidStream.freePacket(packetPtr);
            }
        }

    }


    /**
     * Both packet kinds are measured against the video queue. Blocks at 60% of the maximum buffer
     * time unless video is forced off, then reports whether the time measured before the wait was
     * under the maximum. Example with max 2000 ms: 1500 ms waits and returns true; 2100 ms waits
     * and returns false, so video is still queued but audio is dropped.
     */
    boolean canPutInQueue(boolean isVideo) {
        final JVideoStream vidStream = mStreamManager.getMjVideoStream();
        if (vidStream == null) {
            return false;
        }
        // stream clock ratio gives in seconds, we want the answer in ms
        final double timeInQueue = vidStream.getStreamClockRatio(0) * mPacketQueue.getTotalPacketTimeInQueue() * 1000.0;


        if ((!mStreamManager.isDetachableForceNoVideo() && timeInQueue >= (mStreamManager.getMaxBufferTime() * RATIO))) {
            if (mLogControl.shouldLog(0)) {
                Log.i("NetworkThread", "vid time =" + timeInQueue);
            }
            mIsNetworkNapping = true;
            mInsertLock.setWaitForVideo();
            try {
                mLogControl.shouldLog(0);
                mInsertLock.waitIfRequired();
            } catch (InterruptedException e) {
            }

            mIsNetworkNapping = false;
        }

        if(mStreamManager.isDetachableForceNoVideo()) {
            if (isVideo) {
                if (mLogControl.shouldLog(0)) {
                    Log.e("NetworkThread", "Should be only audio, but got video");
                }
            }

            if (mAudioPacketQueue.size() >= 10) {
                mIsNetworkNapping = false;
            }
        }
        return (timeInQueue < mStreamManager.getMaxBufferTime());
    }

    /**
     * Called after a queue is drained so a reader blocked on a full video buffer can continue.
     */
    public void canWake() {

        mInsertLock.checkWakeup();
    }

    boolean isNetworkNapping() {
        return mIsNetworkNapping;
    }

    /**
     * Media type 0 reads the video queue and 1 the audio queue, converting with the matching clock
     * ratio and truncating to int, for example 0.001 × 2500 × 1000 = 2500. Any other type yields
     * -1000, and a missing stream yields -1.
     */
    public int getMillisecondsInQueue(int mediaType) {
        final JVideoStream vidStream = mStreamManager.getMjVideoStream();
        if (vidStream != null) {
            double clockRatio;
            double totalPacketTime;
            switch (mediaType) {
                case 0:
                    clockRatio = vidStream.getStreamClockRatio(0);
                    totalPacketTime = mPacketQueue.getTotalPacketTimeInQueue();

                    break;

                case 1:
                    clockRatio = vidStream.getStreamClockRatio(1);
                    totalPacketTime = mAudioPacketQueue.getTotalPacketTimeInQueue();

                    break;

                default:
                    clockRatio = -1;
                    totalPacketTime = 1;
                    break;

            }

            double timeInQueue = 1000.0 * totalPacketTime * clockRatio; // stream clock ratio gives in seconds,
            // we want the answer in ms
            return (int) timeInQueue;
        } else {
            return -1;
        }
    }


    /**
     * Unconverted total; getMillisecondsInQueue multiplies it by the clock ratio and 1000.
     */
    public double getTotalPacketTimeInQueue() {
        return mPacketQueue.getTotalPacketTimeInQueue();
    }

    public int getPacketQueueSize() {
        return mPacketQueue.size();
    }

    public int getAudioPacketQueueSize() {
        return mAudioPacketQueue.size();
    }

    /**
     * Frees every queued video and then audio packet, since queued packets own native memory. It
     * then wakes an inserter blocked on a full buffer.
     */
    public void clearPacketQueue() {

        if (mLogControl.shouldLog(5)) {
            Log.v(TAG, "starting clear packet queue");
        }

        int packetPtr = 0;

        // One stream handle frees packets from both queues.
        final JVideoStream videoStream = mStreamManager.getMjVideoStream();
        StreamPacket log;

        // poll, not take: the decoder may take the last packet after the size check, and a
        // blocking take would then wait on an empty queue.
        while ((log = mPacketQueue.poll()) != null) {
            packetPtr = log.getPacketPtr();
            videoStream.freePacket(packetPtr);
        }

        if (mLogControl.shouldLog(5)) {
            Log.v(TAG, "video queue cleared");
        }

        // Audio packets are freed the same way, using poll so an emptied queue never blocks.
        while ((log = mAudioPacketQueue.poll()) != null) {
            packetPtr = log.getPacketPtr();
            videoStream.freePacket(packetPtr);
        }

        // wake the network thread if it is waiting for room in the queue
        canWake();
        if (mLogControl.shouldLog(5)) {
            Log.v(TAG, "audio queue cleared");
        }

        if (mLogControl.shouldLog(5)) {
            Log.v(TAG, "ended clear packet queue");
        }

    }

    /**
     * Returns the live queue, not a copy.
     */
    public BufferedPacketQueue getAudioPacketQueue() {
        return mAudioPacketQueue;
    }

    public BufferedPacketQueue getVideoPacketQueue() {
        return mPacketQueue;
    }

    /**
     * Release all of the video packets in q
     */
    public void releaseVideo() {
        // Only video is released; queued audio stays in place. poll is used for the same reason as
        // in clearPacketQueue.
        final JVideoStream vidStream = mStreamManager.getMjVideoStream();
        StreamPacket log;
        while ((log = mPacketQueue.poll()) != null) {
            final int packetPtr = log.getPacketPtr();

            vidStream.freePacket(packetPtr);
        }

        // wake the network thread if it is waiting for room in the queue
        canWake();
    }

    /**
     * Coalesces jumps: jumpTo(10) then jumpTo(30) before the network thread runs yields one jump
     * to 30. addRequest re-enters the same monitor, which Java permits.
     */
    public void jumpTo(int seconds) {
        synchronized (mPendingRequests) {
            for (ModifyStreamRequest mPendingRequest : mPendingRequests) {
                if (mPendingRequest instanceof JumpToTimeRequest) {
                    ((JumpToTimeRequest)mPendingRequest).setJumpTime(seconds);
                    return;
                }
            }

            addRequest(new JumpToTimeRequest(seconds));
        }
    }

    /**
     * Coalesces speed changes the same way, so only the latest speed is applied.
     */
    public void changeSpeed(float newSpeed) {
        synchronized (mPendingRequests) {
            for (ModifyStreamRequest mPendingRequest : mPendingRequests) {
                if (mPendingRequest instanceof ChangeSpeedRequest) {
                    ((ChangeSpeedRequest)mPendingRequest).setSpeed(newSpeed);
                    return;

                }
            }

            addRequest(new ChangeSpeedRequest(newSpeed));
        }
    }

    /**
     * Takes the lock again so it stays correct when called without it; callers here already hold
     * it reentrantly.
     */
    private void addRequest(ModifyStreamRequest jumpToTimeRequest) {
        synchronized (mPendingRequests) {
            mPendingRequests.add(jumpToTimeRequest);
        }
    }

}
