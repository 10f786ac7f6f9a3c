/*
 * States a download reports through status broadcasts; toString returns the constant's name, so
 * logs and string comparisons see the exact identifier.
 */
package com.zentetor.consumer.fx.utils.download;

import java.io.Serializable;

public enum DownloadStatus implements Serializable {
    DOWNLOAD_MODEL_STATUS_CREATED,
    DOWNLOAD_MODEL_STATUS_IN_PROGRESS,
    DOWNLOAD_MODEL_STATUS_INTERRUPTED,
    DOWNLOAD_MODEL_STATUS_PAUSED_BY_USER,
    DOWNLOAD_MODEL_STATUS_COMPLETED;

    public String toString() {
        return name();
    }
}
