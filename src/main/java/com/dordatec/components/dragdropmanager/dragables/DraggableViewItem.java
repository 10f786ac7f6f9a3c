package com.dordatec.components.dragdropmanager.dragables;

import android.content.Context;
import android.graphics.Point;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import com.dordatec.components.dragdropmanager.Logger;
import com.dordatec.components.dragdropmanager.dropzone.DropZone;
import com.dordatec.components.dragdropmanager.listeners.OnGestureListener;
import com.dordatec.components.dragdropmanager.listeners.OnStartDraggingListener;

/**
 * Abstract View to be implemented by any View which want to implement Drag and Drop
 * operations for its inner UI representation.
 * This View item implement user gesture behavior and uses
 * {@link DraggableHelper} which implement the drag and drop behavior.
 */
public abstract class DraggableViewItem extends FrameLayout {

    private static final String LOG_TAG = "DraggableViewItem";
    /**
     * Manage the drag and drop operations
     */
    private DraggableHelper mDraggableHelper;
    /**
     * Act as a wrapper for the {@link OnStartDraggingListener} class to
     * the active Draggable item of this view
     */
    private OnStartDraggingListener mOnStartDraggingListener = new OnStartDraggingListener() {

        @Override
        public boolean isDraggable() {
            return isViewDraggable();
        }

        @Override
        public DraggableItem getDraggableItem() {
            return getViewDraggableItem();
        }

        @Override
        public void onDragStarted() {
            onDragStart();
        }

        @Override
        public void onPreDragStarted() {
            onPreDragStart();
        }

        @Override
        public void onDraggingDistanceChanged(int distance) {
            // This calls getViewDraggableItem() on each distance change, so the subclass must
            // return a non-null item while dragging.
            getViewDraggableItem().setDraggingDistance(distance);
        }

        @Override
        public void onDragCompleted(DropZone dropZoneActive) {
            onDragComplete(dropZoneActive);
        }
    };
    /**
     * Act as a wrapper for the {@link OnGestureListener} class to
     * the basic View item gesture events
     */
    private OnGestureListener mGestureListener = new OnGestureListener() {

        @Override
        public boolean onSingleTaped(MotionEvent e) {
            return onViewSingleTap(e);
        }

        @Override
        public boolean onDoubleTaped(MotionEvent e) {
            return onViewDoubleTap(e);
        }

        @Override
        public void onLongPress(MotionEvent e) {
            onViewLongPress(e);
        }
    };

    public DraggableViewItem(Context context) {
        super(context);
        // The helper is created here with listeners that were already initialised as fields, since
        // field initialisers run before the constructor body.
        mDraggableHelper = new DraggableHelper(context, mOnStartDraggingListener, mGestureListener);
    }

    /**
     * Get the {@link DraggableItem} instance of this DraggableView
     *
     * @return Draggable item
     */
    public abstract DraggableItem getViewDraggableItem();

    /**
     * Check if this DraggableView can currently be dragged
     *
     * @return true in case drag and drop operation can be conducted by the user
     */
    protected abstract boolean isViewDraggable();

    /**
     * Will be invoked when one of the touch event of the view triggered.
     *
     * @see MotionEvent#ACTION_DOWN
     * @see MotionEvent#ACTION_UP
     * @see MotionEvent#ACTION_CANCEL
     */
    protected abstract void onChildTouchEvent(int motionEventAction);

    /**
     * Start drag operation for DraggableView
     */
    protected abstract void onDragStart();

    /**
     * Before drag operation start and after check that the view is draggable.
     */
    protected abstract void onPreDragStart();

    /**
     * Drag operation completed by user
     *
     * @param dropZoneActive drop zone at which the drop completed
     */
    protected abstract void onDragComplete(DropZone dropZoneActive);

    /**
     * Called when the drop zone of this view changed
     *
     * @param dragDropZone the new drop zone
     */
    protected abstract void onDropZoneChanged(DropZone dragDropZone);

    /**
     * Called when user single taped our view item
     *
     * @param e used event
     * @return true in case the event was consumed
     */
    protected abstract boolean onViewSingleTap(MotionEvent e);

    /**
     * Called when user double taped our view item
     *
     * @param e used event
     * @return true in case the event was consumed
     */
    protected abstract boolean onViewDoubleTap(MotionEvent e);

    /**
     * Called when user long press our view item
     *
     * @param e used event
     */
    protected abstract void onViewLongPress(MotionEvent e);

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        Logger.v(LOG_TAG, "onTouchEvent(),  x: " + event.getX() + ", y: " + event.getY());
        // The subclass sees every action, including moves, before the helper decides whether the
        // event is consumed, and its return value is not used.
        onChildTouchEvent(event.getAction());
        // The helper's result becomes this view's result, so whether the gesture keeps being
        // delivered here follows the helper's handling of ACTION_DOWN.
        return mDraggableHelper.onTouch(this, event);
    }

    /**
     * Set an offset which is applied to the location of every touch event before
     * it is handled. When this setter is not used the raw touched point is used.
     *
     * @param offset to offset the touch point
     * @see MotionEvent#offsetLocation(float, float)
     */
    protected void setDragOffset(Point offset) {
        // A subclass may call this at any time; it takes effect from the next touch event,
        // including in the middle of a gesture.
        mDraggableHelper.setOffset(offset);
    }

    /**
     * Check if this view items is in the middle of drag and drop operation
     *
     * @return true in case the user is inside a drag operation
     */
    public boolean isDragging() {
        return mDraggableHelper.isDragging();
    }

    /**
     * Get the distance passed from the starting point of the
     * drag until the current position in pixels.
     *
     * @return distance from drag starting point
     */
    public int getDraggingDistance() {
        return mDraggableHelper.getDraggingDistance();
    }

    /**
     * Notify this DraggableView of its new active drop zone
     *
     * @param dragDropZone the new drop zone
     */
    public void setOnDropZone(DropZone dragDropZone) {
        onDropZoneChanged(dragDropZone);
    }
}
