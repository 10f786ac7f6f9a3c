/*
 * Clears the image cache and shares images with other apps. Cache cleanup deletes a "tempCache"
 * folder inside the image loader's cache directory at most once a week, with the last date kept in
 * shared preferences. The share paths get a bitmap from an ImageView, from a URL download or from
 * the image loader's disk cache, write it to a file and send an ACTION_SEND intent for its URI.
 * The URL-based variants work on a new thread and post listener callbacks and the share intent
 * back to the UI thread.
 */
package com.zentetor.consumer.fx.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.widget.ImageView;

import com.zentetor.consumer.fx.application.FlirFxApplication;
import com.zentetor.consumer.fx.communication.listeners.OnRequestCompletedListener;
import com.zentetor.consumer.fx.communication.listeners.OnShareRequestCompletedListener;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.utils.StorageUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.nio.channels.FileChannel;
import java.util.Calendar;

public class FileUtils {

	private static final String LOG_TAG = "FileUtils";

	private static final Context mContext = FlirFxApplication.getContext();

	/**
	 * The first run only records today's date. A later run deletes the cache once more than a week
	 * has passed since the stored date and then stores the new date, so the week counts from the
	 * last cleanup. oneWeek is 604,800,000 ms, which fits in an int, so the int multiplication
	 * does not overflow.
	 */
	public static void clearTempCacheDirectoryIfWeekPassed() {
		new Thread(new Runnable() {

			@Override
			public void run() {
				SharedPreferences sp = mContext.getSharedPreferences("shared_prefs",
				        Context.MODE_PRIVATE);
				long todayDate = Calendar.getInstance().getTimeInMillis();
					if (sp.contains("last_save_date")) {
						long oneWeek = 1000 * 60 * 60 * 24 * 7;
						long diff = todayDate - sp.getLong("last_save_date", 0l);
						if (diff > oneWeek) {
							// remove all
							FileUtils.clearTempCacheDirectory();
							sp.edit().putLong("last_save_date", todayDate).apply();
						}
					} else {
						sp.edit().putLong("last_save_date", todayDate).apply();
					}
			}
		}).start();
	}

	public static void clearTempCacheDirectory() {
		File cacheDirectory = getCacheDirectory();
		if (cacheDirectory != null && cacheDirectory.exists()) {
			// Only the first entry named tempCache is deleted; the loop stops right after it.
			for (File f : cacheDirectory.listFiles()) {
				if (f.getName().equals("tempCache")) {
					deleteFile(f);
					break;
				}
			}

		}

	}

	/**
	 * Deletes the children first, because File.delete cannot remove a directory that still has
	 * contents. Null or missing files are ignored.
	 */
	public static void deleteFile(File f) {
		if (f != null && f.exists()) {
			if (f.isDirectory()) {
				File flist[] = f.listFiles();
				for (int i = flist.length - 1; i >= 0; i--) {
					deleteFile(flist[i]);
				}
				f.delete();
				Logger.d(LOG_TAG, "directory " + f.getAbsolutePath() + " deleted");
			} else {
				f.delete();
				Logger.d(LOG_TAG, "file " + f.getAbsolutePath() + " deleted");
			}
		}
	}

	public static File getCacheDirectory() {
		return StorageUtils.getCacheDirectory(mContext);

	}

	/**
	 * Runs on the caller's thread. The ImageView must hold a BitmapDrawable, or the cast throws.
	 * The URI is worked out from the format before the bitmap is saved, and it points to the file
	 * that saveBitmap writes.
	 */
	public static void shareImage(final Activity activity, ImageView imageView,  String imageFormatJPEG) {
		Bitmap bmp = ((BitmapDrawable) imageView.getDrawable()).getBitmap();

		Uri uri = BitmapUtils.getSavedBitmapURI(activity, imageFormatJPEG);

		if (bmp != null) {
			BitmapUtils.saveBitmap(activity, bmp , imageFormatJPEG);
		}
		startShareIntent(activity, uri);
	}

	private static void startShareIntent(final Activity activity, Uri uri) {
		Intent sharingIntent = new Intent(android.content.Intent.ACTION_SEND);

		sharingIntent.putExtra(Intent.EXTRA_STREAM, uri);

		sharingIntent.setType("image/jpg");

		activity.startActivity(sharingIntent);
	}

	/**
	 * Downloads, saves and resolves the URI on a worker thread. On success, onRequestCompleted is
	 * called on the UI thread just before the share intent starts. Any exception leads to
	 * onFailed("") on the UI thread instead.
	 */
	public static void shareImage(final Activity activity, final String url, final String imageFormat,
	        final OnRequestCompletedListener listener) {
		Thread thread = new Thread(new Runnable() {

			@Override
			public void run() {
				try {
					Bitmap bmp = BitmapUtils.getBitmapFromURL(url);
					BitmapUtils.saveBitmap(activity, bmp,  imageFormat);
					final Uri uri = BitmapUtils.getSavedBitmapURI(activity,  imageFormat);
					activity.runOnUiThread(new Runnable() {

						@Override
						public void run() {
							if (listener != null)
								listener.onRequestCompleted();
							startShareIntent(activity, uri);
						}
					});

				} catch (Exception e) {
					Logger.e(LOG_TAG, "failed to share image, " + e.getMessage());
					// This callback runs on the UI thread, like the success path.
					activity.runOnUiThread(new Runnable() {

						@Override
						public void run() {
							if (listener != null)
								listener.onFailed("");
						}
					});
				}

			}
		});

		thread.start();

	}

	/**
	 * Shares the disk-cached file straight away if there is one. Otherwise it calls
	 * onStartedDownload, then loads the image synchronously with disk caching on, so the file is
	 * in the disk cache and can be looked up again. A failed load, which returns a null bitmap, or
	 * an exception leads to onFailed("").
	 */
	public static void shareImageFromCacheIfPossible(final Activity activity, final String url, final String imageName,
	        final OnShareRequestCompletedListener listener) {
		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				try {

					File file = ImageLoader.getInstance().getDiskCache().get(url);

					if (file != null) {
						shareFromImageLoader(file, imageName);
					} else {
						activity.runOnUiThread(new Runnable() {

							@Override
							public void run() {
								if (listener != null)
									listener.onStartedDownload();
							}
						});

						DisplayImageOptions options = new DisplayImageOptions.Builder().cacheInMemory(true)
						        .cacheOnDisk(true).build();
						
						Bitmap bmp = ImageLoader.getInstance().loadImageSync(url, options);
						if (bmp != null) {
							File f2 = ImageLoader.getInstance().getDiskCache().get(url);
							if (f2 != null) {
								shareFromImageLoader(f2, imageName);
							}
						} else {
							activity.runOnUiThread(new Runnable() {

								@Override
								public void run() {
									if (listener != null)
										listener.onFailed("");
								}
							});
						}

					}
				} catch (Exception e) {
					Logger.e(LOG_TAG, "failed to share image for url = , " + url, e);
					activity.runOnUiThread(new Runnable() {

						@Override
						public void run() {
							if (listener != null)
								listener.onFailed("");
						}
					});
				}

			}

			// Copies the cache file to a file with the given name in the same directory. For
			// example, "/cache/abc" with the name "pic.jpg" becomes "/cache/pic.jpg". A path with
			// no '/' gives index 0 and so "/pic.jpg".
			public void shareFromImageLoader(File file, String name) {
				String path = file.getAbsolutePath();
				int index = path.lastIndexOf('/');
				if (index < 0) {
					index = 0;
				}
				path = path.substring(0, index);

				path += "/" + name;
				File f3 = new File(path);
				if (f3 != null) {

					copy(file, f3);

					final Uri finalUri = Uri.fromFile(f3);
					if (finalUri != null) {
						activity.runOnUiThread(new Runnable() {

							@Override
							public void run() {
								if (listener != null)
									listener.onRequestCompleted();
								startShareIntent(activity, finalUri);
							}
						});

					}

				}
			}
		});

		thread.start();
	}

	/**
	 * Copies the whole source with a single FileChannel transferTo call. Errors are logged and not
	 * rethrown, and each stream is closed in finally only if it was opened.
	 */
	private static void copy(File source, File target) {

		FileInputStream fileInputStream = null;
		FileOutputStream fileOutputStream = null;
		try {
			fileInputStream = new FileInputStream(source);
			fileOutputStream = new FileOutputStream(target);
			FileChannel in = fileInputStream.getChannel();
			FileChannel out = fileOutputStream.getChannel();

			in.transferTo(0, in.size(), out);

		} catch (Exception e) {
			Logger.e(LOG_TAG, "error copying from cache");
		} finally {
			try {
				if (fileInputStream != null)
					fileInputStream.close();
				if (fileOutputStream != null)
					fileOutputStream.close();
			} catch (Exception e) {
				Logger.e(LOG_TAG, "error closing streams in copy from cache");
			}

		}
	}

}
