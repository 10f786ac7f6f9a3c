package com.zentetor.standins;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Host detail, as a device with Google Play services installed does it: the services are there for
 * an app whose manifest declares the services version it was built with; without that declaration
 * the check throws, as the library does. The host has no Play services of its own.
 */
@Implements(GooglePlayServicesUtil.class)
public class ShadowPlayServices {

    @Implementation
    protected static int isGooglePlayServicesAvailable(Context context) {
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            if (info.metaData == null || info.metaData.getInt("com.google.android.gms.version") == 0) {
                throw new IllegalStateException("The manifest declares no com.google.android.gms.version");
            }
        } catch (PackageManager.NameNotFoundException e) {
            throw new IllegalStateException(e);
        }
        return ConnectionResult.SUCCESS;
    }
}
