package com.dordatec.components.dragdropmanager.listeners;

import com.dordatec.components.dragdropmanager.dragables.DraggableItem;
import com.dordatec.components.dragdropmanager.dropzone.DropZone;

/**
 * Interface that defines the drop zone events.
 * This is an alternate way to listen to the events.
 * 
 */
public interface DropZoneEventsListener {
	
	/**
	 * All three callbacks are optional per zone; DropZone skips them when no listener is set.
	 */
	void OnDragZoneEntered(DropZone dropZone, DraggableItem draggedView);
	void OnDragZoneLeft(DropZone dropZone, DraggableItem draggedView);
	void OnDropped(DropZone dropZone, DraggableItem draggedView);

}
