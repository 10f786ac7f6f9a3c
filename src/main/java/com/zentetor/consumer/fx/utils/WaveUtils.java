/*
 * Wraps a file of raw audio samples in a 44-byte WAV header. copyWaveFile works out the channel
 * count, byte rate and lengths and passes them to writeWaveFileHeader, which writes the header
 * first. It then copies the raw bytes after the header in chunks of up to 5000 bytes.
 */
package com.zentetor.consumer.fx.utils;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Class for WAV files manipulations.
 */
public class WaveUtils {

    // Logger tag
    private static final String LOG_TAG = WaveUtils.class.getSimpleName();

    /**
     * Bits per sample, fixed at 16; it feeds the byte rate, the block align and the bits field of
     * the header.
     */
    private static final int RECORDER_BPP = 16;

    /**
     * Writes the raw audio data of the specified file to destination path, preceded by a WAV header.
     * @param inFilename path to input raw audio file.
     * @param outFilename path to output WAV file.
     * @param sampleRate output sample rate.
     * @param channelConfig channel configuration; 16 means mono, anything else stereo.
     */
    public static void copyWaveFile(String inFilename, String outFilename, int sampleRate, int channelConfig) {
        long longSampleRate = (long) sampleRate;
        // channelConfig 16 gives 1 channel, and any other value gives 2.
        int channels = channelConfig == 16 ? 1 : 2;
        // Bytes per second, e.g. 44100 Hz stereo gives 16 * 44100 * 2 / 8 = 176400; the product is
        // computed in int before the cast to long.
        long byteRate = (long) (RECORDER_BPP * sampleRate * channels / 8);
        byte[] data = new byte[5000];

        FileInputStream in;
        FileOutputStream out;
        long totalAudioLen;
        long totalDataLen;

        try {
            in = new FileInputStream(inFilename);
            out = new FileOutputStream(outFilename);
            // The input size is read before copying, so the header lengths describe the file as it
            // is at this moment.
            totalAudioLen = in.getChannel().size();
            // The second length is the audio length plus 36, which is the 44-byte header less 8;
            // e.g. 1000 bytes of audio gives 1036.
            totalDataLen = totalAudioLen + 36;

            Logger.e(LOG_TAG, "File size: " + totalDataLen);

            writeWaveFileHeader(out, totalAudioLen, totalDataLen,
                    longSampleRate, channels, byteRate);

            int read;
            while((read = in.read(data)) != -1) {
                out.write(data, 0, read);
            }

            in.close();
            out.close();

        } catch(FileNotFoundException e) {
            e.printStackTrace();
        } catch(IOException e) {
            e.printStackTrace();
        }
    }

    private static void writeWaveFileHeader(
            FileOutputStream out, long totalAudioLen,
            long totalDataLen, long longSampleRate, int channels,
            long byteRate
    ) throws IOException {
        byte[] header = new byte[44];
        header[0] = 82;
        header[1] = 73;
        header[2] = 70;
        header[3] = 70;
        // Each length and rate is stored in four bytes, low byte first, so only the low 32 bits of
        // the long are kept.
        header[4] = (byte) (totalDataLen & 255);
        header[5] = (byte) (totalDataLen >> 8 & 255);
        header[6] = (byte) (totalDataLen >> 16 & 255);
        header[7] = (byte) (totalDataLen >> 24 & 255);
        header[8] = 87;
        header[9] = 65;
        header[10] = 86;
        header[11] = 69;
        header[12] = 102;
        header[13] = 109;
        header[14] = 116;
        header[15] = 32;
        header[16] = 16;
        header[17] = 0;
        header[18] = 0;
        header[19] = 0;
        header[20] = 1;
        header[21] = 0;
        // The channel count and block align each take one byte, and the byte after each is zero.
        header[22] = (byte) channels;
        header[23] = 0;
        header[24] = (byte) (longSampleRate & 255);
        header[25] = (byte) (longSampleRate >> 8 & 255);
        header[26] = (byte) (longSampleRate >> 16 & 255);
        header[27] = (byte) (longSampleRate >> 24 & 255);
        header[28] = (byte) (byteRate & 255);
        header[29] = (byte) (byteRate >> 8 & 255);
        header[30] = (byte) (byteRate >> 16 & 255);
        header[31] = (byte) (byteRate >> 24 & 255);
        // The block align field is the number of bytes per sample frame across all channels.
        header[32] = (byte) (channels * RECORDER_BPP / 8);
        header[33] = 0;
        header[34] = RECORDER_BPP;
        header[35] = 0;
        header[36] = 100;
        header[37] = 97;
        header[38] = 116;
        header[39] = 97;
        header[40] = (byte) (totalAudioLen & 255);
        header[41] = (byte) (totalAudioLen >> 8 & 255);
        header[42] = (byte) (totalAudioLen >> 16 & 255);
        header[43] = (byte) (totalAudioLen >> 24 & 255);
        // The header goes out before any audio bytes, so it sits at the very start of the output
        // file.
        out.write(header, 0, 44);
    }
}
