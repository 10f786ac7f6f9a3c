/*
 * Receives single-tap, double-tap and long-press touch events; only the tap callbacks return a
 * boolean.
 */
package com.dordatec.components.dragdropmanager.listeners;

import android.view.MotionEvent;

public interface OnGestureListener {

    public boolean onSingleTaped(MotionEvent event);

    public boolean onDoubleTaped(MotionEvent event);

    public void onLongPress(MotionEvent event);

}
