/*
 * Records a source path to an output through a native context: the constructor creates the
 * context, startRecording runs the native recording on a new thread, and stopRecording asks it to
 * stop. The worker thread destroys the context when the native call returns, then reports done or
 * an error code to the listener. Each object can record only once, since mRecordingContext is
 * never cleared.
 */
package com.dordatec.videoplayer;

public class VideoRecorder {

    static {
        System.loadLibrary("ffmpegutils");
    }

    public static final int MAX_SIZE_UNLIMITED = -1;

    public interface VideoRecoderEvents {
        public void onRecorderStarted();
        public void onRecorderDone();
        public void onRecorderError(int errorCode, String errorMessage);
    }

    private VideoRecoderEvents mListener;
    /**
     * Native handle, where 0 means no usable context, either because creation returned 0 or
     * because recording was stopped or has ended.
     */
    private int mContext;
    private int mRecordingContext;

    public VideoRecorder(VideoRecoderEvents listener, String path, String output, long size) {
        mContext = recorderCreateContext(path, output, size);
        mListener = listener;
    }

    public VideoRecorder(VideoRecoderEvents listener, String path, String output) {
        this(listener, path, output, MAX_SIZE_UNLIMITED);
    }

    public synchronized boolean startRecording(){
        boolean runSuccess = false;

        // Requiring mRecordingContext to be 0 lets a recorder start only once; the handle is
        // copied so the worker can still destroy it after stopRecording clears mContext.
        if(mContext != 0 && mRecordingContext == 0) {
            mRecordingContext = mContext;
            new Thread(mRecorderRunnable).start();
            runSuccess = true;
        }

        return runSuccess;
    }

    public synchronized void stopRecording(){
        if(mContext != 0) {
            recorderStopRecording(mContext);
            mContext = 0;
        }
    }

    private final Runnable mRecorderRunnable = new Runnable() {

        // Listener callbacks run on the recorder thread, not the main thread.
        @Override
        public void run() {
            if(mListener != null) {
                mListener.onRecorderStarted();
            }

            int errorCode = recorderStartRecording(mRecordingContext);
            synchronized (VideoRecorder.this) {
                mContext = 0;
                recorderDestroyContext(mRecordingContext);
            }

            if(errorCode == 0) {
                if(mListener != null) {
                    mListener.onRecorderDone();
                }
            } else {
                if(mListener != null) {
                    mListener.onRecorderError(errorCode, getErrorString(errorCode));
                }
            }
        }
    };

    private String getErrorString(int errorCode) {
        // Maps -3, -2 and -1 to messages; any other nonzero code, including positive ones, gives
        // the unknown-error text.
        switch (errorCode) {
            case -3:
                return ERROR_DEST_NOT_FOUND;
            case -2:
                return ERROR_SOURCE_NOT_FOUND;
            case -1:
                return ERROR_NO_SOURCES;
            default:
                return ERROR_UNKNOWN;
        }
    }

    private static final String ERROR_SOURCE_NOT_FOUND = "Couldn't open source stream";
    private static final String ERROR_DEST_NOT_FOUND = "Couldn't open destination stream";
    private static final String ERROR_NO_SOURCES = "No sources attached";
    private static final String ERROR_UNKNOWN = "Unknown Error";

    // JNI
    private static native int recorderCreateContext(String path, String output, long size);
    private static native int recorderStartRecording(int context);
    private static native void recorderStopRecording(int context);
    private static native void recorderDestroyContext(int context);
}
