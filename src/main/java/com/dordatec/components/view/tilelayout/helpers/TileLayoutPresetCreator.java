/*
 * Builds the TilePreset for a TileMode: grid modes get size by size square cells added row by row
 * in percent units, and full screen gets a preset with no bounds added here.
 */
package com.dordatec.components.view.tilelayout.helpers;

import com.dordatec.components.view.tilelayout.emuns.TileMode;
import com.dordatec.components.view.tilelayout.model.TilePreset;

/**
 * generates the presets for the different tile modes
 *
 */
public class TileLayoutPresetCreator {

	/**
	 * get the preset according to passed TileMode (1x1 - 1) / (2x2 - 4) / (3x3 - 9) / (4x4 - 16)
	 * @param tileMode 
	 * @return TilePreset
	 */
	public static TilePreset getPresetForTileMode(TileMode tileMode)
	{
		switch (tileMode) 
		{
		case Tile1x1:
			return createPreset(TileMode.Tile1x1);
		case Tile2x2:
			return createPreset(TileMode.Tile2x2);
		case Tile3x3:
			return createPreset(TileMode.Tile3x3);
		case Tile4x4:
			return createPreset(TileMode.Tile4x4);
		case TileFullScreen:
			return getFullScreenPreset();
			
		// Any mode not listed above, such as NoTileModeSelected, returns null.
		default:
			return null;
		}

		
	}
	
	private static TilePreset createPreset(TileMode tileMode)
	{
		TilePreset preset = new TilePreset(tileMode);
		int divider = tileMode.getSize();
		
		// Cells are in percent of the container: size 3 gives 33.33 per cell, so row 1, column 2
		// sits at x 66.67, y 33.33.
		float boundsSize = 100f/divider;
		
		for (int i = 0; i < divider; i++) 
		{
			for (int j = 0; j < divider; j++) 
			{
				float x = j * boundsSize;
				float y = i * boundsSize;
				preset.addBounds(x, y, boundsSize, boundsSize);				
			}
		}
		
		return preset;
	}
	
	private static TilePreset getFullScreenPreset()
	{
		return new TilePreset(TileMode.TileFullScreen);
	}
}
