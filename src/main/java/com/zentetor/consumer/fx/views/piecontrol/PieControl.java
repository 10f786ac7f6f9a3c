/*
 * Keeps an open flag toggled by taps on the control itself; opening only sets the flag, while
 * closing, by tap or by closeMenu, runs each registered listener's pre-close call, clears the
 * flag, then each post-close call.
 */
package com.zentetor.consumer.fx.views.piecontrol;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * A round menu at the side of the live view: a tap opens its items, another closes them; while
 * disabled it stays closed.
 */
public class PieControl extends FrameLayout {

    /**
     * Order of registration is the order of calls; a listener added twice is called twice.
     */
    private final List<OnMenuClosedListener> mOnMenuClosedListeners = new ArrayList<OnMenuClosedListener>();
    private boolean mMenuOpen;
    private boolean mDisabled;

    public interface OnMenuClosedListener {
        void onMenuPreClosedListener();

        void onMenuPostClosedListener();
    }

    /**
     * An item of the menu, shown by the view it is given.
     */
    public static class PieControlItem {

        private View mView;

        public void setView(View view) {
            mView = view;
        }

        /**
         * Does nothing until setView has given the item a view.
         */
        public void setViewEnabled() {
            if (mView != null) {
                mView.setEnabled(true);
            }
        }

        public void setViewDisabled() {
            if (mView != null) {
                mView.setEnabled(false);
            }
        }
    }

    public PieControl(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mMenuOpen) {
                    closeMenu();
                } else if (!mDisabled) {
                    mMenuOpen = true;
                }
            }
        });
    }

    public void disable() {
        mDisabled = true;
    }

    public void enable() {
        mDisabled = false;
    }

    public boolean isMenuOpen() {
        return mMenuOpen;
    }

    /**
     * Runs the listeners even when the menu is already closed.
     */
    public void closeMenu() {
        // A copy, so a listener may add or remove listeners during the calls without breaking the
        // loops; changes take effect from the next close.
        List<OnMenuClosedListener> listeners = new ArrayList<OnMenuClosedListener>(mOnMenuClosedListeners);
        for (OnMenuClosedListener listener : listeners) {
            listener.onMenuPreClosedListener();
        }
        mMenuOpen = false;
        for (OnMenuClosedListener listener : listeners) {
            listener.onMenuPostClosedListener();
        }
    }

    public void addOnMenuClosedListener(OnMenuClosedListener listener) {
        mOnMenuClosedListeners.add(listener);
    }

    public void removeOnMenuClosedListener(OnMenuClosedListener listener) {
        mOnMenuClosedListeners.remove(listener);
    }
}
