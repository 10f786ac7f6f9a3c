package com.zentetor.consumer.fx.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.ImageView;

import com.zentetor.consumer.fx.application.FlirFxApplication;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.display.BitmapDisplayer;

/**
 * A manager taking care of the UniversalImageLoader library initialization
 * and loading images into ImageViews.
 * 
 * 
 */
public class ImageManager {

	static {
		// Configure ImageLoader to be used
		Context context = FlirFxApplication.getContext();
		// RGB_565 drops alpha and uses two bytes per pixel; these options are defaults and are
		// overridden by the options given in each display call.
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context)
		.defaultDisplayImageOptions(new DisplayImageOptions.Builder().cacheInMemory(true)
				.cacheOnDisk(true)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.build())
				.diskCacheSize(50 * 1024 * 1024)	// 50 Mb
				.memoryCacheSize(20 * 1024 * 1024)	// 20 Mb 
				.imageDownloader(new AuthImageDownloader(context))
				.build();
		// Runs once when the class loads; loading fails if the application context is not yet
		// available.
		ImageLoader.getInstance().init(config);
	}

	/**
	 * Set the image url to be shown inside the ImageView
	 * @param url the image url
	 */
	public static void loadImageUrlToImageView(String url, ImageView imageView)	{
		// 0 means no placeholder image.
		loadImageUrlToImageView(url, imageView, 0, null);
	}

	/**
	 * Set the image url to be shown inside the ImageView
	 * @param url the image url
	 * @param iconByUrlResId resource id of the image to be shown while url payload is being fetched
	 */
	public static void loadImageUrlToImageView(String url, ImageView imageView, int iconByUrlResId) {
		loadImageUrlToImageView(url, imageView, iconByUrlResId, null);
	}

	/**
	 * Set the image url to be shown inside the ImageView
	 * @param url the image url
	 * @param iconDefaultResId resource id of the image to be shown while loading, for an empty url or on failure
	 * @param displayer A custom displayer of a bitmap to the ImageView
	 */
	public static void loadImageUrlToImageView(String url, ImageView view, int iconDefaultResId, BitmapDisplayer displayer) {
		// Both branches are the same except for the custom displayer.
		DisplayImageOptions image_options = null;

		// Initialize images
		if(displayer != null) {
			image_options = new DisplayImageOptions.Builder()
			.showImageOnLoading(iconDefaultResId)
			.showImageForEmptyUri(iconDefaultResId)
			.showImageOnFail(iconDefaultResId)
			.cacheInMemory(true)
			.cacheOnDisk(true)
			.displayer(displayer)
			.build();
		} else {
			image_options = new DisplayImageOptions.Builder()
			.showImageOnLoading(iconDefaultResId)
			.showImageForEmptyUri(iconDefaultResId)
			.showImageOnFail(iconDefaultResId)
			.cacheInMemory(true)
			.cacheOnDisk(true)
			.build();		
		}

		ImageLoader.getInstance().displayImage(url, view, image_options);
	}
	
	/**
	 * Clears both caches for every image loaded through the shared loader.
	 */
	public static void clearAllData() {
		ImageLoader.getInstance().clearDiscCache();
		ImageLoader.getInstance().clearMemoryCache();
	}
}
