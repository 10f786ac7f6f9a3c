package com.zentetor.consumer.fx.utils;

import android.content.Context;

import java.io.File;

/**
 * Clears what the app stored on the device (files, caches, databases, preferences), as on log-out.
 */
public class ClearAllDataUtil {

    public static void clearApplicationData(Context context) {
        File appFolder = context.getFilesDir().getParentFile();
        // Preferences are cleared through their editors too, since the process keeps them loaded.
        String[] preferences = new File(appFolder, "shared_prefs").list();
        for (int index = 0; preferences != null && index < preferences.length; index++) {
            if (preferences[index].endsWith(".xml")) {
                // Drops the 4-character ".xml": "settings.xml" gives the preferences name
                // "settings".
                String name = preferences[index].substring(0, preferences[index].length() - 4);
                context.getSharedPreferences(name, Context.MODE_PRIVATE).edit().clear().commit();
            }
        }
        String[] children = appFolder.list();
        if (children == null) {
            return;
        }
        for (String child : children) {
            // The lib folder holds the app's native libraries, so it stays in place.
            if (!child.equals("lib")) {
                delete(new File(appFolder, child));
            }
        }
    }

    /**
     * Children go first, since File.delete fails on a folder that is not empty; listFiles gives
     * null for a plain file.
     */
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
