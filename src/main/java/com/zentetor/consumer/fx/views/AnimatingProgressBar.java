/*
 * An ObjectAnimator drives the bar's "progress" property, so setProgress is called on each frame
 * with linear timing. Each new call cancels the running animation. The listener hears only about
 * an animation that reaches its end, not one cut short.
 */
package com.zentetor.consumer.fx.views;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.animation.LinearInterpolator;
import android.widget.ProgressBar;

/**
 * A progress bar that moves to a value over a number of seconds.
 */
public class AnimatingProgressBar extends ProgressBar {

    private ObjectAnimator mAnimator;

    public interface OnProgressCompleted {
        void onProgressCompleted();
    }

    public AnimatingProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * @param durationSeconds how long the move takes
     * @param listener        told when the bar arrives (may be null)
     */
    public void animateToProgress(int from, int to, int durationSeconds, final OnProgressCompleted listener) {
        // Cancelling makes Android call onAnimationCancel and then onAnimationEnd on the old
        // listener, and its flag stops it from reporting completion.
        if (mAnimator != null) {
            mAnimator.cancel();
        }
        mAnimator = ObjectAnimator.ofInt(this, "progress", from, to);
        // Multiplies as a long so large second counts cannot overflow int; 5 seconds gives 5000
        // ms.
        mAnimator.setDuration(durationSeconds * 1000L);
        mAnimator.setInterpolator(new LinearInterpolator());
        mAnimator.addListener(new AnimatorListenerAdapter() {
            // Kept for each animation because onAnimationEnd also follows a cancel.
            private boolean mCanceled;

            @Override
            public void onAnimationCancel(Animator animation) {
                mCanceled = true;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (!mCanceled && listener != null) {
                    listener.onProgressCompleted();
                }
            }
        });
        mAnimator.start();
    }
}
