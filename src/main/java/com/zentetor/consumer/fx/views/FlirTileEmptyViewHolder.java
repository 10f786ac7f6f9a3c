/*
 * Builds the app's empty-tile and selection-frame views for the tile layout library. It also
 * registers drag callbacks that brighten the empty tile while a dragged camera is over it and dim
 * it again when the drag leaves.
 */
package com.zentetor.consumer.fx.views;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import com.dordatec.components.view.tilelayout.listeners.OnTileAnimationListener;
import com.dordatec.components.view.tilelayout.model.TileEmptyViewHolder;
import com.zentetor.consumer.fx.R;

/**
 * The app's empty tile and selection frame; the empty tile lights up while a camera is dragged
 * over it.
 */
public class FlirTileEmptyViewHolder extends TileEmptyViewHolder {

    private static final float IDLE_ALPHA = 0.5f;

    public FlirTileEmptyViewHolder(Context context) {
        LayoutInflater inflater = LayoutInflater.from(context);
        // Inflated with no parent, so the tile layout attaches it later.
        final View emptyView = inflater.inflate(R.layout.flir_tile_empty_view, null, false);
        // Starts dimmed; only a drag over the tile brings it to full opacity.
        emptyView.setAlpha(IDLE_ALPHA);
        setTileEmptyView(emptyView);
        setSelectionView(inflater.inflate(R.layout.flir_tile_selection_view, null, false));
        setOnTileAnimationListener(new OnTileAnimationListener() {
            @Override
            public void onDragEnter() {
                emptyView.setAlpha(1f);
            }

            @Override
            public void onDragLeave() {
                emptyView.setAlpha(IDLE_ALPHA);
            }

            // Touch animations are received and ignored.
            @Override
            public void onTouchAnimation(int touchAnimation) {
            }
        });
    }
}
