/*
 * Toggles a set of overlay views over a video, together with the action bar, on each tap, and
 * hides them again after a quiet period. A tap that shows the views posts a delayed check on the
 * given Handler. That check hides the views only if no tap came within the delay and the listener
 * allows it. The shared last-touch time voids checks made stale by newer taps.
 */
package com.zentetor.consumer.fx.utils;

import android.app.ActionBar;
import android.os.Handler;
import android.view.View;

import java.util.ArrayList;
import java.util.Calendar;

public class VideoLayoutsController{

    /**
     * Registered views change visibility together, but only the first one's state decides which
     * way a tap toggles.
     */
    private ArrayList<View> mVideoInnerLayouts = new ArrayList<>();
    private OnHideListener mListener;
    protected Calendar mLastTouch = Calendar.getInstance();
    private int mHideLayoutsDelay = 3000;
    private Handler mHandler;

    private ActionBar mActionBar;

    public interface OnHideListener {
        boolean canHideLayouts();
    }

    public VideoLayoutsController(Handler handler, OnHideListener listener){
        this.mHandler = handler;
        this.mListener = listener;
    }

    public void addInnerLayout(View videoInnerLayouts) {
        // A view that is already present is skipped, so adding it twice does not duplicate it.
        if (!mVideoInnerLayouts.contains(videoInnerLayouts)) {
            this.mVideoInnerLayouts.add(videoInnerLayouts);
        }
    }

    public void setActionBar(ActionBar actionBar) {
        mActionBar = actionBar;
    }

    public View.OnClickListener getOnClickListener() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onVideoTouched();
            }
        };
    }

    public void onVideoTouched(){
        mLastTouch = Calendar.getInstance();
        if(mVideoInnerLayouts.size() > 0){
            boolean visible = mVideoInnerLayouts.get(0).getVisibility() == View.VISIBLE;
            if(visible){
                changeInnerLayoutsVisibility(View.GONE);
            }
            else{
                changeInnerLayoutsVisibility(View.VISIBLE);
                removeVideoLayouts();
            }
        }
    }

    /**
     * The delay is read again when the runnable runs, so setHideLayoutsDelay also affects checks
     * already posted. Example with 3000 ms: a tap at 0 shows the views and posts a check for 3000.
     * A tap at 1000 hides them, and a tap at 2000 shows them and posts a check for 5000. The first
     * check sees 3000 - 2000 = 1000 < 3000 and does nothing, leaving the hide to the check at
     * 5000.
     */
    public void removeVideoLayouts() {
        mHandler.postDelayed(new Runnable() {

            @Override
            public void run() {
                long actualTime = Calendar.getInstance().getTimeInMillis();
                long lastTouchTime = mLastTouch.getTimeInMillis();
                if(actualTime - lastTouchTime >= mHideLayoutsDelay) {
                    if(mListener.canHideLayouts()){
                        changeInnerLayoutsVisibility(View.GONE);
                    }
                }
            }
        }, mHideLayoutsDelay);
    }

    public void changeInnerLayoutsVisibility(int visibility){
        for (View videoInnerLayout : mVideoInnerLayouts) {
            videoInnerLayout.setVisibility(visibility);
        }

        // With no action bar set, only the views change.
        if(mActionBar != null) {
            if (visibility == View.VISIBLE) {
                mActionBar.show();
            } else {
                mActionBar.hide();
            }
        }
    }

    /**
     * Replacing the last touch time changes whether checks already posted will hide the views.
     */
    public void setLastTouch(Calendar lastTouch){
        mLastTouch = lastTouch;
    }

    public void setHideLayoutsDelay(int hideLayoutsDelay){
        mHideLayoutsDelay = hideLayoutsDelay;
    }
}
