/*
 * Runs a statistics thread that, about once a second, snapshots decoded and rendered frame counts
 * and sleeps one second. It then derives frame rates from the count deltas over measured elapsed
 * time. It also raises a network-timeout callback when no data has arrived for longer than the
 * configured maximum, and logs queue and rate figures.
 */
package com.dordatec.videoplayer;

import android.util.Log;

public class StreamManagerStatisticsRunnable extends StreamManagerRunnerBase {

    private Stat mRenderFpsStat;
    private static final long STAT_EVERY_IN_MILLI = 1000;

    public StreamManagerStatisticsRunnable(StreamManager streamManager, ThreadManager threadManager, LogControl logControl) {
        super(streamManager, threadManager, logControl);
    }

    @Override
    protected void completeRun() {

        if (mLogControl.shouldLog(Log.WARN)) {
            Log.i("StreamStatisticsThread", "Completed");
        }

    }

    @Override
    protected boolean initRun() {

        mRenderFpsStat = new Stat("Render fps stat");

        if (mLogControl.shouldLog(Log.WARN)) {
            Log.i("StreamStatisticsThread", "Started");
        }

        return true;
    }

    @Override
    public boolean runLoop() {

        long decodedFrames = mStreamManager.getNumDecodedFrames();
        long rederedFrames = mStreamManager.getNumRederedFrames();
        boolean napping = mStreamManager.getIsNetworkNapping();
        long lastGot = mStreamManager.getLastGotFromNetwork();
        boolean isPaused = mStreamManager.getIsStreamPaused();

        long now = System.nanoTime();
        try {
            Thread.sleep(STAT_EVERY_IN_MILLI);
        } catch (InterruptedException e) {
        }

        // The start time is taken before the sleep, so the gap excludes it; e.g. a 2,500,000,000
        // ns difference gives 2500 ms.
        long now2 = (Math.abs(now - lastGot)) / ((long) 1000000.0);

        long currentTimeOutDeclaration = mStreamManager.getMaxTimeToGetFromNetwork();
        // The timeout fires only when not paused, a maximum is set, and some data has been
        // received. It fires again on each loop while the condition lasts.
        if (!isPaused && (currentTimeOutDeclaration != 0) && (lastGot != 0) && (currentTimeOutDeclaration < now2)) {
            if (mLogControl.shouldLog(Log.WARN)) {
                Log.w("StreamStatisticsThread", "Max time for no data declaration -> " + currentTimeOutDeclaration + " haven't got data for " + now2);
            }

            final OnVideoViewPlayingStateListener l = mStreamManager.getListener();
            if (l != null) {
                // The empty-picture flag is cleared only when a listener exists to receive the
                // timeout.
                mStreamManager.setSetEmptyPictureOnTerminate(false);
                l.onStreamCustomNetworkTimeout();
            }
        }

        // This holds the current decoded count, used next as the end of the decoded delta.
        long currentRendered = mStreamManager.getNumDecodedFrames();
        rederedFrames = (mStreamManager.getNumRederedFrames() - rederedFrames);

        // Elapsed time covers the sleep plus the timeout check, e.g. 30 rendered frames over 1.02
        // s give about 29.4 fps.
        now = System.nanoTime() - now;

        decodedFrames = currentRendered - decodedFrames;
        double dt = now / 1000000000.0;

        double fpsd = decodedFrames / dt;
        double fpsr = rederedFrames / dt;

        // Only the rendered rate is averaged and stored on the stream manager; the decoded rate is
        // only logged.
        mRenderFpsStat.addSample(fpsr);

        mStreamManager.setRenderedFps(fpsr);

        double ratio = mStreamManager.getStreamClockRatio(0);
        int videoQueueSize = mStreamManager.getPacketQueueSize();

        int audioQueueSize = mStreamManager.getAudioPacketQueueSize();

        if (mLogControl.shouldLog(Log.WARN)) {
            Log.i("StreamStatisticsThread",
                "dt is " + dt + "\tNumber of Video Packets: " + videoQueueSize + "\tTime in video queue: " + (ratio * 1000.0
                    * (double) mStreamManager.getTotalPacketTimeInQueue()) + "\tNumber of Audio Packets: " + audioQueueSize + "\tTime in audio queue: "
                    + (mStreamManager.getStreamClockRatio(1) * 1000.0 * (double) (mStreamManager.getTotalPacketTimeInAudioQueue())) + "\tdecoded FPS : " + fpsd
                    + "\trendered FPS : " + mStreamManager.getRenderedFps() + "\tavg rendered fps " + mRenderFpsStat.getAvg() + "\tLast got from net" + lastGot
                    / (long) 1000000.0 + "\tNetwork thread is " + (napping ? "Napping" : "Working") + "\t url=" + mStreamManager.getUrl());
        }

        Thread.yield();

        return true;

    }

    @Override
    public void stopping() {

    }

}
