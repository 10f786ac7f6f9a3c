/*
 * Asks the native ffmpegutils library for a stream's two resolution values and wraps them in a
 * StreamResolution, or returns null when the native probe reports failure.
 */
package com.dordatec.videoplayer;

public class VideoProbe {

    static {
        System.loadLibrary("ffmpegutils");
    }

    // JNI
    private static native boolean getStreamMetadata(String path, int[] resolution);

    public static StreamResolution getStreamMetaData(String url){
        int[] resolution = new int[2];
        boolean success = getStreamMetadata(url, resolution);

        return success ? new StreamResolution(resolution[0], resolution[1]) : null;
    }

}
