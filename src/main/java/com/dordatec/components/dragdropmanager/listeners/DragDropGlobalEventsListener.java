package com.dordatec.components.dragdropmanager.listeners;

import com.dordatec.components.dragdropmanager.dragables.DraggableItem;

/**
 * Global drag lifecycle callbacks, independent of any single drop zone.
 */
public interface DragDropGlobalEventsListener {

	/**
	 * method is called upon the drag event is canceled (i.e. the drop action was made out of bounding rect)
	 * 
	 * @param item {@link DraggableItem}
	 */
	abstract void onDragCanceled(DraggableItem item);
	/**
	 * The method is called upon the drag stopped.
	 */
	abstract void onDragStopped();
	/**
	 * The method is called upon the dragging started.
	 * 
	 * @param item - The dragged view.
	 */
	abstract void onDragStarted(DraggableItem item);
}
