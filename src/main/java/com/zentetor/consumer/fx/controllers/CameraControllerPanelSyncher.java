/*
 * Keeps the side panel of the tablet camera grid in step with tile selection and full-screen
 * changes. Selecting a camera tile deselects the previous controller, selects the new one, passes
 * it the stored permission-error listener and shows its camera menu in the panel container. A
 * blank selection leaves full screen and shows an empty panel. Content changes on the tiles go
 * through the same selection path. Entering or leaving full screen switches digital zoom on that
 * tile's controller, and a double tap exits full screen.
 */
package com.zentetor.consumer.fx.controllers;

import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ViewGroup;

import com.zentetor.consumer.fx.fragments.TabletCameraListFragment;
import com.zentetor.consumer.fx.listeners.OnMarshmallowPermissionErrorListener;
import com.zentetor.consumer.fx.utils.Logger;
import com.zentetor.consumer.fx.views.CameraContent;
import com.zentetor.consumer.fx.views.CameraOperationsPanel;
import com.dordatec.components.view.tilelayout.interfaces.IContent;
import com.dordatec.components.view.tilelayout.listeners.OnTilesStateChangedListener;

/**
 * Holds at most one current controller; it is replaced on each camera selection and kept after a
 * blank selection, so the next selection deselects it again.
 */
public class CameraControllerPanelSyncher implements OnTilesStateChangedListener {

    private static String                         LOG_TAG                              = "CameraControllerPanelSyncher";

    private TabletCameraListFragment              mFragment;
    private ViewGroup                             mPanelContainer;
    private CameraOperationsPanel                 mBlankPanel;
    private VideoControllerWithPanel              mController;

    /**
     * Set on every full-screen change, whether or not the content is a camera.
     */
    private boolean                               isInFullScreen;

    private OnMarshmallowPermissionErrorListener mOnMarshmallowPermissionErrorListener;

    /**
     * The last camera content that entered or left full screen; it is not cleared on exit and is
     * null before any change.
     */
    private CameraContent                         mFullScreenContent;

    public CameraControllerPanelSyncher(TabletCameraListFragment fragment, ViewGroup panelContainer) {
        mFragment = fragment;
        mPanelContainer = panelContainer;
        mBlankPanel = new CameraOperationsPanel(mFragment.getActivity());
        // The container shows the blank panel from construction until a camera tile is selected.
        removePanel();
    }

    private void switchPanel(CameraOperationsPanel panel) {
        // Clearing first leaves exactly one panel in the container.
        mPanelContainer.removeAllViews();
        mPanelContainer.addView(panel);
    }

    public CameraConnectedController getController() {
        return mController;
    }

    /**
     * Takes effect only at the next selection, because setController is the only place it is
     * passed on.
     */
    public void setOnMarshmallowPermissionErrorListener(OnMarshmallowPermissionErrorListener
            onMarshmallowPermissionErrorListener) {
        this.mOnMarshmallowPermissionErrorListener = onMarshmallowPermissionErrorListener;
    }

    private void setController(VideoControllerWithPanel controller) {
        mController = controller;
        mController.setOnMarshmallowPermissionErrorListener(mOnMarshmallowPermissionErrorListener);
        switchPanel(mController.getCamerasMenu());
    }

    @Override
    public void onTileSelected(IContent content) {
        Logger.v(LOG_TAG, "onTileSelected(), ");

        // Null content stands for a blank tile.
        boolean isBlankTile = content == null;

        // The previous controller is deselected even when the same tile is selected again; it is
        // then selected once more below.
        if (mController != null) {
            mController.onTileDeselected();
        }

        if (!isBlankTile) {
            if (content instanceof CameraContent) {
                // Assumes the controller of every CameraContent is a VideoControllerWithPanel; any
                // other type throws ClassCastException.
                VideoControllerWithPanel controller = (VideoControllerWithPanel) ((CameraContent) content).getController();
                controller.onTileSelected();
                setController(controller);
            } else {
                // Non-camera content only logs, so the old controller stays set but is already
                // deselected.
                Logger.e(LOG_TAG, "onTileSelected(): internal error, cast exception");
            }
        } else {
            TabletCameraListFragment parent = mFragment;
            // Leaves full screen first, then shows the blank panel.
            parent.exitFullScreen();
            removePanel();
        }
    }

    @Override
    public void onTileUnSelected(IContent content) {

        Logger.v(LOG_TAG, "onTileUnSelected(), ");
        boolean isBlankTile = content == null;

        if (!isBlankTile) {
            if (content instanceof CameraContent) {
                return;
            }
        }

    }

    @Override
    public void onContentChanged(int index, IContent content) {
        Logger.v(LOG_TAG, "onContentChanged(), ");
        // Null content is ignored here, whereas onSelectedTileContentChanged passes null on as a
        // blank selection.
        if (content != null) {
            onTileSelected(content);
        }
    }

    @Override
    public void onSelectedTileContentChanged(IContent content) {

        onTileSelected(content);
    }

    @Override
    public void onFullScreenChanged(boolean isEnter, IContent content) {

        isInFullScreen = isEnter;

        if (content != null) {
            if (content instanceof CameraContent) {
                mFullScreenContent = (CameraContent) content;
                VideoControllerWithPanel controller = (VideoControllerWithPanel) ((CameraContent) content).getController();
                // isEnter switches zoom on or off. The listener's only action is to exit full
                // screen on a double tap, returning true to consume it, while single taps are not
                // consumed.
                controller.enableDigitalZoom(isEnter, new GestureDetector.OnDoubleTapListener() {

                    @Override
                    public boolean onSingleTapConfirmed(MotionEvent event) {
                        return false;
                    }

                    @Override
                    public boolean onDoubleTapEvent(MotionEvent event) {
                        return false;
                    }

                    @Override
                    public boolean onDoubleTap(MotionEvent event) {
                        TabletCameraListFragment parent = mFragment;
                        parent.exitFullScreen();
                        return true;
                    }
                });

            }
        }

    }

    @Override
    public void onTileClicked(IContent content) {

        // A blank click shows the blank panel but leaves the controller and full-screen state as
        // they are.
        boolean isBlankTile = content == null;
        if (isBlankTile) {
            removePanel();
        }
    }

    private void removePanel() {
        switchPanel(mBlankPanel);
    }

    public boolean isInFullScreen() {
        return isInFullScreen;
    }


    public CameraContent getFullScreenContent() {
        return mFullScreenContent;
    }

}
