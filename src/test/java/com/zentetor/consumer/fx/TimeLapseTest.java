/*
 * A Robolectric test that walks TimeLapseActivity from ordering a time-lapse on a camera, through
 * its in-progress and ready states, to rendering the video and reaching the share step. choose()
 * picks an item in a dialog opened by a button and confirms it, and renderStarted() polls the
 * started-service queue for a RenderVideoService start. Both rely on the main looper being idled
 * or polled so queued UI work runs, and the render service is run by hand with the intent
 * renderStarted returns.
 */
package com.zentetor.consumer.fx;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.support.v4.app.FragmentActivity;
import android.widget.ListView;

import com.zentetor.consumer.fx.activities.TimeLapseActivity;
import com.zentetor.consumer.fx.utils.RenderVideoManager;
import com.zentetor.consumer.fx.utils.RenderVideoService;
import com.zentetor.standins.CameraStandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.util.concurrent.Callable;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;


@RunWith(RobolectricTestRunner.class)
public class TimeLapseTest {

    private Activity mActivity;


    /**
     * The item is clicked on a view built by the adapter, with its index as both position and id,
     * then the positive button confirms; idling the looper lets the dismissal and any posted work
     * finish before the next step.
     */
    private void choose(int button, int item) {
        mActivity.findViewById(button).performClick();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        ListView items = dialog.getListView();
        items.performItemClick(items.getAdapter().getView(item, null, items), item, item);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(getMainLooper()).idle();
    }

    private Intent renderStarted() {
        // A one-element array lets the anonymous Callable hand the intent back, since locals it
        // captures must be final.
        final Intent[] render = new Intent[1];
        StandIns.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Each poll removes one intent from the queue, so other services are dropped; once
                // found, render[0] keeps it even if later polls find nothing.
                Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
                if (started != null && RenderVideoService.class.getName().equals(started.getComponent().getClassName())) {
                    render[0] = started;
                }
                return render[0] != null;
            }
        });
        return render[0];
    }

    @Test
    public void anOrderedTimeLapseGoesThroughInProgressToReadyAndRendersAVideoToShare() {
        StandIns.forgetInstance(RenderVideoManager.class);
        CameraStandIn camera = StandIns.camera("fxv000000088", "garden");
        StandIns.connectedCamera("fxv000000088");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TimeLapseActivity.class).putExtra("camera_extra", "fxv000000088");
        mActivity = Robolectric.buildActivity(TimeLapseActivity.class, intent).setup().get();
        StandIns.waitFor(StandIns.shown(mActivity, R.id.time_lapse_interval_button));

        // Interval item 1 and duration item 0 are chosen before set; the stop button showing
        // afterwards means the job started.
        choose(R.id.time_lapse_interval_button, 1);
        choose(R.id.time_lapse_duration_button, 0);
        mActivity.findViewById(R.id.time_lapse_button_set).performClick();
        StandIns.waitFor(StandIns.shown(mActivity, R.id.time_lapse_button_stop));
        // The second interval reads "10 seconds", and the camera captures every 10 seconds.
        assertEquals(10, camera.getTimeLapseInterval());

        // Marking the camera's jobs finished lets the app's next poll show the prepare step; this
        // wait gets the longer limit of 40.
        camera.finishTimeLapseJobs();
        StandIns.waitFor(StandIns.shown(mActivity, R.id.time_lapse_button_prepare), 40);

        // Preparing renders the frames into a video in the pictures folder, on the render service.
        mActivity.findViewById(R.id.time_lapse_button_prepare).performClick();
        // This first render start is only taken off the queue, never run.
        renderStarted();
        // Asked to cancel, the user keeps the time-lapse: the render starts again.
        mActivity.findViewById(R.id.time_lapse_cancel_render).performClick();
        shadowOf(getMainLooper()).idle();
        // After the cancel dialog is answered, renderStarted is called again because the first
        // start was already consumed; that second intent is the one handled.
        StandIns.lastDialog((FragmentActivity) mActivity).findViewById(R.id.dialog_cancel).performClick();
        Robolectric.buildIntentService(RenderVideoService.class, renderStarted()).create().handleIntent();
        // The intro is joined before it on the merger's own thread.
        final File pictures = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
        StandIns.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                File[] videos = pictures.listFiles();
                for (int index = 0; videos != null && index < videos.length; index++) {
                    // Only a non-empty TIME_LAPSE_ file counts, so a file that exists but holds no
                    // bytes yet does not end the wait.
                    if (videos[index].getName().startsWith("TIME_LAPSE_") && videos[index].length() > 0) {
                        return true;
                    }
                }
                return false;
            }
        }, 40);
        // The render ends on the share step.
        StandIns.waitFor(StandIns.shown(mActivity, R.id.timelapse_video_container), 40);
    }
}
