package com.zentetor.consumer.fx.utils.imagecrop;

import android.view.View;
import android.widget.ImageView;

import com.zentetor.consumer.fx.R;

/**
 * This class is used to synchronize image cropping between two views: the dots of the first view
 * are filled, then the dots of the second view, after which the fill color switches between
 * blue and white and the cycle starts again.
 */
public class ImageCropperSynchronizer {

    /**
     * All state is static, so only one synchronized animation can run at a time; a second call
     * replaces the views and listener.
     */
    private static boolean mWhiteToBlue;
    private static boolean mLeftDots;
    private static ImageView mFirstWhiteDots, mFirstBlueDots;
    private static ImageView mSecondWhiteDots, mSecondBlueDots;
    /**
     * Set by cancel() and cleared when syncCropping starts a new cycle.
     */
    private static boolean isCanceled;

    // cancel currents crop operations
    public static void cancel() {
        isCanceled = true;
    }

    /**
     * Sync the cropping between the two given views
     */
    public static void syncCropping(View idleFragment, View idleState) {

        mFirstWhiteDots = (ImageView) idleFragment.findViewById(R.id.dots_white_icon);
        mFirstBlueDots = (ImageView) idleFragment.findViewById(R.id.dots_blue_icon);
        mSecondWhiteDots = (ImageView) idleState.findViewById(R.id.dots_white_icon);
        mSecondBlueDots = (ImageView) idleState.findViewById(R.id.dots_blue_icon);

        // Each finished pass triggers the next: left, then right, then the color flips and it
        // returns to left.
        ImageCropperAsyncTask.setOnCropEndedListener(new ImageCropperAsyncTask.OnCropEndedListener() {
            @Override
            public void onCropEnd() {

                // Stopping here leaves the current pass finished but starts no new task.
                if (isCanceled) {
                    return;
                }
                // set the next steps
                if (mLeftDots) {
                    // dots 1 (left) ended switching to dots2 (right)
                    mLeftDots = false;

                } else {
                    // dots 2 (right) ended, switching to dots 1 (left)
                    mWhiteToBlue = !mWhiteToBlue;
                    mLeftDots = true;
                }

                runCrop();
            }
        });

        // Every sync starts on the left dots filling white to blue.
        isCanceled = false;
        mLeftDots = true;
        mWhiteToBlue = true;
        runCrop();
    }

    /**
     * Run the synchronized crop
     */
    private static void runCrop() {

        if (mWhiteToBlue) {
            if (mLeftDots) {
                // dots white to blue, use first dots
                new ImageCropperAsyncTask(mFirstWhiteDots, mFirstBlueDots, true).
                        execute();

            } else {
                // dots white to blue, use second dots
                new ImageCropperAsyncTask(mSecondWhiteDots, mSecondBlueDots, true).
                        execute();
            }

        } else {
            if (mLeftDots) {
                // dots blue to white, use first dots
                new ImageCropperAsyncTask(mFirstWhiteDots, mFirstBlueDots, false).
                        execute();

            } else {
                // dots blue to white, use second dots
                new ImageCropperAsyncTask(mSecondWhiteDots, mSecondBlueDots, false).
                        execute();
            }
        }
    }
}
