/*
 * Turns touch events on a DraggableViewItem into either gestures or a drag operation. onTouch
 * first feeds each event to a GestureDetector whose callbacks forward taps and long presses to the
 * OnGestureListener; only when the detector does not consume the event does onMyTouchEvent run.
 * That method records the down point, starts a drag through the DragAndDropManager singleton once
 * movement passes a threshold, forwards later moves to the manager while tracking distance, and
 * ends the drag on up or cancel.
 */
package com.dordatec.components.dragdropmanager.dragables;

import android.content.Context;
import android.graphics.Point;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.dordatec.components.dragdropmanager.DragAndDropManager;
import com.dordatec.components.dragdropmanager.Logger;
import com.dordatec.components.dragdropmanager.listeners.OnGestureListener;
import com.dordatec.components.dragdropmanager.listeners.OnStartDraggingListener;

/**
 * A helper class to {@link DraggableViewItem}.
 * Implement the drag and drop behavior using {@link DragAndDropManager#onDragOperation(MotionEvent)}
 */
public class DraggableHelper implements View.OnTouchListener {

    public final static String LOG_TAG = "DraggableHelper";
    /**
     * Min X movement to lift the view item and start drag operation
     */
    private static int X_DIFFERENCE = 40;
    /**
     * Min Y movement to lift the view item and start drag operation
     */
    private static int Y_DIFFERENCE = 40;
    /**
     * Touch-down point in the view's coordinates after any offset, used both for the drag
     * threshold and for the distance measurement.
     */
    private float mDragStartX;
    private float mDragStartY;
    private boolean mIsDragging = false;
    /**
     * Straight-line pixels from the down point, truncated to int; reset to 0 when the drag ends.
     */
    private int mDistance;
    private final OnStartDraggingListener mOnStartDraggingListener;
    /**
     * Cached so setOffset(MotionEvent) can skip events quickly when the offset is null or (0,0).
     */
    private boolean mIsOffset = false;
    private Point mOffset;
    private OnGestureListener mOnGestureListener;
    private GestureDetector mGestureDetector;
    private GestureDetector.SimpleOnGestureListener simpleGestureListener = new GestureDetector.SimpleOnGestureListener() {

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            Logger.v(LOG_TAG, "onSingleTapUp(), ");
            // With a listener, its result decides whether onTouch skips the drag handling for this
            // event.
            if (mOnGestureListener != null) {
                return mOnGestureListener.onSingleTaped(e);
            }
            boolean superResult = super.onSingleTapUp(e);
            Logger.v(LOG_TAG, "onSingleTapUp(), return from super:" + superResult);
            return superResult;
        }

        @Override
        public void onLongPress(MotionEvent e) {
            Logger.v(LOG_TAG, "onLongPress(), ");
            if (mOnGestureListener != null) {
                mOnGestureListener.onLongPress(e);
            }
        }

        @Override
        public boolean onDoubleTap(MotionEvent e) {
            Logger.v(LOG_TAG, "onDoubleTapEvent(), ");
            if (mOnGestureListener != null) {
                return mOnGestureListener.onDoubleTaped(e);
            }
            boolean superResult = super.onDoubleTapEvent(e);
            Logger.v(LOG_TAG, "onDoubleTapEvent(), return " + superResult);
            return superResult;
        }
    };

    public DraggableHelper(Context context, OnStartDraggingListener onStartDraggingListener, OnGestureListener onGestureListener) {
        mOnStartDraggingListener = onStartDraggingListener;
        mOnGestureListener = onGestureListener;
        mGestureDetector = new GestureDetector(context, simpleGestureListener);
    }

    public void setOffset(Point offset) {
        mOffset = offset;
        // An offset of (0,0) is treated the same as no offset.
        mIsOffset = mOffset != null && !mOffset.equals(0, 0);
    }

    private boolean onMyTouchEvent(DraggableViewItem draggableViewItem, MotionEvent event) {
        int action = event.getAction();

        // Another item owns the current drag, so this one ignores events; at most one helper drags
        // through the manager at a time.
        if (!isDragging() && DragAndDropManager.getInstance().isInDragMode()) {
            Logger.v(LOG_TAG, "onMyTouchEvent(), something dragged, bub not me!");
            return false;
        }

        // Shifts the event in place before every case, so the down point and later moves are
        // compared in the same shifted coordinates; the gesture detector has already seen the
        // unshifted event.
        setOffset(event);

        switch (action) {
            case MotionEvent.ACTION_DOWN:
                mDragStartX = event.getX();
                mDragStartY = event.getY();
                Logger.v(LOG_TAG, "onTouchEvent() down , x: " + event.getX() + ", y:" + event.getY());
                // Returning true on down keeps this view receiving the following move and up
                // events.
                return true;

            case MotionEvent.ACTION_MOVE:
                if (!mIsDragging) {
                    if (mOnStartDraggingListener != null && mOnStartDraggingListener.isDraggable()) {
                        // The threshold is strict on either axis: with a down at (100,100), a move
                        // to (130,145) has dx 30 and dy 45, so the drag starts because 45 > 40.
                        if (Math.abs(event.getX() - mDragStartX) > X_DIFFERENCE || Math.abs(event.getY() - mDragStartY) > Y_DIFFERENCE) {// started dragging with the user
                            Logger.v(LOG_TAG, "onMyTouchEvent(), Drag started");
                            // Order matters: the pre-drag hook runs before the manager starts, and
                            // mIsDragging is set only after startDragging. The move that starts
                            // the drag is not passed to onDragOperation and falls through to
                            // return false.
                            mOnStartDraggingListener.onPreDragStarted();
                            startDragOperation(draggableViewItem);
                            mIsDragging = true;
                            mOnStartDraggingListener.onDragStarted();
                        } else {
                            Logger.v(LOG_TAG, "onMyTouchEvent(), dragging return false ");
                            return false;
                        }
                    } else {
                        Logger.v(LOG_TAG, "onMyTouchEvent(),on move, not Draggable return false");
                        return false;
                    }
                }

                else {
                    Logger.v(LOG_TAG, "onTouchEvent() before drag operation, x: " + event.getX() + ", y:" + event.getY());
                    boolean result = DragAndDropManager.getInstance().onDragOperation(event);
                    // Distance is measured from the original down point, not from where the drag
                    // began.
                    calculateDistance(event.getX(), event.getY());
                    Logger.v(LOG_TAG, "onMyTouchEvent(),on move, Drag operation in progress return " + result);
                    return result;
                }

                break;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                if (mIsDragging) {
                    mIsDragging = false;
                    // The reset to 0 is not reported through onDraggingDistanceChanged.
                    mDistance = 0;
                    stopDragOperation();
                    return true;
                } else {
                    return false;
                }
        }

        return false;
    }

    private void stopDragOperation() {
        // The manager's active drop zone is passed to the listener before the manager is told
        // dragging stopped.
        mOnStartDraggingListener.onDragCompleted(DragAndDropManager.getInstance().getActiveDropZone());
        DragAndDropManager.getInstance().stoppedDragging();
    }

    private void startDragOperation(DraggableViewItem draggableViewItem) {
        DragAndDropManager.getInstance().startDragging(this, draggableViewItem);
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        boolean result = mGestureDetector.onTouchEvent(event);
        if (!result) {
            // The cast means this listener must only be attached to DraggableViewItem views, or a
            // ClassCastException is thrown.
            result = onMyTouchEvent((DraggableViewItem) view, event);
        }

        Logger.v(LOG_TAG, "onTouchEvent() event: " + event.getAction() + ", result : " + result + ", x: " + event.getX() + ", y:" + event.getY());

        return result;
    }

    private void calculateDistance(float x, float y) {
        int x1 = (int) mDragStartX;
        int y1 = (int) mDragStartY;
        int x2 = (int) x;
        int y2 = (int) y;

        int oldDistance = mDistance;

        // Example: start (10,20) and current (13,24) give sqrt(3² + 4²) = 5; the listener is
        // called only when this integer value changes.
        mDistance = (int) Math.sqrt(Math.pow((x2 - x1), 2) + Math.pow((y2 - y1), 2));

        if (oldDistance != mDistance) {
            mOnStartDraggingListener.onDraggingDistanceChanged(mDistance);
        }
        String debugFormula = String.format("%d = Sqrt((%d - %d)^2 + (%d - %d)^2)", mDistance, x2, x1, y2, y1);
        Logger.v(LOG_TAG, "calculateDistance(), " + debugFormula);
    }

    private void setOffset(MotionEvent event) {
        if (mIsOffset) {
            Logger.v(LOG_TAG, "onDragOperation(), offset x: " + mOffset.x + ", y: " + mOffset.y);
            Logger.v(LOG_TAG, "onDragOperation(), before x: " + event.getX() + ", y: " + event.getY());
            event.offsetLocation(mOffset.x, mOffset.y);
            Logger.v(LOG_TAG, "onDragOperation(), after x: " + event.getX() + ", y: " + event.getY());
        }
    }

    public boolean isDragging() {
        return mIsDragging;
    }

    /**
     * Returns 0 before any drag move and after a drag ends.
     */
    public int getDraggingDistance() {
        return mDistance;
    }
}
