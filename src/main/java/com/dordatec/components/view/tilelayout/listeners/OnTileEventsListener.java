/*
 * Callbacks through which a tile reports taps, selection, content changes and its own removal,
 * each passing the tile that raised the event.
 */
package com.dordatec.components.view.tilelayout.listeners;

import com.dordatec.components.view.tilelayout.interfaces.IContent;
import com.dordatec.components.view.tilelayout.ui.tiles.Tile;

public interface OnTileEventsListener {

	public void onTileDoubleTap(Tile tile);

	public void onTileSingleTap(Tile tile);

    public void onTileSelected(Tile tile);

    public void onUnSelectedTile(Tile tile);

	public void onContentChanged(Tile tile, IContent content);

	public void onTileRemoved(Tile tile);
}
