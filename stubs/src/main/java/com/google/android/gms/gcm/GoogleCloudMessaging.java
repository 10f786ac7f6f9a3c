package com.google.android.gms.gcm;

import android.content.Context;
import android.content.Intent;

import java.io.IOException;
import java.util.Arrays;
import java.util.UUID;

/**
 * Stand-in for Google Play services push messaging (not served here): registration gives this
 * installation a token made on the device, and messages are the intents delivered to the app's
 * push receiver.
 */
public class GoogleCloudMessaging {

    public static final String MESSAGE_TYPE_MESSAGE = "gcm";

    private static GoogleCloudMessaging sInstance;

    private final Context mContext;

    private GoogleCloudMessaging(Context context) {
        mContext = context.getApplicationContext();
    }

    public static synchronized GoogleCloudMessaging getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new GoogleCloudMessaging(context);
        }
        return sInstance;
    }

    public String register(String... senderIds) throws IOException {
        if (senderIds.length == 0) {
            throw new IOException("no sender id");
        }
        String seed = mContext.getPackageName() + Arrays.toString(senderIds);
        // The same package and sender ids always give the same token, and no network call is made.
        return UUID.nameUUIDFromBytes(seed.getBytes()).toString();
    }

    /**
     * The intent's "message_type" extra; a plain message has none.
     */
    public String getMessageType(Intent intent) {
        String type = intent.getStringExtra("message_type");
        return type == null ? MESSAGE_TYPE_MESSAGE : type;
    }
}
