package com.zentetor.consumer.fx.views;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.dordatec.components.dragdropmanager.dragables.DraggingContainer;

/**
 * Carries a tile's content while it is dragged: the content leaves its tile and a lighter view
 * (the camera's picture) is shown under the finger instead.
 */
public class TileDraggingContainer extends DraggingContainer {

    private final View mViewToDisplay;

    public TileDraggingContainer(Context context, View tileView, View viewToDisplayWhileDragging) {
        super(context, tileView);
        mViewToDisplay = viewToDisplayWhileDragging;
    }

    @Override
    public void onDraggedStarted() {
        removeParent();
        // A view can have only one parent. addView throws IllegalStateException if the view is
        // still attached elsewhere.
        ViewGroup parent = (ViewGroup) mViewToDisplay.getParent();
        if (parent != null) {
            parent.removeView(mViewToDisplay);
        }
        addView(mViewToDisplay);
    }

    @Override
    public void onDraggedComplete() {
        // Only the view shown while dragging is taken out here.
        removeView(mViewToDisplay);
    }
}
