package com.zentetor.consumer.fx.audio;

/**
 * Callback that receives each block of samples read during a recording.
 */
public interface AudioClipListener {
    /**
     * clipListener is called by the AudioClipRecord. This is where the processing should be done
     * @param buffer of audio data persistent across calls
     * @param frequency used to read data
     * @param bufferSize used to read data
     * @return true if one wants to end the recording
     */
    public boolean heard(short[] buffer, int frequency, int bufferSize);

}
