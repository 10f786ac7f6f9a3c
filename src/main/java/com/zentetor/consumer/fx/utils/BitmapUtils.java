/*
 * Saves and finds bitmaps by file name in the app's external files folder, or in internal storage
 * when that folder is unavailable. getSavedBitmapURI and saveBitmap both go through getBitmapFile,
 * so the same name always gives the same file. Also decodes an image from a URL, copies a URL's
 * raw bytes to a path, and makes a bitmap of one colour.
 */
package com.zentetor.consumer.fx.utils;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Snapshots saved by name in the app's external files folder, and bitmaps fetched over HTTP.
 */
public class BitmapUtils {

    private static final String LOG_TAG = BitmapUtils.class.getSimpleName();

    /**
     * The file that saveBitmap writes under that name.
     */
    public static Uri getSavedBitmapURI(Activity activity, String fileName) {
        return Uri.fromFile(getBitmapFile(activity, fileName));
    }

    public static void saveBitmap(Activity activity, Bitmap bitmap, String fileName) {
        try {
            FileOutputStream out = new FileOutputStream(getBitmapFile(activity, fileName));
            // Always JPEG at quality 90, whatever extension the name has; failures are only
            // logged, so the caller cannot tell the save failed.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
            out.close();
        } catch (Exception e) {
            Logger.e(LOG_TAG, "failed saving bitmap " + fileName + ", " + e.getMessage());
        }
    }

    public static Bitmap getBitmapFromURL(String url) throws IOException {
        // decodeStream returns null when the data is not an image; the stream is closed in finally
        // either way.
        InputStream in = new URL(url).openStream();
        try {
            return BitmapFactory.decodeStream(in);
        } finally {
            in.close();
        }
    }

    public static Bitmap createEmptyBitmap(int width, int height, int color) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        // eraseColor fills every pixel with the ARGB colour, so 0xFF000000 gives opaque black.
        bitmap.eraseColor(color);
        return bitmap;
    }

    /**
     * @throws java.io.FileNotFoundException when the server has no such image
     */
    public static void downloadBitmapToFile(String url, String filePath) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            InputStream in = connection.getInputStream();
            OutputStream out = new FileOutputStream(filePath);
            // The bytes are copied unchanged in 8192-byte chunks; read returns -1 at the end of
            // the stream.
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
            out.close();
            in.close();
        } finally {
            // The connection is disconnected even when the copy throws.
            connection.disconnect();
        }
    }

    private static File getBitmapFile(Activity activity, String fileName) {
        File folder = activity.getExternalFilesDir(null);
        // getExternalFilesDir returns null when external storage is unavailable; the internal
        // folder is then used, and the saved URI points there too.
        if (folder == null) {
            folder = activity.getFilesDir();
        }
        return new File(folder, fileName);
    }
}
