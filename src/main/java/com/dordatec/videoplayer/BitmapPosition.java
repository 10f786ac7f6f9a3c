/*
 * Five watermark anchors, each carrying a mode number equal to its declaration order, which
 * toString maps to a readable label.
 */
package com.dordatec.videoplayer;

public enum BitmapPosition{
	TOP_LEFT(0), TOP_RIGHT(1), BOTTOM_LEFT(2), BOTTOM_RIGHT(3), CENTER(4);
	
	private int mMode;
	
	BitmapPosition(int mode){
		mMode = mode;
	}

    @Override
    public String toString() {
        // Any mode other than 1 to 4 falls back to this label, so 0 needs no branch.
        String text = "Top Left";
        if(mMode == 1)
            text = "Top Right";
        else if(mMode == 2)
            text = "Bottom Left";
        else if(mMode == 3)
            text = "Bottom Right";
        else if(mMode == 4)
            text = "Center";
        return text;
    }
}
