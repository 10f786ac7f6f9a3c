/*
 * Plays a stream URL in a zoomable image view by driving a StreamManager, which reports playback
 * events back to this view; the view passes them on to one registered listener. Starting and
 * stopping run on new threads that serialize on streamLock and use a generation counter, so only
 * the most recent start or stop request takes effect. Settings are kept in fields and applied to
 * each new manager at start, and most are also pushed straight to the current manager if one
 * exists. Call streamSetUrl before streamStartPlaying, and setEventListener to learn of startup
 * failures.
 */
package com.dordatec.videoplayer;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.Log;

import java.io.IOException;
import java.util.Calendar;
import java.util.Date;
import java.util.concurrent.atomic.AtomicInteger;

public class VideoPlayerView extends TouchImageView implements IVideoPlayer, OnVideoViewPlayingStateListener {
    private String mUrl;
    private StreamManager mStreamManager;
    private float mCustomRatio = 0;
    private StreamJumpType mStreamJumpType;
    private int  mMinBufferTimeMs, mMaxBufferTimeMs;
    private boolean mForceNoAudio, mIsTcp, mMuteAudio, mLogMessages, mLowLogMessages;
    private long  mTimeoutForDropConnection;
    private int mProbeSize;

    private final String TAG = VideoPlayerView.class.getSimpleName();

    public VideoPlayerView(Context context) {
        super(context);
        // Default probe size handed to StreamManager.init at each start; initCommonMembers leaves
        // it alone, so setStreamProbeSize can override it later.
        mProbeSize = 32;
        initCommonMembers();
    }

    public VideoPlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mProbeSize = 32;
        initCommonMembers();
    }

    public VideoPlayerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mProbeSize = 32;
        initCommonMembers();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Requesting another draw from inside onDraw keeps the view repainting every frame while a
        // manager exists and an image is set; repainting stops once either one is null.
        if (mStreamManager != null && getDrawable() != null) {
            invalidate();
        }
    }

    /**
     * Shared by all instances and read only in log messages; syncStartPlayback bumps it once at
     * the end of each attempt, so the log lines of one attempt share a number.
     */
    static AtomicInteger threadCounter = new AtomicInteger(1);
    /**
     * Bumped by every start and close request; a worker thread compares the value it captured with
     * the current one to learn whether a newer request has superseded it.
     */
    private final AtomicInteger mRequestGen = new AtomicInteger();
    /**
     * Held by the start and close worker threads while they create, replace or close
     * mStreamManager, so that only one of them does so at a time.
     */
    private Object streamLock;
    private OnVideoViewPlayingStateListener mListener;

    private void setCustomRatio(float ratio) {
        mCustomRatio = ratio;
        // Posting moves the invalidate onto the view's UI thread, because syncStartPlayback calls
        // this from a worker thread.
        post(new Runnable() {
            @Override
            public void run() {
                VideoPlayerView.this.invalidate();
            }
        });
    }



    private void initCommonMembers() {
        streamLock = new Object();
        mStreamJumpType = StreamJumpType.StreamJumpTypeNormal;
        // The -1 buffer times reach StreamManager.setBufferTime unchanged unless
        // streamSetBufferTime is called first.
        mMinBufferTimeMs = -1;
        mMaxBufferTimeMs = -1;
        mForceNoAudio = false;
        mIsTcp = true;
        mTimeoutForDropConnection = 0;
        mMuteAudio = false;
        mLogMessages = false;
    }

    private void startVideoFromUrl(final String url) {
        Context context = getContext();
        if (context == null) {
            Log.e(TAG, "context is null");
            return;
        }
        // Captured before the thread starts, so a close or start issued right afterwards already
        // makes this request stale.
        final int gen = mRequestGen.incrementAndGet();
        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                Exception e = null;
                synchronized (streamLock) {
                    // A request that became stale while waiting for the lock is skipped. For
                    // example, start (gen 1) followed quickly by start (gen 2): if thread 1 gets
                    // the lock first, it sees 1 != 2 and does nothing.
                    if (gen == mRequestGen.get()) {
                        e = syncStartPlayback(url);
                        // Opening the stream can take time; if a close or start arrived meanwhile,
                        // the manager just built is closed and cleared here rather than left to
                        // the newer request.
                        if (gen != mRequestGen.get() && mStreamManager != null) {
                            mStreamManager.close();
                            mStreamManager = null;
                        }
                    }
                }
                // Runs outside the lock and also for skipped requests, where e stays null and
                // nothing is reported.
                completeStartup(e);
            }
        });
        t.start();
    }

    private void close() {
        // Bumped even when no manager exists, so a start thread that has not yet taken the lock
        // will see a newer value and give up.
        final int gen = mRequestGen.incrementAndGet();
        if (mStreamManager != null) {
            Thread closeThread = new Thread(new Runnable() {
                @Override
                public void run() {
                    synchronized (streamLock) {
                        // A start or close issued after this one now owns the manager, so this
                        // thread leaves it alone.
                        if (gen != mRequestGen.get()) {
                            return;
                        }
                        StreamManager tmp = mStreamManager;
                        mStreamManager = null;
                        if (tmp != null) {
                            tmp.close();
                        }
                    }
                }
            });
            closeThread.start();
        }
    }

    public void dispose() {
        // Clearing the URL means streamStartPlaying only logs an error until streamSetUrl is
        // called again.
        close();
        mUrl = null;
    }

    @Override
    public void onVideoViewException(Exception e) {
        // Reading the field once into a local means a concurrent setEventListener(null) cannot
        // clear it between the null check and the call; every forwarding method below repeats this
        // pattern.
        OnVideoViewPlayingStateListener listener = mListener;
        if (listener != null) {
            listener.onVideoViewException(e);
        }
    }

    @Override
    public void onVideoViewPlaying() {
        OnVideoViewPlayingStateListener listener = mListener;
        if (listener != null) {
            listener.onVideoViewPlaying();
        }
    }

    @Override
    public void onVideoFirstKeyFrame() {
        OnVideoViewPlayingStateListener listener = mListener;
        if (listener != null) {
            listener.onVideoFirstKeyFrame();
        }
    }

    @Override
    public void onVideoViewBuffering() {
        OnVideoViewPlayingStateListener listener = mListener;
        if (listener != null) {
            listener.onVideoViewBuffering();
        }
    }

    @Override
    public void onVideoViewStreamFinished() {
        OnVideoViewPlayingStateListener listener = mListener;
        if (listener != null) {
            listener.onVideoViewStreamFinished();
        }
    }

    @Override
    public void onVideoViewSeekChanged() {
        OnVideoViewPlayingStateListener listener = mListener;
        if (listener != null) {
            listener.onVideoViewSeekChanged();
        }
    }

    @Override
    public void onVideoSpeedUpdated(float speed) {
        OnVideoViewPlayingStateListener listener = mListener;
        if (listener != null) {
            listener.onVideoSpeedUpdated(speed);
        }
    }

    @Override
    public void onStreamNetworkError(boolean redial) {
        OnVideoViewPlayingStateListener listener = mListener;
        if (listener != null) {
            listener.onStreamNetworkError(redial);
        }
    }

    @Override
    public void onStreamResolutionChanged(int width, int height) {
        OnVideoViewPlayingStateListener listener = mListener;
        if (listener != null) {
            listener.onStreamResolutionChanged(width, height);
        }
    }

    @Override
    public void onStreamCustomNetworkTimeout() {
        OnVideoViewPlayingStateListener listener = mListener;
        if (listener != null) {
            listener.onStreamCustomNetworkTimeout();
        }
    }

    private void completeStartup(final Exception e) {
        // Only failures are reported here. A null exception, or no listener at the time of the
        // call, ends it.
        if (e == null || mListener == null) {
            return;
        }

        Looper mainLooper = Looper.getMainLooper();
        // The error is posted to the main looper, so the listener gets this onVideoViewException
        // on the main thread and reads mListener again when the post runs.
        Handler mainHandler = new Handler(mainLooper);
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                OnVideoViewPlayingStateListener listener = mListener;
                if (listener != null) {
                    listener.onVideoViewException(e);
                }
            }
        });

    }

    private Exception syncStartPlayback(String url) {
        Calendar calendar = Calendar.getInstance();
        int seconds = calendar.get(Calendar.SECOND);
        Date d = calendar.getTime();
        Log.d(TAG, "start task " + threadCounter + " time " + d.toString() + " thread " + Thread.currentThread()
                .hashCode());
        Exception e = null;
        // The caller already holds streamLock; Java monitors are reentrant, so this nested block
        // does not deadlock.
        synchronized (streamLock) {
            if (mStreamManager != null) {
                // Any earlier manager is closed before being replaced, so two managers never feed
                // this view at once.
                mStreamManager.close();
            }
            Log.d(TAG, "create stream " + threadCounter);
            // The manager reports to this view, which forwards events to the current mListener.
            mStreamManager = generateStreamManager();
            Log.d(TAG, "init stream " + threadCounter);

            // Every stored setting is applied before the stream opens, so changes made while no
            // manager existed take effect here.
            mStreamManager.init(this, new SwitchableBitmapBuffer(), mForceNoAudio, mProbeSize);
            if (mIsTcp) {
                mStreamManager.setTransportTcp();
            } else {
                mStreamManager.setTransportUdp();
            }
            mStreamManager.muteAudioStream(mMuteAudio);
            mStreamManager.setLogMessages(mLogMessages);
            mStreamManager.setLowLogMessages(mLowLogMessages);
            mStreamManager.setTimeoutAsDropConnection(mTimeoutForDropConnection);

            mStreamManager.setStreamJumpType(mStreamJumpType);


            mStreamManager.setBufferTime(mMinBufferTimeMs, mMaxBufferTimeMs);

            try {
                if (mLogMessages) {
                    Log.d(TAG, "open stream " + threadCounter);
                }
                int[] resolution = mStreamManager.createAndOpenStream(url);
                // The aspect ratio is width divided by height in float arithmetic, so a 1920 by
                // 1080 stream gives about 1.78.
                setCustomRatio((float) resolution[0] / resolution[1]);
                if (mLogMessages) {
                    Log.d(TAG, "run threaded " + threadCounter);
                }
                // Reached only if opening succeeded; the three caught exception types end the
                // attempt and are returned for completeStartup to report.
                mStreamManager.runThreaded();
            } catch (CantOpenVideoException err) {
                e = err;
                if (mLogMessages)
                    Log.e(TAG, "custom");
            } catch (CantOpenAudioException err) {
                e = err;
                if (mLogMessages)
                    Log.e(TAG, "Cant open audio track");

            } catch (IOException e1) {
                e = e1;
                if (mLogMessages)
                    Log.e(TAG, "io");
            }
        }
        if (mLogMessages) {
            Log.d(TAG, "end task " + threadCounter);
        }
        threadCounter.getAndIncrement();
        return e;
    }

    private StreamManager generateStreamManager() {
        return new StreamManager(this);
    }

    @Override
    public void setEventListener(OnVideoViewPlayingStateListener listener) {
        // A plain field write, with no lock; forwarding methods read whichever listener is set
        // when each event arrives.
        mListener = listener;
    }

    /**
     * @param chUrl valid URL of an RTSP stream. setUrl must be called before startPlaying.
     */
    public void streamSetUrl(String chUrl) {
        // Only stores the URL; a running stream is not restarted.
        mUrl = chUrl;
    }

    /**
     * Tells the stream to start playing for the URL provided by setUrl
     */
    public void streamStartPlaying() {
        if (mUrl != null) {
            // Startup runs on a new thread, so this returns before the stream opens; failures
            // arrive later through onVideoViewException.
            startVideoFromUrl(mUrl);
        } else {
            Log.e(TAG, "must set URL before calling startPlaying");
        }
    }

    /**
     * Tells the stream to stop playing.
     */
    public void streamStopPlaying() {
        close();
    }

    public void streamResumePlaying() {
        // Copied into a local so that a close thread clearing the field after the null check
        // cannot cause a NullPointerException.
        StreamManager streamManager = mStreamManager;
        if (streamManager != null) {
            streamManager.resumeStream();
        }
    }

    public void streamPausePlaying() {
        if (mStreamManager != null) {
            mStreamManager.pauseStream();
        }
    }

    public void streamJumpToSecond(int seconds) {
        StreamManager streamManager = mStreamManager;
        if (streamManager != null) {
            streamManager.jumpTo(seconds);
        }

    }

    public void streamJumpToFrame(int frameNum) {

    }

    /**
     * Gets the current timepoint in the stream
     *
     * @return the timepoint in seconds
     */
    public int streamGetSeconds() {
        // Returns -1 without a manager; otherwise the double timestamp is truncated toward zero,
        // so 12.9 becomes 12.
        if (mStreamManager == null) {

            return -1;
        } else {
            return (int) mStreamManager.getCurrentPlayingTimestamp();
        }
    }

    /**
     * Gets the current timepoint in the stream
     *
     * @return the timepoint in seconds
     */
    public double streamGetTimeStamp() {
        if (mStreamManager == null) {

            return -1;
        } else {
            return mStreamManager.getCurrentPlayingTimestamp();
        }
    }

    /**
     * Gets the resolution of the stream
     *
     * @return the resolution of the stream
     */
    public StreamResolution streamGetResolution() {
        if (mStreamManager == null) {

            // Returns null rather than a resolution object when nothing is playing.
            return null;
        } else {
            return mStreamManager.getStreamResolution();
        }
    }

    public void streamSetOutputResolution(StreamResolution resolution) {
    }

    /**
     * Gets the current fps of the stream
     *
     * @return the current fps
     */
    public double streamGetFps() {
        if (mStreamManager == null) {
            return -1;
        } else {
            return mStreamManager.getFramePerSec();
        }
    }

    public double streamGetFrameDuration() {
        return 0;
    }

    /**
     * Gets the bitrate of the stream
     *
     * @return the bitrate
     */
    public double streamGetBitrate() {
        if (mStreamManager == null) {

            return -1;
        } else {
            return mStreamManager.getBitRate();
        }
    }

    public int streamGetAudioSampleRate() {
        if (mStreamManager == null) {
            return 0;
        }
        return 0;
    }

    public int streamGetAudioChannelsNum() {
        if (mStreamManager == null) {
            return 0;
        }
        return 0;
    }

    public int streamGetAudioEncoding() {
        if (mStreamManager == null) {
            return 0;
        }
        return 0;
    }

    public void streamSetPlaybackSpeed(float customSpeed) {
        StreamManager streamManager = mStreamManager;
        if (streamManager != null) {
            streamManager.changeStreamSpeed(customSpeed);
        }
    }

    public void streamSetJumpType(StreamJumpType streamJumpType) {
        // Stored so the next start uses it, and also applied to the current manager.
        mStreamJumpType = streamJumpType;
        if (mStreamManager != null) {
            mStreamManager.setStreamJumpType(streamJumpType);
        }
    }

    public Bitmap streamGetScreenShot() {
        if (mStreamManager != null) {
            return mStreamManager.getScreenShot();
        }
        return null;
    }

    public void streamSetCustomRatio(float ratio) {
        setCustomRatio(ratio);
    }

    public void streamSetBufferTime(int minBufferTimeMillisec, int streamBufferTimeMillisec) {
        // Both values are stored for later starts and also applied to the current manager.
        mMinBufferTimeMs = minBufferTimeMillisec;
        mMaxBufferTimeMs = streamBufferTimeMillisec;
        if (mStreamManager != null) {
            this.mStreamManager.setBufferTime(mMinBufferTimeMs, mMaxBufferTimeMs);
        }
    }

    public void streamSetLatencyNumOfFrames(int numOfFrames) {
        // Not stored, so the frame count lasts only for the current manager and a later start does
        // not carry it over.
        if (mStreamManager != null) {
            this.mStreamManager.setNumOfFramesForAverage(numOfFrames);
        }
    }

    public double streamGetAverageLatency() {
        // Returns 0 without a manager, unlike the -1 of the other getters.
        double result = 0;
        if (mStreamManager != null) {
            result = this.mStreamManager.getLatencyAverage();
        }
        return result;
    }

    public StreamManager streamDetachFromWindow() {
        // Requires a manager: the field is dereferenced without a null check. The manager is
        // handed to the caller and the field is cleared, so this view no longer drives it.
        StreamManager tmp = mStreamManager;
        mStreamManager.onDetachedFromView();
        mStreamManager = null;
        return tmp;
    }

    public void streamAttachManagerToWindow(StreamManager streamManager) {
        // Adopts a manager taken from streamDetachFromWindow and rebinds it to this view; no
        // stream is opened.
        mStreamManager = streamManager;
        mStreamManager.onAttachedToView(this);

    }

    public void streamSetTransportTcp() {
        mIsTcp = true;
        if (mStreamManager != null) {
            mStreamManager.setTransportTcp();
        }
    }

    public void streamSetTransportUdp() {
        mIsTcp = false;
        if (mStreamManager != null) {
            mStreamManager.setTransportUdp();
        }
    }


    ///////////////////////////////////// Other /////////////////////////////////////

    public void streamSetPlayAudio(boolean playAudio) {
        // Read only when init runs at the next start, so a stream that is already playing is
        // unaffected.
        mForceNoAudio = !playAudio;
    }

    public void onActivityPaused() {
    }

    public void onActivityResumed() {
    }

    public int streamGetVideoBufferTime() {
        // Queue index 0 is asked for the video buffer time; -1 without a manager.
        return mStreamManager != null ? mStreamManager.getMillisecondsInQueue(0) : -1;
    }


    public int streamGetAudioBufferTime() {
        // Same query with queue index 1 for the audio buffer time.
        return mStreamManager != null ? mStreamManager.getMillisecondsInQueue(1) : -1;
    }

    public void streamLogMessages(boolean enable) {
        // Stored so the next start applies it and also gates this view's own log lines in
        // syncStartPlayback.
        mLogMessages = enable;
        if (mStreamManager != null) {
            mStreamManager.setLogMessages(mLogMessages);
        }
    }

    public void streamLogMessage(boolean enable, int level) {
        if (mStreamManager != null) {
            // Neither value is stored, so this applies only to the current manager.
            mStreamManager.setLogMessages(enable, level);
        }
    }

    public void streamLowLogMessage(boolean enable) {
        mLowLogMessages = enable;
        if (mStreamManager != null) {
            mStreamManager.setLowLogMessages(mLowLogMessages);
        }
    }

    public void streamSetNoDataTimeoutLength(long milliseconds) {
        // Stored for later starts and applied now; initCommonMembers sets the default to 0.
        mTimeoutForDropConnection = milliseconds;
        if (mStreamManager != null) {
            mStreamManager.setTimeoutAsDropConnection(mTimeoutForDropConnection);
        }
    }

    public void streamSetMuteAudioTrack(boolean value) {
        mMuteAudio = value;
        if (mStreamManager != null) {
            mStreamManager.muteAudioStream(mMuteAudio);
        }
    }

    public void setStreamProbeSize(int probeSize) {
        // Read only by init at the next start; a stream that is already open keeps its probe size.
        mProbeSize = probeSize;
    }
}
