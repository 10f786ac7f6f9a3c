/*
 * Callbacks a tile's placeholder uses to animate drag entry, drag exit and touches.
 */
package com.dordatec.components.view.tilelayout.listeners;

public interface OnTileAnimationListener {
        public void onDragEnter();

        public void onDragLeave();

        public void onTouchAnimation(int touchAnimation);
    }
