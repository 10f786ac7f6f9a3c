package com.zentetor.consumer.fx;

import android.app.Activity;
import android.content.Intent;

import com.zentetor.consumer.fx.activities.TroubleshootActivity;
import com.zentetor.consumer.fx.fragments.Troubleshoot.TroubleshootBaseFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class TroubleshootTest {

    private TroubleshootActivity mActivity;


    @Test
    public void theTroubleshooterWalksFromTheLedQuestionToReconnectingTheCamera() {
        // camera() registers the camera with the cloud user only the first time this id is asked
        // for, so connectedCamera can find it among the listed cameras and log in through its
        // tunnel.
        StandIns.camera(StandIns.CAMERA_ID, "porch");
        StandIns.connectedCamera(StandIns.CAMERA_ID);
        // The two extras carry the failed-tunnel reason and the id of the camera that was just
        // connected.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TroubleshootActivity.class)
                .putExtra("troubleshootExtra", TroubleshootBaseFragment.TroubleshootReasons.FailedCreatingTunnel)
                .putExtra("camera_extra", StandIns.CAMERA_ID);
        mActivity = Robolectric.buildActivity(TroubleshootActivity.class, intent).setup().get();
        StandIns.waitFor(StandIns.shown(mActivity, R.id.troubleshoot_main_green));
        mActivity.findViewById(R.id.troubleshoot_main_green).performClick();
        StandIns.waitFor(StandIns.shown(mActivity, R.id.troubleshoot_reconnect_to_camera_btn));
        mActivity.findViewById(R.id.troubleshoot_reconnect_to_camera_btn).performClick();
        // waitFor runs the main looper between checks, so replies queued on the main thread are
        // delivered while the test waits for the screen to close itself.
        StandIns.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return mActivity.isFinishing();
            }
        });
        assertEquals(Activity.RESULT_OK, shadowOf(mActivity).getResultCode());
    }
}
