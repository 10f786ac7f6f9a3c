/*
 * Draws a horizontal track across the middle third of the view's height, a coloured part of it for
 * the marked span, and the start and end time labels in the margins to the left and right of the
 * track. The setters only store values and call invalidate. onDraw converts the millisecond values
 * into pixels from the current width on every draw, so the setters may be called in any order.
 */
package com.zentetor.consumer.fx.views.synopsis;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.zentetor.consumer.fx.utils.FlirDateUtils;

import java.util.Calendar;

/**
 * The time line of a recap: its whole span, with the part the current chapter covers marked, and
 * the start and end times at the ends.
 */
public class SynopsisBar extends View {

    private final Paint mTrackPaint = new Paint();
    private final Paint mBarPaint = new Paint();
    private final Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private String mStartText = "";
    private String mEndText = "";
    private long mMaxRange = 1;
    private float mBarOffset;
    private float mBarLength;

    public SynopsisBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTrackPaint.setColor(Color.DKGRAY);
        mBarPaint.setColor(0xFFFF8C00);
        mTextPaint.setColor(Color.WHITE);
        mTextPaint.setTextSize(12 * getResources().getDisplayMetrics().scaledDensity);
    }

    public void setTimes(Calendar start, Calendar end) {
        mStartText = FlirDateUtils.toTimeStringLocalized(start);
        mEndText = FlirDateUtils.toTimeStringLocalized(end);
        invalidate();
    }

    /**
     * The recap's span in milliseconds.
     */
    public void setMaxRange(long maxRange) {
        // At least 1, so the scale in onDraw never divides by zero.
        mMaxRange = Math.max(1, maxRange);
        invalidate();
    }

    /**
     * The marked part, in milliseconds from the recap's start.
     */
    public void setBarLength(float offset, float length) {
        mBarOffset = offset;
        mBarLength = length;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Both margins take the wider label plus 8 px, so the track stays centred whatever the
        // widths of the two labels.
        float textWidth = Math.max(mTextPaint.measureText(mStartText), mTextPaint.measureText(mEndText)) + 8;
        float trackLeft = textWidth;
        float trackRight = getWidth() - textWidth;
        float top = getHeight() / 3f;
        float bottom = getHeight() * 2 / 3f;
        canvas.drawRect(trackLeft, top, trackRight, bottom, mTrackPaint);
        // Example: a 300 px track and a range of 3,600,000 ms; an offset of 900,000 and a length
        // of 1,800,000 draw the bar from 75 px to 225 px into the track.
        float scale = (trackRight - trackLeft) / mMaxRange;
        float barLeft = trackLeft + mBarOffset * scale;
        // The bar is at least 2 px wide so a very short span still shows, and its right end stops
        // at the end of the track.
        canvas.drawRect(barLeft, top, Math.min(trackRight, barLeft + Math.max(2, mBarLength * scale)), bottom, mBarPaint);
        // ascent is negative, so this baseline puts the middle of the text on the view's vertical
        // middle.
        float baseline = getHeight() / 2f - (mTextPaint.ascent() + mTextPaint.descent()) / 2;
        canvas.drawText(mStartText, 0, baseline, mTextPaint);
        canvas.drawText(mEndText, trackRight + 8, baseline, mTextPaint);
    }
}
