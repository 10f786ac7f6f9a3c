package com.zentetor.standins;

import com.dordatec.videoplayer.VideoProbe;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

/**
 * Stand-in for the native stream probe (not available here): the picture size is read from the
 * track header ("tkhd") of an MP4 file.
 */
@Implements(VideoProbe.class)
public class ShadowVideoProbe {

    @Implementation
    protected static boolean getStreamMetadata(String path, int[] resolution) {
        byte[] bytes;
        try {
            bytes = Files.readAllBytes(Paths.get(path));
        } catch (IOException e) {
            return false;
        }
        int box = new String(bytes, StandardCharsets.ISO_8859_1).indexOf("tkhd");
        // The width and height close the 92-byte version 0 header, as 16.16 fixed-point numbers.
        if (box < 4 || box + 88 > bytes.length) {
            return false;
        }
        ByteBuffer header = ByteBuffer.wrap(bytes, box - 4, 92);
        resolution[0] = header.getInt(box - 4 + 84) >>> 16;
        resolution[1] = header.getInt(box - 4 + 88) >>> 16;
        return true;
    }
}
