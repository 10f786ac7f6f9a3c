package com.dordatec.components.view.tilelayout.model;

import com.dordatec.components.view.tilelayout.emuns.TileMode;

import java.util.ArrayList;

/**
 * Named layout template pairing a tile mode with an ordered list of bounds, one entry per added
 * tile area.
 */
public class TilePreset {
    private TileMode mTileMode;
    private ArrayList<Bounds> mListOfBounds;
    
    public TilePreset(TileMode tileMode){
        mTileMode = tileMode;
        mListOfBounds = new ArrayList<>();
    }
    
    /**
     * Returns the live list, so changes made by the caller alter this preset directly.
     */
    public ArrayList<Bounds> getListOfBounds(){
        return mListOfBounds;
    }

    public void addBounds(Bounds bounds){
    	mListOfBounds.add(bounds);
    }

	/**
	 * Convenience overload that wraps the four values in a new Bounds with the full-screen flag
	 * false.
	 */
	public void addBounds(float startX, float startY, float width, float height){
		mListOfBounds.add(new Bounds(startX, startY, width, height));
	}

	public TileMode getTileMode(){
        return mTileMode;
    }
    

}
