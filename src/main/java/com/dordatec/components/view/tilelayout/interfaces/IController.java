package com.dordatec.components.view.tilelayout.interfaces;

/**
 * the interface to tile controller. interface to the tile layout controller from the content. IContent do gets its
 * controller from IContent.getController().
 * 
 *
 */
public interface IController {

	
}
