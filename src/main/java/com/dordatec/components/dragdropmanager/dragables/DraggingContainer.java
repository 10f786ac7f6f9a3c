package com.dordatec.components.dragdropmanager.dragables;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.dordatec.components.dragdropmanager.dropzone.DropZone;

/**
 * Container which holds the dragged view during a drag and drop operation.
 */
public class DraggingContainer extends FrameLayout {

    /**
     * Keep reference to the original view dragged from its origin container
     */
    protected View mDraggedView;

    public DraggingContainer(Context context, View draggedView) {
        super(context);

        mDraggedView = draggedView;
    }

    /**
     * The dragging started. Move the dragged view into this container
     */
    public void onDraggedStarted() {
        // A view can have only one parent, so it must be detached from its origin container before
        // addView, or addView throws.
        removeParent();
        addView(mDraggedView);
    }

    /**
     * Remove the dragged view from its current parent
     */
    protected void removeParent() {
        ViewGroup parent = (ViewGroup) mDraggedView.getParent();
        if (parent != null) {
            parent.removeView(mDraggedView);
        }
    }

    /**
     * Remove the dragged view since the drop completed
     */
    public void onDraggedComplete() {
        if (mDraggedView != null) {
            // The view is only detached here; it is not returned to the container it came from.
            removeView(mDraggedView);
        }
    }

    /**
     * Called when the active drop zone changed; does nothing by default
     *
     * @param dropZone the new drop zone
     */
    public void setDropZoneChange(DropZone dropZone) {
    }

    /**
     * Hook to release references and resources; does nothing by default
     */
    public void dispose() {

    }
}
