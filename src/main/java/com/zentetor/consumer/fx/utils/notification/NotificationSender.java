/*
 * Posts a status-bar notification from the application context in two forms. One has the app's
 * fixed title and, when tapped, starts the intent as a service; the other takes a caller-supplied
 * title and, when an intent is given, opens it as an activity on tap. Both show the body as the
 * collapsed text and as the expanded big text. Each post gets a fresh id, so notifications pile up
 * rather than replacing one another.
 */
package com.zentetor.consumer.fx.utils.notification;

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

	public static void sendNotification(Intent intent, String body) {
		Context context = FlirFxApplication.getContext();
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        NotificationManager myNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(context).setSmallIcon(R.drawable.ic_stat_notification)
                .setContentTitle(context.getString(R.string.notification_title))
                .setStyle(new NotificationCompat.BigTextStyle().bigText(body))
                .setContentText(body);

        // The low 28 bits of the clock give a non-negative request code; FLAG_UPDATE_CURRENT only
        // matters if two calls land on the same code.
        int id = (int) (System.currentTimeMillis() & 0xFFFFFFF);
        PendingIntent pendingIntent = PendingIntent.getService(context, id, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        builder.setContentIntent(pendingIntent);
		Notification notification = builder.build();
		// Assigning rather than OR-ing replaces any flags the builder set with auto-cancel alone,
		// so a tap dismisses the notification.
		notification.flags = Notification.FLAG_AUTO_CANCEL;

		long notificationID = Calendar.getInstance().getTimeInMillis();
        // The cast keeps the low 32 bits of the millisecond time, so calls in different
        // milliseconds post separate notifications.
        myNotificationManager.notify((int)notificationID, notification);
	}

	public static void sendNotification(Intent intent, String title, String body) {
        Context context = FlirFxApplication.getContext();
        NotificationManager myNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(context).setSmallIcon(R.drawable.ic_stat_notification)
                .setContentTitle(title)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(body))
                .setAutoCancel(true)
                .setContentText(body);
        int id = (int) (System.currentTimeMillis() & 0xFFFFFFF);
        // A null intent yields a notification with no tap action.
        if (intent != null) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            PendingIntent pendingIntent = PendingIntent.getActivity(context, id, intent, PendingIntent.FLAG_UPDATE_CURRENT);
            builder.setContentIntent(pendingIntent);
        }
        Notification notification = builder.build();
        notification.flags = Notification.FLAG_AUTO_CANCEL;

        long notificationID = Calendar.getInstance().getTimeInMillis();
        myNotificationManager.notify((int)notificationID, notification);
    }

}
