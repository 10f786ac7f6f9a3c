package com.dordatec.components.view.tilelayout.helpers;

import com.dordatec.components.view.tilelayout.emuns.TileMode;
import com.dordatec.components.view.tilelayout.model.Bounds;
import com.dordatec.components.view.tilelayout.utils.Logger;

import java.util.ArrayList;

/**
 * util class facilitate the bound calculation for the current layout
 * 
 *
 */
public class TileBoundSizeCalculator {

	public final static String LOG_TAG = "TileBoundSizeCalculator";

	private static int mReduceContainerWidth;
	private static int mReduceContainerHeight;

	private static int mCalculateContainerWidth;
	private static int mCalculateContainerHeight;

	private static int mNumberOfBuffers;

	/**
	 * will calculate the tile size according to space provided
	 * 
	 * @param containerWidth
	 * @param containerHeight
	 * @param tileMode
	 * @param spaceified
	 */
	public static void calculateContainerDivedeSize(int containerWidth,
			int containerHeight, TileMode tileMode, int spaceified) {
		setNumberOfPaddingRequired(tileMode);
		int spaceBetweenTiles;
		// Buffers are gaps between tiles, one fewer than tiles per row, so a 3x3 mode with 10 px
		// spacing removes 20 px from each axis.
		spaceBetweenTiles = spaceified * mNumberOfBuffers;
		// Adjust the container's width with the given spaces for the tile
		containerWidth -= spaceBetweenTiles;
		// Adjust the container's height with the given spaces for the tile
		containerHeight -= spaceBetweenTiles;
		// Results go into static fields, so concurrent calls or callers from different layouts
		// overwrite each other's values.
		calucleteSize(tileMode.getSize(), containerWidth, containerHeight);

		Logger.v(LOG_TAG, "Container height : " + containerHeight + " width : "
				+ containerWidth);

	}

	/**
	 * Calculate the container after reduce the size of the container according to given devide size
	 * @param divide - the number of space required
	 * @param containerWidth - original container width 
	 * @param containerHeight - original container height
	 */
	private static void calucleteSize(int divide, int containerWidth,
			int containerHeight) {
		mReduceContainerHeight = 0;
		mReduceContainerWidth = 0;

		// Trims the width down to a multiple of the grid size and keeps the trimmed pixels; e.g.
		// 302 with divide 3 becomes 300 with 2 left over. A divide of 0 would throw
		// ArithmeticException.
		while (containerWidth % divide != 0) {
			containerWidth--;
			mReduceContainerWidth++;
		}

		while (containerHeight % divide != 0) {
			containerHeight--;
			mReduceContainerHeight++;
		}

		mCalculateContainerWidth = containerWidth;
		mCalculateContainerHeight = containerHeight;
	}

	/**
	 * should be called in order to determine how many padding are required
	 * for calculation
	 * 
	 * @param tileMode
	 */
	private static void setNumberOfPaddingRequired(TileMode tileMode) {
		// Modes not listed keep the previous mNumberOfBuffers value, since the static field is not
		// reset.
		switch (tileMode) {

		case NoTileModeSelected:
			mNumberOfBuffers = 0;
			break;
		case Tile1x1:
			mNumberOfBuffers = 0;
			break;
		case Tile2x2:
			mNumberOfBuffers = 1;
			break;
		case Tile3x3:
			mNumberOfBuffers = 2;
			break;
		case Tile4x4:
			mNumberOfBuffers = 3;
			break;
		case TileFullScreen:
			mNumberOfBuffers = 0;
			break;

		}

	}

	/**
	 * Calculates the bounds (i.e. x,y, width, height) according to the current 
	 * mode and grid size
	 * 
	 * @param width
	 *            - Container width
	 * @param height
	 *            - Container height
	 * @param spaceSpecified
	 *            - Space between the view's
	 * @param tileMode
	 *            - See mode enum {@link TileMode}
	 * @return Bounds of the view from the container - item position
	 * @see Bounds
	 */
	public static ArrayList<Bounds> boundCalculation(int width, int height,
			int spaceSpecified, TileMode tileMode) {
		ArrayList<Bounds> modeBounds = new ArrayList<Bounds>();
		ArrayList<Bounds> tilesBounds = TileLayoutPresetCreator.getPresetForTileMode(tileMode).getListOfBounds();
		// Returns an empty list when the mode has no preset bounds, including the full-screen
		// preset; a null preset from an unhandled mode throws here instead.
		if (tilesBounds == null || tilesBounds.isEmpty()) {
			return modeBounds;
		}
		// Must run before the loop because the getters below read the static results it sets.
		calculateContainerDivedeSize(width, height, tileMode, spaceSpecified);
		int boundsIndex = 0;
		for (int i = 0; i < tileMode.getSize(); i++) {
			for (int j = 0; j < tileMode.getSize(); j++) {
				// Assumes the preset holds at least size*size bounds in row-major order.
				Bounds bound = tilesBounds.get(boundsIndex++);
				// Preset bounds are percentages; each column adds one spacing, e.g. column 2 of
				// 3x3 in a 300 px width with 10 px spacing starts at 200+20=220.
				int boundsX = (int) Math.round(getCalculateContainerWidth()
						* (bound.getX() / 100.0) + j * spaceSpecified);
				int boundsY = (int) Math.round(getCalculateContainerHeight()
						* (bound.getY() / 100.0) + i * spaceSpecified);

				int boundsWidth = (int) Math.round(getCalculateContainerWidth()
						* (bound.getWidth() / 100.0));
				int boundsHeight = (int) Math.round(getCalculateContainerHeight()
						* (bound.getHeight() / 100.0));
				
				// The last column and row absorb the pixels trimmed for divisibility, so tiles
				// still reach the container's far edge.
				if (j == tileMode.getSize() -1) //is last in row
				{
					boundsWidth += mReduceContainerWidth; 
				}
				
				if (i == tileMode.getSize() -1)
				{
					boundsHeight += mReduceContainerHeight;
				}
				Bounds newBound = new Bounds(boundsX,
						boundsY, boundsWidth, boundsHeight);
				Logger.v(LOG_TAG, "Tile " + i + " positioned in bounds = " + newBound);
				modeBounds.add(newBound);

			}

		}

		return modeBounds;
	}

	public static int getCalculateContainerHeight() {
		return mCalculateContainerHeight;
	}

	public static int getCalculateContainerWidth() {
		return mCalculateContainerWidth;
	}

}
