package com.zentetor.consumer.fx.utils.imagecrop;

import android.os.AsyncTask;
import android.widget.ImageView;

import com.zentetor.consumer.fx.R;
import com.zentetor.consumer.fx.utils.Logger;

/**
 * Async task that can be triggered to crop an image inside imageView.
 * This task will go from 0% to 100% cropping the given image
 */
public class ImageCropperAsyncTask extends AsyncTask<Void, Integer, Void> {

    private static final String LOG_TAG = "ImageCropperAsyncTask";

    public interface OnCropEndedListener {
        public void onCropEnd();
    }

    private static final int PERCENT_TO_FILL = 100;
    /**
     * Static, so the listener and cancel flag are shared by every task instance; a new task resets
     * the flag but keeps the listener.
     */
    private static OnCropEndedListener mOnCropEndedListener;
    private static boolean mCanceled = false;

    private ImageView mImageTop;
    private ImageView mImageBelow;
    private boolean mBlueOnTop = true;

    public ImageCropperAsyncTask(ImageView imageViewBelow, ImageView imageViewTop,
                                 boolean blueOnTop) {

        mCanceled = false;
        mImageBelow = imageViewBelow;
        mImageTop = imageViewTop;
        mBlueOnTop = blueOnTop;
    }

    /**
     * Clearing the listener matters: with no listener, onPostExecute would start another task that
     * alternates colors.
     */
    public static void cancel() {
        mCanceled = true;
        mOnCropEndedListener = null;
    }

    public static void setOnCropEndedListener(OnCropEndedListener onCropEndedListener) {
        mOnCropEndedListener = onCropEndedListener;
    }

    @Override
    protected Void doInBackground(Void... params) {

        // go from 0 to 100 percent of cropping
        for (int i = 1; i <= PERCENT_TO_FILL; i++) {
            // publish current progress
            publishProgress(i);
            try {
                Thread.sleep(20);
            } catch (Exception e) {
                Logger.e(LOG_TAG, "failed to sleep, " + e.getMessage());
            }
        }

        return null;
    }

    @Override
    protected void onPostExecute(Void aVoid) {
        super.onPostExecute(aVoid);

        //build the final image
        if (mBlueOnTop) {
            // After the fill, the bottom view shows the color just drawn and the top view is
            // cleared, ready for the next pass.
            mImageBelow.setBackgroundResource(R.drawable.dots_blue);
            mImageTop.setBackgroundResource(0);
        } else {
            mImageBelow.setBackgroundResource(R.drawable.dots_white);
            mImageTop.setBackgroundResource(0);
        }

        // tell host that cropping ended, if needed
        if (!mCanceled) {
            if (mOnCropEndedListener != null) {
                mOnCropEndedListener.onCropEnd();
            } else {
                // Without a listener the task restarts itself with the opposite color, looping
                // until cancel() is called.
                new ImageCropperAsyncTask(mImageBelow, mImageTop, !mBlueOnTop).
                        execute();
            }
        }
    }

    @Override
    protected void onProgressUpdate(Integer... values) {

        int imageSrc = mBlueOnTop ? R.drawable.dots_blue : R.drawable.dots_white;

        // go as low as 0 percent and as high as 100 percent of the given image
        ImageCropper.cropImage(values[0], mImageTop, imageSrc);

        super.onProgressUpdate(values);
    }
}
