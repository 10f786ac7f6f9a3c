package com.zentetor.consumer.fx.start;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import android.widget.EditText;
import android.widget.ListView;

import com.zentetor.consumer.fx.R;
import com.zentetor.consumer.fx.StandIns;
import com.zentetor.consumer.fx.activities.CameraListActivity;
import com.zentetor.consumer.fx.activities.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.Callable;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app under Robolectric, its host here: the application, then the launcher; logs in the
 * stand-in's user and shows the camera list. Prints the texts each screen shows and writes
 * screenshots to target/launcher.png and target/camera-list.png.
 * Run with: mvn -q test -Dtest=Start -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

    @Test
    public void start() throws Exception {
        StandIns.camera(StandIns.CAMERA_ID, "porch");
        final MainActivity launcher = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The test waits until the login button exists instead of assuming that setup() has made
        // it.
        StandIns.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return launcher.findViewById(R.id.login_button) != null;
            }
        });
        show(launcher, "launcher");

        // The first click opens the login form, and idle() runs its queued work so that the
        // username and password fields exist before they are filled. The second click submits
        // them.
        launcher.findViewById(R.id.login_button).performClick();
        shadowOf(getMainLooper()).idle();
        ((EditText) launcher.findViewById(R.id.username)).setText(StandIns.USER);
        ((EditText) launcher.findViewById(R.id.password)).setText(StandIns.PASSWORD);
        launcher.findViewById(R.id.login_button).performClick();
        // peekNextStartedActivity leaves the recorded intent in place, so getNextStartedActivity
        // can still take it below.
        StandIns.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return shadowOf(launcher).peekNextStartedActivity() != null;
            }
        });
        final Activity cameraList = Robolectric.buildActivity(CameraListActivity.class,
                shadowOf(launcher).getNextStartedActivity()).setup().get();
        // More than one child means the list shows a camera row besides the footer row (see
        // StandIns.cameraNames).
        StandIns.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                ListView cameras = (ListView) cameraList.findViewById(R.id.connected_cameras_list);
                return cameras.getChildCount() > 1;
            }
        });
        show(cameraList, "camera-list");
    }

    /**
     * It runs three seconds of main-looper time, prints the visible texts, then draws the decor
     * view into a bitmap at its laid-out size. Real pixels need the NATIVE graphics mode set on
     * the class, and the target folder must already exist, or FileOutputStream throws.
     */
    private static void show(Activity activity, String name) throws Exception {
        // lets the screen's animations (the loading banner sliding away) finish
        shadowOf(getMainLooper()).idleFor(java.time.Duration.ofSeconds(3));
        View screen = activity.getWindow().getDecorView();
        System.out.println("== " + activity.getTitle());
        printTexts(screen);
        File file = new File("target/" + name + ".png");
        // createBitmap throws if the width or height is zero, so the screen must already have been
        // laid out.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        FileOutputStream out = new FileOutputStream(file);
        // PNG is lossless, so the quality value of 100 has no effect here.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        System.out.println("screenshot: " + file.getAbsolutePath());
    }

    /**
     * Walks the view tree depth first, in child order, and prints the text of each non-empty
     * TextView, which includes buttons and edit fields. A view that is not VISIBLE is skipped
     * together with all its children.
     */
    private static void printTexts(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
