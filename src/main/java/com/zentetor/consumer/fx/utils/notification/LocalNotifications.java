/*
 * Schedules a one-shot alarm for the same time one calendar day ahead, which broadcasts the device
 * id to LocalNotificationAlarmReceiver, then records in private preferences that this reminder is
 * pending.
 */
package com.zentetor.consumer.fx.utils.notification;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.zentetor.consumer.fx.application.FlirFxApplication;

import java.util.Calendar;

public class LocalNotifications {

    public static void scheduleDemoRecapNotification(String deviceId) {
        Calendar tomorrow = Calendar.getInstance();
        tomorrow.add(Calendar.DAY_OF_YEAR, 1);
        long time  = tomorrow.getTimeInMillis();
        // Keeps the low 28 bits of the clock, a non-negative int, so each call gets its own
        // request code and does not replace an earlier pending alarm.
        int id = (int) (System.currentTimeMillis() & 0xFFFFFFFL);
        Intent myIntent = new Intent(FlirFxApplication.getContext(), LocalNotificationAlarmReceiver.class);
        myIntent.putExtra("DEVICE_ID", deviceId);
        PendingIntent pendingIntent = PendingIntent.getBroadcast(FlirFxApplication.getContext(), id, myIntent, 0);

        AlarmManager alarmManager = (AlarmManager) FlirFxApplication.getContext().getSystemService(Context.ALARM_SERVICE);
        alarmManager.set(AlarmManager.RTC, time, pendingIntent);
        FlirFxApplication.getContext().getSharedPreferences("shared_prefs", Context.MODE_PRIVATE).edit().putBoolean("RECAP_DEMO_NOTIFICATION", true).commit();
    }
}
