package com.dordatec.components.dragdropmanager.dropzone;

import android.graphics.Rect;
import android.view.View;

import com.dordatec.components.dragdropmanager.dragables.DraggableItem;
import com.dordatec.components.dragdropmanager.listeners.DropZoneEventsListener;

/**
 * This class define the drop zone parameters.
 * 
 */
public class DropZone {
	
	public enum Priority{
		High,
		Medium,
		Low
	}
	
	private Priority mPrioirty;
	private View mView;
	private DropZoneEventsListener mListener;
	private int mLeft,mTop,mWidth,mHeight;
	private boolean mDimensionsCalculated;
	private String mName;
	private int mId;
	
	
	public int getId() {
		return mId;
	}


	public void setId(int id) {
		this.mId = id;
	}


	public String getName() {
		return mName;
	}


	public void setName(String mName) {
		this.mName = mName;
	}


	public DropZone(View view , Priority priority){
		this(view, priority, null);
	}
	
	/**
	 * Constructor with the View, the priority and the events listener.
	 */
	public DropZone(View view , Priority priority, DropZoneEventsListener listener){
		mView = view;		
		mPrioirty = priority;
		mListener = listener;
		mDimensionsCalculated = false;
	}
	
	/**
	 * @return the view.
	 */
	public View getView() {
		return mView;
	}
	
	
	/**
	 * @return the priority.
	 */
	public Priority getPrioirty() {
		return mPrioirty;
	}
	
	
	/**
	 * The method checks if the given (x,y) are inside the drop zone.
	 * 
	 * @param screenX - the x position on screen.
	 * @param screenY - the y position on screen.
	 * @return true if it inside the drop zone, otherwise false.
	 */
	public boolean isOver(int screenX, int screenY) {
		// Dimensions are measured once and cached, so a zone whose view later moves or resizes
		// keeps testing against its first on-screen rectangle.
		if(!mDimensionsCalculated){
			calculateDimensions();
		}
		// Rect.contains treats right and bottom as exclusive, so a point exactly at mLeft+mWidth
		// is outside.
		Rect dropZoneRect = new Rect(mLeft, mTop, mLeft+mWidth, mTop+mHeight);
		return dropZoneRect.contains(screenX, screenY);
	}

	
	public void OnDragZoneEntered(DraggableItem draggedView){
		if(mListener!=null){
			// Entered passes this zone, while left and dropped forward the zone given by the
			// caller.
			mListener.OnDragZoneEntered(this, draggedView);}

	}
	
	public void OnDragZoneLeft(DropZone lastDropZone , DraggableItem draggedView){
		if(mListener!=null){
			mListener.OnDragZoneLeft(lastDropZone, draggedView);
		}
	}
	
	public void OnDropped(DropZone lastDropZone , DraggableItem draggedView){
		if(mListener!=null){
			mListener.OnDropped(lastDropZone, draggedView);
		}
	}
	
	
	/**
	 * Calculate the real dimensions of view.
	 */
	private void calculateDimensions(){
		
		int cornerXY[] = new int[2];
		mView.getLocationOnScreen(cornerXY);
		
		// The rectangle is widened by 2 pixels on every side, e.g. a 100x50 view at (10,20)
		// becomes 104x54 at (8,18).
		mLeft = cornerXY[0]-2;
		mTop = cornerXY[1]-2;
		mWidth = mView.getWidth()+4;
		mHeight = mView.getHeight()+4;
		mDimensionsCalculated = true;
	}
}
