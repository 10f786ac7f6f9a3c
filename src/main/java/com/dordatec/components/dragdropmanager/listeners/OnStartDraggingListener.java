package com.dordatec.components.dragdropmanager.listeners;

import com.dordatec.components.dragdropmanager.dragables.DraggableItem;
import com.dordatec.components.dragdropmanager.dropzone.DropZone;

/**
 * {@link OnStartDraggingListener} is used in order to notify about
 * dragging start events.
 *
 */
public interface OnStartDraggingListener {

	/**
	 * should be called upon pre dragging is about to start
	 */
	public void onPreDragStarted();
	
	/**
	 * indicate upon dragging has started.
	 */
	public void onDragStarted();
	
	/**
	 * indicate upon dragging has ended.
	 */
	public void onDragCompleted(DropZone dropZone);
	
	/**
	 * returns the indication that the item should be dragged.
	 * @return true if the item can be dragged else false
	 */
	public boolean isDraggable();
	
	/**
	 * notify upon dragging distance has changed.
	 * @param dragDistance
	 */
	public void onDraggingDistanceChanged(int dragDistance);
	
	
	/**
	 * get the draggable item
	 * @return  {@link DraggableItem}
	 */
	DraggableItem getDraggableItem();
	
}
