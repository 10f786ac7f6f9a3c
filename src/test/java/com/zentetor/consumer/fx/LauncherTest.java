package com.zentetor.consumer.fx;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.zentetor.consumer.fx.activities.CameraListActivity;
import com.zentetor.consumer.fx.activities.MainActivity;
import com.zentetor.consumer.fx.managers.LoginManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LauncherTest {

    private MainActivity mLauncher;

    @Before
    public void openTheLogin() {
        StandIns.resetApp();
        StandIns.camera(StandIns.CAMERA_ID, "porch");
        mLauncher = Robolectric.buildActivity(MainActivity.class).setup().get();
        StandIns.waitFor(StandIns.shown(mLauncher, R.id.login_button));
        mLauncher.findViewById(R.id.login_button).performClick();
        StandIns.waitFor(StandIns.shown(mLauncher, R.id.username));
    }

    private void logIn(String password) {
        ((EditText) mLauncher.findViewById(R.id.username)).setText(StandIns.USER);
        ((EditText) mLauncher.findViewById(R.id.password)).setText(password);
        mLauncher.findViewById(R.id.login_button).performClick();
    }

    @Test
    public void loggingInShowsTheCameraListWithTheUsersCameras() {
        logIn(StandIns.PASSWORD);
        StandIns.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return shadowOf(mLauncher).peekNextStartedActivity() != null;
            }
        });
        Intent next = shadowOf(mLauncher).getNextStartedActivity();
        assertEquals(CameraListActivity.class.getName(), next.getComponent().getClassName());

        final CameraListActivity list = Robolectric.buildActivity(CameraListActivity.class, next).setup().get();
        StandIns.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !StandIns.cameraNames(list).isEmpty();
            }
        });
        java.util.List<String> names = StandIns.cameraNames(list);
        assertEquals(StandIns.cloud().getCameraIds(StandIns.USER).size(), names.size());
        assertTrue(names.contains("porch"));
    }

    @Test
    public void aWrongPasswordShowsTheMessageTheCodeMapsItToAndForgetsTheUser() {
        logIn("wrong");
        final TextView error = (TextView) mLauncher.findViewById(R.id.red_error_text);
        StandIns.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return error.getVisibility() == View.VISIBLE;
            }
        });
        assertEquals(mLauncher.getString(R.string.wrong_password_username), error.getText().toString());
        assertNull(shadowOf(mLauncher).getNextStartedActivity());
        assertFalse(LoginManager.getInstance().isUserExist());
    }
}
