/*
 * Shows the tablet camera screen: a sliding left panel holding a child camera list, a tile grid
 * showing the chosen cameras, and a controller panel kept in step with tile selection by a syncher
 * registered as a selection listener. A camera can be picked from the list, from an intent's
 * "camera_extra" extra or from the fragment arguments. All three paths go through
 * onCameraSelectedFromList, which either selects the camera's existing tile or adds a new
 * draggable tile. Content the grid refuses is parked in mInitialContent for the one-time pre-draw
 * setup. Between onStart and onStop the fragment is on the bus, where a new-content event
 * schedules the panel to close.
 */
package com.zentetor.consumer.fx.fragments;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.RectF;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

import com.zentetor.components.view.slidinglayer.DisplayTools;
import com.zentetor.components.view.slidinglayer.HandleTouchStrategy;
import com.zentetor.consumer.fx.R;
import com.zentetor.consumer.fx.controllers.CameraControllerPanelSyncher;
import com.zentetor.consumer.fx.entities.Camera;
import com.zentetor.consumer.fx.listeners.OnMarshmallowPermissionErrorListener;
import com.zentetor.consumer.fx.listeners.OnNewIntent;
import com.zentetor.consumer.fx.managers.CameraManager;
import com.zentetor.consumer.fx.utils.DialogManager;
import com.zentetor.consumer.fx.utils.TinyBusEvents.NewContentAddedEvent;
import com.zentetor.consumer.fx.utils.TinyBusEvents.RefreshCamerasNeededEvent;
import com.zentetor.consumer.fx.views.CameraContent;
import com.zentetor.consumer.fx.views.CameraDraggableViewItem;
import com.zentetor.consumer.fx.views.FlirTileEmptyViewHolder;
import com.zentetor.consumer.fx.views.SlidingLayerWithDropZone;
import com.dordatec.components.dragdropmanager.DragAndDropManager;
import com.dordatec.components.dragdropmanager.DragSurface;
import com.dordatec.components.dragdropmanager.Logger;
import com.dordatec.components.dragdropmanager.dragables.DraggableItem;
import com.dordatec.components.view.tilelayout.emuns.TileMode;
import com.dordatec.components.view.tilelayout.interfaces.IContent;
import com.dordatec.components.view.tilelayout.interfaces.TileViewsCreator;
import com.dordatec.components.view.tilelayout.model.TileEmptyViewHolder;
import com.dordatec.components.view.tilelayout.ui.tiles.TilesContainer;

import de.halfbit.tinybus.Bus;
import de.halfbit.tinybus.Subscribe;
import de.halfbit.tinybus.TinyBus;

import java.util.List;
import java.util.Map;

public class TabletCameraListFragment extends BaseCameraListFragment implements OnNewIntent,
        OnMarshmallowPermissionErrorListener {

    /**
     * Delay in milliseconds between a new-content event and the automatic close of the sliding
     * camera panel.
     */
    private static final int TIME_TO_CLOSE_SLIDING_PANEL = 3000;
    private static final String LOG_TAG = TabletCameraListFragment.class.getSimpleName();
    //Views
    protected SlidingLayerWithDropZone mCamerasLeftPanel;
    protected ViewGroup mPanelContainer;
    protected ViewGroup mMainPanel;
    protected TilesContainer mTilesContainer;
    //Variables
    private boolean mFirstTimeCameraPanelOpened = true;
    private CameraControllerPanelSyncher mSyncher;
    /**
     * Created in onAttach and used only for the delayed panel close, so every
     * removeCallbacksAndMessages(null) on it cancels that pending close.
     */
    private Handler mClosePanelHandler;
    protected ListOfCamerasFragment mListOfCamerasFragment;
    protected Bus mBus;
    /**
     * Tile waiting to be added once the grid has been laid out; set when addContent refuses an
     * item and cleared by the pre-draw listener after it adds it.
     */
    protected DraggableItem mInitialContent;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Created in a lifecycle callback, so the Handler is bound to the main thread and the
        // delayed close runs on the UI thread.
        mClosePanelHandler = new Handler();
        mBus = TinyBus.from(activity);
        Logger.setEnabled(false);
        com.dordatec.components.view.tilelayout.utils.Logger.setEnabled(false);
    }

    @Override
    protected void initUi(View v) {
        super.initUi(v);
        DragSurface surface = (DragSurface) v.findViewById(R.id.drag_surface);
        // The drag surface is registered with the shared DragAndDropManager so tiles can be
        // dragged out of the grid later on.
        DragAndDropManager.getInstance().initDragSurface(surface);
        mTilesContainer = (TilesContainer) v.findViewById(R.id.tiles_container);
        mTilesContainer.setIsLoggerEnabled(false);
        mTilesContainer.setTilesPadding(2);
        mTilesContainer.setTileViewsCreator(new TileViewsCreator() {
            @Override
            public TileEmptyViewHolder createTileEmptyView() {
                return new FlirTileEmptyViewHolder(getActivity());
            }
        });
        mCamerasLeftPanel = (SlidingLayerWithDropZone) v.findViewById(R.id.cameras_left_panel);
        mCamerasLeftPanel.setHandleTouchStrategy(new HandleTouchStrategy() {
            @Override
            public RectF getTouchRect(View view) {
                int slidingWidth = view.getWidth();
                float convertDpiToPixels = DisplayTools.convertDpiToPixels(getActivity(), 150f);
                int top = (int) ((view.getHeight() - DisplayTools.convertDpiToPixels(getActivity(),
                        150f)) / 3f * 2f);
                RectF rectF = new RectF();
                rectF.left = slidingWidth - DisplayTools.convertDpiToPixels(getActivity(), 60f);
                rectF.top = top;
                rectF.right = slidingWidth;
                rectF.bottom = top + convertDpiToPixels;
                return rectF;
            }

            @Override
            public boolean containsInRect(View view, MotionEvent motionEvent) {
                // Scroll X is added so the touch is tested in the layer's content coordinates,
                // matching the width-based rect; Y is used without any offset.
                return getTouchRect(view).contains((motionEvent.getX() + view.getScrollX()), motionEvent.getY());
            }
        });
        mPanelContainer = (ViewGroup) v.findViewById(R.id.cameras_menu_container);
        mCamerasLeftPanel.setOnInterceptTouchEvent(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Any touch the panel intercepts cancels a pending automatic close, so the panel
                // stays open while in use; returning false leaves the event to normal handling.
                if (mClosePanelHandler != null) {
                    mClosePanelHandler.removeCallbacksAndMessages(null);
                }
                return false;
            }
        });
        mMainPanel = (ViewGroup) v.findViewById(R.id.main_panel);
        // Registered as a selection listener so every tile selection change reaches the syncher;
        // this fragment also receives its permission errors through onPermissionDenied.
        mSyncher = new CameraControllerPanelSyncher(this, mPanelContainer);
        mSyncher.setOnMarshmallowPermissionErrorListener(this);
        mTilesContainer.addTilesSelectionChangedListener(mSyncher);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Tiles resume and the bus subscription starts here; onStop undoes both.
        mTilesContainer.onResume();
        mBus.register(this);
    }

    @Override
    protected void buildListCameraView() {
        mPanelContainer.setVisibility(View.VISIBLE);
        mMainPanel.setVisibility(View.VISIBLE);
        mCamerasLeftPanel.setVisibility(View.VISIBLE);
        ViewTreeObserver vto = mTilesContainer.getViewTreeObserver();
        if (mFirstTimeCameraPanelOpened && null != vto) {
            vto.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
                @Override
                public boolean onPreDraw() {
                    // Set up the tiles only once, on the first draw
                    mTilesContainer.getViewTreeObserver().removeOnPreDrawListener(this);
                    mTilesContainer.setTileMode(TileMode.Tile2x2);
                    mTilesContainer.setCanTilesDraggedOut(true);
                    // Cleared after adding so the same item cannot be added to the grid twice.
                    if (mInitialContent != null) {
                        mTilesContainer.addContent(mInitialContent);
                        mInitialContent = null;
                    }
                    // Returning true lets the current draw pass continue.
                    return true;
                }
            });
        }
        if (mListOfCamerasFragment == null) {
            mListOfCamerasFragment = new ListOfCamerasFragment();
        } else {
            mListOfCamerasFragment.refreshCameraList();
        }
        mListOfCamerasFragment.setOnItemSelected(new ListOfCamerasFragment.OnItemSelectedListener() {
            @Override
            public void onItemSelected(Camera camera, View viewClicked) {
                // Taps from the list move the selection to the next tile after adding; selections
                // from intents or arguments pass false and leave it in place.
                onCameraSelectedFromList(camera, viewClicked, true);
            }

            @Override
            public void onFooterSelected() {
                // The list footer starts adding a new camera instead of selecting one.
                addNewCamera(false);
            }
        });
        getChildFragmentManager().beginTransaction()
                .replace(R.id.camera_list_fragment_place_holder, mListOfCamerasFragment)
                .commit();
        mTilesContainer.setVisibility(View.VISIBLE);
        if (mFirstTimeCameraPanelOpened) {
            openCamerasList();
            mFirstTimeCameraPanelOpened = false;
        }
        selectInitialCamera();
    }

    /**
     * Reads the camera id from the arguments and then writes null back, so a later rebuild of the
     * list view does not select the same camera again.
     */
    protected void selectInitialCamera() {
        if (getArguments() != null) {
            String id = getArguments().getString("camera_extra");
            if (id != null) {
                selectCameraFromList(id);
                getArguments().putString("camera_extra", null);
            }
        }
    }

    /**
     * With an existing tile, it leaves full screen only when another camera is shown full screen,
     * then selects that tile. Otherwise it reuses the tapped view's draggable item when the view
     * is a CameraDraggableViewItem. A null view (from selectCameraFromList) gets a freshly built
     * item instead. If the grid refuses the item it is parked in mInitialContent.
     */
    private void onCameraSelectedFromList(Camera camera, View viewClicked, boolean moveSelection) {
        int tileIndex = getCameraIndexOnTilesContainer(camera);
        if (tileIndex != -1) {
            if (mSyncher.isInFullScreen() && !mSyncher.getFullScreenContent().getModel().equals(camera)) {
                exitFullScreen();
            }
            mTilesContainer.setSelectedTileIntex(tileIndex);
        } else {
            DraggableItem draggableItem = null;
            if (viewClicked instanceof CameraDraggableViewItem) {
                draggableItem = ((CameraDraggableViewItem) viewClicked).getViewDraggableItem();
            } else {
                draggableItem = new CameraDraggableViewItem(getActivity(), camera).getViewDraggableItem();
            }
            if (mTilesContainer.addContent(draggableItem)) {
                if (moveSelection) {
                    mTilesContainer.moveSelectionToNextTile();
                }
            } else {
                mInitialContent = draggableItem;
            }
        }
    }

    /**
     * Linear scan of the index-to-content map that matches by reference (==), so only the same
     * Camera instance counts; returns -1 when no tile holds it.
     */
    private int getCameraIndexOnTilesContainer(Camera camera) {
        Map<Integer, IContent> listOfContent = mTilesContainer.getListOfContent();
        for (Integer index : listOfContent.keySet()) {
            IContent content = listOfContent.get(index);
            if (content instanceof CameraContent) {
                CameraContent cameraContent = (CameraContent) content;
                if (cameraContent.getModel() == camera) {
                    return index;
                }
            }
        }
        return -1;
    }

    @Override
    public void onSaveInstanceState(Bundle state) {
        super.onSaveInstanceState(state);
        mTilesContainer.getSelectedTileIndex();
    }

    @Override
    protected void buildListEmptyView() {
        // INVISIBLE hides the four views while keeping their layout space.
        mMainPanel.setVisibility(View.INVISIBLE);
        mPanelContainer.setVisibility(View.INVISIBLE);
        mTilesContainer.setVisibility(View.INVISIBLE);
        mCamerasLeftPanel.setVisibility(View.INVISIBLE);
    }

    @Override
    protected void openSettings() {
        CameraInformationDialogFragment cameraInfoDialog = new CameraInformationDialogFragment();
        cameraInfoDialog.show(getChildFragmentManager(), "tagMyInformationDialog");
    }

    @Override
    public void onStop() {
        // The bus is unregistered before super.onStop, and the tiles are paused after it.
        mBus.unregister(this);
        super.onStop();
        mTilesContainer.onPause();
    }

    @Override
    public void onPause() {
        // Open dialogs are dismissed and the pending panel close is cancelled, so it cannot fire
        // while the fragment is paused.
        dismissPasswordDialog();
        mClosePanelHandler.removeCallbacksAndMessages(null);
        super.onPause();
    }

    /**
     * Dismisses every DialogFragment held directly by the activity's support fragment manager, not
     * only password dialogs. Dialogs shown through a child fragment manager are not in that list.
     * A failed dismiss is logged and the loop goes on to the next fragment.
     */
    private void dismissPasswordDialog() {
        List<Fragment> fragments = getActivity().getSupportFragmentManager().getFragments();
        if (null != fragments) {
            for (Fragment fragment : fragments) {
                if (fragment instanceof DialogFragment) {
                    DialogFragment dialogFragment = (DialogFragment) fragment;
                    try {
                        dialogFragment.dismiss();
                    } catch (Exception e) {
                        com.zentetor.consumer.fx.utils.Logger.e(LOG_TAG,
                                "failed to dismiss dialog fragment, " + e.getMessage());
                    }
                }
            }
        }
    }

    @Subscribe
    public void onRefreshCamerasNeededEvent(RefreshCamerasNeededEvent event) {
        // Re-fetches the camera list through the base class on a refresh request from the bus.
        fetchCameras();
    }

    @Subscribe
    public void onNewContentAddedEvent(NewContentAddedEvent event) {
        // Clearing first restarts the countdown on each added item, so the panel closes 3000 ms
        // after the last one rather than once per item.
        mClosePanelHandler.removeCallbacksAndMessages(null);
        mClosePanelHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                closeCamerasList();
            }
        }, TIME_TO_CLOSE_SLIDING_PANEL);
    }

    public void openCamerasList() {
        mCamerasLeftPanel.openLayer(true);
    }

    public void closeCamerasList() {
        mCamerasLeftPanel.closeLayer(true);
    }

    public void exitFullScreen() {
        mTilesContainer.exitFullScreen();
    }

    @Override
    public void onNewIntent(Intent intent) {
        // A null intent or a missing "camera_extra" extra leaves the screen unchanged.
        if (intent == null) {
            return;
        }
        String id = intent.getStringExtra("camera_extra");
        if (id != null) {
            selectCameraFromList(id);
        }
    }

    /**
     * Looks the id up in CameraManager; an unknown id does nothing, and selection is not moved to
     * the next tile.
     */
    private void selectCameraFromList(String id) {
        Camera camera = null;
        if (id != null) {
            camera = CameraManager.getInstance().getCamera(id);
        }
        if (camera != null) {
            onCameraSelectedFromList(camera, null, false);
        }
    }

    @Override
    protected int getLayoutID() {
        return R.layout.tablet_camera_list_fragment;
    }

    @Override
    public void onPermissionDenied(String permission) {
        // Only RECORD_AUDIO denials show a dialog; any other denied permission is ignored.
        if (Manifest.permission.RECORD_AUDIO.equals(permission)) {
            DialogManager.showPermissionDialog(getActivity(), getString(R.string.microphone_access_denied),
                    getString(R.string.error_record_audio_permission), null);
        }
    }
}
