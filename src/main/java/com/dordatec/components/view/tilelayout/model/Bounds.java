/*
 * Mutable rectangle given as a start point plus width and height in float units, carrying a
 * separate full-screen flag. The flag starts false and is independent of the geometry: set()
 * replaces only position and size, and toString() omits the flag.
 */
package com.dordatec.components.view.tilelayout.model;

public class Bounds {
	
	private float mXlocation;
	private float mYlocation;
	private float mWidth;
	private float mHeight;
	private boolean mIsInFullScreenMode = false;
	
	public Bounds(float startX, float startY,
			float width, float height){
		mXlocation = startX;
		mYlocation = startY;
		mWidth = width;
		mHeight = height;
	}
	
	public float getX(){
		return mXlocation;
	}
	
	public float getY(){
		return mYlocation;
	}
	
	public float getWidth(){
		return mWidth;
	}
	
	public float getHeight(){
		return mHeight;
	}
	
	public boolean isInFullScreenMode(){
		return mIsInFullScreenMode;
	}
	
	public void setInFullScreenMode(boolean inFullMode){
		mIsInFullScreenMode = inFullMode;
	}
	
	public void set(float x, float y,
			float width, float height){
		mXlocation = x;
		mYlocation = y;
		mWidth = width;
		mHeight = height;
	}
	
	@Override
	public String toString(){
		String str = "Bounds : x = " + mXlocation + 
				" y = " + mYlocation +
				" width = " + mWidth + 
				" height = " + mHeight;
		return str;
	}
	


	
}
