package com.dordatec.components.view.tilelayout.emuns;

/**
 * How the tiles are laid out: N x N tiles, or one tile over the whole container.
 */
public enum TileMode {
    /**
     * Full screen has one tile per side, like Tile1x1; NoTileModeSelected has none.
     */
    NoTileModeSelected(0), Tile1x1(1), Tile2x2(2), Tile3x3(3), Tile4x4(4), TileFullScreen(1);

    private final int mSize;

    TileMode(int size) {
        mSize = size;
    }

    /**
     * Tiles per side.
     */
    public int getSize() {
        return mSize;
    }
}
