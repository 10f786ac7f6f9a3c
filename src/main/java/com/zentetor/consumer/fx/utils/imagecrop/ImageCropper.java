package com.zentetor.consumer.fx.utils.imagecrop;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.ImageView;

import com.zentetor.consumer.fx.application.FlirFxApplication;

/**
 * Static class that can be used to crop an image
 */
public class ImageCropper {

    /**
     * Resolved once when the class loads, so the application context must exist before the first
     * crop.
     */
    private static Resources mResources = FlirFxApplication.getContext().getResources();

    /**
     * Creates a bitmap from the given resource id and crop it to percent.
     * Than sets this image inside imageView
     *
     * @param percentToCrop percent in which the image will hold the resource
     * @param imageView     The ImageView to crop
     * @param resource      The resource to build the image from
     */
    public static void cropImage(int percentToCrop, ImageView imageView, int resource) {

        // build the image from the given resource
        Bitmap image = BitmapFactory.decodeResource(mResources, resource);

        // calculate new width
        float percentToCropFloat = (float) percentToCrop / 100.0F;
        // Keeps the left share of the bitmap; for example 37 percent of a 200 px image gives
        // (int)(0.37 * 200) = 74 px, and 0 percent rounds to 0, hence the one-pixel floor below.
        int newWidth = (int) (percentToCropFloat * image.getWidth());

        // crop the image, keeping at least one pixel of width
        image = Bitmap.createBitmap(image, 0, 0, (newWidth > 0 ? newWidth : 1),
                image.getHeight());

        // we have image (bitmap), set it to be displayed
        imageView.setImageBitmap(image);
    }
}
