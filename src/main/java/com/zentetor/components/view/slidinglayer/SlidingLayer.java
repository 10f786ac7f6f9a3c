/*
 * Slides a panel along X using its translation. When closed, only mOffsetWidth pixels stay in view
 * at the stuck edge. openLayer and closeLayer set mOpened first, tell the listener onOpen or
 * onClose, then move the panel either at once or by a 250 ms animation; once the move ends,
 * notifyMoved reports onOpened or onClosed from the current mOpened. Touch handling intercepts
 * only a down that starts on the handle, and on release toggles the layer if tapping is enabled
 * for that direction. A shadow is drawn on the edge facing away from the stuck side.
 */
package com.zentetor.components.view.slidinglayer;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

/**
 * A panel that slides in from the left (or right) edge. When closed only its offset width shows;
 * a tap on its handle (the touch strategy's rectangle, or anywhere on it when tapping is enabled)
 * opens or closes it.
 */
public class SlidingLayer extends FrameLayout {

    public static final int STICK_TO_LEFT = 0;
    public static final int STICK_TO_RIGHT = 1;

    private static final int ANIMATION_DURATION_MS = 250;

    /**
     * Set before any movement starts, so the closed translation and the end callbacks always
     * follow the last request.
     */
    private boolean mOpened;
    private boolean mCloseOnTapEnabled;
    private boolean mOpenOnTapEnabled;
    /**
     * Width in pixels that stays visible while closed.
     */
    private int mOffsetWidth;
    private int mShadowWidth;
    private Drawable mShadowDrawable;
    private int mStickTo;
    private HandleTouchStrategy mHandleTouchStrategy;
    private OnInteractListener mOnInteractListener;

    public interface OnInteractListener {
        void onOpen();

        void onClose();

        void onOpened();

        void onClosed();

        void onPressed();

        void onReleased();
    }

    /**
     * An interact listener that does nothing; override what is needed.
     */
    public static class SimpleInteractListener implements OnInteractListener {
        public void onOpen() {
        }

        public void onClose() {
        }

        public void onOpened() {
        }

        public void onClosed() {
        }

        public void onPressed() {
        }

        public void onReleased() {
        }
    }

    public SlidingLayer(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.SlidingLayer);
        // Both tap actions default to enabled. The offset and shadow width default to 0, and the
        // layer sticks to the left.
        mCloseOnTapEnabled = a.getBoolean(R.styleable.SlidingLayer_closeOnTapEnabled, true);
        mOpenOnTapEnabled = a.getBoolean(R.styleable.SlidingLayer_openOnTapEnabled, true);
        mOffsetWidth = a.getDimensionPixelOffset(R.styleable.SlidingLayer_offsetWidth, 0);
        mShadowWidth = a.getDimensionPixelOffset(R.styleable.SlidingLayer_shadowWidth, 0);
        mShadowDrawable = a.getDrawable(R.styleable.SlidingLayer_shadowDrawable);
        mStickTo = a.getInt(R.styleable.SlidingLayer_stickTo, STICK_TO_LEFT);
        a.recycle();
        setWillNotDraw(false);
    }

    public void setShadowWidthRes(int dimenRes) {
        mShadowWidth = getResources().getDimensionPixelOffset(dimenRes);
        invalidate();
    }

    public void setShadowDrawable(int drawableRes) {
        mShadowDrawable = getResources().getDrawable(drawableRes);
        invalidate();
    }

    public void setOffsetWidth(int offsetWidth) {
        mOffsetWidth = offsetWidth;
        // A closed layer jumps to its new closed position at once; an open layer is left where it
        // is.
        if (!mOpened) {
            setTranslationX(closedTranslation());
        }
    }

    public void setOnInteractListener(OnInteractListener listener) {
        mOnInteractListener = listener;
    }

    public void setHandleTouchStrategy(HandleTouchStrategy strategy) {
        mHandleTouchStrategy = strategy;
    }

    public boolean isOpened() {
        return mOpened;
    }

    public void openLayer(boolean smoothAnimation) {
        mOpened = true;
        if (mOnInteractListener != null) {
            mOnInteractListener.onOpen();
        }
        moveTo(0, smoothAnimation);
    }

    public void closeLayer(boolean smoothAnimation) {
        mOpened = false;
        if (mOnInteractListener != null) {
            mOnInteractListener.onClose();
        }
        moveTo(closedTranslation(), smoothAnimation);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The closed translation depends on the width, which is known only after layout, so it is
        // recomputed on each size change.
        if (!mOpened) {
            setTranslationX(closedTranslation());
        }
    }

    /**
     * A touch that starts on the handle belongs to the layer, not to what it holds.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // Only the down event is checked. Once it is intercepted, the rest of that gesture goes to
        // onTouchEvent, and touches elsewhere stay with the children.
        return event.getAction() == MotionEvent.ACTION_DOWN && mHandleTouchStrategy != null
                && mHandleTouchStrategy.containsInRect(this, event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Without a strategy the whole layer counts as the handle.
        boolean onHandle = mHandleTouchStrategy == null || mHandleTouchStrategy.containsInRect(this, event);
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                if (mOnInteractListener != null) {
                    mOnInteractListener.onPressed();
                }
                // Returning true on down is what makes the matching up arrive here.
                return true;
            case MotionEvent.ACTION_UP:
                if (mOnInteractListener != null) {
                    mOnInteractListener.onReleased();
                }
                // Every release on the handle toggles the layer; how far the finger moved is not
                // checked.
                if (onHandle && mOpened && mCloseOnTapEnabled) {
                    closeLayer(true);
                } else if (onHandle && !mOpened && mOpenOnTapEnabled) {
                    openLayer(true);
                }
                return true;
        }
        // All other events are consumed as well, so nothing under the layer receives them.
        return true;
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (mShadowDrawable != null && mShadowWidth > 0) {
            // A layer stuck to the left gets its shadow on its right edge, and one stuck to the
            // right gets it on its left edge; a 300 pixel wide layer with a 10 pixel shadow stuck
            // left draws it from 290 to 300.
            int left = mStickTo == STICK_TO_RIGHT ? 0 : getWidth() - mShadowWidth;
            mShadowDrawable.setBounds(left, 0, left + mShadowWidth, getHeight());
            mShadowDrawable.draw(canvas);
        }
    }

    private float closedTranslation() {
        // Negative values are cut to 0, so an offset wider than the layer leaves it fully shown. A
        // width of 300 with an offset of 40 hides 260, giving -260 for left and 260 for right.
        float hidden = Math.max(0, getWidth() - mOffsetWidth);
        return mStickTo == STICK_TO_RIGHT ? hidden : -hidden;
    }

    private void moveTo(final float translationX, boolean smoothAnimation) {
        // Without animation the listener hears onOpened or onClosed at once; with it, only when
        // the animation's end action runs.
        if (!smoothAnimation) {
            setTranslationX(translationX);
            notifyMoved();
            return;
        }
        animate().translationX(translationX).setDuration(ANIMATION_DURATION_MS).withEndAction(new Runnable() {
            @Override
            public void run() {
                notifyMoved();
            }
        });
    }

    private void notifyMoved() {
        if (mOnInteractListener != null) {
            // Reads mOpened when called, not the state when the move started.
            if (mOpened) {
                mOnInteractListener.onOpened();
            } else {
                mOnInteractListener.onClosed();
            }
        }
    }
}
