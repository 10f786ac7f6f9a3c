package com.dordatec.components.view.tilelayout.interfaces;

import com.dordatec.components.view.tilelayout.model.TileEmptyViewHolder;

/**
 * the interface of those responsible for creating a view to be shown in the
 * layout fro now only used for creating empty views until the content
 * 
 */
public interface TileViewsCreator {
	/**
	 * Empty views are placeholders shown until content is assigned to a tile.
	 */
	public TileEmptyViewHolder createTileEmptyView();
}
