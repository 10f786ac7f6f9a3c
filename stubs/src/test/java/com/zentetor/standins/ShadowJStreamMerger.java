/*
 * Keeps each converter's sources, destination and progress in a static map keyed by handles
 * counted from 1. Start copies the sources in order, 8 KB at a time, and updates the percent after
 * each file; an IOException resets the percent to 0.
 */
package com.zentetor.standins;

import com.dordatec.videoplayer.JStreamMerger;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Stand-in for the native stream merger (not available here): the destination is the sources'
 * bytes one after the other.
 */
@Implements(JStreamMerger.class)
public class ShadowJStreamMerger {

    private static final Map<Integer, Converter> CONVERTERS = new ConcurrentHashMap<Integer, Converter>();
    private static final AtomicInteger NEXT_HANDLE = new AtomicInteger(1);

    private static class Converter {
        final List<String> mSources = new ArrayList<String>();
        String mDestination;
        volatile double mPercentDone;
        volatile boolean mConverting;
    }

    @Implementation
    protected static void init() {
    }

    @Implementation
    protected static int createConverter(int bIVR) {
        int handle = NEXT_HANDLE.getAndIncrement();
        CONVERTERS.put(handle, new Converter());
        return handle;
    }

    @Implementation
    protected static void deleteConverter(int converter) {
        CONVERTERS.remove(converter);
    }

    @Implementation
    protected static void addSource(int converter, String sourcePath) {
        CONVERTERS.get(converter).mSources.add(sourcePath);
    }

    @Implementation
    protected static void setDestination(int converter, String destPath) {
        CONVERTERS.get(converter).mDestination = destPath;
    }

    @Implementation
    protected static void cancel(int converter) {
    }

    @Implementation
    protected static void start(int converter) {
        Converter merger = CONVERTERS.get(converter);
        List<String> sources = merger.mSources;
        merger.mConverting = true;
        try (OutputStream out = new FileOutputStream(merger.mDestination)) {
            byte[] buffer = new byte[8192];
            for (int index = 0; index < sources.size(); index++) {
                try (InputStream in = new FileInputStream(sources.get(index))) {
                    int read;
                    while ((read = in.read(buffer)) != -1) {
                        out.write(buffer, 0, read);
                    }
                }
                merger.mPercentDone = 100.0 * (index + 1) / sources.size();
            }
        } catch (IOException e) {
            merger.mPercentDone = 0;
        } finally {
            merger.mConverting = false;
        }
    }

    @Implementation
    protected static double getConvertPercentDone(int converter) {
        return CONVERTERS.get(converter).mPercentDone;
    }

    @Implementation
    protected static boolean isConverting(int converter) {
        return CONVERTERS.get(converter).mConverting;
    }
}
