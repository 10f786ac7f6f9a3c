package com.dordatec.components.dragdropmanager.dragables;

import android.view.View;

/**
 * What a drag carries: the view it came from, the view shown under the finger, and the object
 * being moved (its tag).
 */
public class DraggableItem {

    private View mSource;
    private View mDraggedView;
    /**
     * The tag is fixed for the life of the item, while both views can be swapped.
     */
    private final Object mTag;
    /**
     * Stays 0 until setDraggingDistance is called.
     */
    private int mDraggingDistance;

    public DraggableItem(View source, View draggedView, Object tag) {
        mSource = source;
        mDraggedView = draggedView;
        mTag = tag;
    }

    public View getSource() {
        return mSource;
    }

    public void setSource(View source) {
        mSource = source;
    }

    public Object getTag() {
        return mTag;
    }

    public View getDraggedView() {
        return mDraggedView;
    }

    public void setDraggedView(View draggedView) {
        mDraggedView = draggedView;
    }

    public int getDraggingDistance() {
        return mDraggingDistance;
    }

    public void setDraggingDistance(int draggingDistance) {
        mDraggingDistance = draggingDistance;
    }
}
