/*
 * Downloads a video from a URL into a tempCache folder under the app's cache directory and shows
 * the progress in a horizontal dialog. It then hands the file's Uri to an OnVideoDownloadListener.
 * The three receivers listen on local broadcast actions for download progress, status and error,
 * and turn them into dialog updates and listener callbacks. When intro appending is requested, a
 * completed download is passed to VideoMergerExecuter while a spinner dialog shows, and the merged
 * file is delivered instead. The constructor builds the receivers and dialogs,
 * downloadAndShareVideo registers the receivers and starts the download, and unregisterReceivers
 * detaches them and stops any started download.
 */
package com.zentetor.consumer.fx.utils;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.support.v4.content.LocalBroadcastManager;

import com.zentetor.consumer.fx.R;
import com.zentetor.consumer.fx.utils.download.DownloadError;
import com.zentetor.consumer.fx.utils.download.DownloadExecutor;
import com.zentetor.consumer.fx.utils.download.DownloadStatus;
import com.nostra13.universalimageloader.utils.StorageUtils;

import java.io.File;

/**
 * This class is responsible for downloading video from specified URL and share it with destination app.
 */

public class VideoShareExecuter {

    // Tag for logger output
    protected static final String LOG_TAG = VideoShareExecuter.class.getSimpleName();

    // Context
    private Context mContext;

    // Uri to video file
    private Uri mVideoFilePathUri;

    // Path to video file
    private String mVideoFilePath;

    // Callback
    private OnVideoDownloadListener mListener;

    // Downloader
    private DownloadExecutor mDownloadExecutor;

    // Video merger
    private VideoMergerExecuter mCurrentMergerExecuter;

    // Indicates if downloader is running
    private boolean mIsRunning;

    // Should append intro video to downloaded
    private boolean mShouldAppendIntroVideo;

    /**
     * Horizontal 0 to 100 dialog shown during the download; the completion and error receivers act
     * only while it is showing, so once it is dismissed, later completion or error broadcasts do
     * nothing.
     */
    private ProgressDialog mProgressDialog;

    /**
     * Spinner dialog shown only while the intro merge runs; its Cancel button also cancels the
     * current merger.
     */
    private ProgressDialog mPreparingDialog;

    /**
     * These three actions are what the receivers below listen for through LocalBroadcastManager,
     * registered in registerRecievers.
     */
    private IntentFilter mErrorIntentFilter = new IntentFilter("update_download_error");

    private IntentFilter mIntentFilter = new IntentFilter("update_download_status");

    private IntentFilter mProgressIntentFilter = new IntentFilter("update_download_progress");

    private BroadcastReceiver mDownloadErrorBroadcastReceiver;

    private BroadcastReceiver mDownloadCompletedBroadcastReceiver;

    private BroadcastReceiver mDownloadProgressBroadcastReceiver;

    /**
     * Passed to VideoMergerExecuter when merging; the constructor overwrites this default with the
     * caller's value.
     */
    private VideoMergerExecuter.VideoTypes mVideoType = VideoMergerExecuter.VideoTypes.VIDEO;

    /**
     * onVideoDownloaded receives either the downloaded file's Uri or, after a merge, a Uri built
     * from the merged file's path; onCancel follows a download error or a cancelled merge.
     */
    public interface OnVideoDownloadListener {
        void onVideoDownloaded(Uri videoPath);
        void onCancel();
    }

    public VideoShareExecuter(Context context, boolean shouldAppendIntro,
                              VideoMergerExecuter.VideoTypes videoType, OnVideoDownloadListener listener) {
        this.mIsRunning = false;
        this.mContext = context;
        this.mShouldAppendIntroVideo = shouldAppendIntro;
        this.mListener = listener;
        this.mVideoType = videoType;
        // Both the receivers and the dialogs must exist before downloadAndShareVideo, which
        // registers the receivers and shows the progress dialog.
        initDownloadBroadcastReceiver();
        initProgressDialog();
    }

    private void initDownloadBroadcastReceiver() {


        mDownloadErrorBroadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // An intent without this extra gives null and is ignored; the isShowing check
                // means an error arriving after the dialog was dismissed shows no toast and gives
                // no onCancel.
                DownloadError error = (DownloadError) intent.getSerializableExtra("download_error");
                if (error != null) {
                    Logger.e(LOG_TAG, "onDownloadError(): " + error.toString());
                    if (mProgressDialog.isShowing()) {
                        mProgressDialog.dismiss();
                        Toaster.show(R.string.bad_download);
                        if (mListener != null) {
                            mListener.onCancel();
                        }
                    }
                }
            }
        };

        mDownloadCompletedBroadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(final Context context, Intent intent) {
                DownloadStatus downloadStatus = (DownloadStatus) intent.getSerializableExtra("download_status");

                // Only the completed status acts, and only while the progress dialog is still
                // showing, so a download whose dialog was already dismissed produces no callback.
                if (downloadStatus.equals(DownloadStatus.DOWNLOAD_MODEL_STATUS_COMPLETED)) {
                    if (mProgressDialog.isShowing()) {
                        if (mShouldAppendIntroVideo) {
                            // Dismissing here also fires the progress dialog's dismiss listener,
                            // which calls stopDownload on the finished downloader.
                            mProgressDialog.dismiss();
                            Logger.d(LOG_TAG, "onReceive(): Need append intro");
                            mPreparingDialog.setMessage(context.getString(R.string.preparing_video));
                            mPreparingDialog.show();
                            // The merger reads the downloaded file at mVideoFilePath and reports
                            // through the listener below; mIsRunning stays true until one of its
                            // three callbacks runs.
                            mCurrentMergerExecuter = new VideoMergerExecuter(context.getApplicationContext(), mVideoFilePath,
                                    mVideoType, new VideoMergerExecuter.OnVideoMergerListener() {
                                @Override
                                public void onVideoMergerCompleted(String pathToVideo) {
                                    mIsRunning = false;
                                    mListener.onVideoDownloaded(Uri.fromFile(new File(pathToVideo)));
                                    // Dismissing the spinner fires its dismiss listener, which
                                    // again calls stopDownload on the downloader.
                                    mPreparingDialog.dismiss();
                                    Logger.d(LOG_TAG, "onVideoMergerCompleted(): pathToVideo " + pathToVideo);
                                }

                                @Override
                                public void onVideoMergerError() {
                                    mIsRunning = false;
                                    mPreparingDialog.dismiss();
                                    Logger.e(LOG_TAG, "onVideoMergerError(): ");
                                    Toaster.show(R.string.bad_video_file);
                                }

                                @Override
                                public void onVideoMergerCanceled() {
                                    mIsRunning = false;
                                    Logger.e(LOG_TAG, "onVideoMergerCanceled(): ");
                                    mListener.onCancel();
                                }
                            }, false);
                            mCurrentMergerExecuter.execute();
                        } else {
                            // Without merging, the downloaded file itself is delivered, through
                            // the Uri built in downloadAndShareVideo.
                            mIsRunning = false;
                            mProgressDialog.dismiss();
                            Logger.d(LOG_TAG, "on download completed with path = " + mVideoFilePathUri);
                            mListener.onVideoDownloaded(mVideoFilePathUri);
                        }

                    }
                }
            }
        };

        mDownloadProgressBroadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Progress arrives as a double and is truncated for the 0 to 100 dialog, e.g. 42.9
                // shows as 42; a missing extra sets it to 0.
                double progress = intent.getDoubleExtra("progress", 0);
                mProgressDialog.setProgress((int)progress);
            }
        };
    }

    /**
     * Starts asynchronous download of video from specified URL. If success, will call the callback method.
     * @param url URL from where to download the video.
     * @param filename file name for downloaded file.
     */
    public void downloadAndShareVideo(String url, String filename) {
        mIsRunning = true;
        File cachePath = StorageUtils.getCacheDirectory(mContext.getApplicationContext());
        // The flag becomes true if the cache path is already a directory or mkdirs creates it; if
        // the path exists as a plain file, it stays false and no download starts.
        boolean isDirectoryObtained = false;
        if(cachePath.isDirectory()) {
            isDirectoryObtained = true;
        }
        if(!cachePath.isDirectory()) {
            if(!cachePath.exists()) {
                isDirectoryObtained = cachePath.mkdirs();
            }
        }

        // Files go into tempCache under the cache directory, so the same filename always maps to
        // the same path.
        File tempDirectory = new File(cachePath.getAbsolutePath() + "/tempCache");
        tempDirectory.mkdirs();
        File videoFile = new File(tempDirectory, filename);

        // Both forms are kept: the Uri for the plain callback, and the absolute path for the
        // downloader and the merger.
        mVideoFilePathUri = Uri.fromFile(videoFile);
        mVideoFilePath = videoFile.getAbsolutePath();

        Logger.d(LOG_TAG, "video file path = " + mVideoFilePath);
        Logger.d(LOG_TAG, "url = " + url);

        // Receivers are registered before the download starts, so that early progress or
        // completion broadcasts reach them.
        if(isDirectoryObtained) {
            registerRecievers();
            // Reset to 0 so the dialog doesn't start from the previous run's progress.
            mProgressDialog.setProgress(0);
            mProgressDialog.setIndeterminate(false);
            mProgressDialog.setMessage(mContext.getString(R.string.downloading_video));
            mProgressDialog.show();
            mDownloadExecutor = new DownloadExecutor(mContext, 0, url, mVideoFilePath);
            mDownloadExecutor.startDownload();
        }
    }

    /**
     * The Cancel buttons only dismiss; the dismiss listeners call stopDownload, so a dismissal by
     * any means stops the downloader.
     */
    private void initProgressDialog() {
        mProgressDialog = new ProgressDialog(mContext);
        mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        mProgressDialog.setMax(100);
        // Touches outside the dialog don't dismiss it, so a stray tap doesn't stop the download.
        mProgressDialog.setCanceledOnTouchOutside(false);
        mProgressDialog.setButton(DialogInterface.BUTTON_NEGATIVE,
                mContext.getString(R.string.cancel),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                    }
                });
        mProgressDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                mDownloadExecutor.stopDownload();
            }
        });

        mPreparingDialog = new ProgressDialog(mContext);
        mPreparingDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        mPreparingDialog.setIndeterminate(true);
        mPreparingDialog.setCanceledOnTouchOutside(false);
        mPreparingDialog.setButton(DialogInterface.BUTTON_NEGATIVE,
                mContext.getString(R.string.cancel),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        if (mCurrentMergerExecuter != null) {
                            mCurrentMergerExecuter.cancel();
                        }
                    }
                });
        // This runs after a merge, when the download has already completed, and still calls
        // stopDownload on that downloader.
        mPreparingDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                    mDownloadExecutor.stopDownload();
            }
        });
    }


    /**
     * All three receivers use the application context's LocalBroadcastManager, the same instance
     * they are unregistered from in tryUnregisteringReciever.
     */
    public void registerRecievers() {
        LocalBroadcastManager.getInstance(mContext.getApplicationContext()).registerReceiver(mDownloadProgressBroadcastReceiver, mProgressIntentFilter);
        LocalBroadcastManager.getInstance(mContext.getApplicationContext()).registerReceiver(mDownloadCompletedBroadcastReceiver, mIntentFilter);
        LocalBroadcastManager.getInstance(mContext.getApplicationContext()).registerReceiver(mDownloadErrorBroadcastReceiver, mErrorIntentFilter);
    }

    /**
     * Each receiver is unregistered through its own try, so a failure on one still lets the others
     * be unregistered; the downloader is stopped only if a download was ever started.
     */
    public void unregisterReceivers(){
        tryUnregisteringReciever(mDownloadCompletedBroadcastReceiver);
        tryUnregisteringReciever(mDownloadProgressBroadcastReceiver);
        tryUnregisteringReciever(mDownloadErrorBroadcastReceiver);
        if (mDownloadExecutor != null) {
            mDownloadExecutor.stopDownload();
        }
    }

    /**
     * True from downloadAndShareVideo until the plain download completes or the merge finishes,
     * fails or is cancelled.
     */
    public boolean isRunning() {
        return mIsRunning;
    }

    private void tryUnregisteringReciever(BroadcastReceiver receiver){
        try{
            LocalBroadcastManager.getInstance(mContext.getApplicationContext()).unregisterReceiver(receiver);
        }catch(Exception e){
            // Exceptions are logged and swallowed, so unregistering never throws to the caller.
            Logger.e(LOG_TAG, "failed to unregister receiver, "+e.getMessage());
        }
    }

}
