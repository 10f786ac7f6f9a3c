/*
 * Coordinates one video stream's playback: it opens the stream through JVideoStream, builds
 * network, video decode, render and statistics runnables (plus audio decode and render runnables
 * when the stream has audio) and runs each on its own thread. Calls must follow the order
 * constructor, init, createAndOpenStream, runThreaded, because each step reads state the previous
 * one set. Decoder and audio threads pass through canTakeFromQueue, which holds them on shared
 * wait objects until enough packet time is queued. close stops every thread on a background
 * executor before closing the native stream and reporting completion to the listener.
 */
package com.dordatec.videoplayer;

import android.graphics.Bitmap;
import android.util.Log;
import android.widget.ImageView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;

public class StreamManager {

	private static final int DEFAULT_MAX_FRAME_TIME_IN_QUEUE = 5000;
	private static final String TAG = "StreamManager";
	private static final int DEFAULT_MIN_FRAME_TIME_IN_QUEUE = 1500;

    /**
     * Set by render and cleared by clearRendererBitmap, so a bitmap is handed back to the buffer
     * only once per render call.
     */
    private AtomicBoolean renderCalled = new AtomicBoolean(false);

    /**
     * Current frame size in pixels, set from createAndOpenStream and onResolutionChanged, and used
     * for blank frames and getStreamResolution.
     */
    int mWidth = 0, mHeight = 0;

    /**
     * Guards close so that a second call made while a close is still running returns at once; the
     * background task resets it when it finishes.
     */
    private final AtomicBoolean alreadyClosing = new AtomicBoolean(false);

    /**
     * True while the next take must wait for the buffer to refill. canTakeFromQueue clears it
     * after one wait, the video path sets it again when the video queue is empty, and
     * requestJumpCompleted sets it after a jump.
     */
    boolean mShouldBuffer = true;

    private OnVideoViewPlayingStateListener mListener;
    private boolean mMuteAudioStream;
    private int mMinBufferTime;
    private int mMaxBufferTime;
    public static final int NETWORK_THREAD_ID = 0;
    public static final int VIDEO_DECODER_THREAD_ID = 1;
    public static final int AUDIO_DECODER_THREAD_ID = 3;
    public static final int AUDIO_RENDERER_THREAD_ID = 4;
    public static final int STATISTICS_THREAD_ID = 5;
    public static final int VIDEO_QUEUE = 0;
    public static final int AUDIO_QUEUE = 1;
    private LatencyMeasurer mLatencyMeasurer;
    private int mProbeSize;
    private boolean mForceNoAudio;
    private boolean mIsStreamPaused;
    StreamJumpType mStreamJumpType;
    private boolean mIsBuffering;
    private Timer mTimerTask;
    private long mTickCount;
    private boolean mStreamHasClosed;
    private double mRenderedFps;
    private ThreadManager mThreadManager;
    private boolean mForceTcp;
    private double mLastRendered;
    private ConditionalWaitObject mAudioTakeLock;
    private VideoTakeLock mVideoTakeLock;

    /**
     * Wait object shared by the video and audio take paths while buffering. Its wait condition is
     * the same test canTakeFromQueue uses to enter buffering, so the two must be kept in step.
     */
    class VideoTakeLock extends ConditionalWaitObject {

        @Override
        protected boolean shouldWait() {
            // Queued packet time scaled by the video clock ratio and converted to milliseconds;
            // for example, a ratio of 0.5 and 2.0 queued units gives 1000 ms, which is below the
            // default 1500 ms minimum, so the waiter stays blocked.
            double bufferedMillis = getMjVideoStream().getStreamClockRatio(0) * mNetworkRunnable.getTotalPacketTimeInQueue() * 1000.0;
            return mShouldBuffer && !mDetachableForceNoVideo && bufferedMillis < mMinBufferTime && !isStreamHasClosed();
        }

        /**
         * Called when the queue changes; waiters are released only once the buffering condition no
         * longer holds, so a stale wake-up cannot start playback early.
         */
        public void checkForChange() {
            if (!shouldWait()) {
                super.conditionChanged();
            }
        }
    }

    private ConditionalWaitObject mAudioDecoderLock;
    private Object mResolutionChangeLock;
    private boolean mDetachableForceNoVideo;
    private long mMaxTimeToGetFromNetwork;
    private boolean mStreamHasAudio;
    /**
     * Threads started by runThreaded, kept so that interrputAllThreadsAndWait can interrupt the
     * ones still alive.
     */
    private ArrayList<Thread> mThreads;
    private StreamManagerSegmentContext mSegmentContext;
    private StreamClock mVideoClock;
    private StreamClock mAudioClock;
    private StreamClock mExternalClock;
    private int mAudioSerial;

    long getTickCount() {
        return mTickCount;
    }

    void setTickCount(long tickCount) {
        mTickCount = tickCount;
    }

    Timer getTimerTask() {
        return mTimerTask;
    }

    void setTimerTask(Timer timerTak) {
        mTimerTask = timerTak;
    }

    double getRenderedFps() {
        return mRenderedFps;
    }

    void setRenderedFps(double fps) {
        mRenderedFps = fps;
    }

    double getLastRendered() {
        return mLastRendered;
    }

    void setLastRendered(double lastRendered) {
        mLastRendered = lastRendered;
    }

    StreamManagerSegmentContext getCurrentContext() {
        return mSegmentContext;
    }

    Object getResolutionChangeLock(){
        return mResolutionChangeLock;
    }

    BitmapBuffer getBitmapBuffer() {return mBitmapBuffer;}

    LatencyMeasurer getLatencyMeasurer() {return mLatencyMeasurer;}

    public OnVideoViewPlayingStateListener getListener() { return mListener; }

    private LogControl mLogControl;

    long getNumDecodedFrames() {
        return mNumDecodedFrames;
    }

    void setNumDecodedFrames(long aNumDecodedFrames) {
        mNumDecodedFrames = aNumDecodedFrames;
    }

    private long mNumDecodedFrames;

    private long mLastGotFromNetwork;

    private JVideoStream mjVideoStream;

    private BitmapBuffer mBitmapBuffer;

    private String mUrl;

    private StreamManagerNetworkRunnable mNetworkRunnable;
    private StreamManagerDecodeRunnable mVideoDecoderRunnable;        
    private StreamManagerRenderRunnable mVideoRenderRunnable;
    private StreamManagerStatisticsRunnable mStatisticsRunnable;
	private boolean mSetEmptyPictureOnTerminate;


    public long getNumRederedFrames(){
		return mVideoRenderRunnable.getNumRederedFrames();
    }
    
    public double getTotalPacketTimeInQueue(){
    	return mNetworkRunnable.getTotalPacketTimeInQueue();
    }
    
    public double getTotalPacketTimeInAudioQueue(){
    	return mNetworkRunnable.getAudioPacketQueue().getTotalPacketTimeInQueue();
    }

	boolean isSetEmptyPictureOnTerminate() {
		return mSetEmptyPictureOnTerminate;
	}
	
	void setSetEmptyPictureOnTerminate(boolean aSetEmptyPictureOnTerminate) {
		mSetEmptyPictureOnTerminate = aSetEmptyPictureOnTerminate;
	}

	public long getMaxTimeToGetFromNetwork() {
		return mMaxTimeToGetFromNetwork;
	}

    boolean getIsNetworkNapping() { return mNetworkRunnable.isNetworkNapping(); }

	public long getLastGotFromNetwork() {
		return mLastGotFromNetwork;
	}

	public void setLastGotFromNetwork(long aLastGotFromNetwork) {
		mLastGotFromNetwork = aLastGotFromNetwork;
	}

    public double getStreamClockRatio(int atLevel) {
        return getMjVideoStream().getStreamClockRatio(atLevel);
    }

    public int getPacketQueueSize(){
    	return mNetworkRunnable.getPacketQueueSize();
    }

    public int getAudioPacketQueueSize(){
    	return mNetworkRunnable.getAudioPacketQueueSize();
    }

    JVideoStream getMjVideoStream() {
        return mjVideoStream;
    }

    boolean getIsStreamPaused() {
        return mIsStreamPaused;
    }

    void setIsStreamPaused(boolean isStreamPaused) {
        mIsStreamPaused = isStreamPaused;
    }

    boolean isStreamHasClosed() {
        return mStreamHasClosed;
    }

    void setStreamHasClosed(boolean streamHasClosed) {
        mStreamHasClosed = streamHasClosed;
    }

    ConditionalWaitObject getAudioDecoderLock() {
        return mAudioDecoderLock;
    }

    ConditionalWaitObject getAudioTakeLock() {
        return mAudioTakeLock;
    }

    VideoTakeLock getVideoTakeLock() {
        return mVideoTakeLock;
    }

    boolean isDetachableForceNoVideo() {
        return mDetachableForceNoVideo;
    }

    public int getAudioSerial() {
        return mAudioSerial;
    }

    public void setAudioSerial(int serial) {
        mAudioSerial = serial;
    }

    public boolean getMuteAudioStream() {
        return mMuteAudioStream;
    }

    StreamClock getAudioClock() {
        return mAudioClock;
    }

    public StreamClock getExternalClock() {
        return mExternalClock;
    }

    boolean isBuffering() {
        return mIsBuffering;
    }

    private StreamManagerAudioDecodeRunnable mAudioDecodeRunnable;

    public boolean getStreamHasAudio(){ return mStreamHasAudio; }

    public StreamClock getVideoClock() {
        return mVideoClock;
    }

    private StreamManagerAudioRenderRunnable mAudioRenderRunnable;

    int getMaxBufferTime() {
        return mMaxBufferTime;
    }

    public void rendererWakupLock() {
		mVideoRenderRunnable.wakupLock();
	}
    
	/**
	 * Sets what buffer is used for decoded bitmaps and hands it to the video
	 * decoder if one exists.
	 * 
	 * @param aBitmapBuffer
	 *            buffer used for storing bitmaps
	 */
	private void setBitmapBuffer(BitmapBuffer aBitmapBuffer) {
		mBitmapBuffer = aBitmapBuffer;
		if (mVideoDecoderRunnable != null) {
			mVideoDecoderRunnable.setBuffer(mBitmapBuffer);
		}
	}
    
    /**
     * Creates a new stream manager
     * @param listener the listener for the video player
     */
	public StreamManager(OnVideoViewPlayingStateListener listener){
    	mListener = listener;
    	mMuteAudioStream = false;
    	// The remaining lines reset per-stream state to defaults. Their order matters only for the
    	// last two: resetSegmentContext logs through mLogControl, so initLogState must run first.
    	setSetEmptyPictureOnTerminate(true);
    	mMinBufferTime = DEFAULT_MIN_FRAME_TIME_IN_QUEUE;
    	mMaxBufferTime = DEFAULT_MAX_FRAME_TIME_IN_QUEUE; 
    	mLatencyMeasurer = new LatencyMeasurer();
    	mProbeSize = 32;
    	mForceNoAudio = false;
    	mIsStreamPaused = false;
    	 mStreamJumpType = StreamJumpType.StreamJumpTypeNormal;
    	mIsBuffering = false;
    	setLastRendered(0.0);
        setTickCount(0);
        // This Timer is created but not scheduled. resumeStream builds a new, scheduled one
        // because a cancelled java.util.Timer cannot be scheduled again.
        setTimerTask(new Timer());
        setStreamHasClosed(false);
        // TCP is the default transport until setTransportUdp is called; the flag is read only when
        // createAndOpenStream opens the URL.
        mForceTcp = true;
        mAudioTakeLock = new ConditionalWaitObject();
        mVideoTakeLock = new VideoTakeLock();
        mAudioDecoderLock = new ConditionalWaitObject();
        mResolutionChangeLock = new Object();
        setRenderedFps(0.0);
        mDetachableForceNoVideo = false;
		mMaxTimeToGetFromNetwork = 0;
    	initLogState();
        resetSegmentContext(1.0f, 0.0f);
    }
    

    public int getMillisecondsInQueue(int atQueue) {
        return mNetworkRunnable.getMillisecondsInQueue(atQueue);
    }

	/**
	 * When detached from a tiled view the decoded images will not be rendered
	 * to the view
	 */
	public void onDetachedFromView() {
        mDetachableForceNoVideo = true;
        mNetworkRunnable.releaseVideo();
        // This is a blank frame of the current stream size. Before a stream has been opened,
        // mWidth and mHeight are still 0, so each side is at least 1.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, mWidth), Math.max(1, mHeight),
                Bitmap.Config.ARGB_8888);
        // Once mDetachableForceNoVideo is set, canTakeFromQueue and VideoTakeLock stop holding
        // threads for buffering, so the pipeline keeps draining while nothing is shown.
        mVideoRenderRunnable.detachedFromView(bitmap);
    }

	/**
	 * When reattached to a tile the decoded images will be rendered to the view
	 * 
	 * @param view
	 *            the view hosting the video
	 */
	public void onAttachedToView(ImageView view) {
        // The display is set before clearing the detach flag so that frames rendered after the
        // flag drops already go to the new view. The network runnable is then woken because it may
        // have been idle after releaseVideo.
        mVideoRenderRunnable.setDisplay(view);
        mDetachableForceNoVideo = false;
        mNetworkRunnable.canWake();
    }
    
    private void initLogState() {
    	mLogControl = new LogControl();
    }

    public double getStreamDuration() { return getMjVideoStream().getStreamDuration(); }

    public void wakeupNetwork() {
        mNetworkRunnable.canWake();
    }

    /**
     * Returns false only when no stream is open, and true in every other case, including after
     * close so that threads can run out. While buffering is required, both video and audio callers
     * block on the video take lock. Afterwards, the video caller reports playing, and an audio
     * caller blocks on the audio take lock only when the queue it passes in is empty.
     */
    boolean canTakeFromQueue(boolean video, BufferedPacketQueue queueWeaking) {
        if (getMjVideoStream() == null) return false;
        double bufferedMillis = getMjVideoStream().getStreamClockRatio(0) * mNetworkRunnable.getTotalPacketTimeInQueue() * 1000.0;
        // Once the stream has closed, takers must never block, or shutdown could hang waiting for
        // them.
        if (isStreamHasClosed()) return true;
        if (mShouldBuffer && !mDetachableForceNoVideo && bufferedMillis < mMinBufferTime && !isStreamHasClosed()) {
            try {
                if (video) {
                    if (!mIsBuffering) {
                        mIsBuffering = true;
                        if (mListener != null) mListener.onVideoViewBuffering();
                    }
                    // Only the video caller raises the buffering callback; the audio caller waits
                    // on the same lock silently so that both resume together.
                    mVideoTakeLock.waitIfRequired();
                } else {
                    mVideoTakeLock.waitIfRequired();
                }
            } catch (InterruptedException e) {}
            // One wait per buffering round. After it, the flag is raised again only by an empty
            // video queue or a completed jump.
            mShouldBuffer = false;
        } else if (video) {
            if (mIsBuffering) {
                mIsBuffering = false;
                if (mListener != null) mListener.onVideoViewPlaying();
            }
            // The assignment inside the condition re-arms buffering whenever the video queue is
            // empty; the warning is logged only in that case.
            if ((mShouldBuffer = mNetworkRunnable.getVideoPacketQueue().size() == 0) && mLogControl.shouldLog(Log.WARN)) Log.w(TAG, "No packets in video queue will buffer again");
        } else if (queueWeaking.size() == 0) {
            try {
                mAudioTakeLock.waitIfRequired();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        return true;
    }

    void resetSegmentContext(float currentSpeed, float offsetTime) {
        StreamManagerSegmentContext oldSegmentContext = mSegmentContext;
        // A new context object replaces the old one rather than being updated in place. Holders of
        // the previous reference keep seeing the old speed and offset.
        mSegmentContext = new StreamManagerSegmentContext(currentSpeed, offsetTime);
        if (mLogControl.shouldLog(Log.WARN)) Log.i(TAG, "resetSegmentContext " + oldSegmentContext + "->" + mSegmentContext);
    }

    /**
     * Sets the minimum and maximum buffered time in milliseconds. A value of
     * -1 selects the default for that bound.
     * 
     * @param bufferTimeMin
     *            - buffered time required before playing
     * @param bufferTimeMax
     *            - maximum buffered time
     */
    public void setBufferTime(int bufferTimeMin, int bufferTimeMax) {    	
    	// Example: setBufferTime(-1, 8000) gives a 1500 ms minimum and an 8000 ms maximum. No
    	// other value, such as 0 or a negative number other than -1, is checked.
    	mMinBufferTime = bufferTimeMin==-1 ? DEFAULT_MIN_FRAME_TIME_IN_QUEUE : bufferTimeMin;
    	mMaxBufferTime = bufferTimeMax==-1 ? DEFAULT_MAX_FRAME_TIME_IN_QUEUE : bufferTimeMax;
    }

    /**
     * Request jump to the specified time (seconds from stream start) in the
     * stream.
     * 
     * @param seconds
     *            - time to jump to, in the resolution of a second.
     */
    public void jumpTo(int seconds) {
    	// Without an open stream the request is dropped silently; the segment context is reset
    	// later, in requestJumpCompleted.
    	if (getMjVideoStream() != null) mNetworkRunnable.jumpTo(seconds);
    }
    
    /**
     * Pause the playback
     */
    public void pauseStream() {
    	// A repeated pause is ignored, so the timer is cancelled only once per pause.
    	if (getIsStreamPaused()) return;
    	mNetworkRunnable.setShouldPause();
    	getTimerTask().cancel();
    }
    
    /**
     * Resume the playback
     */
    public void resumeStream() {
    	if (!getIsStreamPaused()) return;
    	mNetworkRunnable.setShouldResume();
        // A fresh Timer is required because pauseStream cancelled the previous one. It adds one
        // tick per second, counted from zero.
        setTimerTask(new Timer());
        getTimerTask().schedule(new TimerTask() {
            
            @Override
            public void run() {
            setTickCount(getTickCount() + 1);
            }
        }, 0, 1000);
    }

    /**
     * Change the speed of the stream to given (0.5 is 1/2 speed, 2 is 2x speed)
     * 
     * @param ratio
     *            - the new ratio of the stream.
     */
    public void changeStreamSpeed(float ratio) {
        // This only asks the network runnable to change speed; the segment context and decoders
        // are updated later, in requestChangeSpeedCompleted.
        mNetworkRunnable.changeSpeed(ratio);
    }

    public StreamResolution getStreamResolution() {
		return new StreamResolution(mWidth, mHeight);
	}

	public double getFramePerSec() {
		return getMjVideoStream() == null ? 0 : getRenderedFps();
	}

	public double getBitRate() {
		return getMjVideoStream() == null ? 0 : getMjVideoStream().getBitrate();
	}

	public double getCurrentPlayingTimestamp(){
		// With no stream open, the one-second tick count is returned. Otherwise the last rendered
		// timestamp is scaled by the video clock ratio; for example, 9000 × 0.001 gives 9.0.
		double ret = getTickCount();
        if (getMjVideoStream() != null) ret = getLastRendered() * getMjVideoStream().getStreamClockRatio(0);
		return ret;
	}
	
	public void init(ImageView display, BitmapBuffer bitmapBuffer, boolean aForceNoAudio, int aProbeSize) {
		// The runnables are built before the bitmap buffer is set, so setBitmapBuffer then
		// forwards the buffer to the decoder. Audio runnables are not created here because audio
		// presence is known only after createAndOpenStream.
		initThreads(display);
		setBitmapBuffer(bitmapBuffer);
		mForceNoAudio = aForceNoAudio;
		mProbeSize = aProbeSize;
	}

	/**
	 * Opens a stream. This method is blocking and might take up to a few
	 * seconds (depending on stream response time). Can throw exceptions if a
	 * stream can't be opened!
	 * 
	 * @param aUrl
	 *            - url to open.
	 * @throws CantOpenVideoException
	 *             - This will occur when a video stream can not be found or
	 *             can't be opened.
	 * @throws CantOpenAudioException
	 *             - This will occur when a specific audio stream was found and
	 *             wasn't open successfully.
	 * @throws IOException 
	 */
    public int[] createAndOpenStream(String aUrl) throws CantOpenVideoException, CantOpenAudioException, IOException{
    	if (mLogControl.shouldLog(Log.WARN)) Log.i(TAG, "Open url: " + aUrl);
    	mUrl = aUrl;
        int[] ret;
        mjVideoStream = null;
        // A new native wrapper is used for each open; the clocks below are rebuilt as well, so no
        // timing state carries over from a previous stream.
        mjVideoStream = new JVideoStream();
        setLowLogMessages(mLogControl.getLowLogMessages());
        setAudioSerial(0);
        setLastGotFromNetwork(0);
        mVideoClock = new StreamClock();
        mAudioClock = new StreamClock();
        mExternalClock = new StreamClock();
        // The timebases read getMjVideoStream() on every call rather than capturing it, so they
        // always use the current stream. Clock 0 uses the video ratio, clock 1 the audio ratio,
        // and clock 2 (external) has no timebase.
        mVideoClock.initClock(0, new Timebase() {

           @Override
           public double getTimebase() { return getMjVideoStream().getStreamClockRatio(0); }

           @Override
           public double getCurrentTimeStamp() {
               return getMjVideoStream().getCurrentAVTimestamp();
           }
       }, mSegmentContext);
        mAudioClock.initClock(1, new Timebase() {

            @Override
            public double getTimebase() { return getMjVideoStream().getStreamClockRatio(1); }

            @Override
            public double getCurrentTimeStamp() {
                return getMjVideoStream().getCurrentAVTimestamp();
            }
        }, mSegmentContext);
        mExternalClock.initClock(2, null, mSegmentContext);
        
    	getMjVideoStream().init();
    	getMjVideoStream().setStreamJumpType(mStreamJumpType);
        // The returned array holds the width at index 0 and the height at index 1. mBitmapBuffer
        // must already be set by init, or the buffer initialisation below fails.
        ret = getMjVideoStream().openURL(aUrl, mForceTcp, mForceNoAudio, mProbeSize);
        mStreamHasAudio = getMjVideoStream().doesHaveAudioStream();
        mWidth = ret[0];
        mHeight  = ret[1];
        // The bitmap buffer is sized from the opened stream before any thread can decode into it.
        mBitmapBuffer.init(mWidth, mHeight);
        if (mStreamHasAudio) {
            int samplesSec = getMjVideoStream().getAudioSampleRate();
            int numOfChannels = getMjVideoStream().getAudioNumOfChannels();
            getMjVideoStream().getAudioEncoding();
            if (mLogControl.shouldLog(Log.WARN)) {
                Log.i(TAG, "Audio data is " + samplesSec + " @ " + numOfChannels + " encoded @ 16Bit PCM. url="
                        + aUrl);
            }
        } else {
            if (mLogControl.shouldLog(Log.WARN)) Log.i(TAG, "audio data is null. url=" + aUrl);
        }
        if (mLogControl.shouldLog(Log.WARN)) Log.i(TAG, "Completed open url: " + aUrl);
        // Resets the tick count so that the fallback timestamp in getCurrentPlayingTimestamp
        // starts again at zero for this stream.
        setTickCount(0);
        return ret;
    }

    /**
     * Renders the bitmap to the screen.
     */
    public void render() { 
    	mVideoRenderRunnable.render();
    	// The flag is set after rendering, so clearRendererBitmap can release only a bitmap that
    	// was actually rendered.
    	renderCalled.set(true);
	}

    /**
     * Release the current bitmap for rendering to the display.
     */
    public void clearRendererBitmap(Bitmap bitmap){
		if (renderCalled.get()) {
            ((SwitchableBitmapBuffer)mBitmapBuffer).postRender(bitmap);
            renderCalled.set(false);
        }
    }
    
    /**
     * Sets the type of stream jump to do when jumping in the stream
     */
    public void setStreamJumpType(StreamJumpType type) {
    	mStreamJumpType = type;
    	if (getMjVideoStream() != null) getMjVideoStream().setStreamJumpType(mStreamJumpType);
    }

    void onResolutionChanged() {
        if (getMjVideoStream() != null) {
            // The replacement buffer is built and initialised outside the lock, so the render
            // thread is held only for the short swap below.
            StreamResolution newResolution = getMjVideoStream().getStreamResolution();
            SwitchableBitmapBuffer bitmapBuffer = new SwitchableBitmapBuffer();
            bitmapBuffer.init(newResolution.getWidth(), newResolution.getHeight());

            // Stopping the renderer, releasing the old buffer, installing the new one and updating
            // the size happen under the lock, which other code can hold through
            // getResolutionChangeLock, so no reader sees a half-swapped state.
            synchronized (mResolutionChangeLock) {
                mVideoRenderRunnable.resolutionChanged();
                mBitmapBuffer.release();
                setBitmapBuffer(bitmapBuffer);
                mWidth = newResolution.getWidth();
                mHeight = newResolution.getHeight();
                getMjVideoStream().onResolutionChangedHandler();
            }
            // The listener is called after the lock is released, so a slow callback cannot block
            // the render thread.
            if (mListener != null) {
                mListener.onStreamResolutionChanged(mWidth, mHeight);
            }
        }
    }

	/**
	 * Runs the stream's threaded.
	 */
	public void runThreaded() {
		List<Runnable> runnables = new ArrayList<Runnable>(6);
		runnables.add(mNetworkRunnable);
		runnables.add(mVideoDecoderRunnable);
		runnables.add(mVideoRenderRunnable);
		runnables.add(mStatisticsRunnable);
		// Audio runnables are created only now, once createAndOpenStream has reported whether the
		// stream has audio. The audio decoder's output queue and recycler are passed straight to
		// the audio renderer.
		if (mStreamHasAudio) {
			mAudioDecodeRunnable = new StreamManagerAudioDecodeRunnable(this, mThreadManager, mLogControl, mNetworkRunnable.getAudioPacketQueue());
			mAudioRenderRunnable = new StreamManagerAudioRenderRunnable(this, mThreadManager, mLogControl, mAudioDecodeRunnable.getDecodedAudioQueue(),  mAudioDecodeRunnable.getRecycletron());
			runnables.add(mAudioDecodeRunnable);
			runnables.add(mAudioRenderRunnable);
		} else {
			// ThreadManager was sized for six threads. Without audio, the two missing audio
			// threads are marked done at once, so areThreadsDone can become true when the four
			// threads that do run finish.
			mThreadManager.threadDone();
			mThreadManager.threadDone();
		}
		mThreads = new ArrayList<Thread>();
		for(Runnable runnable : runnables) {
			Thread thread = new Thread(runnable);
			// Each thread is named after its runnable's class, which is how the interrupt log
			// below identifies it.
			thread.setName(runnable.getClass().getSimpleName());
			mThreads.add(thread);
			thread.start();
		}
	}
    
    private void initThreads(ImageView display) {
        // Six matches the full set of runnables started by runThreaded when audio is present.
        mThreadManager = new ThreadManager(6);
        mNetworkRunnable = new StreamManagerNetworkRunnable(this, mThreadManager, mLogControl);
        mVideoDecoderRunnable = new StreamManagerDecodeRunnable(this, mThreadManager, mLogControl, mNetworkRunnable.getVideoPacketQueue(), mBitmapBuffer);
        mVideoRenderRunnable = new StreamManagerRenderRunnable(this, mThreadManager, mLogControl, display);
        mStatisticsRunnable = new StreamManagerStatisticsRunnable(this, mThreadManager, mLogControl);
        if (mStreamHasAudio) {
        }
	}

	private void interrputAllThreadsAndWait() {
        // The termination flag is raised first. The stopping calls and forceNoWait then release
        // threads blocked in the network, render and wait objects so that each can observe it.
        mThreadManager.terminateRun();
        if (mLogControl.shouldLog(Log.WARN)) Log.v(TAG, "Terminating threads");
        mNetworkRunnable.stopping();
        mAudioTakeLock.forceNoWait();
        mAudioDecoderLock.forceNoWait();
        mVideoTakeLock.forceNoWait();
        mVideoRenderRunnable.stopping();
        // Wait for the threads to finish, interrupting the live ones every second
        if (mLogControl.shouldLog(Log.WARN)) Log.v(TAG, "Waiting for threads to finish");
        int timeWaited = 0;
        // Polls every 10 ms. After each full second without completion, every live thread is
        // interrupted again; the wait itself has no upper limit.
        while (!mThreadManager.areThreadsDone()) {
            try {
                Thread.sleep(10);
                timeWaited += 10;
                if (timeWaited >= 1000) {
                    timeWaited = 0;
                    if (mThreads != null) {
                        if (mLogControl.shouldLog(Log.WARN)) Log.d(TAG, "Interrupting all threads");
                        for (Thread thread : mThreads) {
                            if (thread.isAlive()) {
                                thread.interrupt();
                                if (mLogControl.shouldLog(Log.WARN)) Log.d(TAG, "Interrupting thread " + thread.getName());
                            } else if (mLogControl.shouldLog(Log.WARN)) {
                                Log.v(TAG, "Ignoring interrupt of non live thread");
                            }
                        }
                    }
                }
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        if (mLogControl.shouldLog(Log.WARN)) Log.v(TAG, "Threads are closed");
    }
    
    /**
     * Close the stream on a background thread.
     */
    public void close() {
    	// getAndSet makes the check and the claim one atomic step, so two concurrent close calls
    	// cannot both proceed.
    	if(alreadyClosing.getAndSet(true))return;
    	// A paused stream already had its timer cancelled by pauseStream.
    	if(!getIsStreamPaused()){
    		getTimerTask().cancel();
    	}
		// A single-thread pool runs the close work off the caller's thread; shutdown right after
		// submit lets that thread end once the task completes.
		ExecutorService threadPool = Executors.newFixedThreadPool(1);
		threadPool.submit(new Runnable() {
			public void run() {
    			if (getMjVideoStream() != null) {
    			
    			if (mLogControl.shouldLog(Log.WARN)) Log.d(TAG, "invoking interrupt");
                // All worker threads are stopped before the native stream is closed, so no decoder
                // or network thread touches it after close.
                interrputAllThreadsAndWait();
    			if (mLogControl.shouldLog(Log.WARN)) Log.d(TAG, "calling close");
    			getMjVideoStream().close();
                if (mLogControl.shouldLog(Log.WARN)) Log.v(TAG, "close done");
                mNetworkRunnable.clearPacketQueue();
                mjVideoStream = null;
                if (mLogControl.shouldLog(Log.WARN)) Log.v(TAG, "final bitmap created");
					if(isSetEmptyPictureOnTerminate()) {
                    // The blank final frame uses the last known stream size.
                    Bitmap bitmap = Bitmap.createBitmap(
								mWidth, mHeight,
                            Bitmap.Config.ARGB_8888);
                        mVideoRenderRunnable.closingSetLastImage(bitmap);
                	}
    			}
				// The finished callback fires even when no stream was open.
				if (mListener != null) {
					mListener.onVideoViewStreamFinished();
				}
    			alreadyClosing.set(false);
			}
		});
		threadPool.shutdown();
    }

    private Bitmap getScreenShotBitmap() {
    	// Prefers the decoder's latest output when it is valid; otherwise it falls back to the
    	// bitmap currently held for the renderer.
    	if (mBitmapBuffer == null) return null;
		SequencedBitmap lastFrameGot = mBitmapBuffer.getDecoderOutput();
		if (lastFrameGot == null) return null;
		if (lastFrameGot.isValid()) return lastFrameGot.getBitmap();
    	return mBitmapBuffer.getRendererInput().getBitmap();
    }
    
    /**
     * Returns a copy of the last valid bitmap of the currently playing stream
     * 
     * @return copy of the bitmap
     */
    public Bitmap getScreenShot() {
        Bitmap bitmap = getScreenShotBitmap();
        if (bitmap == null) return null;
        // Returns a mutable copy, so the caller gets a bitmap that the buffer can later reuse or
        // release without affecting it.
        return bitmap.copy(bitmap.getConfig(),true);
    }

	public void setTransportTcp() {
		mForceTcp = true;
	}

	public void setTransportUdp() {
		mForceTcp = false;
	}
	
	public void setNumOfFramesForAverage(int aNumFrames) {
		mLatencyMeasurer.setNumberOfSampleFrames(aNumFrames);
	}
	
	public double getLatencyAverage() {
		return mLatencyMeasurer.getAverage();
	}

    /**
     * sets whether to log low frequency low level messages such as stream open and stuff like
     * that. the control for the java logging is via the android log, this is the control on
     * the low level native logging. the low level logging is more chatty.
     * @param aLowLog
     */
    public void setLowLogMessages(boolean aLowLog) {
    	mLogControl.setLowLogMessages(aLowLog);
    	// The native flag is applied at once only when a stream exists; createAndOpenStream
    	// applies the stored value to each new stream.
    	if (getMjVideoStream() != null) getMjVideoStream().setLogMessages(aLowLog);
    }
    
    /**
     * controls the java logging level JSVideo will print using the standard android logging
     * @param aLog tru to log false not to log
     * @param aSeverity loging severity, use one of the ones defined in android.util.Log such as Log.VERBOSE etc...
     */
    public void setLogMessages(boolean aLog, int aSeverity) {
    	mLogControl.setLogMessages(aLog, aSeverity);
    }
    
    /**
     * Equivalent to calling setLogMessages(aLog, Log.VERBOSE)
     * @param aLog true to turn logging on, false to turn it off.
     * @see #setLogMessages(boolean, int)
     */
    public void setLogMessages(boolean aLog) {
    	mLogControl.setLogMessages(aLog);
    }

    /**
     * sets if audio is muted
     * @param aMute true to mute audio
     */
    public void muteAudioStream(boolean aMute) {
    	mMuteAudioStream = aMute;
    }
    
    /**
     * Sets a timeout to close the stream if no data is received. If set to 0 the value is ignored
     * @param aMaxTimeToGetFromNetwork Timeout in ms to cancel stream if no data is received
     */
    public void setTimeoutAsDropConnection(long aMaxTimeToGetFromNetwork) {
    	// Only stored here; 0, the constructor's value, means no timeout.
    	mMaxTimeToGetFromNetwork = aMaxTimeToGetFromNetwork;
    }
    
    public String getUrl() {
		return mUrl;
	}

    /**
     * Stream has finished jumping to the specific time resume normal operations
     */
    public void requestJumpCompleted(int aNewTimeInSec) {
    	// Resets the tick count and starts a new segment at the jump target while keeping the
    	// current speed. The video decoder is told about the jump, buffering is re-armed so
    	// playback refills before resuming, and the audio decoder is told only if audio threads
    	// exist.
    	setTickCount(0);
    	resetSegmentContext(mSegmentContext.getCurrentSpeed(), aNewTimeInSec);
    	mVideoDecoderRunnable.jumpingInTime();
    	mShouldBuffer = true;
    	if (mAudioDecodeRunnable != null) mAudioDecodeRunnable.jumpingInTime();
    }
    
    /**
     * Stream has change speed resume normal operations
     */
    public void requestChangeSpeedCompleted(float aNewSpeed) {
        if (mLogControl.shouldLog(Log.WARN)) Log.i(TAG,"Changing speed of context " + mSegmentContext + " to " + aNewSpeed);
    	// The speed is changed in place on the current context rather than by building a new one,
    	// so the offset is kept. The audio renderer is notified only when audio threads were
    	// started.
    	mSegmentContext.setCurrentSpeed(aNewSpeed);
    	if (mAudioRenderRunnable != null) mAudioRenderRunnable.speedChanged();
    	mVideoDecoderRunnable.speedChanged();
    }
}
