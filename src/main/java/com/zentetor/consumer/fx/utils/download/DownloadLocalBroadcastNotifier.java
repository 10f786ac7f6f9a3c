/*
 * Builds intents for LocalBroadcastManager that tell receivers in the same process about a
 * download, using one action string per kind of event. Each intent carries the ticket id under
 * TICKET_ID. Receivers register for the UPDATE_* actions and read the extras with the key
 * constants. Status and error enums travel as Serializable extras.
 */
package com.zentetor.consumer.fx.utils.download;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.zentetor.consumer.fx.utils.Logger;

public abstract class DownloadLocalBroadcastNotifier {

    private static final String LOG_TAG = DownloadLocalBroadcastNotifier.class.getSimpleName();

    /**
     * Action strings; a receiver's IntentFilter has to use these exact values.
     */
    public static final String UPDATE_DOWNLOAD_STATUS = "update_download_status";
    public static final String UPDATE_DOWNLOAD_PROGRESS = "update_download_progress";
    public static final String UPDATE_HEADER_READY = "update_header_ready";
    public static final String UPDATE_DOWNLOAD_ERROR = "update_download_error";

    /**
     * Extra keys; a receiver reads each value with the getter that matches the type put here.
     */
    public static final String DOWNLOAD_STATUS = "download_status";
    public static final String PROGRESS = "progress";
    public static final String TOTAL_BYTES = "total_bytes";
    public static final String DOWNLOAD_ERROR = "download_error";

    public static final String TICKET_ID = "ticket_id";

    /**
     * Protected so subclasses such as DownloadRunnable can call it without qualification; the
     * status arrives as a Serializable extra under DOWNLOAD_STATUS.
     */
    protected static void sendDownloadStatusUpdate(DownloadStatus downloadStatus, Context context, int ticketId) {
        Logger.i(LOG_TAG, "sendDownloadStatusUpdate broadcast CALLED for ticket id " + ticketId);
        Intent intent = new Intent(UPDATE_DOWNLOAD_STATUS);
        intent.putExtra(TICKET_ID, ticketId);
        intent.putExtra(DOWNLOAD_STATUS, downloadStatus);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    /**
     * Progress is a double percentage from 0 to 100 and totalBytes is a long, so receivers must
     * use getDoubleExtra and getLongExtra to read them back.
     */
    public static void sendDownloadProgressUpdate(int ticketId, double progress, long totalBytes, Context context) {
        Logger.i(LOG_TAG, "sendDownloadProgressUpdate broadcast CALLED with progress = " + progress);
        Intent intent = new Intent(UPDATE_DOWNLOAD_PROGRESS);
        intent.putExtra(TICKET_ID, ticketId);
        intent.putExtra(PROGRESS, progress);
        intent.putExtra(TOTAL_BYTES, totalBytes);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    /**
     * The intent carries only the action and the ticket id, with no other extras.
     */
    public static void sendHeaderReadyUpdate(int ticketId, Context context) {
        Logger.i(LOG_TAG, "sendHeaderReadyUpdate broadcast CALLED for ticket id " + ticketId);
        Intent intent = new Intent(UPDATE_HEADER_READY);
        intent.putExtra(TICKET_ID, ticketId);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    /**
     * The error enum travels as a Serializable extra under DOWNLOAD_ERROR, next to the ticket id.
     */
    public static void sendDownloadError(int ticketId, Context context, DownloadError downloadError) {
        Logger.i(LOG_TAG, "sendDownloadError broadcast CALLED for ticket id " + ticketId);
        Intent intent = new Intent(UPDATE_DOWNLOAD_ERROR);
        intent.putExtra(TICKET_ID, ticketId);
        intent.putExtra(DOWNLOAD_ERROR, downloadError);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

}
