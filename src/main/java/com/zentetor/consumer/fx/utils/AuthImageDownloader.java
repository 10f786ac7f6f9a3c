package com.zentetor.consumer.fx.utils;

import android.content.Context;

import com.nostra13.universalimageloader.core.download.BaseImageDownloader;

/**
 * The image loader's downloader of camera and cloud images.
 */
public class AuthImageDownloader extends BaseImageDownloader {

    /**
     * Adds no behaviour; images are fetched exactly as the base class fetches them.
     */
    public AuthImageDownloader(Context context) {
        super(context);
    }
}
