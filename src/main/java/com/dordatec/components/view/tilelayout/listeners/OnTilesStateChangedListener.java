/*
 * Callbacks reporting tile state by content: selection, clicks, content changes at a tile index,
 * and full-screen switches with the flag.
 */
package com.dordatec.components.view.tilelayout.listeners;

import com.dordatec.components.view.tilelayout.interfaces.IContent;

public interface OnTilesStateChangedListener {

	public void onTileSelected(IContent content);

    public void onTileUnSelected(IContent content);

	public void onTileClicked(IContent content);
	
	public void onSelectedTileContentChanged(IContent content);

	public void onContentChanged(int tileIndex, IContent content);

	public void onFullScreenChanged(boolean isFullScreen, IContent content);
}
