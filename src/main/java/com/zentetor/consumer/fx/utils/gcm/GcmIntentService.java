/*
 * Handles push messages delivered through Google Cloud Messaging on a background worker thread. It
 * accepts only regular data messages, reads the "message" text and the JSON "custom" payload,
 * parses the payload with Gson into PushData, and posts a notification whose tap starts
 * HandleNotificationService with the payload fields as extras. When handling ends, including the
 * early return on a bad payload, the intent is handed to
 * GcmBroadcastReceiver.completeWakefulIntent.
 */
package com.zentetor.consumer.fx.utils.gcm;

import android.app.IntentService;
import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;

import com.zentetor.consumer.fx.utils.GoogleAnalyticsTracker;
import com.zentetor.consumer.fx.utils.Logger;
import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class GcmIntentService extends IntentService {
  private static final String LOG_TAG = GcmIntentService.class.getSimpleName();

  /**
   * Kinds of event a push can report; the payload carries them as single-letter codes that
   * fromString maps.
   */
  public enum PushTrigger implements Serializable {
    SYNOPSIS,
    MOTION,
    AUDIO,
    HUMIDITY,
    TEMPERATURE,
    LOW_BATTERY,
    DISCONNECTED,
    TIME_LAPSE;

    /**
     * For example "m" gives MOTION and "p" gives LOW_BATTERY; any other code is logged and yields
     * null, and TIME_LAPSE has no code in this mapping.
     */
    public static PushTrigger fromString(String triggerString) {
      PushTrigger trigger = null;

      if (triggerString.equals("m")) trigger = MOTION;
      else if (triggerString.equals("a")) trigger = AUDIO;
      else if (triggerString.equals("h")) trigger = HUMIDITY;
      else if (triggerString.equals("t")) trigger = TEMPERATURE;
      else if (triggerString.equals("p")) trigger = LOW_BATTERY;
      else if (triggerString.equals("d")) trigger = DISCONNECTED;
      else if (triggerString.equals("s")) trigger = SYNOPSIS;

      if (trigger == null) {
        Logger.e(LOG_TAG, "parsing Error: push mTrigger is unidentified.");
      }

      return trigger;
    }
  }

  /**
   * Gson target for the "custom" JSON; each SerializedName ties a snake_case key such as
   * "device_id" to its field, so a payload like {"event_type":"a"} fills mTrigger with "a".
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
     * The raw code is parsed again on every call, so an unknown code logs an error each time it is
     * read.
     */
    public PushTrigger getTrigger() {
      return PushTrigger.fromString(mTrigger);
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
      return String.format("PushData{eventType:%s, device_id: %s, channel_id:%s, time:%s, brief_id:%s}", mTrigger,
          mDeviceId, mChannelId, mTime, mSynopsisId);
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
    // The message type tells ordinary data messages apart from other notices, and only
    // MESSAGE_TYPE_MESSAGE is processed below.
    String messageType = gcm.getMessageType(intent);

    if (!extras.isEmpty()) {
      if (GoogleCloudMessaging.MESSAGE_TYPE_MESSAGE.equals(messageType)) {
        Logger.d(LOG_TAG, "Completed work @ " + SystemClock.elapsedRealtime());
        Logger.d(LOG_TAG, "Received: " + extras.toString());

        String message = extras.getString("message");
        String custom = extras.getString("custom");
        Logger.d(LOG_TAG, String.format("onHandleIntent(): Recieved Push: message:%s, custom:%s.", message, custom));

        // Both extras must be present and non-empty; otherwise the error is logged and control
        // falls through to the completion call at the end.
        if (message == null || custom == null || message.isEmpty() || custom.isEmpty()) {
          Logger.e(LOG_TAG, "error reading 'message' or 'custom' from extras");
        } else {
          try {
            Gson gson = new Gson();
            PushData pushData = gson.fromJson(custom, PushData.class);

            // An unparsed payload or an unknown event code stops here, so completeWakefulIntent is
            // called before returning because the final call is skipped.
            if (pushData == null || pushData.getTrigger() == null) {
              Logger.e(LOG_TAG, "parsing error.");
              GcmBroadcastReceiver.completeWakefulIntent(intent);
              return;
            }

            Logger.d(LOG_TAG, "onHandleIntent(): Received Notification: " + pushData.toString());

            // The notification shows the raw "message" text, and its tap action is the service
            // intent built from the payload.
            NotificationSender.sendNotification(createIntent(pushData), message);

            Logger.d(LOG_TAG, "onHandleIntent(): notification sent");
          } catch (Exception e) {
            Logger.e(LOG_TAG, "failed sending notification, " + e.getMessage());
          }
        }
      }
    }

    GcmBroadcastReceiver.completeWakefulIntent(intent);
  }

  /**
   * Copies the payload into extras under HandleNotificationService's keys; the trigger travels as
   * its enum name, which valueOf turns back into the constant there.
   */
  private Intent createIntent(PushData pushData) {
    Intent handleIntent = new Intent(this, HandleNotificationService.class);
    handleIntent.putExtra(HandleNotificationService.EXTRA_DEVICE_ID, pushData.getDeviceId()); // camera id
    handleIntent.putExtra(HandleNotificationService.EXTRA_CHANNEL_ID, pushData.getChannelId()); // channel id
    handleIntent.putExtra(HandleNotificationService.EXTRA_TRIGGER, pushData.getTrigger().toString());
    handleIntent.putExtra(HandleNotificationService.EXTRA_TIME, pushData.getTime());
    handleIntent.putExtra(HandleNotificationService.EXTRA_SYNOPSIS_ID, pushData.getSynopsisId());
    return handleIntent;
  }
}
