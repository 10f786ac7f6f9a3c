/*
 * Stores an SD card partition's size and free space as strings and works out how full it is as an
 * integer percentage.
 */
package com.zentetor.consumer.fx.entities;

import java.io.Serializable;

public class SdCardPartition implements Serializable {

    private String mFreeSpace;
    private String mSize;
    private int mPercentFull;

    public SdCardPartition(int size, int freeSpace) {
        mFreeSpace = String.valueOf(freeSpace);
        mSize = String.valueOf(size);
        int used = size - freeSpace;
        // Computed in float and truncated, so size 200 with 50 free gives 150/200 × 100 = 75; a
        // size of 0 gives NaN or infinity, which the int cast turns into 0 or Integer.MAX_VALUE.
        mPercentFull = (int) ((float) used / (float) size * 100);
    }

    public String getFreeSpace() {
        return mFreeSpace;
    }

    public String getSize() {
        return mSize;
    }

    public int getPercentFull() {
        return mPercentFull;
    }
}
