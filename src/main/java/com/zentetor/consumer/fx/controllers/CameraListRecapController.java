package com.zentetor.consumer.fx.controllers;

import android.support.v4.app.FragmentActivity;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zentetor.consumer.fx.entities.Camera;
import com.zentetor.consumer.fx.utils.Logger;

import java.util.ArrayList;

/**
 * Singleton that keeps at most one recap controller per Camera instance and stops the replaced
 * one.
 */
public class CameraListRecapController {

    private static final String                    LOG_TAG       = CameraListRecapController.class.getSimpleName();
    private final ArrayList<SingleRecapController> mControllers   = new ArrayList<SingleRecapController>();
    /**
     * Static lists that are never read here.
     */
    private static final ArrayList<ViewGroup>      mRecapViewGroups     = new ArrayList<ViewGroup>();
    private static final ArrayList<Camera>         mCameras      = new ArrayList<Camera>();
    private static CameraListRecapController       ourInstance   = new CameraListRecapController();

	private CameraListRecapController() {
    }

    public static CameraListRecapController getInstance() {
        return ourInstance;
    }

    public void registerCameraAndRecapView(ViewGroup viewGroup, TextView recapText, Camera camera, FragmentActivity fragmentActivity) {
    	startRecapPollingIfNeededFor(viewGroup, recapText, camera, fragmentActivity);
    }

    private void startRecapPollingIfNeededFor(ViewGroup recapViewGroup, TextView recapText, Camera camera, FragmentActivity fragmentActivity) {
    	// Always create new instance of the recap controller. Start polling if needed.
		Logger.i(LOG_TAG, "recap: got synopsis ID");

    	// A new controller is created on every registration, even when one already exists for this
    	// camera.
    	SingleRecapController recapController = new SingleRecapController(recapViewGroup, recapText, camera, fragmentActivity);

    	// Poll only for an owner with a service plan who is not in direct mode.
    	if (camera.isUserOwner() && camera.hasServicePlan() && !camera.isInDirectMode()) {
    		recapController.startRequestingSynopsisStatus();
		}

		// Check for the recap controller already available in the array list. If available - stop the task and remove it from array list. Add _this_ recap controller instance in the array list.
		SingleRecapController existingController = null;
		for (SingleRecapController candidate : mControllers) {
			// Matches by object identity, so a fresh Camera object with the same id is treated as
			// a different camera.
			if (candidate.getCamera() == camera) {
				existingController = candidate;
				break;
			}
		}
		if (existingController != null) {
			// The old controller's polling is stopped before it is dropped so two tasks never poll
			// the same camera.
			existingController.stopRecapPolling();
			mControllers.remove(existingController);
		}
		mControllers.add(recapController);
    }

    public boolean isRecapPollingActiveForCamera(Camera camera) {

            for (SingleRecapController controller : mControllers) {
                if (controller.getCamera() == camera) {
                    return controller.isTaskRunning();
                }
            }

            return false;
    }

    public void stopAllRecapPolling() {

            // Stops every controller but keeps them in the list, so later lookups still find them.
            for (SingleRecapController controller : mControllers) {
                controller.stopRecapPolling();
            }

    }

}
