/*
 * A list row for one camera that the user can drag. It owns a CameraContent for the camera, which
 * the drag carries inside a lazily built DraggableItem whose dragged view is a CameraDraggingView.
 * During a drag, each drop-zone change marks the row image and the dragged view as delete or
 * allow, and the dragged view grows with distance. When the drag completes over an allowed zone,
 * the container the content is attached to, if any, is told to remove its content.
 */
package com.zentetor.consumer.fx.views;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.zentetor.consumer.fx.R;
import com.zentetor.consumer.fx.entities.Camera;
import com.zentetor.consumer.fx.utils.Logger;
import com.zentetor.consumer.fx.views.DropZoneAffectedImageView.ZoneType;
import com.dordatec.components.dragdropmanager.dragables.DraggableItem;
import com.dordatec.components.dragdropmanager.dragables.DraggableViewItem;
import com.dordatec.components.dragdropmanager.dropzone.DropZone;
import com.dordatec.components.dragdropmanager.dropzone.OutOfBoundDropZone;
import com.dordatec.components.view.tilelayout.interfaces.IContainer;

public class CameraDraggableViewItem extends DraggableViewItem {

    public static final String LOG_TAG = CameraDraggableViewItem.class.getSimpleName();
	private DraggableItem mDraggableItem;
	/**
	 * Replaced by each init call, so re-initialising the row gives it new content with no
	 * container set.
	 */
	private CameraContent mModelContent;
	/**
	 * Last zone type reported during the drag; it is null until the first change, which
	 * onDragComplete treats as not allowed.
	 */
	private DropZoneAffectedImageView.ZoneType mDropZone;
    private TextView mTextView;
    private final DropZoneAffectedImageView mImage;

	public CameraDraggableViewItem(Context context, Camera camera) {
		super(context);
        LayoutInflater inflater = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View itemLayout = inflater.inflate(R.layout.camera_list_item, this, true);
        mTextView = (TextView) itemLayout.findViewById(R.id.model_name_list_item);
        mImage = (DropZoneAffectedImageView) findViewById(R.id.camera_list_item_image);
		init(camera);
	}

	public void init(Camera camera) {
		mModelContent = new CameraContent(getContext(), camera);	
        mTextView.setText(camera.getName());
	}

	public void setInDirectMode() {
		mModelContent.setInDirectMode(true);
	}
		
	@Override
	protected boolean onViewDoubleTap(MotionEvent ev) {
        Logger.d(LOG_TAG, "onViewDoubleTap(), ");
		return false;
	}
	
    @Override
    protected void onPreDragStart() {
        mImage.setOnZoneTypeChanged(ZoneType.NoZone);
    }
    
	@Override
	protected void onDragComplete(DropZone dropZone) {
    	if (mDropZone == ZoneType.AllowZone) {
        	IContainer container = mModelContent.getContainer();
        	if (container != null) {
        		container.removeContent();
        	}
    	}
    	mImage.setOnZoneTypeChanged(ZoneType.NoZone);
    	// Clearing this makes the next drag build a new DraggableItem and dragging view.
    	mDraggableItem = null;
	}

	@Override
	protected boolean isViewDraggable() {
		return true;
	}

	@Override
	protected void onDragStart() {
	}

	@Override
	protected boolean onViewSingleTap(MotionEvent ev) {
        Logger.d(LOG_TAG, "onViewSingleTap(), ");
		return false;
	}

	@Override
	protected void onViewLongPress(MotionEvent ev) {

	}
	
	@Override
	public DraggableItem getViewDraggableItem() {
		if (mDraggableItem == null) {
			CameraDraggingView draggableView = new CameraDraggingView(getContext());
			mDraggableItem = new DraggableItem(this, draggableView, mModelContent);
		}
		return mDraggableItem;
	}


	@Override
	protected void onDropZoneChanged(DropZone dropZone) {
		// A null zone, a CameraOperationsPanel or an out-of-bound zone counts as delete, and any
		// other zone allows the drop. This expects getViewDraggableItem to have built
		// mDraggableItem for the current drag.
		if (dropZone == null || (dropZone.getView() != null && isCameraOperationPanel(dropZone)) || isOutOfBound(dropZone)) {
            mImage.setOnZoneTypeChanged(ZoneType.DeleteZone);
			mDraggableItem.getDraggedView().setSelected(true);
			mDropZone = ZoneType.DeleteZone;
        }
        else {
            mDropZone = ZoneType.AllowZone;
            mDraggableItem.getDraggedView().setSelected(false);
            mImage.setOnZoneTypeChanged(ZoneType.AllowZone);
        }
	}

	private boolean isOutOfBound(DropZone dropZone) {
		return dropZone instanceof OutOfBoundDropZone;
	}

	private boolean isCameraOperationPanel(DropZone dropZone) {
		return (dropZone.getView() != null && dropZone.getView() instanceof CameraOperationsPanel);
	}

	@Override
	protected void onChildTouchEvent(int ev) {
		switch (ev){
			case MotionEvent.ACTION_DOWN:
				break;
			case MotionEvent.ACTION_MOVE:
				// Example: a distance of 300 gives 0.8 and 700 gives 1.2, while 1000 gives 1.5,
				// which is capped to 1.2. Beyond 1500 the scale exceeds 2, and the previous scale
				// is kept.
				float scale = 0.5f + 0.001f * getDraggingDistance();
				if(scale > 2)
					return;
				scale = Math.min(scale, 1.2f); // max scale
				getViewDraggableItem().getDraggedView().setScaleX(scale);
                getViewDraggableItem().getDraggedView().setScaleY(scale);
				break;
			case MotionEvent.ACTION_UP:
				break;
		}
	}
}
