/*
 * Wraps a Camera as tile content and creates its VideoControllerWithPanel lazily on the first
 * getView call, passing on the direct-mode flag and any container set earlier. Drag and lifecycle
 * calls are forwarded to that controller when it exists. dispose pauses the controller and drops
 * both it and the dragging container, so a later getView builds a fresh controller. Dropping the
 * tile nowhere, on a CameraOperationsPanel or on a SlidingLayerWithDropZone removes it from its
 * container and disposes it.
 */
package com.zentetor.consumer.fx.views;

import android.content.Context;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.zentetor.consumer.fx.controllers.VideoControllerWithPanel;
import com.zentetor.consumer.fx.entities.Camera;
import com.zentetor.consumer.fx.utils.TinyBusEvents.NewContentAddedEvent;
import com.dordatec.components.dragdropmanager.dragables.DraggingContainer;
import com.dordatec.components.dragdropmanager.dropzone.DropZone;
import com.dordatec.components.view.tilelayout.interfaces.IContainer;
import com.dordatec.components.view.tilelayout.interfaces.IContent;
import com.dordatec.components.view.tilelayout.interfaces.IController;

import de.halfbit.tinybus.TinyBus;

public class CameraContent implements IContent {

    private final static String LOG_TAG = CameraContent.class.getSimpleName();
	private final Camera mModel;
	private VideoControllerWithPanel mController;
	private DraggingContainer mDraggingContainer;
	private IContainer mContainer;	
	/**
	 * Must be a FragmentActivity, since getView casts it when building the controller.
	 */
	private Context mContext;
	/**
	 * Read only when the controller is created, so changing it afterwards has no effect on an
	 * existing controller.
	 */
	private boolean mIsInDirectMode = false;
	
	public CameraContent(Context context, Camera model) {
		mContext = context;
		mModel = model;
	}
	
	public Camera getModel() {
		return mModel;
	}
	
	@Override
	public View getView() {
		if (mController == null) {
            mController = new VideoControllerWithPanel(mModel.getId(), (FragmentActivity) mContext);
			if (mIsInDirectMode) {
				mController.setInDirectMode(true);
			}			
			if (mContainer != null) {
				mController.setContainer(mContainer);
			}
			mController.onCreate(null);
			mController.onResume();
        	// Posted once for each controller created, so it is posted again after each dispose
        	// and recreation.
        	TinyBus.from(mContext).post(new NewContentAddedEvent());
			mController.getRemoveTileView().setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					if (mContainer != null) {
						mContainer.disposeContent();
					}
				}
			});
		}
		return mController.getView();
	}
	
	public boolean isInDirectMode() {
		return mIsInDirectMode;	
	}
	
	public void setInDirectMode(boolean isInDirectMode) {
		mIsInDirectMode = isInDirectMode;
	}
	
	@Override
	public DraggingContainer getDraggedViewContainer() {
		if (mDraggingContainer == null) {
			// Java evaluates getView() before getViewToDisplay(), so the controller exists by the
			// time its drag view is read.
			mDraggingContainer = new TileDraggingContainer(mContext, getView(), getViewToDisplay());
		}
		return mDraggingContainer;
	}

	private View getViewToDisplay() {
		return mController.getDragView();
	}
	
	@Override
	public void dispose() {
		if (mController != null) {
			mController.onPause();
			mController = null;
		}
		if (mDraggingContainer != null) {
			mDraggingContainer.dispose();
			mDraggingContainer = null;
		}
	}
	
	@Override
	public void onPause() {
		if (mController != null) {
			mController.onPause();
		}
	}

	@Override
	public void onResume() {
		if (mController != null) {
			mController.onResume();
		}
	}

	@Override
	public IController getController() {
		return mController;
	}

	@Override
	public void setContainer(IContainer container) {
		mContainer = container;
		if (mController != null) {
			mController.setContainer(mContainer);
		}
	}

	@Override
	public void onDragStarted() {
		if (mController != null) {
			mController.onDragStart();
		}
	}

	@Override
	public void onDragEnded(DropZone dropZone) {
		if (mController != null) {
			mController.onDragEnd();
		}
		// Checking for null first keeps the last instanceof test from dereferencing a null drop
		// zone.
		if (dropZone == null ||  (dropZone != null && dropZone.getView() != null && dropZone.getView() instanceof CameraOperationsPanel) 
				|| dropZone.getView() instanceof SlidingLayerWithDropZone) {
			if (mContainer != null) {
				mContainer.disposeContent();
			}
			dispose();
		}
	}
	
	@Override
	public boolean canBeFullScreen() {
		return mController.canBeFullScreen();
	}

    public IContainer getContainer() {
        return mContainer;
    }
}
