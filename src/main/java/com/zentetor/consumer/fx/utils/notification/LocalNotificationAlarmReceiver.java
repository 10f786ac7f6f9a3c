/*
 * Handles a broadcast by posting the demo recap notification. It copies the device id onto an
 * intent for HandleNotificationService, marks that intent as a demo with the
 * RECAP_24_HOURS_AFTER_FIRST_CAMERA trigger, and shows the fixed demo_recap_notification_text
 * string.
 */
package com.zentetor.consumer.fx.utils.notification;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.zentetor.consumer.fx.R;
import com.zentetor.consumer.fx.utils.notification.GcmIntentService.PushTrigger;

public class LocalNotificationAlarmReceiver extends BroadcastReceiver {
	
	@Override
	public void onReceive(Context context, Intent intent)
	{
		String notificationText = context.getString(R.string.demo_recap_notification_text);
		String deviceId = intent.getStringExtra(HandleNotificationService.EXTRA_DEVICE_ID);

		Intent notificationIntent = new Intent(context, HandleNotificationService.class);
		notificationIntent.putExtra(HandleNotificationService.EXTRA_DEVICE_ID, deviceId);					
		notificationIntent.putExtra(HandleNotificationService.EXTRA_DEMO, true);
		// The enum is set directly because PushTrigger.fromString has no code for this trigger.
		notificationIntent.putExtra(HandleNotificationService.EXTRA_TRIGGER, PushTrigger.RECAP_24_HOURS_AFTER_FIRST_CAMERA);		

		NotificationSender.sendNotification(notificationIntent, notificationText);
	}
}
