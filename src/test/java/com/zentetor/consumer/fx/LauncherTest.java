/*
 * Drives MainActivity's login screen end to end against the StandIns cloud and cameras. A
 * successful login hands over to CameraListActivity, whose list shows every camera the cloud holds
 * for the user, each marked online or offline. A wrong password, a forgotten password and a
 * sign-up with an existing account each end in the message or dialog the screen shows. Every test
 * starts from openTheLogin, which resets the app, registers one camera and opens the login form,
 * so logIn, state and withText act on the views it leaves behind.
 */
package com.zentetor.consumer.fx;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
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

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LauncherTest {

    private MainActivity mLauncher;

    /**
     * Runs before each test. The reset comes first so that state from earlier tests is gone, and
     * the porch camera is registered before the activity starts. The first click on login_button
     * only opens the form; waiting for the username field proves the form is up before a test
     * types into it.
     */
    @Before
    public void openTheLogin() {
        StandIns.resetApp();
        StandIns.camera(StandIns.CAMERA_ID, "porch");
        mLauncher = Robolectric.buildActivity(MainActivity.class).setup().get();
        StandIns.waitFor(StandIns.shown(mLauncher, R.id.login_button));
        mLauncher.findViewById(R.id.login_button).performClick();
        StandIns.waitFor(StandIns.shown(mLauncher, R.id.username));
    }

    /**
     * Fills the form with the StandIns user and the given password, then presses the same
     * login_button, which now submits the form.
     */
    private void logIn(String password) {
        ((EditText) mLauncher.findViewById(R.id.username)).setText(StandIns.USER);
        ((EditText) mLauncher.findViewById(R.id.password)).setText(password);
        mLauncher.findViewById(R.id.login_button).performClick();
    }

    @Test
    public void loggingInShowsTheCameraListWithTheUsersCamerasAndWhichAreOffline() {
        // A camera that is switched off.
        StandIns.camera("fxv000000079", "attic").stop();
        // And one that has not reported to the cloud yet.
        StandIns.cloud().addUnreportedDevice(StandIns.USER, "fxv000000080");
        logIn(StandIns.PASSWORD);
        // The login hands over by starting an activity, so the test waits until one is queued.
        // Peeking leaves it in place for getNextStartedActivity to take.
        StandIns.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return shadowOf(mLauncher).peekNextStartedActivity() != null;
            }
        });
        Intent next = shadowOf(mLauncher).getNextStartedActivity();
        assertEquals(CameraListActivity.class.getName(), next.getComponent().getClassName());

        // The list is built from the very intent the login started, so any extras the login passed
        // reach it.
        final CameraListActivity list = Robolectric.buildActivity(CameraListActivity.class, next).setup().get();
        StandIns.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !StandIns.cameraNames(list).isEmpty();
            }
        });
        java.util.List<String> names = StandIns.cameraNames(list);
        // The expected count comes from the cloud, so both the switched-off camera and the
        // unreported device are expected as rows.
        assertEquals(StandIns.cloud().getCameraIds(StandIns.USER).size(), names.size());
        assertTrue(names.contains("porch"));
        assertEquals(list.getString(R.string.camera_button_online), state(list, names.indexOf("porch")));
        assertEquals(list.getString(R.string.camera_button_offline), state(list, names.indexOf("attic")));
    }

    /**
     * Builds the row at the given position straight from the adapter, without scrolling, and reads
     * its button text. Positions come from names.indexOf, so the name must be in the list.
     */
    private static String state(CameraListActivity list, int position) {
        ListView cameras = (ListView) list.findViewById(R.id.connected_cameras_list);
        View row = cameras.getAdapter().getView(position, null, cameras);
        return ((TextView) row.findViewById(R.id.camera_button_text)).getText().toString();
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
        // The form has room for its message and its button.
        assertTrue(error.getHeight() > 0 && mLauncher.findViewById(R.id.login_button).getHeight() > 0);
        // Null means no activity was started, so the app stayed on the login screen.
        assertNull(shadowOf(mLauncher).getNextStartedActivity());
        assertFalse(LoginManager.getInstance().isUserExist());
    }

    @Test
    public void forgotPasswordAsksForTheEmailAndSaysTheLinkIsSent() {
        View link = withText(mLauncher.getWindow().getDecorView(), mLauncher.getString(R.string.forgot_password));
        link.performClick();
        // Lets the queued main-thread work run, so the dialog opened by the click exists before
        // lastDialog looks for it.
        shadowOf(getMainLooper()).idle();
        final View ask = StandIns.lastDialog(mLauncher);
        ((EditText) ask.findViewById(R.id.dialog_input_edit_text)).setText(StandIns.USER);
        ask.findViewById(R.id.dialog_ok).performClick();
        StandIns.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                View answer = StandIns.lastDialog(mLauncher);
                // The check answer != ask tells the reply dialog apart from the one that asked for
                // the email, since each of them can be the latest dialog at different times.
                return answer != null && answer != ask && mLauncher.getString(R.string.forgot_password_subtitle)
                        .equals(((TextView) answer.findViewById(R.id.dialog_sub_title)).getText().toString())
                        && mLauncher.getString(R.string.forgot_password)
                        .equals(((TextView) answer.findViewById(R.id.dialog_title)).getText().toString());
            }
        });
    }

    @Test
    public void signingUpWithAnEmailThatHasAnAccountShowsItsMessage() {
        // Back leaves the login form for the screen that holds the sign-up button.
        mLauncher.onBackPressed();
        StandIns.waitFor(StandIns.shown(mLauncher, R.id.sign_up_btn));
        mLauncher.findViewById(R.id.sign_up_btn).performClick();
        StandIns.waitFor(StandIns.shown(mLauncher, R.id.confirm_password));
        ((EditText) mLauncher.findViewById(R.id.username)).setText(StandIns.USER);
        ((EditText) mLauncher.findViewById(R.id.password)).setText("secret22");
        ((EditText) mLauncher.findViewById(R.id.confirm_password)).setText("secret22");
        mLauncher.findViewById(R.id.sign_up_btn).performClick();
        final TextView error = (TextView) mLauncher.findViewById(R.id.red_error_text);
        StandIns.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Waiting for non-empty text as well keeps the wait from passing while the error
                // view is visible but not yet filled.
                return error.getVisibility() == View.VISIBLE && error.getText().length() > 0;
            }
        });
        assertEquals(mLauncher.getString(R.string.error_flir_lorex_error_type_create_user_customer_already_exists_user_message),
                error.getText().toString());
    }

    /**
     * Searches depth first from the given view for the first shown TextView whose text equals the
     * given text, and returns null when none matches. The loop condition rechecks instanceof
     * ViewGroup on each pass, so children are read only from groups.
     */
    private static View withText(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString()) && view.isShown()) {
            return view;
        }
        for (int index = 0; view instanceof ViewGroup && index < ((ViewGroup) view).getChildCount(); index++) {
            View found = withText(((ViewGroup) view).getChildAt(index), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
