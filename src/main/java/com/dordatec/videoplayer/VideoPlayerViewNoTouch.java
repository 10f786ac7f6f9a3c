/*
 * Shows a network video stream inside an ImageView by handing the view to a StreamManager, which
 * is created and configured on a background thread each time playback starts. Settings made
 * through the stream setters are kept in fields so that each new manager receives them, and most
 * are also pushed to the live manager when one exists. Start and stop calls each bump a generation
 * counter. All creation and closing of the manager on the worker threads happens under
 * mStreamLock, so a start that a later start or stop has overtaken either never opens or closes
 * what it opened. Startup failures reach the listener on the main thread.
 */
package com.dordatec.videoplayer;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.ImageView;

import java.io.IOException;
import java.util.Calendar;
import java.util.concurrent.atomic.AtomicInteger;

public class VideoPlayerViewNoTouch extends ImageView implements IVideoPlayer{

    /**
     * Read without the lock by the getters and setters, so they act on whichever manager is
     * current at that moment, or skip when it is null.
     */
    private StreamManager mStreamManager; // has to be null when not playing movie

    private String mUrl;
    private boolean mIsTcp;
    private boolean mForceNoAudio;

    /**
     * Monitor that serialises creating, configuring and closing the stream manager across the
     * start and close worker threads.
     */
    private Object mStreamLock;
    private boolean mMuteAudio;

    private boolean mLogMessages;
    private long mTimeoutForDropConnection;
    private boolean mLowLogMessages;

    // Custom Ratio for pixels in bitmap
    private float mCustomRatio = 0f;

    private OnVideoViewPlayingStateListener mListener;

    private final String TAG = VideoPlayerView.class.getSimpleName();

    private int mMinBufferTimeMs;
    private int mMaxBufferTimeMs;

    private StreamJumpType mStreamJumpType;

    /**
     * Passed to StreamManager.init on each start, so changing it affects only the next start.
     */
    private int mProbeSize = 32;

    /**
     * Asks for another draw after every draw while a manager exists and a drawable is set, so new
     * frames keep appearing; when either is missing the loop stops until something else
     * invalidates the view.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Make sure we have a stream playing and an animation
        if (mStreamManager != null && getDrawable() != null) {
            invalidate(); // Request invalidating the view
        }
    }

    public VideoPlayerViewNoTouch(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initCommonMembers();
    }

    public VideoPlayerViewNoTouch(Context context, AttributeSet attrs) {
        super(context, attrs);
        initCommonMembers();
    }

    public VideoPlayerViewNoTouch(Context context) {
        super(context);
        initCommonMembers();
    }

    /**
     * Posts the invalidate to the view's message queue because this is also called from the start
     * worker thread, and invalidate must run on the UI thread.
     */
    private void setCustomRatio(float ratio) {
        mCustomRatio = ratio;
        this.post(new Runnable() {
            @Override
            public void run() {
                invalidate(); // Request invalidating the view
            }
        });
    }

    private void initCommonMembers() {
        mStreamLock = new Object();
        mStreamJumpType = StreamJumpType.StreamJumpTypeNormal;
        // The value -1 for both buffer times is passed unchanged to setBufferTime when
        // streamSetBufferTime was never called.
        mMinBufferTimeMs = mMaxBufferTimeMs = -1; // default
        mForceNoAudio = false;
        mIsTcp = true; // default
        mMuteAudio = false;
        mLogMessages = false; // default
        mTimeoutForDropConnection = 0; // default
        mLowLogMessages = false;
    }

    // Counts playback start tasks for logging
    static AtomicInteger threadCounter = new AtomicInteger(1);

    // Changed by every start and stop, so a start task can tell whether a later call superseded it
    private final AtomicInteger mPlaybackGeneration = new AtomicInteger();

    /**
     * Returns at once, and the actual open runs on a new thread. The generation taken here is
     * compared under the lock: if a stop or another start came before this thread got the lock,
     * nothing is opened, and if one came while opening, the freshly opened manager is closed.
     * Example: start takes generation 1, stop bumps it to 2 before the worker locks, so the worker
     * sees 1 != 2 and skips.
     */
    private void startVideoFromUrl(final String url) {
        if (this.getContext() == null) {
            Log.e(TAG, "context is null");
            return;
        }
        final int generation = mPlaybackGeneration.incrementAndGet();
        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                Exception ex = null;
                synchronized (mStreamLock) {
                    if (generation == mPlaybackGeneration.get()) {
                        ex = syncStartPlayback(url);
                        if (generation != mPlaybackGeneration.get() && mStreamManager != null) {
                            mStreamManager.close();
                            mStreamManager = null;
                        }
                    }
                }
                // Runs outside the lock so listener dispatch never waits on stream work; when the
                // start was skipped, ex is null and nothing is reported.
                completeStartup(ex);
            }
        });
        t.start();
    }

    /**
     * Bumping the generation even when no manager exists still cancels any start worker that has
     * not yet taken the lock. The outer null check is not locked, so a manager created after it is
     * closed by the start worker's own generation check instead.
     */
    private void close() {
        final int generation = mPlaybackGeneration.incrementAndGet();
        if(mStreamManager != null) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    synchronized (mStreamLock) {
                        // Checked again under the lock because another thread may have closed or
                        // replaced the manager after the outer check; a later start keeps its own.
                        if(generation == mPlaybackGeneration.get() && mStreamManager != null) {
                            Log.d("VideoPlayerView", "close intern");
                            mStreamManager.close();
                            mStreamManager = null;
                        }
                    }
                }
            }).start();

        }
    }

    // public methods
    public void dispose() {
        // Clearing the URL makes a later streamStartPlaying log an error instead of reopening the
        // old stream.
        close();
        mUrl = null;
    }

    /**
     * Only failures are reported, and success sends nothing here. The listener is read again on
     * the main thread, so one removed in the meantime is not called.
     */
    private void completeStartup(final Exception ex) {
        if (ex != null) {
            if (mListener == null) {
                return; // nothing to do
            }
            Looper mainLooper = Looper.getMainLooper();
            Handler mainHandler = new Handler(mainLooper);
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    OnVideoViewPlayingStateListener listener = mListener;
                    if (listener != null) {
                        listener.onVideoViewException(ex);
                    }
                }
            });
        }
    }

    /**
     * Called with mStreamLock already held by the start worker; Java monitors are reentrant, so
     * the inner synchronized block does not block. Exceptions are returned instead of thrown so
     * the caller reports them after leaving the lock.
     */
    private Exception syncStartPlayback(final String url) {
        Exception caughtException = null;

        Calendar calendar = Calendar.getInstance();
        calendar.get(Calendar.SECOND);
        Log.d(TAG, "start task " + threadCounter + " time " + calendar.getTime().toString() + " thread " + Thread.currentThread().hashCode());

        synchronized (mStreamLock) {
            // 1. close currently playing stream
            if (mStreamManager != null) {
                // The old manager is closed and then replaced right below, so only one manager is
                // kept at a time.
                mStreamManager.close();
            }

            Log.d(TAG, "create stream " + threadCounter);
            //2. create new stream manager
            mStreamManager = new StreamManager(mListener);

            Log.d(TAG, "init stream " + threadCounter);
            // A new SwitchableBitmapBuffer is built for every start, and forced-no-audio and probe
            // size are fixed here for the life of this manager.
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

            // set rebuffer method
            mStreamManager.setStreamJumpType(mStreamJumpType);

            // set buffer time
            mStreamManager.setBufferTime(mMinBufferTimeMs, mMaxBufferTimeMs);


            try {
                Log.d(TAG, "open stream " + threadCounter);
                int[] metadata = mStreamManager.createAndOpenStream(url);
                // The ratio is the first metadata value divided by the second, e.g. 1920 and 1080
                // give about 1.78; a second value of 0 yields an infinite or NaN float rather than
                // an exception.
                setCustomRatio((float)metadata[0] / metadata[1]);

                Log.d(TAG, "run threaded " + threadCounter);
                mStreamManager.runThreaded();
            } catch (CantOpenVideoException ex) {
                Log.e(TAG, "custom");
                caughtException = ex;
            } catch (CantOpenAudioException ex) {
                Log.e(TAG, "Cant open audio track");
                caughtException = ex;
            }catch (IOException ex) {
                Log.e(TAG, "io");
                caughtException = ex;
            }
        }
        Log.d(TAG, "end task " + threadCounter);
        // Incremented only after the task, so the start and end logs of one task show the same
        // number.
        threadCounter.getAndIncrement();
        return caughtException;
    }

    public void streamSetUrl(String url) {
        mUrl = url;
    }//  streamSetUrl

    public void setStreamProbeSize(int probeSize){
        mProbeSize = probeSize;
    }

    public void streamStartPlaying() {
        if (mUrl != null) {
            startVideoFromUrl(mUrl);
        } else {
            Log.e(TAG, "must set URL before calling startPlaying");
        }
    }// startPlaying

    public void streamStopPlaying() {
        close();
    }// stopPlaying

    public void streamResumePlaying() {
        if (mStreamManager != null) {
            mStreamManager.resumeStream();
        }
    }//  streamResumePlaying

    public void streamPausePlaying() {
        if (mStreamManager != null) {
            mStreamManager.pauseStream();
        }
    }//  streamPausePlaying

    /**
     * Unlike most other stream calls this has no null check, so it needs a manager to be present.
     */
    public void streamJumpToSecond(int second) {
        mStreamManager.jumpTo(second);
    }// streamJumpToSecond

    public void streamJumpToFrame(int frame) {
    }// streamJumpToFrame(Not supported)

    public int streamGetSeconds() {
        if (mStreamManager == null) {
            return -1;
        }

        // The cast truncates toward zero, so a timestamp of 12.9 seconds reads as 12.
        return (int) mStreamManager.getCurrentPlayingTimestamp();
    }// streamGetSeconds

    public double streamGetTimeStamp() {
        if (mStreamManager == null) {
            return -1.0;
        }

        return mStreamManager.getCurrentPlayingTimestamp();
    }//  streamGetTimeStamp

    public StreamResolution streamGetResolution() {
        if (mStreamManager == null) {
            return null;
        }

        return mStreamManager.getStreamResolution();
    }// streamGetResolution

    public void streamSetOutputResolution(StreamResolution outputResolution) {
    }// streamSetOutputResolution(Not supported)

    public double streamGetFps() {
        if (mStreamManager == null) {
            return -1.0;
        }

        return mStreamManager.getFramePerSec();
    }// streamGetFps

    public double streamGetFrameDuration() {
        return 0;
    }// streamGetFrameDuration(Not supported)

    public double streamGetBitrate() {
        if (mStreamManager == null) {
            return -1.0;
        }

        return mStreamManager.getBitRate();
    }// streamGetBitRate

    public void streamSetPlaybackSpeed(float playbackSpeed) {
        if (mStreamManager != null) {
            mStreamManager.changeStreamSpeed(playbackSpeed);
        }
    }// streamSetPlaybackSpeed


    /**
     * Stored for the next start as well as applied to the live manager; the transport, buffer,
     * logging, timeout and mute setters below follow the same pattern.
     */
    public void streamSetJumpType(StreamJumpType type) {
        mStreamJumpType = type;
        if (mStreamManager != null) {
            mStreamManager.setStreamJumpType(type);
        }
    }// streamSetJumpType

    public void onActivityPaused() {
    }// onActivityPaused // not needed

    public void onActivityResumed() {
    }// onActivityResumed //not needed


    public Bitmap streamGetScreenShot() {
        if (mStreamManager != null) {
            return mStreamManager.getScreenShot();
        }
        return null;
    }// streamGetScreenShot

    public void streamSetCustomRatio(float customRatio) {
        setCustomRatio(customRatio);
    }// streamSetCustomRatio

    public void setEventListener(OnVideoViewPlayingStateListener listener) {
        mListener = listener;
    }// setEventListener

    public int streamGetAudioSampleRate() {
        return 0;
    }// streamGetAudioSampleRate(not supported)

    public int streamGetAudioChannelsNum() {
        return 0;
    }// streamGetAudioChannelsNum(not supported)


    public int streamGetAudioEncoding() {
        return 0;
    }// streamGetAudioEncoding(not supported)


    public void streamSetTransportTcp() {
        mIsTcp = true;
        if (mStreamManager != null) {
            mStreamManager.setTransportTcp();
        }
    }// streamSetTransportTcp

    public void streamSetTransportUdp() {
        mIsTcp = false;
        if (mStreamManager != null) {
            mStreamManager.setTransportUdp();
        }
    }// streamSetTransportUdp

    public void streamSetBufferTime(int minBufferMs, int maxBufferMs) {
        mMinBufferTimeMs = minBufferMs;
        mMaxBufferTimeMs = maxBufferMs;
        if (mStreamManager != null) {
            mStreamManager.setBufferTime(mMinBufferTimeMs, mMaxBufferTimeMs);
        }
    }// streamSetBufferTime

    /**
     * Only stored; it takes effect through init on the next start, not on the stream now playing.
     */
    public void streamSetPlayAudio(boolean playAudio) {
        mForceNoAudio = !playAudio;
    }// streamSetPlayAudio

    /**
     * Not stored, so the value is lost when the next start creates a new manager; streamLogMessage
     * with a level behaves the same way.
     */
    public void streamSetLatencyNumOfFrames(int numOfFrames) {
        if(mStreamManager != null) {
            mStreamManager.setNumOfFramesForAverage(numOfFrames);
        }
    }// streamSetLatencyNumOfFrames

    public double streamGetAverageLatency() {
        if(mStreamManager != null) {
            return mStreamManager.getLatencyAverage();
        }
        return 0.0;
    }// streamGetAverageLatency

    /**
     * Hands the current manager to the caller and leaves this view without one; it needs a manager
     * to be present. Pair with streamAttachManagerToWindow on another view to move the same
     * manager there.
     */
    public StreamManager streamDetachFromWindow() {
        StreamManager mng = mStreamManager;
        mStreamManager.onDetachedFromView();
        mStreamManager = null;
        return mng;
    }// streamDetachFromWindow

    /**
     * Takes over a manager, such as one returned by streamDetachFromWindow, and binds it to this
     * view.
     */
    public void streamAttachManagerToWindow(StreamManager manager) {
        mStreamManager = manager;
        mStreamManager.onAttachedToView(this);
    }// streamAttachManagerToWindow

    public void streamLogMessages(boolean shouldLog) {
        mLogMessages = shouldLog;
        if (mStreamManager != null) {
            mStreamManager.setLogMessages(mLogMessages);
        }
    }// streamLogMessages

    @Override
    public void streamLogMessage(boolean shouldLog, int level) {
        if (mStreamManager != null) {
            mStreamManager.setLogMessages(shouldLog, level);
        }
    }

    @Override
    public void streamLowLogMessage(boolean shouldLog) {
        mLowLogMessages = shouldLog;
        if (mStreamManager != null) {
            mStreamManager.setLowLogMessages(mLowLogMessages);
        }
    }//  streamLowLogMessage

    public void streamSetNoDataTimeoutLength(long milliseconds) {
        mTimeoutForDropConnection = milliseconds;
        if (mStreamManager != null) {
            mStreamManager.setTimeoutAsDropConnection(mTimeoutForDropConnection);
        }
    }// streamSetNoDataTimeoutLength

    public void streamSetMuteAudioTrack(boolean shouldMute) {
        mMuteAudio = shouldMute;
        if (mStreamManager != null) {
            mStreamManager.muteAudioStream(mMuteAudio);
        }
    }// streamSetMuteAudioTrack

    public int streamGetVideoBufferTime() {
        if (mStreamManager != null) {
            // Queue index 0 is used for the video buffer time and 1 for audio below; -1 means no
            // manager.
            return mStreamManager.getMillisecondsInQueue(0);
        }
        return -1;
    }// streamGetVideoBufferTime

    public int streamGetAudioBufferTime() {
        if (mStreamManager != null) {
            return mStreamManager.getMillisecondsInQueue(1);
        }
        return -1;
    }// streamGetAudioBufferTime
}
