package com.zentetor.standins;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.dordatec.videoplayer.JVideoStream;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.URI;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Stand-in for the native video decoder (not available here). Opening an "rtsp://" URL connects
 * to the stream port of a camera stand-in and takes that camera's stream size; reading gives
 * video packets at 15 frames a second while the camera stand-in stays up, and decoding fills
 * the frame with one colour.
 */
@Implements(JVideoStream.class)
public class ShadowJVideoStream {

    private static final int FRAMES_PER_SECOND = 15;
    private static final double CLOCK_RATE = 90000.0;
    private static final AtomicInteger NEXT_HANDLE = new AtomicInteger(1);

    private Socket mConnection;
    private int mPort;
    private int[] mSize;
    private int mFrames;
    private volatile boolean mOpen;

    @Implementation
    protected static void nativeInitVideoInfra() {
    }

    @Implementation
    protected int nativeInit() {
        return NEXT_HANDLE.getAndIncrement();
    }

    @Implementation
    protected int[] openFile(int pointer, String filename, int shouldOpenVideo, int shouldOpenAudio, int frameRate)
            throws IOException {
        URI uri = URI.create(filename);
        mPort = uri.getPort();
        mSize = CameraStandIn.getStreamSize(mPort);
        if (mSize == null) {
            throw new IOException("no stream at " + filename);
        }
        mConnection = new Socket();
        mConnection.connect(new InetSocketAddress(uri.getHost(), mPort), 2000);
        mOpen = true;
        return new int[]{mSize[0], mSize[1]};
    }

    @Implementation
    protected int readSinglePacket(int pointer, int[] outPacketData) {
        try {
            Thread.sleep(1000 / FRAMES_PER_SECOND);
        } catch (InterruptedException e) {
            return -3;
        }
        if (!mOpen || CameraStandIn.getStreamSize(mPort) == null) {
            return -2;
        }
        outPacketData[0] = JVideoStream.PACKET_TYPE_VIDEO;
        return ++mFrames;
    }

    @Implementation
    protected long getPtsOfPacket(int packet) {
        return (long) (packet * CLOCK_RATE / FRAMES_PER_SECOND);
    }

    @Implementation
    protected double getStreamClockRatio(int pointer, int streamIndex) {
        return 1 / CLOCK_RATE;
    }

    @Implementation
    protected static boolean isKeyFrame(int packet, int pointer) {
        return true;
    }

    @Implementation
    protected int decodeSinglePacket(int packet, int pointer, Bitmap bmp) {
        bmp.eraseColor(packet % 2 == 0 ? Color.DKGRAY : Color.GRAY);
        return 0;
    }

    @Implementation
    protected int getStreamWidth(int pointer) {
        return mSize == null ? 0 : mSize[0];
    }

    @Implementation
    protected int getStreamHeight(int pointer) {
        return mSize == null ? 0 : mSize[1];
    }

    @Implementation
    protected float getFramesPerSec(int pointer) {
        return FRAMES_PER_SECOND;
    }

    @Implementation
    protected static long getCurrentTS() {
        return System.currentTimeMillis();
    }

    @Implementation
    protected int freeStream(int pointer) {
        mOpen = false;
        try {
            if (mConnection != null) {
                mConnection.close();
            }
        } catch (IOException ignored) {
        }
        return 0;
    }
}
