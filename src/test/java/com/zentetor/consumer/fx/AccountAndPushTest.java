/*
 * Robolectric tests that drive the app's push services, settings fragment and launcher flow end to
 * end: logging out after push registration, turning a tapped push into the camera's screen, and
 * leaving settings while logs are being zipped. Each test calls StandIns.camera and
 * StandIns.connectedCamera with the id that tapPush later puts into its push. tapPush passes a
 * receive broadcast through GcmBroadcastReceiver, GcmIntentService and HandleNotificationService,
 * running each service by hand, and returns the activity the tap starts. That activity depends on
 * the LoginManager state the test has reached, so tapPush must come after the login or logout
 * steps it is meant to observe.
 */
package com.zentetor.consumer.fx;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.nostra13.universalimageloader.utils.StorageUtils;
import com.zentetor.consumer.fx.activities.CameraListActivity;
import com.zentetor.consumer.fx.activities.MainActivity;
import com.zentetor.consumer.fx.fragments.AppSettingsFragment;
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
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.Callable;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AccountAndPushTest {

    @Test
    public void theLoggedInAppRegistersForPushAndLoggingOutForgetsTheUser() {
        StandIns.camera(StandIns.CAMERA_ID, "porch");
        StandIns.connectedCamera(StandIns.CAMERA_ID);
        // A user must already exist before the camera list starts; the last asserts of this test
        // rely on this becoming false after logout.
        assertTrue(LoginManager.getInstance().isUserExist());
        CameraListActivity list = Robolectric.buildActivity(CameraListActivity.class).setup().get();
        // The push token reaches the cloud, and the app's events their server.
        StandIns.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return StandIns.cloud().getPushRecipient(StandIns.USER) != null && !StandIns.content().getEventBatches().isEmpty();
            }
        }, 30);
        // Analytics hears of it without the user's name.
        StandIns.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ShadowLog.getLogsForTag("Tracker").toString().contains("Registered For Push");
            }
        });
        // Checked only after the push log line has appeared, so the missing user name is tested
        // against the event that was really logged, not against an empty log.
        assertFalse(ShadowLog.getLogsForTag("Tracker").toString().contains("label=" + StandIns.USER));

        // commitNow puts the settings fragment in place at once, so its logout view exists when
        // findViewById runs; a plain commit is only queued and the lookup would find nothing yet.
        list.getSupportFragmentManager().beginTransaction()
                .replace(R.id.container, new AppSettingsFragment()).commitNow();
        list.findViewById(R.id.app_settings_logout).performClick();

        // Logout is seen as the next activity the list started, which must be the launcher, with
        // the stored user gone.
        Intent next = shadowOf(list).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertFalse(LoginManager.getInstance().isUserExist());
        // A push tapped now opens the launcher, to log in first.
        assertEquals(MainActivity.class.getName(), tapPush().getComponent().getClassName());
    }

    @Test
    public void aPushMessageForACameraOpensThatCamerasScreen() {
        StandIns.camera(StandIns.CAMERA_ID, "porch");
        StandIns.connectedCamera(StandIns.CAMERA_ID);
        // The camera list logs the stored user in.
        Robolectric.buildActivity(CameraListActivity.class).setup();
        // The push is tapped only after login completes, since the screen a tap opens depends on
        // the login state, as the first test shows.
        StandIns.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return LoginManager.getInstance().isLoggedIn();
            }
        });

        Intent screen = tapPush();
        assertEquals(ClassLoader.getVideoScreenClass().getName(), screen.getComponent().getClassName());
        // The camera id arrives as the camera_extra string, taken from the device_id in the push's
        // custom JSON.
        assertEquals(StandIns.CAMERA_ID, screen.getStringExtra("camera_extra"));
    }

    @Test
    public void logsZippedWhileTheUserLeavesTheSettingsStartNoMail() throws Exception {
        StandIns.camera(StandIns.CAMERA_ID, "porch");
        StandIns.connectedCamera(StandIns.CAMERA_ID);
        CameraListActivity list = Robolectric.buildActivity(CameraListActivity.class).setup().get();
        AppSettingsFragment settings = new AppSettingsFragment();
        list.getSupportFragmentManager().beginTransaction().replace(R.id.container, settings).commitNow();
        // A log file is written into the cache's tempCache folder first, so the send-logs click
        // has something to zip.
        File logs = new File(StorageUtils.getCacheDirectory(list.getApplicationContext()), "tempCache");
        logs.mkdirs();
        Files.write(new File(logs, "flir_first_logs.txt").toPath(), "started".getBytes());

        list.findViewById(R.id.app_settings_send_logs).performClick();
        // The fragment is removed right after the click, while the zip may still be running; the
        // test then expects no mail intent once the user has left.
        list.getSupportFragmentManager().beginTransaction().remove(settings).commitNow();
        StandIns.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The latest dialog is the one the click showed; the wait ends when it is
                // dismissed, which marks the end of the zip step.
                return !ShadowDialog.getLatestDialog().isShowing();
            }
        });
        // Null means the list started no activity at all, so no mail screen followed the zip.
        assertNull(shadowOf(list).getNextStartedActivity());
    }

    /**
     * A push for the camera arrives, shows its notification and is tapped: the screen it opens.
     */
    private static Intent tapPush() {
        Context context = RuntimeEnvironment.getApplication();
        // The intent imitates a GCM receive broadcast: from carries the app's sender id, message
        // the notification text, and custom a JSON event whose device_id is StandIns.CAMERA_ID.
        Intent push = new Intent("com.google.android.c2dm.intent.RECEIVE")
                .putExtra("from", GCM.FLIR_SENDER_ID)
                .putExtra("message", "Motion at porch")
                .putExtra("custom", "{\"event_type\":\"m\",\"device_id\":\"" + StandIns.CAMERA_ID + "\",\"channel_id\":\"1\",\"time\":\"2026-12-13T08:00:00Z\"}");
        context.sendBroadcast(push.setClass(context, GcmBroadcastReceiver.class));
        // Idling the main looper delivers the broadcast, so the receiver runs and starts its
        // service before the started-service queue is read.
        shadowOf(getMainLooper()).idle();
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        // Services started earlier in the test sit ahead in the queue; each is taken off and
        // skipped until the GcmIntentService start is reached.
        while (!GcmIntentService.class.getName().equals(started.getComponent().getClassName())) {
            started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        }
        // Robolectric does not run a started intent service's work by itself, so handleIntent runs
        // it here on the test thread.
        Robolectric.buildIntentService(GcmIntentService.class, started).create().handleIntent();

        NotificationManager notifications = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        List<Notification> shown = shadowOf(notifications).getAllNotifications();
        // Exactly one notification is expected; cancelAll then clears it so a later push starts
        // from none.
        assertEquals(1, shown.size());
        // The tap is read from the notification's PendingIntent, which must target
        // HandleNotificationService; running that service yields the activity the tap opens.
        Intent tapped = shadowOf(shown.get(0).contentIntent).getSavedIntent();
        notifications.cancelAll();
        assertEquals(HandleNotificationService.class.getName(), tapped.getComponent().getClassName());
        Robolectric.buildIntentService(HandleNotificationService.class, tapped).create().handleIntent();
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }
}
