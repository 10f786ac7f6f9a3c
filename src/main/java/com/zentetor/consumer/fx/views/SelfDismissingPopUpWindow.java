/*
 * Each showAsDropDown call posts a dismiss on the content view after the delay from setDelay,
 * which is 0 ms until set.
 */
package com.zentetor.consumer.fx.views;

import android.view.View;
import android.widget.PopupWindow;

import java.util.concurrent.TimeUnit;

/**
 * A popup that closes by itself a while after it shows.
 */
public class SelfDismissingPopUpWindow extends PopupWindow {

    private long mDelayMs;

    private final Runnable mDismissRunnable = new Runnable() {
        @Override
        public void run() {
            // The popup may already be closed by the time the delay runs out.
            if (isShowing()) {
                dismiss();
            }
        }
    };

    public SelfDismissingPopUpWindow(View contentView, int width, int height) {
        super(contentView, width, height);
    }

    public void setDelay(long delay, TimeUnit unit) {
        mDelayMs = unit.toMillis(delay);
    }

    @Override
    public void showAsDropDown(View anchor, int xoff, int yoff) {
        super.showAsDropDown(anchor, xoff, yoff);
        // Dropping any pending dismiss first makes a second show restart the countdown rather than
        // close early.
        getContentView().removeCallbacks(mDismissRunnable);
        getContentView().postDelayed(mDismissRunnable, mDelayMs);
    }
}
