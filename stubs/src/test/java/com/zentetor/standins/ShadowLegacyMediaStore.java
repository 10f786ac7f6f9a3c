package com.zentetor.standins;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.net.Uri;
import android.provider.MediaStore;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowContentResolver;

/**
 * Host detail, as a device does it for an app that targets SDK 25: the media store takes a new
 * file's row with its path (_data). The host's media provider refuses any _data, so here the row
 * is stored without it.
 */
@Implements(ContentResolver.class)
public class ShadowLegacyMediaStore extends ShadowContentResolver {

    @Implementation
    @Override
    protected Uri insert(Uri uri, ContentValues values) {
        if (MediaStore.AUTHORITY.equals(uri.getAuthority()) && values != null && values.containsKey(MediaStore.MediaColumns.DATA)) {
            values = new ContentValues(values);
            values.remove(MediaStore.MediaColumns.DATA);
        }
        return super.insert(uri, values);
    }
}
