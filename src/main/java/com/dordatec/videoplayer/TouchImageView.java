/*
 * Zooms and pans the whole view by setting its scale and translation, not the image matrix. The
 * scale detector and double tap change the zoom through setZoom, which clamps it, recentres within
 * bounds and reports the new level. Single finger moves pan through pan, which keeps the
 * translation inside the scaled overflow. The gesture detector sees every touch, so tap callbacks
 * reach the double tap listener even while zoom is off.
 */
package com.dordatec.videoplayer;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * An image view with digital zoom: pinch to zoom between 1x and 4x, drag to move the zoomed
 * picture, double tap to switch between 1x and 2x (unless turned off). Zoom is off until
 * enableDigitalZoom().
 */
public class TouchImageView extends ImageView {

    private static final float MIN_ZOOM = 1f;
    private static final float MAX_ZOOM = 4f;
    private static final float DOUBLE_TAP_ZOOM = 2f;

    private boolean mZoomEnabled;
    private boolean mZoomOnDoubleTapDisabled;
    /**
     * Kept between MIN_ZOOM and MAX_ZOOM by setZoom.
     */
    private float mZoom = MIN_ZOOM;
    /**
     * Last raw finger position; moves are turned into deltas against it.
     */
    private float mLastX;
    private float mLastY;
    private OnZoomLevelChanged mOnZoomLevelChanged;
    private GestureDetector.OnDoubleTapListener mOnDoubleTapListener;
    private ScaleGestureDetector mScaleDetector;
    private GestureDetector mGestureDetector;

    public interface OnZoomLevelChanged {
        void onZoomLevelChanged(float zoomLevel);
    }

    public TouchImageView(Context context) {
        super(context);
        init(context);
    }

    public TouchImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public TouchImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        mScaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                // The scale factor is relative to the previous scale event, so it multiplies the
                // current zoom.
                setZoom(mZoom * detector.getScaleFactor());
                return true;
            }
        });
        mGestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDoubleTap(MotionEvent e) {
                if (mOnDoubleTapListener != null) {
                    mOnDoubleTapListener.onDoubleTap(e);
                }
                if (mZoomEnabled && !mZoomOnDoubleTapDisabled) {
                    // Toggles the zoom: any zoom above 1x goes back to 1x, and 1x goes to 2x.
                    setZoom(mZoom > MIN_ZOOM ? MIN_ZOOM : DOUBLE_TAP_ZOOM);
                }
                return true;
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                // The tap counts as handled only when a listener exists and returns true.
                return mOnDoubleTapListener != null && mOnDoubleTapListener.onSingleTapConfirmed(e);
            }
        });
    }

    public void setOnZoomLevelChanged(OnZoomLevelChanged listener) {
        mOnZoomLevelChanged = listener;
    }

    public void disableZoomOnDoubleTap(boolean disable) {
        mZoomOnDoubleTapDisabled = disable;
    }

    public void enableDigitalZoom() {
        mZoomEnabled = true;
    }

    public void disableDigitalZoom() {
        mZoomEnabled = false;
    }

    public void resetZoom() {
        setZoom(MIN_ZOOM);
    }

    public void setOnDoubleTapListener(GestureDetector.OnDoubleTapListener listener) {
        mOnDoubleTapListener = listener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Runs before the zoom check so double and single taps are detected whether or not zoom is
        // on.
        mGestureDetector.onTouchEvent(event);
        if (!mZoomEnabled) {
            // With zoom off, the touch is still claimed when a tap listener is set, so the rest of
            // the gesture keeps arriving and taps can be recognised.
            return mOnDoubleTapListener != null || super.onTouchEvent(event);
        }
        mScaleDetector.onTouchEvent(event);
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            // Raw screen coordinates are used because getX and getY are relative to the view,
            // which this pan moves and scales.
            mLastX = event.getRawX();
            mLastY = event.getRawY();
        } else if (event.getActionMasked() == MotionEvent.ACTION_MOVE && !mScaleDetector.isInProgress() && mZoom > MIN_ZOOM) {
            pan(event.getRawX() - mLastX, event.getRawY() - mLastY);
            mLastX = event.getRawX();
            mLastY = event.getRawY();
        }
        return true;
    }

    private void setZoom(float zoom) {
        // Clamped to the range; a zoom of 3.5 pinched by 1.5 gives 5.25 and becomes 4.
        float newZoom = Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, zoom));
        // An unchanged level neither rescales nor notifies the listener.
        if (newZoom == mZoom) {
            return;
        }
        mZoom = newZoom;
        setScaleX(mZoom);
        setScaleY(mZoom);
        // Re-clamps the translation to the new bounds; at 1x the bound is 0, so the picture snaps
        // back to centre.
        pan(0, 0);
        if (mOnZoomLevelChanged != null) {
            mOnZoomLevelChanged.onZoomLevelChanged(mZoom);
        }
    }

    /**
     * Moves the zoomed picture, never so far that an edge comes into the view's frame.
     */
    private void pan(float dx, float dy) {
        // The view is scaled about its centre, so each side overflows by width times (zoom minus
        // 1) over 2; a 400 pixel wide view at 2x may move 200 pixels either way.
        float maxX = getWidth() * (mZoom - 1) / 2;
        float maxY = getHeight() * (mZoom - 1) / 2;
        setTranslationX(Math.max(-maxX, Math.min(maxX, getTranslationX() + dx)));
        setTranslationY(Math.max(-maxY, Math.min(maxY, getTranslationY() + dy)));
    }
}
