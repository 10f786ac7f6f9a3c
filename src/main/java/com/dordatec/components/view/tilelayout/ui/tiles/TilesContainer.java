/*
 * A FrameLayout that places Tile child views in rectangles computed by TileBoundSizeCalculator for
 * the current TileMode, adding or removing tiles so their count matches the computed bounds. Every
 * layout change runs the same three steps in order: recalculate the bounds, rebuildLayout, then
 * repositionTilesAccordingToBoundsList. mTiles and mTileActualBounds are matched by index. The
 * container also tracks one selected tile and an optional full-screen tile. As the
 * OnTileEventsListener of its tiles, it turns their events into calls on the registered
 * OnTilesStateChangedListeners.
 */
package com.dordatec.components.view.tilelayout.ui.tiles;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

import com.dordatec.components.dragdropmanager.dragables.DraggableItem;
import com.dordatec.components.view.tilelayout.emuns.TileMode;
import com.dordatec.components.view.tilelayout.helpers.TileBoundSizeCalculator;
import com.dordatec.components.view.tilelayout.interfaces.IContent;
import com.dordatec.components.view.tilelayout.interfaces.TileViewsCreator;
import com.dordatec.components.view.tilelayout.listeners.OnTileEventsListener;
import com.dordatec.components.view.tilelayout.listeners.OnTilesStateChangedListener;
import com.dordatec.components.view.tilelayout.model.Bounds;
import com.dordatec.components.view.tilelayout.utils.Logger;
import com.dordatec.components.view.tilelayout.utils.ViewUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class TilesContainer extends FrameLayout implements OnTileEventsListener {

	private static String LOG_TAG = "TilesContainer";

	private boolean mIsFullScreen = false;
	/**
	 * When true, double tap, exitFullScreen and onTileRemoved leave full screen as it is.
	 */
	private boolean mIsLockedFullScreen;

	private TileMode mCurrentTileMode = TileMode.NoTileModeSelected;
	/**
	 * Mode restored by toggleFullScreen when leaving full screen.
	 */
	private TileMode mPreviousTileMode;

	private Tile mSelectedTile = null;
	/**
	 * Tile that entered full screen; recalculateTileBoundsOnFullScreenMode finds its entry by
	 * comparing its bounds with each entry of mTileActualBounds.
	 */
	private Tile mFullScreenTile;

	private TileViewsCreator mTileEmpetyViewCreator = null;

	/**
	 * Entry i gives the position of mTiles entry i; repositioning reads it by index, so it must
	 * hold at least as many entries as mTiles, which rebuildLayout ensures.
	 */
	private ArrayList<Bounds> mTileActualBounds;

	private boolean mCanTileDraggedOut = true;

	private ArrayList<Tile> mTiles;
	/**
	 * Spacing in pixels passed to the bound calculator; setTilesPadding converts it from dp.
	 */
	private int mPadding = 0;
	/**
	 * While true, every onLayout schedules a repaint.
	 */
	private boolean mIsDuringAnimation;
	private ArrayList<OnTilesStateChangedListener> mTilesSelectionChanged;

	public TilesContainer(Context orgcontext, AttributeSet attrs, int defStyle) {
		super(orgcontext, attrs, defStyle);

		// In the layout editor preview the lists are never created; onLayout also returns early in
		// edit mode.
		if (isInEditMode()) {
			return;
		}

		mFullScreenTile = null;
		mTiles = new ArrayList<Tile>();
		mTilesSelectionChanged = new ArrayList<OnTilesStateChangedListener>();
	}

	public TilesContainer(Context orgcontext, AttributeSet attrs) {
		this(orgcontext, attrs, 0);
	}

	public void setIsLoggerEnabled(boolean isLoggerEnabled) {
		Logger.setEnabled(false);
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
	}

	/**
	 * Affects only the tiles in mTiles at call time.
	 */
	public void setCanBeFullScreen(boolean canBeFullScreen) {
		for (int i = 0; i < mTiles.size(); i++) {
			Tile tile = mTiles.get(i);
			tile.setCanSwitchToFullScreen(canBeFullScreen);
		}
	}

	public void addTilesSelectionChangedListener(OnTilesStateChangedListener listener) {
		mTilesSelectionChanged.add(listener);
	}

	public void removeTilesSelectionChangedListener(OnTilesStateChangedListener listener) {
		if (mTilesSelectionChanged.contains(listener)) {
			mTilesSelectionChanged.remove(listener);
		}
	}

	public void setTileViewsCreator(TileViewsCreator creator) {
		mTileEmpetyViewCreator = creator;
	}

	/**
	 * The early return skips a rebuild when the mode is unchanged. Bounds come first because
	 * rebuildLayout sizes the tile count from the bounds list, and repositioning reads that list
	 * by index.
	 */
	public void setTileMode(TileMode tileMode) {
		if (mCurrentTileMode == tileMode) {
			return;
		}

		mCurrentTileMode = tileMode;
		mPreviousTileMode = mCurrentTileMode;

		// update tiles bounds:
		recalculateTileBounds();

		// build the layout with the amount of tiles:
		rebuildLayout();

		// reposition tiles according to actual bounds:
		repositionTilesAccordingToBoundsList();

		requestLayout();

		// Selection is reset to the first tile on each mode change; with no tiles it is cleared.
		removeSelectionFromAllTiles();
		setInitialSelection();

	}

	/**
	 * Uses the content area inside the view padding, e.g. width 1000 with left and right padding
	 * of 20 passes 960. Before the view is measured, getWidth() and getHeight() return 0, which is
	 * why setVisibility and repaint recompute later. Without a mode the list is empty, so
	 * rebuildLayout removes every tile.
	 */
	private void recalculateTileBounds() {
		if ((mCurrentTileMode != null) && (mCurrentTileMode != TileMode.NoTileModeSelected)) {

			// recalculate tiles bounds:
			int containerWidth = getWidth() - getPaddingLeft() - getPaddingRight();
			int containerHeight = getHeight() - getPaddingTop() - getPaddingBottom();

			mTileActualBounds = TileBoundSizeCalculator.boundCalculation(containerWidth, containerHeight,
					mPadding, mCurrentTileMode);

		} else {
			mTileActualBounds = new ArrayList<Bounds>();
		}
	}

	public void exitFullScreen() {

		Log.d(LOG_TAG, "exitFullScreen(), is in full screen:" + mIsFullScreen + ", is Locked on full screen:"
				+ mIsLockedFullScreen);

		// Exit goes through mFullScreenTile, the tile that entered full screen.
		if (mIsFullScreen && (mIsLockedFullScreen == false)) {
			toggleFullScreen(mFullScreenTile);
		}

	}

	public void changeToFullScreen(int tileIndex) {
		if ((mIsFullScreen == false)) {
			// ArrayList.get throws IndexOutOfBoundsException for an index outside mTiles.
			toggleFullScreen(mTiles.get(tileIndex));
		}
	}

	public void lockFullScreen(int tileIndex, boolean isLockedOnFullScreen) {
		// Passing false only records the flag; the container stays in full screen until
		// exitFullScreen or a double tap.
		mIsLockedFullScreen = isLockedOnFullScreen;

		if (mIsLockedFullScreen) {
			changeToFullScreen(tileIndex);
		}
	}

	/**
	 * On exit, the previous mode's grid is recomputed and the given tile becomes the only selected
	 * one. On entry, a tile that refuses full screen changes no state, but the layout is still
	 * rebuilt and listeners still get false. Returns the resulting full-screen state.
	 */
	private boolean toggleFullScreen(Tile mTile) {

		if (mIsFullScreen) {

			// exit full screen mode:
			mCurrentTileMode = mPreviousTileMode;
			recalculateTileBounds();
			mTile.setIsFullScreen(false);
			mIsFullScreen = false;
			mSelectedTile = mTile;
			removeSelectionFromAllTiles();
			changeSelectedTileStatus(true);
		} else {

			if (mTile.getCanSwitchToFullScreen() == true) {

				// change to full screen:
				mPreviousTileMode = mCurrentTileMode;
				mCurrentTileMode = TileMode.TileFullScreen;
				mFullScreenTile = mTile;
				recalculateTileBoundsOnFullScreenMode();
				mIsFullScreen = true;
				mTile.setIsFullScreen(true);
			}
		}

		// update tiles layouts:
		rebuildLayout();
		repositionTilesAccordingToBoundsList();

		// Listeners are notified on every call, including when the tile refused to switch.
		invokeFullScreenChanged(mIsFullScreen, mTile.getContent());

		return mIsFullScreen;
	}

	public void setDuringAnimation(boolean isDuringAnimation) {
		mIsDuringAnimation = isDuringAnimation;
	}

	public void setCanTilesDraggedOut(boolean canTileDraggedOut) {
		// Stored so that tiles created later in rebuildLayout get the same draggable flag.
		mCanTileDraggedOut = canTileDraggedOut;

		for (Tile tile : mTiles) {
			tile.setIsDraggable(mCanTileDraggedOut);
		}
	}

	/**
	 * Uses the full view size without padding, unlike recalculateTileBounds. Example: four tiles
	 * in a 1000x1000 view, full-screen tile at (500,0,500,500): it becomes (0,0,1000,1000), and
	 * the others keep their x,y with size 0x0. The list keeps its length, so rebuildLayout neither
	 * adds nor removes tiles.
	 */
	private void recalculateTileBoundsOnFullScreenMode() {

		// the full screen tile fills the container, the others keep their position with zero size.
		int containerWidth = getWidth();
		int containerHeight = getHeight();

		// calculate all tiles:

		ArrayList<Bounds> tilesBounds = new ArrayList<Bounds>();

		for (Bounds tileBound : mTileActualBounds) {

			Bounds updatedBound = null;

			// Relies on the tile's getBounds() matching the entry it was last given by
			// repositionTilesAccordingToBoundsList.
			if (mFullScreenTile.getBounds().equals(tileBound)) {

				// set the full screen tile:
				updatedBound = new Bounds(0, 0, containerWidth, containerHeight);
				Logger.v(LOG_TAG, "FullScreen tile-X: " + updatedBound.getX() + ", Y: " + updatedBound.getY()
						+ ", Width: " + updatedBound.getWidth() + ", Height: " + updatedBound.getHeight());

				updatedBound.setInFullScreenMode(true);
			} else {
				// collapse all other tiles bounds:
				updatedBound = new Bounds(tileBound.getX(), tileBound.getY(), 0, 0);
				Logger.v(LOG_TAG, "Other tile-X: " + updatedBound.getX() + ", Y: " + updatedBound.getY()
						+ ", Width: " + updatedBound.getWidth() + ", Height: " + updatedBound.getHeight());

				updatedBound.setInFullScreenMode(false);
			}
			tilesBounds.add(updatedBound);
		}

		mTileActualBounds = tilesBounds;

	}

	@Override
	public void setVisibility(int visibility) {

		// Repeating the current visibility does nothing, so tiles are not rebuilt twice.
		if (visibility == getVisibility()) {
			return;
		}

		super.setVisibility(visibility);

		// Becoming visible recomputes bounds from the current size; hiding only removes the tiles'
		// drop zones.
		if (visibility == VISIBLE) {
			Logger.v(LOG_TAG, "setVisibility(), setting to visible, recalculate and position tiles.");

			// update tiles bounds:
			recalculateTileBounds();

			// build the layout with the amount of tiles:
			rebuildLayout();

			// reposition tiles according to actual bounds:
			repositionTilesAccordingToBoundsList();

			requestLayout();

		} else {
			Logger.v(LOG_TAG, "setVisibility(), setting to not visible, remove tiles from drop zones.");

			removeTilesFromDropZones();
		}

	}

	private void removeTilesFromDropZones() {
		for (Tile tile : mTiles) {
			tile.removeDropZone();
		}
	}

	private void repositionTilesAccordingToBoundsList() {

		for (int i = 0; i < mTiles.size(); i++) {
			Tile tile = mTiles.get(i);

			// set tile bounds:
			Bounds tileBounds = mTileActualBounds.get(i);
			tile.setBounds(tileBounds);

			// Raising the full-screen tile makes it draw above the collapsed tiles, which keep
			// their positions.
			if (mIsFullScreen && tileBounds.isInFullScreenMode()) {
				tile.bringToFront();
			}

			// Top-left gravity plus left and top margins places each tile at the exact x,y of its
			// bounds.
			FrameLayout.LayoutParams params = new FrameLayout.LayoutParams((int) tileBounds.getWidth(),
					(int) tileBounds.getHeight(), Gravity.TOP | Gravity.LEFT);
			params.setMargins((int) tileBounds.getX(), (int) tileBounds.getY(), 0, 0);
			tile.setLayoutParams(params);

			tile.refreshLayout();
		}

		// After every tile has its final position, refreshLayout runs once more on each tile.
		setTilesDropZone();

	}

	private void setTilesDropZone() {
		Logger.d(LOG_TAG, "setTilesDropZone(), ");

		for (Tile tile : mTiles) {
			tile.refreshLayout();
		}
	}

	/**
	 * Trims or grows mTiles to the bounds count, keeping existing tiles and their content at lower
	 * indices. Example: 4 tiles and 2 bounds removes tiles 3 then 2, disposing their content; 1
	 * tile and 4 bounds creates tiles 1 to 3.
	 */
	private void rebuildLayout() {

		if (mTiles.size() - mTileActualBounds.size() > 0) {

			while (mTiles.size() - mTileActualBounds.size() > 0) {
				int tileIndex = mTiles.size() - 1;

				Tile tile = mTiles.get(tileIndex);

				tile.removeDropZone();
				tile.disposeContent();

				mTiles.remove(tileIndex);
				removeView(tile);
			}
		} else {
			for (int i = mTiles.size(); i < mTileActualBounds.size(); i++) {
				Bounds tileBounds = mTileActualBounds.get(i);

				// The container passes itself, so every new tile reports its events back to this
				// class.
				Tile tile = new Tile(getContext(), this, mTileEmpetyViewCreator);

				FrameLayout.LayoutParams params = new FrameLayout.LayoutParams((int) tileBounds.getWidth(),
						(int) tileBounds.getHeight(), Gravity.TOP | Gravity.LEFT);
				params.setMargins((int) tileBounds.getX(), (int) tileBounds.getY(), 0, 0);
				tile.setLayoutParams(params);

				tile.refreshLayout();

				tile.setIsDraggable(mCanTileDraggedOut);

				mTiles.add(tile);
				addView(tile);
			}

		}
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {

		super.onLayout(changed, left, top, right, bottom);

		if (isInEditMode()) {
			return;
		}

		// During an animation the size can change on each layout, so tile bounds are refreshed
		// before the next draw.
		if (mIsDuringAnimation) {
			repaint();
		}
	}

	/**
	 * The listener removes itself first so it runs once per call. It recomputes with the size
	 * known at draw time and keeps the full-screen arrangement while in full screen. Each call
	 * registers a new listener.
	 */
	public void repaint() {

		final ViewTreeObserver obs = getViewTreeObserver();

		if (obs != null) {

			ViewTreeObserver.OnPreDrawListener opdl = new ViewTreeObserver.OnPreDrawListener() {

				@Override
				public boolean onPreDraw() {
					getViewTreeObserver().removeOnPreDrawListener(this);

					if (mIsFullScreen) {
						recalculateTileBoundsOnFullScreenMode();
					} else {
						recalculateTileBounds();
					}

					rebuildLayout();
					repositionTilesAccordingToBoundsList();
					return true;
				}
			};

			obs.addOnPreDrawListener(opdl);
		}
	}

	public void dispose() {
		// Tiles stay in mTiles and remain child views.
		for (Tile tile : mTiles) {
			tile.removeDropZone();
			tile.disposeContent();
		}
	}

	public void onResume() {
		for (Tile tile : mTiles) {
			tile.onResume();
		}
	}

	public void onPause() {
		for (Tile tile : mTiles) {
			tile.onPause();
		}
	}

	public TileMode getTileMode() {
		return mCurrentTileMode;
	}

	/**
	 * Picks index 0 and notifies listeners; it does not clear other tiles' selection, which
	 * callers do first.
	 */
	public void setInitialSelection() {
		if (mTiles.isEmpty()) {
			mSelectedTile = null;
			return;
		}
		mSelectedTile = mTiles.get(0);
		changeSelectedTileStatus(true);
	}

	public int getSelectedTileIndex() {
		// Returns -1 when no tile is selected.
		return mTiles.indexOf(mSelectedTile);
	}

	/**
	 * Does nothing if the index is already selected; otherwise clears every tile before selecting.
	 * An out-of-range index throws from ArrayList.get.
	 */
	public void setSelectedTileIntex(int index) {

		if (getSelectedTileIndex() == index) {
			return;
		}

		removeSelectionFromAllTiles();
		mSelectedTile = mTiles.get(index);
		changeSelectedTileStatus(true);
	}

	public boolean addContent(DraggableItem item) {
		// The item goes to the selected tile; false tells the caller nothing was selected to
		// receive it.
		if (mSelectedTile != null) {
			mSelectedTile.onItemDrop(item);
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Selects the tile after the current one, wrapping to the first, e.g. with 3 tiles index 2
	 * goes to 0 and index 0 goes to 1. If the selected tile is no longer in mTiles, no tile
	 * matches and the selection stays.
	 */
	public void moveSelectionToNextTile() {

		if (mSelectedTile == null) {
			Logger.v(LOG_TAG, "moveSelectionToNextTile(): no selected tile!");

		} else {
			boolean startSelectingMode = false;

			boolean selectIndexZero = false;

			for (Tile tile : mTiles) {

				if (startSelectingMode == false) {
					if (tile == mSelectedTile) {

						// check if selected tile is the last one
						if ((mTiles.indexOf(tile) + 1) == mTiles.size()) {
							selectIndexZero = true;
							break;
						} else {
							startSelectingMode = true;
						}
					}
				} else {
					onTileSelected(tile);
					break;
				}
			}

			if (selectIndexZero) {
				setSelectedTileIntex(0);
			}
		}

	}

	private void removeSelectionFromAllTiles() {
		for (Tile tile : mTiles) {
			tile.setSelected(false);
		}
	}

	private void invokeTileUnSelected(IContent content) {
		for (OnTilesStateChangedListener listener : mTilesSelectionChanged) {
			listener.onTileUnSelected(content);
		}
	}

	private void invokeTileSelected(IContent content) {
		for (OnTilesStateChangedListener listener : mTilesSelectionChanged) {
			listener.onTileSelected(content);
		}
	}

	private void invokeTileClicked(IContent content) {
		for (OnTilesStateChangedListener listener : mTilesSelectionChanged) {
			listener.onTileClicked(content);
		}
	}

	private void invokeContentChanged(int tileIndex, IContent content) {
		for (OnTilesStateChangedListener listener : mTilesSelectionChanged) {
			listener.onContentChanged(tileIndex, content);
		}
	}

	private void invokeFullScreenChanged(boolean isFullScreen, IContent content) {
		for (OnTilesStateChangedListener listener : mTilesSelectionChanged) {
			listener.onFullScreenChanged(isFullScreen, content);
		}
	}

	@Override
	public void onTileSelected(Tile tile) {

		// Re-tapping the selected tile re-sets its flag without notifying listeners; a new tile
		// triggers an unselect notification for the old one, then a select notification for the
		// new one.
		if (tile == mSelectedTile) {
			mSelectedTile.setSelected(true);
		} else {
			// unselect the previously selected tile:
			changeSelectedTileStatus(false);

			// update the selected tile:
			mSelectedTile = tile;
			changeSelectedTileStatus(true);
		}
	}

	@Override
	public void onTileSingleTap(Tile tile) {
		invokeTileClicked(tile.getContent());
	}

	private void changeSelectedTileStatus(boolean isSelected) {
		if (mSelectedTile == null) {
			return;
		}

		// On select the flag is set before listeners are told; on unselect listeners are told
		// while the tile still reports itself selected.
		if (isSelected) {
			mSelectedTile.setSelected(true);
			invokeTileSelected(mSelectedTile.getContent());
		} else {
			invokeTileUnSelected(mSelectedTile.getContent());
			mSelectedTile.setSelected(false);
		}

	}

	@Override
	public void onTileDoubleTap(Tile tile) {
		if (mIsLockedFullScreen == false) {
			toggleFullScreen(tile);
		}
	}

	@Override
	public void onContentChanged(Tile tile, IContent newContent) {
		// The selected tile's changes go to onSelectedTileContentChanged; other tiles report their
		// index through onContentChanged.
		if (tile == mSelectedTile) {
			// the content of the selected tile is changed:
			invokeSelectedTileContentChanged(newContent);
		} else {
			invokeContentChanged(mTiles.indexOf(tile), newContent);
		}
	}

	@Override
	public void onUnSelectedTile(Tile tile) {
		invokeTileUnSelected(tile.getContent());
	}

	private void invokeSelectedTileContentChanged(IContent newContent) {
		for (OnTilesStateChangedListener listener : mTilesSelectionChanged) {
			listener.onSelectedTileContentChanged(newContent);
		}
	}

	@Override
	public void onTileRemoved(Tile tile) {
		// In unlocked full screen, leaving runs through the reporting tile, which then becomes the
		// selected one.
		if (mIsFullScreen && (mIsLockedFullScreen == false)) {
			toggleFullScreen(tile);
		}

		// Listeners get onSelectedTileContentChanged for the removed tile whether or not it was
		// the selected one.
		invokeSelectedTileContentChanged(tile.getContent());
	}

	public void removeSelectedTileContent() {
		if (mSelectedTile != null) {
			mSelectedTile.disposeContent();
		}
	}

	public void removeTileContent(int index) {

		// An out-of-range index is only logged.
		if ((index >= 0) && (index < mTiles.size())) {
			mTiles.get(index).disposeContent();
		} else {
			Logger.v(LOG_TAG, "removeTileContent(), index out of bound");
		}
	}

	public void removeAllTileContent() {
		for (Tile tile : mTiles) {
			tile.disposeContent();
		}
	}

	public void setTilesPadding(float padding) {
		// The pixel value takes effect at the next bounds recalculation.
		mPadding = (int) ViewUtils.convertDpToPixel(padding, getContext());
	}

	/**
	 * Keys are tile indices and only tiles with content are included, so the map can have gaps,
	 * e.g. {0, 2}.
	 */
	public Map<Integer, IContent> getListOfContent() {
		Map<Integer, IContent> contents = new HashMap<Integer, IContent>();
		for (Tile tile : mTiles) {
			if (tile.hasContent()) {
				contents.put(mTiles.indexOf(tile), tile.getContent());
			}
		}
		return contents;
	}

}
