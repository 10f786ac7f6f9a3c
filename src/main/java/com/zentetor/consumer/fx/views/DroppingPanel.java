/*
 * Moves vertically with translationY. Open makes the view visible and drops it to zero, and close
 * slides it up by its own height. The opened flag changes when a move starts, and mIsAnimating
 * covers the time until the animation ends. So isOpened, isFullyOpen and isOpenOrAnimating tell
 * the target apart from the settled state. Optional listeners hear when an animation finishes. A
 * panel listener takes over toggling.
 */
package com.zentetor.consumer.fx.views;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * A panel that drops down over what is below it (open) and slides back up (close).
 */
public class DroppingPanel extends FrameLayout {

    private static final int ANIMATION_DURATION_MS = 300;

    /**
     * Protected so subclasses can read whether a slide is running.
     */
    protected boolean mIsAnimating;
    private boolean mIsOpened;
    private IDroppingPanelAnimationListener mAnimationListener;
    private IDroppingPanelListener mPanelListener;

    public interface IDroppingPanelAnimationListener {
        void onOpeningAnimationDone();

        void onClosingAnimationDone();
    }

    public interface IDroppingPanelListener {
        void onOpening();

        void onClosing();
    }

    public DroppingPanel(Context context) {
        super(context);
        init();
    }

    public DroppingPanel(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public DroppingPanel(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    /**
     * Hook for subclasses, called from every constructor.
     */
    protected void init() {
    }

    public void setDroppingPanelAnimationListener(IDroppingPanelAnimationListener listener) {
        mAnimationListener = listener;
    }

    public void setDroppingPanelListener(IDroppingPanelListener listener) {
        mPanelListener = listener;
    }

    public void open() {
        mIsOpened = true;
        // Made visible before sliding so the drop can be seen; close slides the panel away but
        // leaves it visible.
        setVisibility(VISIBLE);
        slide(0, true);
    }

    public void close() {
        mIsOpened = false;
        slide(-getHeight(), false);
    }

    /**
     * With a panel listener the listener decides (it opens or closes the panel itself).
     */
    public void toggleOpenClose() {
        if (mPanelListener != null) {
            if (mIsOpened) {
                mPanelListener.onClosing();
            } else {
                mPanelListener.onOpening();
            }
        } else if (mIsOpened) {
            close();
        } else {
            open();
        }
    }

    public boolean isOpened() {
        return mIsOpened;
    }

    public boolean isFullyOpen() {
        return mIsOpened && !mIsAnimating;
    }

    public boolean isOpenOrAnimating() {
        return mIsOpened || mIsAnimating;
    }

    private void slide(float toTranslationY, final boolean opening) {
        mIsAnimating = true;
        // At rest at zero, the panel is first put one height up so it drops in from above. A panel
        // stopped partway up continues from where it is.
        if (opening && getTranslationY() == 0) {
            setTranslationY(-getHeight());
        }
        // Starting a new animation on the same property replaces any slide in progress, and
        // setListener replaces the earlier listener.
        animate().translationY(toTranslationY).setDuration(ANIMATION_DURATION_MS).setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // Cleared only at the end, so isFullyOpen stays false until the drop has finished.
                mIsAnimating = false;
                if (mAnimationListener != null) {
                    if (opening) {
                        mAnimationListener.onOpeningAnimationDone();
                    } else {
                        mAnimationListener.onClosingAnimationDone();
                    }
                }
            }
        });
    }
}
