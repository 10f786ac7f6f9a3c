package com.zentetor.consumer.fx;

import android.app.Activity;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.zentetor.consumer.fx.activities.ViewSynopsisActivity;
import com.zentetor.consumer.fx.application.FlirFxApplication;
import com.zentetor.consumer.fx.communication.listeners.OnRequestCompletedListener;
import com.zentetor.consumer.fx.communication.entities.EnvironmentConfiguration;
import com.zentetor.consumer.fx.entities.Camera;
import com.zentetor.consumer.fx.managers.CameraManager;
import com.zentetor.consumer.fx.managers.LoginManager;
import com.zentetor.consumer.fx.server.common.RequestsQueueManager;
import com.zentetor.consumer.fx.utils.SecurePreferences;
import com.zentetor.consumer.fx.views.SynopsisChapterPagerView;
import com.zentetor.standins.CameraStandIn;
import com.zentetor.standins.CloudStandIn;
import com.zentetor.standins.ContentStandIn;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWifiInfo;

import java.io.ObjectOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Test helper: the cloud and camera stand-ins, and the app pointed at them. The app keeps its
 * server addresses for the life of the process, so one cloud stand-in serves all the tests.
 */
public class StandIns {

    /**
     * USER and PASSWORD are the cloud user's login. CAMERA_PASSWORD is given to every camera that
     * camera() creates.
     */
    public static final String USER = "user@example.com";
    public static final String PASSWORD = "secret1";
    public static final String CAMERA_ID = "fxv123456789";
    public static final String CAMERA_PASSWORD = "camera1";

    private static CloudStandIn sCloud;
    private static CameraStandIn sDirectCamera;
    private static ContentStandIn sContent;
    private static android.app.Application sApplication;

    /**
     * The cloud, with a user who owns one camera; the app's environment points at it.
     */
    public static synchronized CloudStandIn cloud() {
        // Each test is a new start of the app: a reply an earlier test's end left undelivered
        // would hold back the requests of its kind in the shared queue.
        if (sApplication != RuntimeEnvironment.getApplication()) {
            sApplication = RuntimeEnvironment.getApplication();
            // Cleared with reflection, because the queue is a singleton tied to the earlier
            // application.
            forgetInstance(RequestsQueueManager.class);
        }
        // Built once per process. The system properties are read by the app, so they must not
        // change between tests.
        if (sCloud == null) {
            sCloud = new CloudStandIn();
            // This camera has an empty password, unlike the tunnelled ones.
            sDirectCamera = new CameraStandIn("fxv000000001", "direct", "");
            System.setProperty("fx.camera.host", "127.0.0.1:" + sDirectCamera.getPort());
            System.setProperty("fx.internet.check.url", sCloud.getUrl() + "/connectivity");
            sContent = new ContentStandIn();
            sContent.pointTheAppHere();
        }
        // The cloud outlives tests, so the user is added only once.
        if (!sCloud.hasUser(USER)) {
            sCloud.addUser(USER, PASSWORD);
        }
        // Rewritten on every call, so each test's application reads this cloud whatever files an
        // earlier test left.
        writeEnvironment(FlirFxApplication.getContext(), sCloud.getUrl());
        return sCloud;
    }

    /**
     * The outside content servers (marketing, firmware, events), once the app points at the cloud.
     */
    public static ContentStandIn content() {
        cloud();
        return sContent;
    }

    /**
     * A camera of the cloud user, reachable through a tunnel.
     */
    public static CameraStandIn camera(String id, String name) {
        // Reused by id, so state such as refusals or upgrades persists across tests. The camera is
        // added to the cloud only when it is first made.
        CameraStandIn camera = CameraStandIn.get(id);
        if (camera == null) {
            camera = new CameraStandIn(id, name, CAMERA_PASSWORD);
            cloud().addCamera(USER, camera);
        }
        return camera;
    }

    /**
     * The app's list of the cloud user's cameras, read from the cloud.
     */
    public static void listCameras() {
        SecurePreferences.getInstance().setString("username", USER);
        SecurePreferences.getInstance().setString("password", PASSWORD);
        // Must run before a connect is attempted, since it starts the tunnel library.
        Camera.init(FlirFxApplication.getContext());
        final AtomicReference<String> listed = new AtomicReference<String>();
        CameraManager.getInstance().requestCamerasList(done(listed));
        waitFor(isSet(listed));
    }

    /**
     * The cloud user's camera as the app lists it, logged in through its tunnel.
     */
    public static Camera connectedCamera(String id) {
        listCameras();
        Camera camera = CameraManager.getInstance().getCamera(id);
        camera.setPassword(CAMERA_PASSWORD);
        // The tunnel library starts on its own thread after Camera.init; until then a connect is
        // refused at once, so it is tried again.
        AtomicReference<String> connected = new AtomicReference<String>();
        // At most 50 tries, 200 ms apart: about 10 seconds plus the time each connect takes.
        for (int attempt = 0; attempt < 50 && !"ok".equals(connected.get()); attempt++) {
            if (attempt > 0) {
                waitFor(new Callable<Boolean>() {
                    // Waits 200 ms through waitFor, so main-thread tasks keep running during the
                    // pause.
                    private final long mUntil = System.currentTimeMillis() + 200;

                    @Override
                    public Boolean call() {
                        return System.currentTimeMillis() > mUntil;
                    }
                });
            }
            // A fresh reference each try, so isSet waits for this attempt's outcome and not the
            // previous one.
            connected = new AtomicReference<String>();
            camera.connect(false, done(connected));
            waitFor(isSet(connected));
        }
        // After the last try, the failure shows that try's message.
        assertEquals("ok", connected.get());
        return camera;
    }

    /**
     * Drops a singleton ("mInstance") that an earlier test's application made.
     */
    public static void forgetInstance(Class<?> singleton) {
        try {
            // The static field must be named mInstance. If it is missing, the test fails with an
            // IllegalStateException.
            java.lang.reflect.Field instance = singleton.getDeclaredField("mInstance");
            instance.setAccessible(true);
            instance.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * The app's screens for a tablet (true) or a phone. The app picks them once a process
     * (ClassLoader), so a tablet test sets them for itself and gives the phone's back after.
     */
    public static void tabletScreens(boolean tablet) {
        try {
            java.lang.reflect.Field isTablet = com.zentetor.consumer.fx.managers.ClassLoader.class.getDeclaredField("mIsTablet");
            isTablet.setAccessible(true);
            // Sets the static flag for the whole process, so the caller must reset it afterwards.
            isTablet.setBoolean(null, tablet);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Forgets what an earlier test left in the app's process-wide state: the stored user, the
     * login and the cameras.
     */
    public static void resetApp() {
        LoginManager.getInstance().forgetUser();
        CameraManager.getInstance().clearFromMemory();
    }

    /**
     * The saved environment the app reads: account, cloud and customer-service servers.
     */
    private static void writeEnvironment(Context context, String url) {
        EnvironmentConfiguration configuration = new EnvironmentConfiguration();
        configuration.setAccount(url);
        configuration.setCloud(url);
        configuration.setCs(url);
        configuration.setEnvironmentName("PROD");
        configuration.setLogs(false);
        configuration.setLogsEmail("");
        // MODE_PRIVATE replaces any earlier file. writeObject needs the configuration to be
        // Serializable, and any error fails the test.
        try (ObjectOutputStream out = new ObjectOutputStream(context.openFileOutput("configuration_file", Context.MODE_PRIVATE))) {
            out.writeObject(configuration);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Whether the activity shows the view.
     */
    public static Callable<Boolean> shown(final Activity activity, final int id) {
        return new Callable<Boolean>() {
            @Override
            public Boolean call() {
                View view = activity.findViewById(id);
                // isShown is false unless the view and all its ancestors are visible and attached.
                return view != null && view.isShown();
            }
        };
    }

    /**
     * The view of the dialog the screen or one of its fragments shows last.
     */
    public static View lastDialog(FragmentActivity activity) {
        return lastDialog(activity.getSupportFragmentManager().getFragments());
    }

    private static View lastDialog(List<Fragment> fragments) {
        View last = null;
        for (Fragment fragment : fragments) {
            // A dialog counts only once it has a view. Otherwise the search looks inside the
            // fragment's children, and only if the fragment is added.
            if (fragment instanceof DialogFragment && fragment.getView() != null) {
                last = fragment.getView();
            } else if (fragment.isAdded()) {
                View child = lastDialog(fragment.getChildFragmentManager().getFragments());
                // A later match replaces an earlier one, but an empty search of the children keeps
                // the earlier match.
                last = child != null ? child : last;
            }
        }
        return last;
    }

    /**
     * The phone's Wi-Fi network, as the system reports it.
     */
    public static void joinWifi(String ssid) {
        WifiInfo info = ShadowWifiInfo.newInstance();
        // Android reports a UTF-8 SSID wrapped in double quotes, so the shadow is given it in that
        // form.
        shadowOf(info).setSSID("\"" + ssid + "\"");
        shadowOf((WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(info);
    }

    /**
     * Opens the recap screen the intent asks for and waits until it shows the recap's one chapter.
     */
    public static void openRecapWithOneChapter(Intent open) {
        assertEquals(ViewSynopsisActivity.class.getName(), open.getComponent().getClassName());
        ViewSynopsisActivity recap = Robolectric.buildActivity(ViewSynopsisActivity.class, open).setup().get();
        final ViewPager chapters = (ViewPager) ((SynopsisChapterPagerView) recap.findViewById(R.id.synopsis_chapter_pager)).getPager();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return chapters.getAdapter() != null && chapters.getAdapter().getCount() == 1;
            }
        });
    }

    /**
     * The camera names the camera list shows (its last row is the footer).
     */
    public static List<String> cameraNames(Activity list) {
        List<String> names = new ArrayList<String>();
        ListView cameras = (ListView) list.findViewById(R.id.connected_cameras_list);
        // The count minus one skips the footer row. A missing list or adapter gives an empty
        // result.
        for (int position = 0; cameras != null && cameras.getAdapter() != null && position < cameras.getAdapter().getCount() - 1; position++) {
            // Passing a null convertView makes the adapter build a fresh row for each position.
            View row = cameras.getAdapter().getView(position, null, cameras);
            names.add(((TextView) row.findViewById(R.id.connected_camera_name)).getText().toString());
        }
        return names;
    }

    /**
     * A listener that keeps "ok" or the failure's message.
     */
    public static OnRequestCompletedListener done(final AtomicReference<String> result) {
        return new OnRequestCompletedListener() {
            @Override
            public void onRequestCompleted() {
                result.set("ok");
            }

            @Override
            public void onFailed(String error) {
                // The prefix keeps a failure non-null and different from "ok", even when the error
                // is null.
                result.set("failed: " + error);
            }
        };
    }

    public static Callable<Boolean> isSet(final AtomicReference<?> reference) {
        return new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return reference.get() != null;
            }
        };
    }

    /**
     * Runs the main thread's tasks until the condition holds (10 seconds at most).
     */
    public static void waitFor(Callable<Boolean> condition) {
        waitFor(condition, 10);
    }

    public static void waitFor(Callable<Boolean> condition, int seconds) {
        // Multiplying by the long 1000L keeps a large seconds value from overflowing int.
        long deadline = System.currentTimeMillis() + seconds * 1000L;
        try {
            while (!condition.call()) {
                if (System.currentTimeMillis() > deadline) {
                    // fail throws an AssertionError, which the first catch rethrows unchanged.
                    fail("timed out waiting");
                }
                // The main thread's clock moves with real time, so delayed tasks run too.
                shadowOf(getMainLooper()).idleFor(Duration.ofMillis(10));
                Thread.sleep(10);
            }
        } catch (RuntimeException | Error e) {
            throw e;
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        // Runs the tasks that were queued on the turn in which the condition became true.
        shadowOf(getMainLooper()).idle();
    }
}
