/*
 * Opens VideoLiveActivity for StandIns cameras in several states and checks what the screen does.
 * Frames of 1280 by 720 are drawn, and a two-finger spread scales the player up. A camera reached
 * on its own Wi-Fi network plays, and a relayed tunnel whose timer ends shows a dialog that leads
 * back to CameraListActivity. Push-to-talk sends audio to the camera, the privacy switch changes
 * its status, and a stopped camera shows the offline page. Each test sets up the camera and its
 * connection first and only then calls open, which grants the microphone permission and sets the
 * media player's info before the activity starts.
 */
package com.zentetor.consumer.fx;

import android.Manifest;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.dordatec.videoplayer.VideoPlayerView;
import com.zentetor.consumer.fx.activities.CameraListActivity;
import com.zentetor.consumer.fx.activities.VideoLiveActivity;
import com.zentetor.consumer.fx.managers.CameraManager;
import com.zentetor.consumer.fx.managers.TunnelTimeoutManager;
import com.zentetor.standins.CameraStandIn;
import com.zentetor.standins.CloudStandIn;
import com.zentetor.standins.ShadowOsnCApiWrapper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LiveViewTest {

    private VideoLiveActivity mActivity;

    private void open(String cameraId) {
        // The permission is granted before the activity starts, so a check on the microphone finds
        // it already granted.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        ShadowMediaPlayer.setMediaInfoProvider(new ShadowMediaPlayer.MediaInfoProvider() {
            @Override
            public ShadowMediaPlayer.MediaInfo get(DataSource dataSource) {
                // Every data source reports a duration of 300 ms and no preparation delay, so
                // Robolectric's media player can prepare and play.
                return new ShadowMediaPlayer.MediaInfo(300, 0);
            }
        });
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), VideoLiveActivity.class).putExtra("camera_extra", cameraId);
        mActivity = Robolectric.buildActivity(VideoLiveActivity.class, intent).setup().get();
    }

    /**
     * Returns the bitmap the player view is drawing, or null while its drawable is missing or not
     * a bitmap, so the waits can poll it without a failing cast.
     */
    private Bitmap frame() {
        VideoPlayerView player = (VideoPlayerView) mActivity.findViewById(R.id.controller_camera_video_player);
        return player.getDrawable() instanceof BitmapDrawable ? ((BitmapDrawable) player.getDrawable()).getBitmap() : null;
    }

    @Test
    public void theCameraPlaysAndDrawsFramesOfItsStreamAndAPinchZooms() {
        StandIns.camera(StandIns.CAMERA_ID, "porch");
        StandIns.connectedCamera(StandIns.CAMERA_ID);
        open(StandIns.CAMERA_ID);
        StandIns.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                Bitmap frame = frame();
                return mActivity.findViewById(R.id.controller_camera_video_player).isShown() && frame != null && frame.getWidth() == 1280;
            }
        });
        assertEquals(720, frame().getHeight());

        // Two fingers moving apart zoom into the picture.
        View player = mActivity.findViewById(R.id.controller_camera_video_player);
        float centre = player.getWidth() / 2f;
        float middle = player.getHeight() / 2f;
        long start = SystemClock.uptimeMillis();
        // The first finger goes down 20 px left of centre, the same place finger 0 has in the
        // first two-finger event, so the gesture stays continuous.
        player.dispatchTouchEvent(MotionEvent.obtain(start, start, MotionEvent.ACTION_DOWN, centre - 20, middle, 0));
        for (int step = 0; step <= 10; step++) {
            // Step 0 adds the second finger, with pointer index 1 shifted into the action, and
            // steps 1 to 10 move both fingers. The gap on each side is 20 + 30 × step: 20 px at
            // step 0 and 320 px at step 10, with events 20 ms apart.
            int action = step == 0 ? MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT) : MotionEvent.ACTION_MOVE;
            player.dispatchTouchEvent(twoFingers(start, start + 20 * (step + 1), action, centre, middle, 20 + 30 * step));
        }
        // Lifting the second finger at 240 ms, at the widest gap, ends the pinch. The spread grew
        // from 40 px to 640 px, and the test asks only for a scale above 1.5.
        player.dispatchTouchEvent(twoFingers(start, start + 240, MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), centre, middle, 320));
        assertTrue(player.getScaleX() > 1.5f);
    }

    @Test
    public void onTheCamerasOwnNetworkItsVideoPlays() {
        CloudStandIn cloud = StandIns.cloud();
        CameraStandIn direct = CameraStandIn.get("fxv000000001");
        // The camera is added only when it is missing, so it is not put into the user's list
        // twice.
        if (!cloud.getCameraIds(StandIns.USER).contains(direct.getId())) {
            cloud.addCamera(StandIns.USER, direct);
        }
        StandIns.listCameras();
        // Copies the CameraStandIn camera's password into the CameraManager entry with the same id
        // before the screen opens.
        CameraManager.getInstance().getCamera(direct.getId()).setPassword(direct.getPassword());
        StandIns.joinWifi("FX-" + direct.getId());
        try {
            open(direct.getId());
            StandIns.waitFor(new Callable<Boolean>() {
                @Override
                public Boolean call() {
                    Bitmap frame = frame();
                    return frame != null && frame.getWidth() == 1280;
                }
            });
        } finally {
            // Always rejoins the home network, even when the wait fails, so later tests do not run
            // on the camera's network.
            StandIns.joinWifi("home");
        }
    }

    @Test
    public void aRelayedConnectionWhoseTimeRunsOutSaysSoAndReturnsToTheList() throws Exception {
        StandIns.camera("fxv000000057", "drive");
        // Relayed tunnels are on only while this camera connects and are switched off in finally,
        // so other tests get ordinary tunnels even if connecting throws.
        ShadowOsnCApiWrapper.relayTunnels(true);
        try {
            StandIns.connectedCamera("fxv000000057");
        } finally {
            ShadowOsnCApiWrapper.relayTunnels(false);
        }
        // The relayed tunnel started the relay's timer (ten minutes on a device); its end is told now.
        java.lang.reflect.Field timer = TunnelTimeoutManager.class.getDeclaredField("mScheduledFuture");
        timer.setAccessible(true);
        assertFalse(((java.util.concurrent.Future<?>) timer.get(TunnelTimeoutManager.getInstance())).isDone());
        open("fxv000000057");
        // Tells the listeners now that the time ran out, instead of waiting for the scheduled
        // timer.
        TunnelTimeoutManager.getInstance().notifyListeners();
        StandIns.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                View dialog = StandIns.lastDialog(mActivity);
                return dialog != null && mActivity.getString(R.string.relay_timeout_title)
                        .equals(((TextView) dialog.findViewById(R.id.dialog_title)).getText().toString());
            }
        });
        StandIns.lastDialog(mActivity).findViewById(R.id.dialog_ok).performClick();
        // Pressing OK on the timeout dialog must start CameraListActivity.
        assertEquals(CameraListActivity.class.getName(), shadowOf(mActivity).getNextStartedActivity().getComponent().getClassName());
    }

    /**
     * Builds one event with two pointers, ids 0 and 1, placed apart px to the left and right of
     * (x, y) on the same line. The remaining obtain arguments are meta state, button state, x and
     * y precision of 1, then device id, edge flags, source and flags, all 0.
     */
    private static MotionEvent twoFingers(long downTime, long time, int action, float x, float y, float apart) {
        MotionEvent.PointerProperties[] fingers = {new MotionEvent.PointerProperties(), new MotionEvent.PointerProperties()};
        fingers[1].id = 1;
        MotionEvent.PointerCoords[] at = {new MotionEvent.PointerCoords(), new MotionEvent.PointerCoords()};
        at[0].x = x - apart;
        at[0].y = y;
        at[1].x = x + apart;
        at[1].y = y;
        return MotionEvent.obtain(downTime, time, action, 2, fingers, at, 0, 0, 1, 1, 0, 0, 0, 0);
    }

    @Test
    public void thePrivacySwitchAndPushToTalkReachTheCamera() {
        final CameraStandIn camera = StandIns.camera("fxv000000055", "yard");
        camera.setStatus("standType", "SEC_IN");
        StandIns.connectedCamera("fxv000000055");
        open("fxv000000055");
        StandIns.waitFor(StandIns.shown(mActivity, R.id.cameras_menu_btn_talk));
        View talk = mActivity.findViewById(R.id.cameras_menu_btn_talk);
        long down = SystemClock.uptimeMillis();
        // The talk button is held down, with no up event, until the camera has received audio. The
        // up event reuses the same down time, so both belong to one gesture.
        talk.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 0, 0, 0));
        StandIns.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return camera.getAudioBytesReceived() > 0;
            }
        });
        talk.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 0, 0, 0));
        // The privacy switch asks for confirmation first, so the test waits for the dialog and
        // presses OK before checking the camera's privacyMode.
        mActivity.findViewById(R.id.controller_privacy_button).performClick();
        StandIns.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return StandIns.lastDialog(mActivity) != null;
            }
        });
        StandIns.lastDialog(mActivity).findViewById(R.id.dialog_ok).performClick();
        StandIns.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return camera.getStatus().get("privacyMode").getAsInt() == 1;
            }
        });
    }

    @Test
    public void aCameraThatDoesNotAnswerShowsItIsOfflineOnceTheTunnelTimesOut() {
        CameraStandIn camera = StandIns.camera("fxv000000077", "garage");
        // The camera is stopped before listCameras runs and before the screen opens, so the screen
        // meets a camera that does not answer from the start.
        camera.stop();
        StandIns.listCameras();
        open("fxv000000077");
        // Passes 40 as waitFor's second argument, as the offline page appears only once the tunnel
        // has timed out.
        StandIns.waitFor(StandIns.shown(mActivity, R.id.controller_video_live_not_connected), 40);
        View offline = mActivity.findViewById(R.id.controller_video_live_not_connected);
        TextView message = (TextView) offline.findViewById(R.id.offline_indication_line_1);
        assertEquals(mActivity.getString(R.string.camera_is_currently_offline), message.getText().toString());
        assertTrue(message.isShown());
    }
}
