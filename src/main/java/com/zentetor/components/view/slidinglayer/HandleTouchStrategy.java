/*
 * Strategy for a handle view's touch area and whether a motion event falls inside it.
 */
package com.zentetor.components.view.slidinglayer;

import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.View;

public interface HandleTouchStrategy {

    public RectF getTouchRect(View handleView);

    public boolean containsInRect(View handleView, MotionEvent motionEvent);
}
