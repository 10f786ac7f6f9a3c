/*
 * Reasons a download fails, sent as a Serializable broadcast extra; toString returns the exact
 * constant name.
 */
package com.zentetor.consumer.fx.utils.download;

import java.io.Serializable;

public enum DownloadError implements Serializable {
    DOWNLOAD_ERROR_FILE_DOES_NOT_EXIST,
    DOWNLOAD_ERROR_NOT_ENOUGH_SPACE;

    public String toString() {
        return name();
    }
}
