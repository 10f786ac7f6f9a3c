package com.zentetor.consumer.fx.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.dordatec.components.dragdropmanager.DragAndDropManager;
import com.dordatec.components.dragdropmanager.dropzone.DropZone;
import com.zentetor.components.view.slidinglayer.SlidingLayer;

/**
 * The tablet's camera panel: a sliding layer that is also a drop zone, where a tile dropped on it
 * is taken off the tiles. Its owner may look at every touch first.
 */
public class SlidingLayerWithDropZone extends SlidingLayer {

    private final DropZone mDropZone = new DropZone(this, DropZone.Priority.Medium);
    private OnTouchListener mOnInterceptTouchListener;

    public SlidingLayerWithDropZone(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * The listener sees each touch before the layer; returning true keeps it from the layer.
     */
    public void setOnInterceptTouchEvent(OnTouchListener listener) {
        mOnInterceptTouchListener = listener;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // Only a true result takes the gesture from the layer. With no listener, or false, the
        // layer decides as usual.
        if (mOnInterceptTouchListener != null && mOnInterceptTouchListener.onTouch(this, event)) {
            return true;
        }
        return super.onInterceptTouchEvent(event);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The zone is registered with the manager only while the view is attached. The same
        // instance is removed on detach.
        DragAndDropManager.getInstance().addDropZone(mDropZone);
    }

    @Override
    protected void onDetachedFromWindow() {
        // Unregistered before the view's own detach runs.
        DragAndDropManager.getInstance().removeDropZone(mDropZone);
        super.onDetachedFromWindow();
    }
}
