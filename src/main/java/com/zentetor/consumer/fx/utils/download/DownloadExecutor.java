/*
 * Wraps one DownloadRunnable and runs it on a fresh thread when startDownload is called. The run
 * can end in two ways: stopDownload sets a flag that the copy loop checks once per chunk, while
 * stopDownloadAndJoinThread interrupts the thread and waits for it.
 */
package com.zentetor.consumer.fx.utils.download;

import android.content.Context;

import com.zentetor.consumer.fx.utils.Logger;

public class DownloadExecutor {
    private static final String LOG_TAG = DownloadExecutor.class.getSimpleName();

    DownloadRunnable mDownloadRunnable;
    Thread mDownloadThread;

    public DownloadExecutor(Context context, int ticketId, String objectUrl, String objectPath) {
        mDownloadRunnable = new DownloadRunnable(context, ticketId, objectUrl, objectPath);
    }

    public void startDownload() {
        mDownloadThread = new Thread(mDownloadRunnable);
        mDownloadThread.start();
        Logger.d(LOG_TAG, "Start downloading file");
    }

    public void stopDownload() {
        mDownloadRunnable.setStopped(true);
    }

    /**
     * Blocks until run returns; the copy loop sees the interrupt after its next chunk and
     * broadcasts INTERRUPTED.
     */
    public void stopDownloadAndJoinThread() {
        mDownloadThread.interrupt();
        try {
            mDownloadThread.join();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

}
