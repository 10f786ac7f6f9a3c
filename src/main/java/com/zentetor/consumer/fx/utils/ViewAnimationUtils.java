package com.zentetor.consumer.fx.utils;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;
import android.view.ViewPropertyAnimator;

public class ViewAnimationUtils {

    /**
     * Cross-fades the two views by fading one out at the same time the second one is faded in.
     *
     * @param from The view being faded out
     * @param to The view being faded in
     * @param duration The length of the view fading
     */
    public static void crossFadeViews(final View from, final View to, int duration) {
        // ViewPropertyAnimator takes a long duration.
        final long resolvedDuration = (long)duration;

        // Crossfade
        to.setAlpha(0);
        to.setVisibility(View.VISIBLE);
        ViewPropertyAnimator animator = to.animate()
                .alpha(1);
        animator
                .setDuration(resolvedDuration)
                .setListener(null);

        // Fade the original view out
        from.animate()
                .alpha(0)
                .setDuration(resolvedDuration)
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        // GONE is applied only when the fade-out ends, so the view keeps its space
                        // until then.
                        from.setVisibility(View.GONE);
                    } });

    }
}
