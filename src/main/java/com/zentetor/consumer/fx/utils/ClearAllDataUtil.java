package com.zentetor.consumer.fx.utils;

import android.content.Context;

import java.io.File;

/**
 * Clears what the app stored on the device (files, caches, databases, preferences), as on log-out.
 */
public class ClearAllDataUtil {

    public static void clearApplicationData(Context context) {
        File appFolder = context.getFilesDir().getParentFile();
        String[] children = appFolder.list();
        if (children == null) {
            return;
        }
        for (String child : children) {
            if (!child.equals("lib")) {
                delete(new File(appFolder, child));
            }
        }
    }

    private static void delete(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                delete(child);
            }
        }
        file.delete();
    }
}
