/*
 * Reads the start progress and drawable from XML attributes. On draw it stretches the drawable
 * from the left edge to the fraction of the width given by the progress.
 */
package com.zentetor.consumer.fx.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

import com.zentetor.consumer.fx.R;

/**
 * A bar filled to a percentage with its progress drawable.
 */
public class CustomProgressBar extends View {

    private int mProgress;
    private Drawable mProgressDrawable;

    public CustomProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The TypedArray is recycled once both values are read, and must not be used after that.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CustomProgressBar);
        mProgress = a.getInt(R.styleable.CustomProgressBar_progress, 0);
        mProgressDrawable = a.getDrawable(R.styleable.CustomProgressBar_progressDrawable);
        a.recycle();
    }

    /**
     * @param progress 0 to 100
     */
    public void setProgress(int progress) {
        // Clamps the value, so 150 becomes 100 and -5 becomes 0.
        mProgress = Math.max(0, Math.min(100, progress));
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mProgressDrawable != null) {
            // Multiplying before dividing keeps the integer result; width 333 at 50 gives 16650 /
            // 100 = 166 px.
            mProgressDrawable.setBounds(0, 0, getWidth() * mProgress / 100, getHeight());
            mProgressDrawable.draw(canvas);
        }
    }
}
