/*
 * Turns touches into a selected range and draws it. Both thumb positions live as doubles between
 * the cached absolute bounds; screenToValue and valueToScreen map between values and pixels over
 * the width left after half a thumb at each end, and toValue turns a double back into the bounds'
 * own number type when read. onTouchEvent picks a thumb on touch down, moveThumb clamps each move
 * against the bounds and the other thumb, and onDraw paints the bar between the two thumbs.
 */
package com.zentetor.consumer.fx.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.View;

import java.math.BigDecimal;

/**
 * A bar with two thumbs that select a range between two absolute bounds. Values set from code are
 * kept within the bounds and in order (min never above max) and are not reported to the listener;
 * the user's moves are, on release, or while dragging once setNotifyWhileDragging(true).
 */
public class RangeSeekBar<T extends Number> extends View {

    private final T mAbsoluteMinValue;
    private final T mAbsoluteMaxValue;
    /**
     * Bounds as doubles, read by every clamp and mapping so the generic values are unwrapped once.
     */
    private final double mAbsoluteMin;
    private final double mAbsoluteMax;

    /**
     * Held as doubles so drags move smoothly; whole-number types are rounded only when read.
     */
    private double mSelectedMin;
    private double mSelectedMax;
    private boolean mNotifyWhileDragging;
    /**
     * At most one of these is true, and only between touch down and release; they pick the pressed
     * thumb image as well as the thumb moveThumb changes.
     */
    private boolean mDraggingMinThumb;
    private boolean mDraggingMaxThumb;

    private Drawable mBarDrawable;
    private Drawable mThumbDrawable;
    private Drawable mThumbPressedDrawable;
    private OnRangeSeekBarChangeListener<T> mListener;

    public interface OnRangeSeekBarChangeListener<T> {
        void onRangeSeekBarValuesChanged(RangeSeekBar<?> bar, T minValue, T maxValue);
    }

    public RangeSeekBar(T absoluteMinValue, T absoluteMaxValue, Context context) {
        super(context);
        mAbsoluteMinValue = absoluteMinValue;
        mAbsoluteMaxValue = absoluteMaxValue;
        mAbsoluteMin = absoluteMinValue.doubleValue();
        mAbsoluteMax = absoluteMaxValue.doubleValue();
        mSelectedMin = mAbsoluteMin;
        mSelectedMax = mAbsoluteMax;
    }

    public T getAbsoluteMinValue() {
        return mAbsoluteMinValue;
    }

    public T getAbsoluteMaxValue() {
        return mAbsoluteMaxValue;
    }

    public T getSelectedMinValue() {
        return toValue(mSelectedMin);
    }

    public T getSelectedMaxValue() {
        return toValue(mSelectedMax);
    }

    public void setSelectedMinValue(T value) {
        // A value above the current max lands on the max: with bounds 0 to 100 and max 40, passing
        // 70 sets min to 40.
        mSelectedMin = Math.max(mAbsoluteMin, Math.min(value.doubleValue(), mSelectedMax));
        invalidate();
    }

    public void setSelectedMaxValue(T value) {
        // The mirror case: with min 30, passing 10 sets max to 30, and passing 150 with bounds 0
        // to 100 sets 100.
        mSelectedMax = Math.min(mAbsoluteMax, Math.max(value.doubleValue(), mSelectedMin));
        invalidate();
    }

    public void setNotifyWhileDragging(boolean notifyWhileDragging) {
        mNotifyWhileDragging = notifyWhileDragging;
    }

    public void setOnRangeSeekBarChangeListener(OnRangeSeekBarChangeListener<T> listener) {
        mListener = listener;
    }

    public void setSeekBarImageResource(int resId) {
        mBarDrawable = getResources().getDrawable(resId);
        invalidate();
    }

    public void setThumbImageResource(int normalResId, int pressedResId) {
        mThumbDrawable = getResources().getDrawable(normalResId);
        mThumbPressedDrawable = getResources().getDrawable(pressedResId);
        invalidate();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return false;
        }
        double value = screenToValue(event.getX());
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // The touch takes the nearer thumb; a tie, as when both thumbs sit on the same
                // value, goes to the min thumb.
                mDraggingMinThumb = Math.abs(value - mSelectedMin) <= Math.abs(value - mSelectedMax);
                mDraggingMaxThumb = !mDraggingMinThumb;
                moveThumb(value);
                break;
            case MotionEvent.ACTION_MOVE:
                moveThumb(value);
                if (mNotifyWhileDragging) {
                    notifyListener();
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                moveThumb(value);
                mDraggingMinThumb = false;
                mDraggingMaxThumb = false;
                // Reported on release even when nothing moved, and on cancel too, with the values
                // where the last event left them.
                notifyListener();
                break;
        }
        invalidate();
        // Consuming the down event is what makes the later move and up events arrive here.
        return true;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int height = mThumbDrawable != null ? mThumbDrawable.getIntrinsicHeight() : 0;
        // Height follows the thumb image, or 0 without one, but never less than the suggested
        // minimum; width takes whatever size the parent offers.
        setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), Math.max(height, getSuggestedMinimumHeight()));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int minX = valueToScreen(mSelectedMin);
        int maxX = valueToScreen(mSelectedMax);
        if (mBarDrawable != null) {
            // The bar spans only the selected part, between the two thumb centres, at least one
            // pixel high and centred vertically.
            int barHeight = Math.max(1, mBarDrawable.getIntrinsicHeight());
            int top = (getHeight() - barHeight) / 2;
            mBarDrawable.setBounds(minX, top, maxX, top + barHeight);
            mBarDrawable.draw(canvas);
        }
        drawThumb(canvas, minX, mDraggingMinThumb);
        drawThumb(canvas, maxX, mDraggingMaxThumb);
    }

    private void drawThumb(Canvas canvas, int x, boolean pressed) {
        Drawable thumb = pressed && mThumbPressedDrawable != null ? mThumbPressedDrawable : mThumbDrawable;
        if (thumb != null) {
            int halfWidth = thumb.getIntrinsicWidth() / 2;
            thumb.setBounds(x - halfWidth, 0, x + halfWidth, getHeight());
            thumb.draw(canvas);
        }
    }

    private void moveThumb(double value) {
        if (mDraggingMinThumb) {
            mSelectedMin = Math.max(mAbsoluteMin, Math.min(value, mSelectedMax));
        } else if (mDraggingMaxThumb) {
            mSelectedMax = Math.min(mAbsoluteMax, Math.max(value, mSelectedMin));
        }
    }

    private void notifyListener() {
        if (mListener != null) {
            mListener.onRangeSeekBarValuesChanged(this, getSelectedMinValue(), getSelectedMaxValue());
        }
    }

    private int thumbHalfWidth() {
        return mThumbDrawable != null ? mThumbDrawable.getIntrinsicWidth() / 2 : 0;
    }

    private double screenToValue(float x) {
        // Half a thumb is kept at each end so a thumb at either bound is drawn whole. With width
        // 220 and thumbs 20 wide, usable is 200; x 60 gives (60 - 10) / 200 = 0.25, which for
        // bounds 0 to 100 is 25.
        int usable = getWidth() - 2 * thumbHalfWidth();
        // A view not yet laid out, or narrower than a thumb, maps every touch to the minimum
        // bound.
        if (usable <= 0) {
            return mAbsoluteMin;
        }
        double fraction = Math.max(0, Math.min(1, (x - thumbHalfWidth()) / usable));
        return mAbsoluteMin + fraction * (mAbsoluteMax - mAbsoluteMin);
    }

    private int valueToScreen(double value) {
        double range = mAbsoluteMax - mAbsoluteMin;
        // Inverse of screenToValue: 25 in 0 to 100 gives 10 + 0.25 * 200 = 60. Equal bounds put
        // everything at the left end instead of dividing by zero.
        double fraction = range == 0 ? 0 : (value - mAbsoluteMin) / range;
        return (int) (thumbHalfWidth() + fraction * (getWidth() - 2 * thumbHalfWidth()));
    }

    /**
     * The value in the type of the bounds, rounded for whole-number types.
     */
    @SuppressWarnings("unchecked")
    private T toValue(double value) {
        if (mAbsoluteMinValue instanceof Integer) {
            // Math.round sends halves up, so 2.5 reads back as 3 and -2.5 as -2.
            return (T) Integer.valueOf((int) Math.round(value));
        } else if (mAbsoluteMinValue instanceof Long) {
            return (T) Long.valueOf(Math.round(value));
        } else if (mAbsoluteMinValue instanceof Short) {
            return (T) Short.valueOf((short) Math.round(value));
        } else if (mAbsoluteMinValue instanceof Byte) {
            return (T) Byte.valueOf((byte) Math.round(value));
        } else if (mAbsoluteMinValue instanceof Float) {
            return (T) Float.valueOf((float) value);
        } else if (mAbsoluteMinValue instanceof BigDecimal) {
            return (T) BigDecimal.valueOf(value);
        }
        return (T) Double.valueOf(value);
    }
}
