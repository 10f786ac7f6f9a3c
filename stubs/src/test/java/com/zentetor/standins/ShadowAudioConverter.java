package com.zentetor.standins;

import com.dordatec.videoplayer.AudioConverter;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stand-in for the native audio converter (not available here): the converted audio is the
 * samples as 16-bit little-endian PCM, silent when muted.
 */
@Implements(AudioConverter.class)
public class ShadowAudioConverter {

    @Implementation
    protected static int createContext(int samplesRate, int numChannels, int audioGainOfsetNum, int audioGainOfsetDen) {
        return 1;
    }

    @Implementation
    protected static void deleteContext(int context) {
    }

    @Implementation
    protected static void convert(int context, short[] inbuffer, int inLength, byte[] outBuffer, int[] outBufferLength, boolean mute) {
        int length = Math.min(inLength, outBufferLength[0] / 2);
        for (int i = 0; i < length; i++) {
            short sample = mute ? 0 : inbuffer[i];
            outBuffer[2 * i] = (byte) sample;
            outBuffer[2 * i + 1] = (byte) (sample >> 8);
        }
        outBufferLength[0] = length * 2;
    }
}
