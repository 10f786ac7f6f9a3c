package com.dordatec.components.view.tilelayout.interfaces;

/**
 * Container that holds a tile content.
 *
 */
public interface IContainer {

	/**
	 * Removal and disposal are separate, so content can be removed without being disposed.
	 */
	public void removeContent();

	public void disposeContent();
}
