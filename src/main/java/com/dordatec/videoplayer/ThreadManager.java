package com.dordatec.videoplayer;

import android.util.Log;

/**
 * The thread runnables use this class to update each other, and the StreamManager thread about their current state
 */
public class ThreadManager {
    //****************************************************************************************
    //Class Members

    private static final String  TAG               = ThreadManager.class.getSimpleName();
    private static final boolean DEBUG_THREAD_MANAGER = false;

    private boolean              mIsRunning;
    private boolean []           mThreadDone;
    private int                  mDoneThreadId;

    //****************************************************************************************
    //Constractor

    public ThreadManager(int numThreads)
    {
        if (DEBUG_THREAD_MANAGER) {Log.v(TAG, "Ctor(" + numThreads + ")");};

        // Slots start false; each thread that ends marks the next free slot.
        this.mThreadDone = new boolean[numThreads];

        for(int i=0;i<numThreads;i++)
        {
            this.mThreadDone[i] = false;
        }

        this.mIsRunning=true;
        this.mDoneThreadId=0;
    }


    //****************************************************************************************
    //Requests

    /**
     * If terminate is requested, this thread will know about it and end smoothly
     */
    public void terminateRun()
    {
        if (DEBUG_THREAD_MANAGER) {Log.v(TAG, "terminateRun()");};

        mIsRunning = false;
    }

    /**
     * @return the true iff terminateRun() hasn't been called
     */
    public boolean isRunning()
    {
        return mIsRunning;
    }

    /**
     * @return true iff all allocated threads have ended
     */
    public boolean areThreadsDone()
    {
        // Not done while running, whatever the slots say.
        boolean done = !this.mIsRunning;
        for(int i=0; done && (i < mThreadDone.length); i++)
        {
            done &= mThreadDone[i];
        }
        return done;
    }


    //****************************************************************************************
    //Services

    /**
     * Marks the next thread slot as done
     */
    public synchronized void threadDone()
    {
        // Extra calls beyond numThreads are ignored.
        if(mDoneThreadId < mThreadDone.length)
        {
            if (DEBUG_THREAD_MANAGER) {Log.v(TAG, "threadDone(): id = " + this.mDoneThreadId + ", size=" + this.mThreadDone.length);};
            mThreadDone[mDoneThreadId] = true;
            mDoneThreadId++;
        }
    }

}
