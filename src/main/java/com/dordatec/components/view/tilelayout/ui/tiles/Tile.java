/*
 * A container view that holds one draggable content item or, when empty, a placeholder view, and
 * registers itself as a drop zone with the shared drag-and-drop manager after it has been laid
 * out. Dropping an item onto it fills it with the item's tag content; dragging that content away
 * swaps the placeholder back in and clears the tile. Selection, taps and content changes go to the
 * tile events listener. Children stack as placeholder or content at the bottom, then the selection
 * frame, then a full-size touch frame on top.
 */
package com.dordatec.components.view.tilelayout.ui.tiles;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

import com.dordatec.components.dragdropmanager.DragAndDropManager;
import com.dordatec.components.dragdropmanager.dragables.DraggableItem;
import com.dordatec.components.dragdropmanager.dragables.DraggableViewItem;
import com.dordatec.components.dragdropmanager.dropzone.DropZone;
import com.dordatec.components.dragdropmanager.listeners.DropZoneEventsListener;
import com.dordatec.components.view.tilelayout.R;
import com.dordatec.components.view.tilelayout.interfaces.IContainer;
import com.dordatec.components.view.tilelayout.interfaces.IContent;
import com.dordatec.components.view.tilelayout.interfaces.TileViewsCreator;
import com.dordatec.components.view.tilelayout.listeners.OnTileAnimationListener;
import com.dordatec.components.view.tilelayout.listeners.OnTileEventsListener;
import com.dordatec.components.view.tilelayout.model.Bounds;
import com.dordatec.components.view.tilelayout.model.TileEmptyViewHolder;
import com.dordatec.components.view.tilelayout.utils.Logger;

public class Tile extends DraggableViewItem implements IContainer {

    private static final String LOG_TAG = Tile.class.getSimpleName();

    /**
     * Set together with mContent in onItemDrop and cleared together with it on removal, disposal
     * or drag completion.
     */
    private DraggableItem mDraggable;
    private OnTileEventsListener mOnTileEventsListener;
    private IContent mContent; // the content for this tile
    /**
     * Gates whether a double tap is reported, so the listener can switch the tile to full screen.
     */
    private boolean mCanSwitchToFullScreen = true;
    private View mContentView;
    /**
     * Topmost full-size view that reports selection on touch-down.
     */
    private View mFrame;
    private View mSelectionFrame;
    /**
     * Only stored and returned here; nothing in this class reads it for layout.
     */
    private Bounds mBounds;
    private boolean mIsFullScreen = false;
    private DropZone mDropZone;
    private TileEmptyViewHolder mTileEmptyViewHolder;
    private boolean mIsDraggable = true;

    /**
     * A null creator means the default placeholder and selection layouts are used.
     */
    public Tile(Context context, OnTileEventsListener onTileEventsListener, TileViewsCreator tileViewsCreator) {
        super(context);
        init(onTileEventsListener, tileViewsCreator);
    }

    public Tile(Context context, OnTileEventsListener onTileEventsListener) {
        this(context, onTileEventsListener, null);
    }

    private void init(OnTileEventsListener onTileEventsListener, TileViewsCreator tileViewsCreator) {
        mOnTileEventsListener = onTileEventsListener;
        // The selection frame does not exist yet, so only the inherited selected state is set
        // here.
        setSelected(false); // set content selected - SHOULD NOT SHOW BORDER
        createTileEmptyView(tileViewsCreator);
        // The drop zone is not created now but at the first pre-draw, after the tile has a screen
        // position.
        registerToLayoutPreDrawEvent();
    }

    public IContent getContent() {
        return mContent;
    }

    @Override
    protected boolean isViewDraggable() {
        return canDrag();
    }

    @Override
    protected void onDropZoneChanged(DropZone dropZone) {
        mContent.getDraggedViewContainer().setDropZoneChange(dropZone);
    }

    @Override
    protected void onDragComplete(DropZone dropZone) {
        // Reports selection, then lets the dragged container and content finish the drag, then
        // drops both references without detaching the container or disposing the content, and
        // finally reports the tile as removed.
        mOnTileEventsListener.onTileSelected(this);
        mContent.getDraggedViewContainer().onDraggedComplete();
        mContent.onDragEnded(dropZone);
        mDraggable = null;
        mContent = null;
        mOnTileEventsListener.onTileRemoved(this);
    }

    @Override
    protected void onDragStart() {
    }

    @Override
    protected void onPreDragStart() {
        // Before the drag begins, the content view is swapped for the placeholder and deselected.
        // The dragged-view container is then handed to the draggable as the view that moves with
        // the pointer, while mContent and mDraggable stay set until onDragComplete.
        removeContentView();
        setSelected(false);
        mContent.onDragStarted();
        mContent.getDraggedViewContainer().onDraggedStarted();
        mDraggable.setDraggedView(mContent.getDraggedViewContainer());
    }

    @Override
    public void setSelected(boolean selected) {
        super.setSelected(selected);
        if (mSelectionFrame != null) {
            // INVISIBLE keeps the frame's layout space. For example, selected while full screen
            // still hides it.
            mSelectionFrame.setVisibility(selected && !mIsFullScreen ? VISIBLE : INVISIBLE);
        }
    }

    @Override
    protected boolean onViewDoubleTap(MotionEvent event) {
        // The tap is consumed even when not reported, for instance on an empty tile or one whose
        // content cannot go full screen.
        if (mCanSwitchToFullScreen && mContent != null && mContent.canBeFullScreen())
            mOnTileEventsListener.onTileDoubleTap(Tile.this);
        return true;
    }

    @Override
    protected boolean onViewSingleTap(MotionEvent event) {
        if (mOnTileEventsListener != null) {
            mOnTileEventsListener.onTileSingleTap(Tile.this);
        }
        return true;
    }

    @Override
    protected void onViewLongPress(MotionEvent event) {

    }

    @Override
    public DraggableItem getViewDraggableItem() {
        return getDraggable();
    }

    private DraggableItem getDraggable() {
        return mDraggable;
    }

    @Override
    protected void onChildTouchEvent(int touchEvent) {
        // Forwards the inherited child-touch code to the placeholder's animation listener.
        mTileEmptyViewHolder.onTouchAnimation(touchEvent);
    }

    private void createTileEmptyView(TileViewsCreator tileViewsCreator) {
        TileEmptyViewHolder tileEmptyViewHolder = null;

        // A creator-supplied holder is kept only if it has a placeholder view; otherwise the whole
        // default holder replaces it, including its selection view and animation listener.
        if (tileViewsCreator == null) {
            tileEmptyViewHolder = createDefaultTileEmptyView();
        } else {
            tileEmptyViewHolder = tileViewsCreator.createTileEmptyView();

            //In case no empty tile view was set by user use the default one
            if (tileEmptyViewHolder.getTileEmptyView() == null) {
                tileEmptyViewHolder = createDefaultTileEmptyView();
            }
        }
        mTileEmptyViewHolder = tileEmptyViewHolder;

        // The placeholder goes in first so the selection frame and touch frame added next sit
        // above it.
        addEmptyView();
        addSelectionFrame(mTileEmptyViewHolder.getSelectionView());
        addFrame();

    }

    private void addFrame() {
        mFrame = new View(getContext());
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        mFrame.setLayoutParams(layoutParams);
        mFrame.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                    mOnTileEventsListener.onTileSelected(Tile.this);
                }
                // Returning false leaves the touch unconsumed by this listener, so taps and drags
                // still reach the tile's other handling.
                return false;
            }
        });
        addView(mFrame);
        bringChildToFront(mFrame);
    }


    private void addEmptyView() {
        // Guard against adding the placeholder twice, since every content removal calls this
        // again.
        if (indexOfChild(mTileEmptyViewHolder.getTileEmptyView()) == -1) {
            addView(mTileEmptyViewHolder.getTileEmptyView());
            // Re-raise both overlays so the placeholder stays beneath them.
            bringChildToFront(mSelectionFrame);
            bringChildToFront(mFrame);
        }
        mTileEmptyViewHolder.resetEmptyView();
    }

    private void addSelectionFrame(View selectionView) {

        // A null selection view from the holder falls back to the inflated default frame.
        mSelectionFrame = (selectionView != null) ? selectionView : createDefaultSelectionFrame();
        mSelectionFrame.setVisibility(INVISIBLE);
        addSelectionFrame();
    }

    private View createDefaultSelectionFrame() {
        return LayoutInflater.from(getContext())
                .inflate(R.layout.default_tile_selection_frame, null, false);
    }


    private void addSelectionFrame() {
        addView(mSelectionFrame);
        bringChildToFront(mSelectionFrame);
        bringChildToFront(mFrame);
    }

    /**
     * Re-registers the one-shot pre-draw hook so the drop zone is rebuilt against the tile's new
     * position after the requested layout.
     */
    public void refreshLayout() {
        Logger.v(LOG_TAG, "refreshLayout(), ");
        registerToLayoutPreDrawEvent();
        requestLayout();
    }

    private void registerToLayoutPreDrawEvent() {
        // we need to wait for the view to be in layout to use getLocationOnScreen
        getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                // One-shot: the listener removes itself so each registration rebuilds the drop
                // zone only once.
                getViewTreeObserver().removeOnPreDrawListener(this);
                int[] offset = new int[2];
                getLocationOnScreen(offset);
                Logger.v(LOG_TAG,
                        "onPre draw(), " +
                                "width: " + getWidth() + ", " +
                                "hight: " + getHeight() + ", " +
                                "offset:  " +
                                "x: " + offset[0] + ", " +
                                "y:" + offset[1]);

                setupDropZone();

                // Returning false cancels the current drawing pass.
                return false;
            }
        });
    }

    private TileEmptyViewHolder createDefaultTileEmptyView() {
        Logger.v(LOG_TAG, "createDefaultTileEmptyView(), No Empty tile set, using default");
        TileEmptyViewHolder emptyTileView = new TileEmptyViewHolder();
        emptyTileView.setTileEmptyView(LayoutInflater.from(getContext()).inflate(R.layout.default_empty_tile_view, null, false));
        // The animation callbacks do nothing, but they exist so drag and touch events always have
        // a listener to call.
        emptyTileView.setOnTileAnimationListener(new OnTileAnimationListener() {
            @Override
            public void onDragEnter() {

            }

            @Override
            public void onDragLeave() {

            }

            @Override
            public void onTouchAnimation(int TouchAnimation) {

            }
        });
        emptyTileView.setSelectionView(LayoutInflater.from(getContext()).inflate(R.layout.default_tile_selection_frame, null, false));

        return emptyTileView;
    }

    /**
     * Removing content always leaves the placeholder showing, whether or not a content view was
     * attached.
     */
    private void removeContentView() {
        if (mContentView != null) {
            removeView(mContentView);
            mContentView = null;
        }
        addEmptyView();
    }

    public void setBounds(Bounds bounds) {
        mBounds = bounds;
    }

    public Bounds getBounds() {
        return mBounds;
    }

    public boolean getCanSwitchToFullScreen() {
        // An empty tile reports false whatever the flag holds.
        return mContent != null ? mCanSwitchToFullScreen : false;
    }

    public void setCanSwitchToFullScreen(boolean canSwitchToFullScreen) {
        mCanSwitchToFullScreen = canSwitchToFullScreen;
    }

    public boolean hasContent() {
        return mContent != null;
    }

    public boolean canDrag() {
        // All three must hold: content present, not full screen, and dragging enabled. For
        // example, a full-screen tile with content returns false.
        return mContent != null && !mIsFullScreen && mIsDraggable;
    }

    public void setIsFullScreen(boolean isFullScreen) {
        mIsFullScreen = isFullScreen;
        // Deselecting here hides the selection frame when entering or leaving full screen.
        setSelected(false);
    }

    public void setIsDraggable(boolean isDraggable) {
        mIsDraggable = isDraggable;
    }

    public void removeDropZone() {
        // Safe to call repeatedly; it does nothing once the zone is gone.
        if (mDropZone != null) {
            Logger.v(LOG_TAG, "setupDropZone()" +
                    ", Thread id: " + Thread.currentThread().getId());

            DragAndDropManager.getInstance().removeDropZone(mDropZone);
            mDropZone = null;
        }
    }

    private void setupDropZone() {
        Logger.v(LOG_TAG, "setupDropZone()" +
                ", Thread id: " + Thread.currentThread().getId());

        // The previous zone is removed first, so repeated pre-draw rebuilds leave this tile with
        // only one zone in the manager.
        removeDropZone();

        mDropZone = new DropZone(this, DropZone.Priority.Low, mDropZoneListener);
        DragAndDropManager.getInstance().addDropZone(mDropZone);
    }

    /**
     * Initialised before the constructor body runs, so it exists by the time setupDropZone first
     * uses it.
     */
    private DropZoneEventsListener mDropZoneListener = new DropZoneEventsListener() {

        @Override
        public void OnDropped(DropZone dropZone, DraggableItem item) {
            onItemDrop(item);
        }

        @Override
        public void OnDragZoneLeft(DropZone dropZone, DraggableItem item) {
            Logger.v(LOG_TAG, "OnDragZoneLeft(), ");
            mTileEmptyViewHolder.startOnDragLeaveAnimation();

        }

        @Override
        public void OnDragZoneEntered(DropZone dropZone, DraggableItem item) {
            Logger.v(LOG_TAG, "OnDragZoneEntered(), ");
            mTileEmptyViewHolder.startOnDragEnterAnimation();
        }
    };

    /**
     * A drop replaces existing content by disposing it first rather than moving it elsewhere.
     */
    public void onItemDrop(DraggableItem draggable) {
        Logger.v(LOG_TAG, "itemDropped() " + draggable);
        if (mContent != null) {
            disposeContent();
        }

        mDraggable = draggable;
        mDraggable.setSource(this);
        // The item's tag must be an IContent, or this cast throws.
        mContent = (IContent) draggable.getTag();
        mContentView = mContent.getView();
        mContent.setContainer(this);

        // Swaps the placeholder for the content view and restores the overlay order above it.
        removeEmptyTileView();
        addView(mContentView);
        bringChildToFront(mSelectionFrame);
        bringChildToFront(mFrame);
        // Selection is reported before the content change.
        mOnTileEventsListener.onTileSelected(Tile.this);      // Selected the new content put int this tile
        mOnTileEventsListener.onContentChanged(this, mContent);
    }

    private void removeEmptyTileView() {
        removeView(mTileEmptyViewHolder.getTileEmptyView());
    }

    /**
     * Lifecycle calls reach the content only while the tile holds one.
     */
    public void onResume() {
        if (hasContent()) {
            mContent.onResume();
        }
    }

    public void onPause() {
        if (hasContent()) {
            mContent.onPause();
        }
    }

    @Override
    public void removeContent() {
        if (mContent == null) {
            Logger.v(LOG_TAG, "removeContent(), Content is already removed");
            return;
        }

        // The listener sees the null content while the tile still holds its old references. Unlike
        // disposeContent, the content is detached but not disposed, so it can be reused.
        mOnTileEventsListener.onContentChanged(this, null);
        mContent.setContainer(null);
        removeContentView();
        mContent = null;
        mDraggable = null;
    }

    @Override
    public void disposeContent() {
        if (mContent == null) {
            Logger.v(LOG_TAG, "clearContent(), Content is already disposed");
            return;
        }

        Logger.v(LOG_TAG, "disposeContent(), ");
        mOnTileEventsListener.onContentChanged(this, null);
        mContent.setContainer(null);
        // The content is disposed before its view is removed and the placeholder restored.
        mContent.dispose();
        removeContentView();
        mContent = null;
        mDraggable = null;
    }
}
