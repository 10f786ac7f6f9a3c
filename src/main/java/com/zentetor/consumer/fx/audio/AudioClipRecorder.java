/*
 * Records mono microphone audio on the calling thread and passes each read buffer to an
 * AudioClipListener until the listener returns true, stopRecording is called or the given
 * AsyncTask is cancelled. The public start methods work out the recorder's internal buffer size in
 * bytes and the read buffer length in samples. doRecording then creates the AudioRecord, loops
 * over blocking reads, can also dump raw samples to a file, and finally releases the recorder
 * through done(). doRecording blocks until the loop ends, so callers run it off the main thread,
 * for example inside the given task. If the recorder fails to initialize on Android 6.0 or above,
 * a registered permission listener is notified through the handler.
 */
package com.zentetor.consumer.fx.audio;

import android.Manifest;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.AudioRecord.OnRecordPositionUpdateListener;
import android.media.MediaRecorder.AudioSource;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Handler;

import com.zentetor.consumer.fx.application.FlirFxApplication;
import com.zentetor.consumer.fx.listeners.OnMarshmallowPermissionErrorListener;
import com.zentetor.consumer.fx.utils.Logger;

import java.io.DataOutputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class AudioClipRecorder {

    private static final String LOG_TAG = AudioClipRecorder.class.getSimpleName();
    public static final int RECORDER_SAMPLERATE = 48000;
    private static final int RECORDER_SAMPLERATE_44100 = 44100;
    private static final int RECORDER_SAMPLERATE_48000 = 48000;
    private static final int RECORDER_SAMPLERATE_32000 = 32000;
    private static final int RECORDER_SAMPLERATE_8000 = 8000;
    private static final int RECORDER_SAMPLERATE_4096 = 4096;
    /**
     * When true, each read buffer is also written as big-endian 16-bit values to a file on
     * external storage.
     */
    private static boolean RECORD_RAW_DATA = false;

    private static final int DEFAULT_BUFFER_INCREASE_FACTOR = 3;
    /**
     * Set true just before the read loop and cleared by stopRecording or by a failed recorder
     * creation; the loop stops once it is false.
     */
    private boolean continueRecording;
    private AudioClipListener clipListener;
    /**
     * Holds the listener's last return value; doRecording returns it, and it is not reset between
     * recordings on the same instance.
     */
    private boolean heard;
    private AsyncTask task;
    private AudioRecord recorder;
    private int mBufferSize;
    /**
     * Created with the field, so it is bound to the Looper of the thread that constructs this
     * object; that thread needs a Looper.
     */
    private Handler mHandler = new Handler();
    private OnMarshmallowPermissionErrorListener mOnMarshmallowPermissionErrorListener;

    public AudioClipRecorder(AudioClipListener listener) {
        clipListener = listener;

        heard = false;
        task = null;
    }

    public AudioClipRecorder(AudioClipListener listener, AsyncTask task) {
        this(listener);
        this.task = task;
    }

    public void setOnMarshmallowPermissionErrorListener(OnMarshmallowPermissionErrorListener listener) {
        mOnMarshmallowPermissionErrorListener = listener;
    }

    /**
     * @return if listener function heard was called or not.
     */
    public boolean startRecording() {
        // Uses 8000 Hz with 16-bit samples.
        return startRecording(RECORDER_SAMPLERATE_8000, AudioFormat.ENCODING_PCM_16BIT);
    }

    /**
     * @param length in milliseconds to record
     * @param samplerate Typically 44100
     * @param encoding AudioFormat.ENCODING_PCM_8BIT or AudioFormat.ENCODING_PCM_16BIT
     */
    public boolean startRecordingForTime(int length, int samplerate, int encoding) {
        float lengthInSec = length/1000.0f;
        // Worked case: 500 ms at 44100 Hz gives 0.5 s, which is 22050 samples.
        int lengthInSamples = (int)(samplerate * lengthInSec);
        // For 16-bit samples the 22050 samples become 44100 bytes, raised to the platform minimum
        // if that is larger; this byte count sizes the recorder, and 22050 sets the read buffer
        // length, so one read covers the requested time.
        int minBufferSize = determineCalculatedBufferSize(samplerate, encoding, lengthInSamples);

        return doRecording(samplerate, encoding, minBufferSize, lengthInSamples, DEFAULT_BUFFER_INCREASE_FACTOR);
    }

    /**
     * @return if listener function heard was called or not.
     */
    public boolean startRecording(int sampleRate, int encoding) {
        // getMinBufferSize returns a byte count, or the negative codes ERROR_BAD_VALUE or ERROR,
        // which doRecording checks for.
        int minBufferSize = determineMinimumBufferSize(sampleRate, encoding);

        int bufferSize = minBufferSize;

        // The same minimum value sizes both the recorder, in bytes, and the read buffer, in
        // shorts.
        return doRecording(sampleRate, encoding, bufferSize, minBufferSize, DEFAULT_BUFFER_INCREASE_FACTOR);
    }

    public int determineMinimumBufferSize(int sampleRate, int encoding) {
        return AudioRecord.getMinBufferSize(sampleRate, AudioFormat.CHANNEL_IN_MONO, encoding);
    }

    private int determineCalculatedBufferSize(int sampleRate, int encoding, int bufferSize) {
        int minimumBufferSize = 0;
        int calculatedBufferSize = 0;

        minimumBufferSize = determineMinimumBufferSize(sampleRate, encoding);

        calculatedBufferSize = bufferSize;
        // A 16-bit sample takes two bytes, so the sample count is doubled to get bytes; for 8-bit
        // samples the count is kept as it is.
        if(encoding == AudioFormat.ENCODING_PCM_16BIT) {
            calculatedBufferSize *= 2;
        }

        // Worked case: 100 samples of 16-bit audio are 200 bytes; if the minimum is 640, the
        // buffer becomes 640.
        if(calculatedBufferSize < minimumBufferSize) {
            Logger.w(LOG_TAG, "Increasing buffer to hold enough samples " + minimumBufferSize + " was: " + calculatedBufferSize);
            calculatedBufferSize = minimumBufferSize;
        }

        return calculatedBufferSize;
    }

    /**
     * Do recording.
     * @param sampleRate
     * @param encoding
     * @param minBufferSize - used for creating buffer
     * @param readBufferSize - used to read from buffer
     * @return whether the listener reported hearing audio
     */
    private boolean doRecording(int sampleRate, int encoding, int minBufferSize, int readBufferSize, int bufferIncreaseFactor) {

        boolean result = false;

        // These checks come before the short array is allocated, so an error code is never used as
        // an array length.
        if(minBufferSize == AudioRecord.ERROR_BAD_VALUE) {
            Logger.e(LOG_TAG, "Bad encoding value, see logcat");
            return result;
        }
        if(minBufferSize == AudioRecord.ERROR) {
            Logger.e(LOG_TAG, "Error creating buffer size");
            return result;
        }

        mBufferSize = minBufferSize;

        recorder = new AudioRecord(AudioSource.MIC, sampleRate,
                AudioFormat.CHANNEL_IN_MONO, encoding, mBufferSize);

        // On a failed creation the method returns true, the same value a listener-ended recording
        // gives.
        if (recorder.getState() != AudioRecord.STATE_INITIALIZED) {
            result = true;
            Logger.e(LOG_TAG, "start recording - create recorder failed");
            continueRecording = false;

            // From Android 6.0 (API 23) the failure is taken to mean that the microphone
            // permission was revoked; the callback is posted so it runs on the handler's thread,
            // not on the recording thread.
            if (FlirFxApplication.isMarshmallowOrAbove()) {
                if (mOnMarshmallowPermissionErrorListener != null) {
                    Logger.d(LOG_TAG, "Audio recorder error: assuming android Marshmallow  microphone permission revoked");
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            mOnMarshmallowPermissionErrorListener.onPermissionDenied(Manifest.permission.RECORD_AUDIO);
                        }
                    });
                }
            }
            return result;
        }

        // The length is in 16-bit samples, not bytes.
        short[] buffer = new short[readBufferSize];

        continueRecording = true;

        Logger.d(LOG_TAG, "start recording, recording bufferSize: " + mBufferSize + " read buffer size: " + buffer.length);
        recorder.startRecording();

        DataOutputStream dos = null;
        FileOutputStream fos = null;
        if(RECORD_RAW_DATA) {
            try {
                fos = new FileOutputStream(Environment.getExternalStorageDirectory()+"/test/dump_audioClipRecorder.pcm");
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }

            // to this file object, create a DataOutputStream
            dos = new DataOutputStream(fos);
        }

        while (continueRecording) {

            // This is a blocking read; cancellation is checked only after it returns, and the
            // samples from that last read are thrown away.
            int read = recorder.read(buffer, 0, buffer.length);
            if(task != null && task.isCancelled()) {
                break;
            }

            // Read errors are logged and the loop carries on without calling the listener.
            if(read == AudioRecord.ERROR_INVALID_OPERATION) {
                Logger.e(LOG_TAG, "error reading: ERROR_INVALID_OPERATION");
            } else if(read == AudioRecord.ERROR_BAD_VALUE) {
                Logger.e(LOG_TAG, "error reading: ERROR_BAD_VALUE");
            } else {

                // write out raw data into file, assuming in ENCODING_PCM_16BIT format.
                if(RECORD_RAW_DATA) {
                    for(int i=0; i<buffer.length; i++){
                        try {
                            if(dos != null) {
                                dos.writeShort(buffer[i]);
                            }
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }

                // The listener gets the recorder's internal buffer size in bytes, not the number
                // of samples just read.
                heard = clipListener.heard(buffer, sampleRate, mBufferSize);
                if(heard == true) {
                    stopRecording();
                }
            }
        }

        // Only the raw-dump path opened streams, so only that path closes them; failures while
        // closing are ignored.
        if(RECORD_RAW_DATA) {
            try {
                fos.flush();
                fos.close();
                dos.flush();
                dos.close();
            } catch (Exception ex) {
                // ignore failures while closing
            }
        }

        // Releases the recorder before returning; if the loop ended by cancellation before any
        // listener call, the returned value is the one left from an earlier recording on this
        // instance, or false for a new instance.
        done();
        result = heard;

        return result;
    }

    public boolean isRecording() {
        return continueRecording;
    }

    /**
     * Only clears the flag, so the loop ends after the read in progress returns.
     */
    public void stopRecording() {
        continueRecording = false;
    }

    /**
     * A second call does nothing because recorder is set to null after it is released.
     */
    public void done() {
        Logger.d(LOG_TAG, "shut down recorder");

        if(recorder != null) {
            recorder.stop();
            recorder.release();
            recorder = null;
        }
    }

    /**
     * Sets up periodic callbacks from the recorder that call the listener the same way the read
     * loop does, stopping when it returns true.
     */
    private void setOnPositionUpdate(final short[] buffer, final int sampleRate, int bufferSize) {

        OnRecordPositionUpdateListener positionListener = new OnRecordPositionUpdateListener() {

            public void onPeriodicNotification(AudioRecord recorder) {

                heard = clipListener.heard(buffer, sampleRate, mBufferSize);
                if(heard == true) {
                    Logger.d(LOG_TAG, "heard audio");
                    stopRecording();
                }
            }

            public void onMarkerReached(AudioRecord recorder) {
                Logger.d(LOG_TAG, "marker reached");
            }
        };
        // The notification period is counted in frames, so the listener is called once every
        // bufferSize frames recorded.
        recorder.setPositionNotificationPeriod(bufferSize);
        recorder.setRecordPositionUpdateListener(positionListener);
    }

}
