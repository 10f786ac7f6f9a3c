package com.dordatec.components.view.tilelayout.model;

import android.view.View;

import com.dordatec.components.view.tilelayout.listeners.OnTileAnimationListener;

/**
 * Groups a tile's placeholder view, its optional selection view and the listener that plays
 * placeholder animations. The three animation methods only forward to that listener, so
 * setOnTileAnimationListener must be called before any of them or they throw NullPointerException.
 */
public class TileEmptyViewHolder {
    private View mTileEmptyView;
    private View mSelectionView;
    private OnTileAnimationListener mOnTileAnimationListener;

    private static final String LOG_TAG = TileEmptyViewHolder.class.getSimpleName();

    public void setOnTileAnimationListener(OnTileAnimationListener onTileAnimationListener) {
        this.mOnTileAnimationListener = onTileAnimationListener;
    }

    public void setTileEmptyView(View emptyTileView) {
        mTileEmptyView = emptyTileView;
    }

    public View getTileEmptyView() {
        return mTileEmptyView;
    }

    public void setSelectionView(View selectionView) {
        mSelectionView = selectionView;
    }

    public View getSelectionView() {
        return mSelectionView;
    }

    public void resetEmptyView() {

    }

    public void startOnDragEnterAnimation() {
        mOnTileAnimationListener.onDragEnter();
    }

    public void startOnDragLeaveAnimation() {
        mOnTileAnimationListener.onDragLeave();
    }

    /**
     * The touch code is passed on unchanged to the listener.
     */
    public void onTouchAnimation(int TouchAnimation) {
        mOnTileAnimationListener.onTouchAnimation(TouchAnimation);
    }
}
