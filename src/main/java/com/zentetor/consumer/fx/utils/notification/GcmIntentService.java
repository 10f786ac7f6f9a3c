/*
 * Turns an incoming Google Cloud Messaging intent into a notification, with the "from" sender ID
 * choosing the path. For GCM.FLIR_SENDER_ID, the "custom" JSON is parsed into PushData,
 * createIntent copies its fields onto an intent for HandleNotificationService, and that intent is
 * posted with the "message" text. For GCM.PANDA_PEEPER_SENDER_ID, the URL-encoded title and
 * message are decoded and posted with an intent for CameraListActivity. After the branching, the
 * wake lock held for the intent is released.
 */
package com.zentetor.consumer.fx.utils.notification;

import android.app.IntentService;
import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;

import com.zentetor.consumer.fx.activities.CameraListActivity;
import com.zentetor.consumer.fx.utils.GoogleAnalyticsTracker;
import com.zentetor.consumer.fx.utils.Logger;
import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

public class GcmIntentService extends IntentService {

    private static final String LOG_TAG = "GcmIntentService";

    /**
     * Gson fills each field from the JSON key named in its SerializedName annotation and ignores
     * keys not listed.
     */
    public class PushData implements Serializable {

        @SerializedName("event_type")
        private String mTrigger;

        @SerializedName("channel_id")
        private String mChannelId;

        @SerializedName("device_id")
        private String mDeviceId;

        @SerializedName("time")
        private String mTime;

        @SerializedName("brief_id")
        private String mSynopsisId;

        /**
         * Converts the raw event_type code through PushTrigger.fromString. Any exception, such as
         * a missing event_type leaving mTrigger null, becomes a null result, so callers must
         * accept a null trigger.
         */
        public PushTrigger getTrigger() {

            try {
                return PushTrigger.fromString(mTrigger);

            } catch (Exception e) {
                return null;
            }
        }

        public String getChannelId() {
            return mChannelId;
        }

        public String getDeviceId() {
            return mDeviceId;
        }

        public String getTime() {
            return mTime;
        }

        public String getSynopsisId() {
            return mSynopsisId;
        }

        @Override
        public String toString() {
            // Logs the raw code rather than the parsed trigger, so an unrecognised code stays
            // visible.
            return String.format("PushData{eventType:%s, device_id: %s, " +
                    "channel_id:%s, time:%s, brief_id:%s}", mTrigger, mDeviceId,
                    mChannelId, mTime, mSynopsisId);
        }
    }


    public GcmIntentService() {
        super("GcmIntentService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {

        GoogleAnalyticsTracker.sendEvent("General AppEvent", "Received Push");

        Bundle extras = intent.getExtras();
        GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(this);
        // The getMessageType() intent parameter must be the intent you received
        // in your BroadcastReceiver.
        String messageType = gcm.getMessageType(intent);

        // A push with no extras is skipped, but it still reaches the wake lock release below.
        if (!extras.isEmpty()) {
            // has effect of unparcelling Bundle
            // check if it is a gcm message

            if (GoogleCloudMessaging.MESSAGE_TYPE_MESSAGE.equals(messageType)) {

                Logger.d(LOG_TAG, "Completed work @ " + SystemClock.elapsedRealtime());
                Logger.d(LOG_TAG, "Received: " + extras.toString());

                String sender = intent.getExtras().getString("from");

                // Only an exact match with a sender ID constant chooses a branch. Any other sender
                // posts nothing.
                if (GCM.FLIR_SENDER_ID.equals(sender)) {
                    String message = extras.getString("message");
                    String custom = extras.getString("custom");
                    Logger.d(LOG_TAG, String.format("onHandleIntent(): Recieved Push: message:%s, custom:%s.", message, custom));
                    // Both extras must be present and non-empty. Otherwise only an error is
                    // logged.
                    if (null != message && null != custom && !message.isEmpty() && !custom.isEmpty()) {
                        try {
                            // parse the json
                            Gson gson = new Gson();
                            // Example: custom {"event_type":"m","device_id":"d1"} yields trigger
                            // MOTION, device id "d1" and the other fields null.
                            PushData pushData = gson.fromJson(custom, PushData.class);

                            Logger.d(LOG_TAG, "onHandleIntent(): Received Notification: " + pushData.toString());

                            // build the intent with the needed information
                            Intent intentToOpen = createIntent(pushData);

                            // send the data to be shown to the user
                            NotificationSender.sendNotification(intentToOpen, message);
                            Logger.d(LOG_TAG, "onHandleIntent(): notification sent");

                        } catch (Exception e) {
                            // Malformed JSON and failures while building or posting the
                            // notification end here, so the wake lock is still released.
                            Logger.e(LOG_TAG, "failed sending notification, " + e.getMessage());
                        }
                    } else {
                        Logger.e(LOG_TAG, "error reading 'message' or 'custom' from extras");
                    }
                } else if (GCM.PANDA_PEEPER_SENDER_ID.equals(sender)) {

                    Intent intentToOpen = new Intent(this, CameraListActivity.class);
                    String message = extras.getString("message");
                    String title = extras.getString("title");

                    try {

                        // Decoding turns "+" and percent escapes back into text, for example
                        // "Hi%2C+there" becomes "Hi, there". A missing extra stays null.
                        message = message != null ? URLDecoder.decode(message, "UTF-8") : null;
                        title = title != null ? URLDecoder.decode(title, "UTF-8") : null;

                    } catch (UnsupportedEncodingException e) {
                        Logger.e(LOG_TAG, "error decoding marketing push");
                    }

                    NotificationSender.sendNotification(intentToOpen, title,  message);
                }
            }
        }

        // Release the wake lock provided by the WakefulBroadcastReceiver.
        GcmBroadcastReceiver.completeWakefulIntent(intent);
    }

    /**
     * Creates an Intent for HandleNotificationService and fill it with Extras.
     *
     * @return intent for HandleNotificationService
     */
    private Intent createIntent(PushData pushData) {

        // The extras keys are the constants HandleNotificationService reads back, so both classes
        // must agree on them.
        Intent intent = new Intent(this, HandleNotificationService.class);

        intent.putExtra(HandleNotificationService.EXTRA_DEVICE_ID, pushData.getDeviceId());
        intent.putExtra(HandleNotificationService.EXTRA_CHANNEL_ID, pushData.getChannelId());
        // The trigger travels as a Serializable enum. It is null when the code was not recognised,
        // and HandleNotificationService then opens the camera list.
        intent.putExtra(HandleNotificationService.EXTRA_TRIGGER, pushData.getTrigger());
        intent.putExtra(HandleNotificationService.EXTRA_TIME, pushData.getTime());
        intent.putExtra(HandleNotificationService.EXTRA_SYNOPSIS_ID, pushData.getSynopsisId());

        return intent;
    }

    /**
     * fromString never returns TIME_LAPSE or RECAP_24_HOURS_AFTER_FIRST_CAMERA. Those reach
     * HandleNotificationService only when a sender puts the enum on the intent directly.
     */
    public enum PushTrigger implements Serializable {

        // Real triggers
        RECAP,
        MOTION,
        AUDIO,
        HUMIDITY,
        TEMPERATURE,
        LOW_BATTERY,
        DISCONNECTED,
        TIME_LAPSE,
        // Fake triggers for demo
        RECAP_24_HOURS_AFTER_FIRST_CAMERA;

        /**
         * Matching is exact and case-sensitive: "m" gives MOTION, but "M" or "motion" gives null
         * after logging. A null argument throws, and getTrigger catches that.
         */
        public static PushTrigger fromString(String s) {

            PushTrigger result = null;

            // real data
            if (s.equals("m")) {
                result = MOTION;
            } else if (s.equals("a")) {
                result = AUDIO;
            } else if (s.equals("h")) {
                result = HUMIDITY;
            } else if (s.equals("t")) {
                result = TEMPERATURE;
            } else if (s.equals("p")) {
                result = LOW_BATTERY;
            } else if (s.equals("d")) {
                result = DISCONNECTED;
            } else if (s.equals("s")) {
                result = RECAP;
            }
            if (result == null) {
                Logger.e(LOG_TAG, "parsing Error: push mTrigger is unidentified.");
            }

            return result;
        }
    }
}
