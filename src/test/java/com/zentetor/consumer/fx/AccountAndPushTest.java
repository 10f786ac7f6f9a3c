package com.zentetor.consumer.fx;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.zentetor.consumer.fx.activities.CameraListActivity;
import com.zentetor.consumer.fx.activities.MainActivity;
import com.zentetor.consumer.fx.managers.LoginManager;
import com.zentetor.consumer.fx.managers.ClassLoader;
import com.zentetor.consumer.fx.utils.notification.GCM;
import com.zentetor.consumer.fx.utils.notification.GcmBroadcastReceiver;
import com.zentetor.consumer.fx.utils.notification.GcmIntentService;
import com.zentetor.consumer.fx.utils.notification.HandleNotificationService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AccountAndPushTest {

    @Test
    public void loggingOutReturnsToTheLauncherAndForgetsTheUser() {
        StandIns.camera(StandIns.CAMERA_ID, "porch");
        StandIns.connectedCamera(StandIns.CAMERA_ID);
        assertTrue(LoginManager.getInstance().isUserExist());
        CameraListActivity list = Robolectric.buildActivity(CameraListActivity.class).setup().get();
        list.getSupportFragmentManager().beginTransaction()
                .replace(R.id.container, new com.zentetor.consumer.fx.fragments.AppSettingsFragment()).commitNow();
        list.findViewById(R.id.app_settings_logout).performClick();

        Intent next = shadowOf(list).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertFalse(LoginManager.getInstance().isUserExist());
    }

    @Test
    @SuppressWarnings("unchecked")
    public void aPushMessageForACameraOpensThatCamerasScreen() {
        StandIns.camera(StandIns.CAMERA_ID, "porch");
        StandIns.connectedCamera(StandIns.CAMERA_ID);
        Context context = RuntimeEnvironment.getApplication();
        Intent push = new Intent("com.google.android.c2dm.intent.RECEIVE")
                .putExtra("from", GCM.FLIR_SENDER_ID)
                .putExtra("message", "Motion at porch")
                .putExtra("custom", "{\"event_type\":\"m\",\"device_id\":\"" + StandIns.CAMERA_ID + "\",\"channel_id\":\"1\",\"time\":\"2026-12-13T08:00:00Z\"}");
        context.sendBroadcast(push.setClass(context, GcmBroadcastReceiver.class));
        shadowOf(getMainLooper()).idle();
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        while (!GcmIntentService.class.getName().equals(started.getComponent().getClassName())) {
            started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        }
        Robolectric.buildIntentService(GcmIntentService.class, started).create().handleIntent();

        List<Notification> shown = shadowOf((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
        assertEquals(1, shown.size());
        Intent tapped = shadowOf(shown.get(0).contentIntent).getSavedIntent();
        assertEquals(HandleNotificationService.class.getName(), tapped.getComponent().getClassName());
        Robolectric.buildIntentService(HandleNotificationService.class, tapped).create().handleIntent();

        // Logged in, the camera's screen opens; otherwise the launcher opens with it to follow the login.
        Intent screen = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        if (screen.getComponent().getClassName().equals(MainActivity.class.getName())) {
            ArrayList<Intent> afterLogin = (ArrayList<Intent>) screen.getSerializableExtra("intentExtra");
            screen = afterLogin.get(afterLogin.size() - 1);
        }
        assertEquals(ClassLoader.getVideoScreenClass().getName(), screen.getComponent().getClassName());
        assertEquals(StandIns.CAMERA_ID, screen.getStringExtra("camera_extra"));
    }
}
