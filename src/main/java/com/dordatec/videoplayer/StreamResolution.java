package com.dordatec.videoplayer;

/**
 * Width and height of a video stream in pixels; -1 while unknown.
 */
public class StreamResolution {

    /**
     * Mutable, so a size learnt later can be set on the same object.
     */
    private int mWidth;
    private int mHeight;

    public StreamResolution(int width, int height) {
        mWidth = width;
        mHeight = height;
    }

    public int getWidth() {
        return mWidth;
    }

    public int getHeight() {
        return mHeight;
    }

    public void setWidth(int width) {
        mWidth = width;
    }

    public void setHeight(int height) {
        mHeight = height;
    }
}
