/*
 * Checks through PackageManager whether the app's own package holds each permission in a list.
 */
package com.dalrenix.sdk;

import android.content.Context;
import android.content.pm.PackageManager;

import java.util.ArrayList;

/**
 * A helper that manage the AndroidManifest permissions problems.
 *
 */
public class ManifestHelper {

    private static final String LOG_TAG = ManifestHelper.class.getSimpleName();

    public static boolean arePermissionGranted(Context context, ArrayList<String> requiredPermissions) {
        boolean result = true;
        PackageManager packageManager = context.getPackageManager();
        String packageName = context.getPackageName();
        int resultCode;
        // Keeps checking after a failure so every missing permission is logged; an empty list
        // returns true.
        for (String permission : requiredPermissions) {
            resultCode = packageManager.checkPermission(permission, packageName);
            if (resultCode != PackageManager.PERMISSION_GRANTED) {
                LogPP.e(LOG_TAG, "Missing permission : " + permission);
                result = false;
            }
        }
        return result;
    }
}
