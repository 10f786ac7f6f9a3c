/*
 * Keeps the state of a single drag, shared through a lazily created singleton. startDragging
 * records the dragged item and puts its dragged view on the drag surface. Each onDragOperation
 * turns the move into screen coordinates, moves that view and, when the zone under the point
 * changes, tells the old zone it was left, the new zone it was entered, and the item which zone it
 * is over. stoppedDragging takes the view off the surface, clears the state and hands the item to
 * the last active zone. Zones must be registered with addDropZone to be found.
 */
package com.dordatec.components.dragdropmanager;

import android.view.MotionEvent;

import com.dordatec.components.dragdropmanager.dragables.DraggableHelper;
import com.dordatec.components.dragdropmanager.dragables.DraggableItem;
import com.dordatec.components.dragdropmanager.dragables.DraggableViewItem;
import com.dordatec.components.dragdropmanager.dropzone.DropZone;
import com.dordatec.components.dragdropmanager.dropzone.OutOfBoundDropZone;

import java.util.ArrayList;
import java.util.List;

/**
 * Runs one drag at a time: shows the dragged view on the drag surface, finds the drop zone under
 * the finger (the one of highest priority where zones overlap; outside all of them the out of
 * bound zone), tells zones and the dragged item when that zone changes, and hands the item to the
 * zone it is dropped on.
 */
public class DragAndDropManager {

    private static final String LOG_TAG = "DragAndDropManager";

    /**
     * Created on the first getInstance call; the method is synchronized so two threads cannot each
     * create one.
     */
    private static DragAndDropManager mInstance;

    private final List<DropZone> mDropZones = new ArrayList<DropZone>();
    /**
     * Used when no registered zone contains the point, so after any move the active zone is never
     * null.
     */
    private final DropZone mOutOfBoundDropZone = new OutOfBoundDropZone();
    private DragSurface mDragSurface;
    private DraggableViewItem mDraggedViewItem;
    private DraggableItem mDraggableItem;
    /**
     * Null from startDragging until the first move, and again after stoppedDragging.
     */
    private DropZone mActiveDropZone;

    public static synchronized DragAndDropManager getInstance() {
        if (mInstance == null) {
            mInstance = new DragAndDropManager();
        }
        return mInstance;
    }

    public void initDragSurface(DragSurface dragSurface) {
        mDragSurface = dragSurface;
    }

    public void addDropZone(DropZone dropZone) {
        mDropZones.add(dropZone);
    }

    public void removeDropZone(DropZone dropZone) {
        mDropZones.remove(dropZone);
    }

    public boolean isInDragMode() {
        // mDraggableItem is set in startDragging and cleared in stoppedDragging, so this is true
        // exactly between the two calls.
        return mDraggableItem != null;
    }

    public void startDragging(DraggableHelper helper, DraggableViewItem item) {
        Logger.v(LOG_TAG, "startDragging()");
        mDraggedViewItem = item;
        mDraggableItem = item.getViewDraggableItem();
        // Clearing it makes the first move always count as a zone change, so the first zone gets
        // its entered call.
        mActiveDropZone = null;
        int[] location = new int[2];
        item.getLocationOnScreen(location);
        if (mDragSurface != null && mDraggableItem.getDraggedView() != null) {
            // The dragged view starts centred on the item; an item at (100, 200) that is 80 by 40
            // puts it at (140, 220).
            mDragSurface.showDraggedView(mDraggableItem.getDraggedView(),
                    location[0] + item.getWidth() / 2, location[1] + item.getHeight() / 2);
        }
    }

    /**
     * @param event a move of the dragged item, in its own coordinates
     */
    public boolean onDragOperation(MotionEvent event) {
        // Moves that come before startDragging or after stoppedDragging are ignored, and false
        // tells the caller so.
        if (mDraggedViewItem == null) {
            return false;
        }
        int[] location = new int[2];
        mDraggedViewItem.getLocationOnScreen(location);
        // Event coordinates are relative to the dragged item, so its screen position is added; an
        // item at (100, 200) touched at (10, 5) gives (110, 205).
        int screenX = location[0] + (int) event.getX();
        int screenY = location[1] + (int) event.getY();
        if (mDragSurface != null) {
            mDragSurface.moveDraggedView(screenX, screenY);
        }

        DropZone dropZone = findDropZone(screenX, screenY);
        // Zones and the item are told only when the zone changes, not on every move inside the
        // same zone.
        if (dropZone != mActiveDropZone) {
            if (mActiveDropZone != null) {
                mActiveDropZone.OnDragZoneLeft(mActiveDropZone, mDraggableItem);
            }
            mActiveDropZone = dropZone;
            dropZone.OnDragZoneEntered(mDraggableItem);
            mDraggedViewItem.setOnDropZone(dropZone);
        }
        return true;
    }

    public DropZone getActiveDropZone() {
        return mActiveDropZone;
    }

    public void stoppedDragging() {
        Logger.v(LOG_TAG, "stoppedDragging()");
        if (mDragSurface != null) {
            mDragSurface.removeDraggedView();
        }
        // The zone and item are copied before the fields are cleared, so the drop callback runs
        // with the manager already out of drag mode.
        DropZone dropZone = mActiveDropZone;
        DraggableItem item = mDraggableItem;
        mDraggedViewItem = null;
        mDraggableItem = null;
        mActiveDropZone = null;
        // Null only when no move came after startDragging; then no zone receives the item.
        if (dropZone != null) {
            dropZone.OnDropped(dropZone, item);
        }
    }

    private DropZone findDropZone(int screenX, int screenY) {
        DropZone found = null;
        for (DropZone dropZone : mDropZones) {
            if (dropZone.isOver(screenX, screenY)
                    && (found == null || dropZone.getPrioirty().ordinal() < found.getPrioirty().ordinal())) {
                found = dropZone;
            }
        }
        return found != null ? found : mOutOfBoundDropZone;
    }
}
