package com.dordatec.components.view.tilelayout.interfaces;

import android.view.View;

import com.dordatec.components.dragdropmanager.dragables.DraggingContainer;
import com.dordatec.components.dragdropmanager.dropzone.DropZone;

/**
 * the interface of a tile content. implement this method on any component that
 * you want to be presented as a tile
 * 
 */
public interface IContent {

	/**
	 * returns the view that will be presented in the tiles
	 * 
	 * @return View
	 */
	public View getView();

	/**
	 * gets the controller of this tile content
	 * 
	 * @return IController
	 */
	public IController getController();

	/**
	 * Gives the content a reference to the container that holds it.
	 */
	public void setContainer(IContainer container);

	/**
	 * Releases the content's resources.
	 */
	public void dispose();

	/**
	 * called when tile content is being dragged
	 */
	public void onDragStarted();

	/**
	 * called when tile dragging is ended
	 */
	public void onDragEnded(DropZone dropZone);

	/**
	 * 
	 * @return true if content can be presented in full screen
	 */
	public boolean canBeFullScreen();
	
	/**
	 * Returns the container used while this content is being dragged.
	 */
	public DraggingContainer getDraggedViewContainer();
	
	/**
	 * Lifecycle pass-through for the hosting screen.
	 */
	public void onPause();
	
	public void onResume();
	
}
