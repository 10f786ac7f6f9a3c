/*
 * Reports the free bytes available to the app on primary external storage, read with StatFs.
 */
package com.zentetor.consumer.fx.utils.download;

import android.os.Environment;
import android.os.StatFs;

class AvailableSpaceUtils {

    static long getExternalAvailableSpaceInBytes() {
        StatFs stat = new StatFs(Environment.getExternalStorageDirectory().getPath());
        return stat.getAvailableBytes();
    }
}
