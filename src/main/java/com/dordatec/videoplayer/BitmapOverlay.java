/*
 * Stamps a watermark bitmap onto a copy of a source bitmap at one of five BitmapPosition anchors.
 * The watermark is drawn at half opacity, and the source bitmap itself is left unchanged.
 */
package com.dordatec.videoplayer;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.Log;

public class BitmapOverlay {

	private final BitmapPosition mPosition;
	
	private Bitmap result;
	
	private final Bitmap mSrc, mWatermark;
	
	public BitmapOverlay(Bitmap src, Bitmap watermark, BitmapPosition position){
		mSrc = src;
		mWatermark = watermark;
		mPosition = position;
	}

    public Bitmap getWatermarked() {
    	Log.v("Watermark intern", "src is " + (mSrc == null ? "null" : "valid"));
    	// Drawing needs a mutable ARGB_8888 copy, and the copy is what gets returned.
    	Bitmap mutableBitmap = mSrc.copy(Bitmap.Config.ARGB_8888, true);
        Canvas canvas = new Canvas(mutableBitmap);
        
        canvas.save();

        Paint paint = new Paint();
        // 127 of 255 gives the watermark about 50% opacity over the picture.
        paint.setAlpha(127);

        int px = 0, py = 0;
        
        // Offsets align the watermark's edges with the source's edges. For example, a 640x480
        // source and a 100x50 watermark give px=540, py=430 for BOTTOM_RIGHT and px=270, py=215
        // for CENTER. A watermark larger than the source gets negative offsets and is clipped.
        switch(mPosition){
	        case TOP_LEFT:
	        	break;
	        case TOP_RIGHT:
	        	px = mSrc.getWidth() - mWatermark.getWidth();
	        	break;
	        case BOTTOM_LEFT:
	        	py = mSrc.getHeight() - mWatermark.getHeight();
	        	break;
	        case BOTTOM_RIGHT:
	        	py = mSrc.getHeight() - mWatermark.getHeight();
	        	px = mSrc.getWidth() - mWatermark.getWidth();
	        	break;
	        case CENTER:
	        	py = (mSrc.getHeight() - mWatermark.getHeight()) / 2;
	        	px = (mSrc.getWidth() - mWatermark.getWidth()) / 2;
	        	break;
        }
        canvas.drawBitmap(mWatermark, px, py, paint);
        
        canvas.save();
        return mutableBitmap;
    }
}
