package com.zentetor.consumer.fx.views;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;

/**
 * A pull-to-refresh layout whose owner says whether its content can still scroll up (the list is
 * not its direct child).
 */
public class GeneralSwipeRefreshLayout extends SwipeRefreshLayout {

    private OnChildScrollUpListener mOnChildScrollUpListener;

    public interface OnChildScrollUpListener {
        boolean canChildScrollUp();
    }

    public GeneralSwipeRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnChildScrollUpListener(OnChildScrollUpListener listener) {
        mOnChildScrollUpListener = listener;
    }

    @Override
    public boolean canChildScrollUp() {
        // True means the content can still scroll, and the pull gesture is left to it; with no
        // listener the direct child is checked.
        return mOnChildScrollUpListener != null ? mOnChildScrollUpListener.canChildScrollUp() : super.canChildScrollUp();
    }
}
