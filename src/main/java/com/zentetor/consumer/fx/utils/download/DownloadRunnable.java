/*
 * Downloads one URL into a local file on whatever thread runs it. If the file already has bytes,
 * it resumes with an HTTP Range request, and it reports progress, status and errors as local
 * broadcasts keyed by the ticket id. run opens the connection, checks the response code and the
 * free space, then copies the body in chunks until the stream ends, setStopped raises the flag, or
 * the thread is interrupted. Once it passes the response-code checks, and on every caught
 * exception, it reports the result to the listener if one was set.
 */
package com.zentetor.consumer.fx.utils.download;

import android.content.Context;
import android.text.format.DateUtils;

import com.zentetor.consumer.fx.utils.Logger;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;

/**
 * Extends the notifier only to call its static broadcast helpers unqualified; the notifier holds
 * no instance state.
 */
public class DownloadRunnable extends DownloadLocalBroadcastNotifier implements Runnable {

    private static final String LOG_TAG = DownloadRunnable.class.getSimpleName();

    /**
     * Sizes both the read buffer and the output buffer, at 5120 bytes each.
     */
    private static final int CHUNK_SIZE = 5 * 1024;  // 5kbyte

    /**
     * Any response code outside this list is reported as file-does-not-exist. 206 answers a
     * resumed range request, 416 means the range starts at or past the end and is treated as
     * already complete, and 200 means the whole body is coming.
     */
    private static ArrayList<Integer> msAllowedHTTPCodes = new ArrayList<>();

    private Context mContext;
    private int mId;
    private String mFileUrl;
    private String mFilePath;

    private HttpURLConnection mConnection;

    /**
     * Earliest time after which the next progress broadcast may go out.
     */
    private long mLoadingTime;
    /**
     * Counts every byte in the file, including bytes already on disk before a resume.
     */
    private long mDownloadedBytes;
    /**
     * Full file size: the response length plus the bytes already on disk. For example, 4000 bytes
     * on disk and a 206 with a length of 6000 give 10000.
     */
    private long mTotalBytes;
    /**
     * Length of this response alone; -1 when the server does not give it.
     */
    private long mNeededBytes;
    private double mProgress;

    /**
     * Set from another thread through setStopped and read once per chunk inside the copy loop.
     */
    private boolean mStopped;

    private IOnDownloadResultListener mOnDownloadResultListener;

    /**
     * onDownloadSuccessful fires only when mDownloadedBytes equals mTotalBytes; every other
     * outcome that reaches the listener, including stops and caught exceptions, calls
     * onDownloadFailed.
     */
    public interface IOnDownloadResultListener {
        void onDownloadSuccessful();

        void onDownloadFailed();

        boolean getResult();
    }

    static {
        msAllowedHTTPCodes.add(HttpURLConnection.HTTP_PARTIAL);
        msAllowedHTTPCodes.add(416); // requested range not satisfiable
        msAllowedHTTPCodes.add(HttpURLConnection.HTTP_OK);
    }

    /**
     * Only stores its arguments; all network and file work happens in run.
     */
    public DownloadRunnable(Context context, int ticketId, String objectUrl, String objectPath) {
        mId = ticketId;
        mFileUrl = objectUrl;
        mFilePath = objectPath;
        mContext = context;
        mLoadingTime = Long.MIN_VALUE;
    }


    @Override
    public void run() {
        try {
            // file to download
            File downloadedFile = new File(mFilePath);
            URL url = new URL(mFileUrl);

            // openConnection does not send the request yet, so the Range header must be set before
            // getContentLength below triggers it.
            mConnection = (HttpURLConnection) url.openConnection();
            // check if the file already exists and grab the number of bytes if it does exist
            if (downloadedFile.exists() && downloadedFile.length() > 0) {
                // For example, 4000 bytes on disk produce the header "bytes=4000-".
                mDownloadedBytes = downloadedFile.length();
                mConnection.setRequestProperty("Range", "bytes=" + downloadedFile.length() + "-");
            }
            mConnection.setDoInput(true);
            mConnection.setDoOutput(false);

            // approximately
            mNeededBytes = mConnection.getContentLength();
            Logger.w(LOG_TAG, "Download total content length = " + mNeededBytes);
            // Returns without a status broadcast and without calling the listener.
            if (!msAllowedHTTPCodes.contains(mConnection.getResponseCode())) {
                sendDownloadError(mId, mContext, DownloadError.DOWNLOAD_ERROR_FILE_DOES_NOT_EXIST);
                return;
            } else if (mConnection.getResponseCode() == 416) {
                mConnection.disconnect();
                mProgress = 100;
                sendDownloadProgressUpdate(mId, mProgress, mTotalBytes, mContext);
                sendDownloadStatusUpdate(DownloadStatus.DOWNLOAD_MODEL_STATUS_COMPLETED, mContext, mId);
                return;
            }
            // A 200 means the server sent the whole file and ignored Range, so counting restarts
            // at zero; this also makes the writer below truncate the file.
            if (mConnection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                mDownloadedBytes = 0;
            }
            mTotalBytes = mNeededBytes + mDownloadedBytes;
            long freeSpaceAvailable = checkFreeSpaceAvailable();
            // Compares the full file size, not just the bytes still to fetch, with the free space.
            // For example, a 10000-byte total with 4000 bytes on disk still needs more than 10000
            // free bytes.
            if (mTotalBytes < freeSpaceAvailable) {

                //connect
                BufferedInputStream inputStream = new BufferedInputStream(mConnection.getInputStream());
                FileOutputStream fileOutputStream;
                // Appending on resume keeps the existing bytes. If the server ignores Range and
                // replies 200, the file is written again from the start.
                if (mDownloadedBytes == 0) {
                    fileOutputStream = new FileOutputStream(mFilePath);
                } else {
                    fileOutputStream = new FileOutputStream(mFilePath, true);
                }
                BufferedOutputStream outputStream = new BufferedOutputStream(fileOutputStream, CHUNK_SIZE);
                byte[] data = new byte[CHUNK_SIZE];
                int x;
                // Starts the throttle clock, so the first progress broadcast waits until the clock
                // moves past this instant.
                mLoadingTime = System.currentTimeMillis();
                sendDownloadStatusUpdate(DownloadStatus.DOWNLOAD_MODEL_STATUS_IN_PROGRESS, mContext, mId);

                /*write the downloaded data into the file we created*/
                while ((x = inputStream.read(data, 0, CHUNK_SIZE)) >= 0) {
                    // The check comes before the write, so the chunk just read is dropped and the
                    // file length stays equal to mDownloadedBytes.
                    if (isStopped()) {
                        break;
                    }
                    long currentTimeMillis = System.currentTimeMillis();
                    // Progress is computed before this chunk is added, so it lags one chunk
                    // behind. For example, 5000 of 10000 bytes gives 50.0; when the length is
                    // unknown it stays at 0.
                    mProgress = mNeededBytes < 0 ? 0 : ((double) mDownloadedBytes / mTotalBytes) * 100.0;
                    outputStream.write(data, 0, x);
                    mDownloadedBytes += x;
                    // At most one progress broadcast goes out per two-second window. For example,
                    // after a broadcast at time t, chunks arriving before t+2000 ms send none.
                    if (mLoadingTime < currentTimeMillis) {
                        mLoadingTime = currentTimeMillis + (2 * DateUtils.SECOND_IN_MILLIS); //broadcast every 2 seconds
                        sendDownloadProgressUpdate(mId, mProgress, mTotalBytes, mContext);
                    }

                    // Checked after the write, so an interrupted run keeps the chunk it just
                    // wrote.
                    if (Thread.currentThread().isInterrupted()) {
                        Logger.i(LOG_TAG, "Thread interrupted");
                        sendDownloadStatusUpdate(DownloadStatus.DOWNLOAD_MODEL_STATUS_INTERRUPTED, mContext, mId);
                        break;
                    }
                }
                // Completion requires an exact byte match, or the end of a stream of unknown length;
                // a short or over-long transfer that was not stopped sends no final status.
                if (mTotalBytes == mDownloadedBytes || (mNeededBytes < 0 && x < 0)) {
                    // With an unknown length, the total becomes the bytes received so that the
                    // listener check below reports success.
                    mTotalBytes = mDownloadedBytes;
                    mProgress = 100;
                    sendDownloadProgressUpdate(mId, mProgress, mTotalBytes, mContext);
                    sendDownloadStatusUpdate(DownloadStatus.DOWNLOAD_MODEL_STATUS_COMPLETED, mContext, mId);
                } else if (isStopped()) {
                    Logger.i(LOG_TAG, "Thread stopped by user");
                    sendDownloadStatusUpdate(DownloadStatus.DOWNLOAD_MODEL_STATUS_PAUSED_BY_USER, mContext, mId);
                }

                outputStream.flush();
                outputStream.close();
                fileOutputStream.flush();
                fileOutputStream.close();
                // Reached after a stop or interruption as well; only a full download reports success.
                if (mOnDownloadResultListener != null) {
                    if (mTotalBytes == mDownloadedBytes) {
                        mOnDownloadResultListener.onDownloadSuccessful();
                    } else {
                        mOnDownloadResultListener.onDownloadFailed();
                    }
                }
            } else {
                // Not enough space: the run reports INTERRUPTED and the space error without
                // opening the body stream.
                sendDownloadStatusUpdate(DownloadStatus.DOWNLOAD_MODEL_STATUS_INTERRUPTED, mContext, mId);
                sendDownloadError(mId, mContext, DownloadError.DOWNLOAD_ERROR_NOT_ENOUGH_SPACE);
                if (mOnDownloadResultListener != null) {
                    mOnDownloadResultListener.onDownloadFailed();
                }
            }

            // Reached only on the normal path; the catch blocks below do not call disconnect.
            mConnection.disconnect();
        } catch (MalformedURLException e) {
            Logger.e(LOG_TAG, "MalformedURLException- " + e.getMessage());
            sendDownloadStatusUpdate(DownloadStatus.DOWNLOAD_MODEL_STATUS_INTERRUPTED, mContext, mId);
            sendDownloadError(mId, mContext, DownloadError.DOWNLOAD_ERROR_FILE_DOES_NOT_EXIST);
            if (mOnDownloadResultListener != null) {
                mOnDownloadResultListener.onDownloadFailed();
            }
        } catch (IOException e) {
            Logger.e(LOG_TAG, "IOException - Error in" + e.getMessage());
            sendDownloadStatusUpdate(DownloadStatus.DOWNLOAD_MODEL_STATUS_INTERRUPTED, mContext, mId);
            if (mOnDownloadResultListener != null) {
                mOnDownloadResultListener.onDownloadFailed();
            }
        } catch (Exception e) {
            Logger.e("Exception - Error in, " + LOG_TAG + ", ", e.getMessage());
            sendDownloadStatusUpdate(DownloadStatus.DOWNLOAD_MODEL_STATUS_INTERRUPTED, mContext, mId);
            if (mOnDownloadResultListener != null) {
                mOnDownloadResultListener.onDownloadFailed();
            }
        }

    }

    /**
     * The result is compared strictly against mTotalBytes before any byte is written.
     */
    private long checkFreeSpaceAvailable() {
        return AvailableSpaceUtils.getExternalAvailableSpaceInBytes();
    }

    /**
     * Takes effect at the next chunk of the copy loop; it does not interrupt a read that is
     * blocked.
     */
    public void setStopped(boolean val) {
        mStopped = val;
    }

    public boolean isStopped() {
        return mStopped;
    }

    public void setOnDownloadResultListener(IOnDownloadResultListener onDownloadResultListener) {
        this.mOnDownloadResultListener = onDownloadResultListener;
    }
}
