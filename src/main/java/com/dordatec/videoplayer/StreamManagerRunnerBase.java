/*
 * Template for the player's worker threads. run() calls initRun once, then repeats runLoop while
 * the ThreadManager is running and the last call returned true. It then reports the thread done
 * and calls completeRun.
 */
package com.dordatec.videoplayer;

public abstract class StreamManagerRunnerBase implements Runnable {

    protected final StreamManager mStreamManager;
    protected final LogControl mLogControl;

    private final ThreadManager mThreadManager;

    protected abstract boolean initRun();

    protected abstract boolean runLoop();

    protected abstract void completeRun();

    public abstract void stopping();

    public StreamManagerRunnerBase(StreamManager streamManager, ThreadManager threadManager, LogControl logControl) {
	mStreamManager = streamManager;
	mThreadManager = threadManager;
	mLogControl = logControl;
    }

    @Override
    public final void run() {

	boolean ret = initRun();

	while (mThreadManager.isRunning() && ret) {

	    ret = runLoop();
	}

	// Done is reported before completeRun, so the ThreadManager may count this thread finished
	// while completeRun is still executing.
	mThreadManager.threadDone();

	completeRun();
    }

    public boolean isRunning() {

	return mThreadManager.isRunning();

    }

}
