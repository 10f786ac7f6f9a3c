/*
 * Builds and posts an auto-cancelling notification that shows the given message, whose tap starts
 * the given intent as a service through a PendingIntent.
 */
package com.zentetor.consumer.fx.utils.gcm;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;

import com.zentetor.consumer.fx.R;
import com.zentetor.consumer.fx.application.FlirFxApplication;

import java.util.Calendar;

public class NotificationSender {

  public static void sendNotification(Intent intent, String message) {
    Context context = FlirFxApplication.getContext();

    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

    NotificationManager mNotificationManager = (NotificationManager) context
        .getSystemService(Context.NOTIFICATION_SERVICE);
    NotificationCompat.Builder mBuilder =
        new NotificationCompat.Builder(context)
            .setSmallIcon(R.drawable.ic_launcher)
            .setContentTitle(context.getString(R.string.notification_title))
            .setStyle(new NotificationCompat.BigTextStyle().bigText(message))
            .setContentText(message);

    // The current time masked to its low 28 bits gives a positive int request code; with
    // FLAG_UPDATE_CURRENT, only a PendingIntent with the same code would have its extras replaced.
    int mNotificationId = (int) (System.currentTimeMillis() & 0xfffffffL);

    PendingIntent contentIntent =
        PendingIntent.getService(context, mNotificationId, intent, PendingIntent.FLAG_UPDATE_CURRENT);

    mBuilder.setContentIntent(contentIntent);

    Notification notification = mBuilder.build();
    notification.flags = Notification.FLAG_AUTO_CANCEL;

    // The notification id is the current time cut to an int, so posts made in different
    // milliseconds get different ids and earlier notifications stay visible.
    mNotificationManager.notify((int) Calendar.getInstance().getTimeInMillis(), notification);
  }
}
