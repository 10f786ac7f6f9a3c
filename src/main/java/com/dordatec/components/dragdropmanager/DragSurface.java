/*
 * Provides the overlay layer that holds the dragged view and positions it by translation, so the
 * view can follow screen coordinates. It holds at most one dragged view at a time. showDraggedView
 * replaces any earlier one, moveDraggedView recentres it on each move, and removeDraggedView takes
 * it off.
 */
package com.dordatec.components.dragdropmanager;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * The layer over the screen on which the dragged view follows the finger.
 */
public class DragSurface extends FrameLayout {

    private View mDraggedView;

    public DragSurface(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    void showDraggedView(View draggedView, int screenX, int screenY) {
        // Any earlier dragged view is removed first, so the surface holds only the latest one.
        removeDraggedView();
        // A view may have only one parent, and adding it while it still has one would throw, so it
        // is detached first.
        if (draggedView.getParent() != null) {
            ((ViewGroup) draggedView.getParent()).removeView(draggedView);
        }
        mDraggedView = draggedView;
        addView(draggedView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        moveDraggedView(screenX, screenY);
    }

    /**
     * Centres the dragged view on the point (screen coordinates).
     */
    void moveDraggedView(int screenX, int screenY) {
        if (mDraggedView == null) {
            return;
        }
        int[] location = new int[2];
        getLocationOnScreen(location);
        // The point is converted to the surface's own coordinates and half the view's size is
        // subtracted. With the surface at (0, 100) on screen, a 100 by 60 view and the point (300,
        // 400), the translation is (250, 270).
        mDraggedView.setTranslationX(screenX - location[0] - mDraggedView.getWidth() / 2f);
        mDraggedView.setTranslationY(screenY - location[1] - mDraggedView.getHeight() / 2f);
    }

    void removeDraggedView() {
        if (mDraggedView != null) {
            removeView(mDraggedView);
            mDraggedView = null;
        }
    }
}
