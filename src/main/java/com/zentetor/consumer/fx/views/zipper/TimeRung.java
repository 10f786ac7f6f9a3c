package com.zentetor.consumer.fx.views.zipper;

/**
 * One hour of the recap picker's time ladder, and whether a recap already covers it.
 */
public class TimeRung {

    /**
     * Every rung reports this size, and nothing here changes it.
     */
    private static final int TEXT_SIZE = 14;

    private final int mIndex;
    private boolean mOccupied;

    public TimeRung(int index) {
        mIndex = index;
    }

    public boolean isOccupied() {
        return mOccupied;
    }

    public void setOccupied(boolean occupied) {
        mOccupied = occupied;
    }

    public int getCurrentTextSize() {
        return TEXT_SIZE;
    }
}
