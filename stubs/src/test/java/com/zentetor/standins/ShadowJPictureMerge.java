/*
 * Keeps each encoder's inputs, output path, size and progress in a static map keyed by handles
 * counted from 1, which the other calls look up. The first convert writes the header and later
 * ones append to it. Cancel stops the input loop and makes convert return -1.
 */
package com.zentetor.standins;

import com.dordatec.videoplayer.JPictureMerge;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Stand-in for the native picture-to-video encoder (not available here): the output is an MP4
 * header of the requested picture size followed by the input pictures, one after the other. Each
 * convert appends the pictures added since the one before.
 */
@Implements(JPictureMerge.class)
public class ShadowJPictureMerge {

    private static final Map<Integer, Encoder> ENCODERS = new ConcurrentHashMap<Integer, Encoder>();
    private static final AtomicInteger NEXT_HANDLE = new AtomicInteger(1);

    private static class Encoder {
        final List<String> mInputs = new ArrayList<String>();
        String mOutput;
        int mWidth;
        int mHeight;
        volatile float mPercent;
        volatile boolean mConverting;
        volatile boolean mCanceled;
        boolean mStarted;
    }

    @Implementation
    protected static int create() {
        int handle = NEXT_HANDLE.getAndIncrement();
        ENCODERS.put(handle, new Encoder());
        return handle;
    }

    @Implementation
    protected static void destroy(int context) {
        ENCODERS.remove(context);
    }

    @Implementation
    protected static void addInput(int context, String source) {
        ENCODERS.get(context).mInputs.add(source);
    }

    @Implementation
    protected static void setOutput(int context, String output) {
        ENCODERS.get(context).mOutput = output;
    }

    @Implementation
    protected static void setOutputParams(int context, int format, int width, int height) {
        Encoder encoder = ENCODERS.get(context);
        encoder.mWidth = width;
        encoder.mHeight = height;
    }

    @Implementation
    protected static int convert(int context) {
        Encoder encoder = ENCODERS.get(context);
        encoder.mConverting = true;
        try (OutputStream out = new FileOutputStream(encoder.mOutput, encoder.mStarted)) {
            if (!encoder.mStarted) {
                out.write(StandInMedia.mp4(encoder.mOutput, encoder.mWidth, encoder.mHeight));
                encoder.mStarted = true;
            }
            for (int index = 0; index < encoder.mInputs.size() && !encoder.mCanceled; index++) {
                out.write(Files.readAllBytes(Paths.get(encoder.mInputs.get(index))));
                encoder.mPercent = 100f * (index + 1) / encoder.mInputs.size();
            }
            encoder.mInputs.clear();
            return encoder.mCanceled ? -1 : 0;
        } catch (IOException e) {
            return -1;
        } finally {
            encoder.mConverting = false;
        }
    }

    @Implementation
    protected static boolean isConverting(int context) {
        Encoder encoder = ENCODERS.get(context);
        return encoder != null && encoder.mConverting;
    }

    @Implementation
    protected static float getPercent(int context) {
        Encoder encoder = ENCODERS.get(context);
        return encoder == null ? 0 : encoder.mPercent;
    }

    @Implementation
    protected static void cancel(int context) {
        ENCODERS.get(context).mCanceled = true;
    }

    @Implementation
    protected static void finalizeFile(int context) {
    }
}
