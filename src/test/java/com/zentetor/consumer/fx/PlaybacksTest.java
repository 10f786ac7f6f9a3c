/*
 * Robolectric tests of PlaybacksActivity's tabs: the SD card list of a camera's recordings,
 * including sharing one download and emptying when the card is out; the cloud list, which shows an
 * error until the camera has a service plan; and ordering a recap, then opening it. open() starts
 * the activity for a camera id and selects a tab by index (0, 1 and 3 here), list() finds the list
 * view the tabs share, and listed() builds a wait condition on the adapter's row count. Tests
 * therefore set up the camera through StandIns before calling open, then poll with
 * StandIns.waitFor until the activity's asynchronous loads have landed.
 */
package com.zentetor.consumer.fx;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.nostra13.universalimageloader.utils.StorageUtils;
import com.zentetor.consumer.fx.activities.CameraListActivity;
import com.zentetor.consumer.fx.activities.OrderVideoSynopsisActivity;
import com.zentetor.consumer.fx.activities.PlaybacksActivity;
import com.zentetor.standins.CameraStandIn;
import com.zentetor.standins.CloudStandIn;
import com.zentetor.standins.StandInMedia;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PlaybacksTest {

    /**
     * Set by each call to open(); a second open in the same test replaces both the activity and
     * its controller.
     */
    private PlaybacksActivity mActivity;
    private ActivityController<PlaybacksActivity> mController;

    private void open(String cameraId, int tab) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PlaybacksActivity.class).putExtra("camera_extra", cameraId);
        mController = Robolectric.buildActivity(PlaybacksActivity.class, intent).setup();
        mActivity = mController.get();
        mActivity.getActionBar().setSelectedNavigationItem(tab);
    }

    private ListView list() {
        return (ListView) mActivity.findViewById(R.id.custom_list_view);
    }

    private Callable<Boolean> listed(final int count) {
        return new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The list view and its adapter may both be null while the tab is still loading,
                // so both are checked before the count; an exact match also keeps the wait going
                // while too many rows remain, e.g. two rows when waiting for zero.
                return list() != null && list().getAdapter() != null && list().getAdapter().getCount() == count;
            }
        };
    }

    @Test
    public void theSdCardListShowsTheCamerasRecordingsAndOneDownloads() {
        CameraStandIn camera = StandIns.camera("fxv000000044", "den");
        camera.addVideo("clip1", "manual", "Manual", "2026-12-01T10:00:00+00:00", 30);
        // The camera may send fractions of a second before the offset.
        camera.addVideo("clip2", "manual", "Manual", "2026-12-01T13:00:00.250+02:00", 20);
        StandIns.connectedCamera("fxv000000044");
        // Registers block counts for external storage (total, free, available) so the app finds
        // room for a download.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1000, 800, 800);
        open("fxv000000044", 0);
        StandIns.waitFor(listed(2));
        // Row 1 is expected to be clip2: 13:00 at +02:00 is 11:00 at UTC, so this text shows both
        // the offset and the fractional seconds were parsed.
        assertEquals("11:00", ((TextView) list().getAdapter().getView(1, null, list()).findViewById(R.id.playback_list_item_time)).getText().toString());

        View row = list().getAdapter().getView(0, null, list());
        row.findViewById(R.id.playback_list_item_share).performClick();
        // The download is stored with the intro before it, under the cache's tempCache folder.
        final File folder = new File(StorageUtils.getCacheDirectory(mActivity.getApplicationContext()), "tempCache");
        // The joined file must be larger than the bare clip, since the intro is placed before it;
        // a file no bigger than the clip means joining has not finished.
        final long size = StandInMedia.bytesOf("/media/clip1.mp4").length;
        StandIns.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                File[] files = folder.listFiles();
                for (int index = 0; files != null && index < files.length; index++) {
                    // Only files with the PLAYBACK_ prefix count, so other entries in tempCache
                    // never end the wait.
                    if (files[index].getName().startsWith("PLAYBACK_") && files[index].length() > size) {
                        return true;
                    }
                }
                return false;
            }
        });
        // Then the joined file is offered to share.
        final ShadowActivity shadow = shadowOf(mActivity);
        StandIns.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // peek leaves the intent queued so that getNextStartedActivity below can still
                // take it.
                return shadow.peekNextStartedActivity() != null;
            }
        });
        Intent share = shadow.getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        // EXTRA_STREAM holds a Uri; its path must point at the joined file inside tempCache
        // itself.
        File shared = new File(((android.net.Uri) share.getParcelableExtra(Intent.EXTRA_STREAM)).getPath());
        assertEquals(folder, shared.getParentFile());
        assertTrue(shared.getName().startsWith("PLAYBACK_"));

        // Back on the screen after a while away, taking the card out empties the list.
        mController.pause().resume();
        // setSdCardIn only changes the status the camera reports; the list empties once the
        // resumed screen reads that status again.
        camera.setSdCardIn(false);
        StandIns.waitFor(listed(0));
    }

    @Test
    public void theCloudListShowsTheRecordingsOnlyWithAPlan() {
        CloudStandIn cloud = StandIns.cloud();
        StandIns.camera("fxv000000045", "shed");
        // The recording exists in the cloud from the start, so the empty-list message shows that
        // the missing plan alone hides it.
        cloud.addRecording("fxv000000045", "2026-12-13T08:00:00Z", "2026-12-13T08:01:00Z", "MOTION");
        StandIns.connectedCamera("fxv000000045");
        open("fxv000000045", 1);
        StandIns.waitFor(StandIns.shown(mActivity, R.id.custom_list_view_empty));
        assertEquals(mActivity.getString(R.string.no_service_plan_error), ((TextView) mActivity.findViewById(R.id.custom_list_view_empty)).getText().toString());

        // With a plan set, StandIns.listCameras is called and a new activity opened; the same
        // single recording is then listed.
        cloud.setServicePlan("fxv000000045", "plan-7", 24 * 7, 10);
        StandIns.listCameras();
        open("fxv000000045", 1);
        StandIns.waitFor(listed(1));
    }

    @Test
    public void aRecapOrderedForARangeIsListedAndOpens() {
        // On an indoor security stand, so that its camera-list row shows its recaps.
        StandIns.camera("fxv000000046", "porch").setStatus("standType", "SEC_IN");
        StandIns.cloud().setServicePlan("fxv000000046", "plan-8", 24 * 7, 10);
        StandIns.listCameras();
        StandIns.connectedCamera("fxv000000046");
        open("fxv000000046", 3);
        StandIns.waitFor(StandIns.shown(mActivity, R.id.create_recap_button));
        mActivity.findViewById(R.id.create_recap_button).performClick();
        final ShadowActivity shadow = shadowOf(mActivity);
        StandIns.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The order screen is started for a result, so the for-result queue is polled
                // rather than the plain one.
                return shadow.peekNextStartedActivityForResult() != null;
            }
        });
        ShadowActivity.IntentForResult order = shadow.getNextStartedActivityForResult();
        // A start for result is also recorded in the plain started-activity queue; it is taken off
        // here so the next getNextStartedActivity returns the recap viewer instead.
        shadow.getNextStartedActivity();
        assertEquals(OrderVideoSynopsisActivity.class.getName(), order.intent.getComponent().getClassName());

        // The selection the ladder opens with: the last 12 hours.
        final OrderVideoSynopsisActivity orderScreen = Robolectric.buildActivity(OrderVideoSynopsisActivity.class, order.intent).setup().get();
        // The order button is clicked without touching the ladder, so the default selection is
        // what gets ordered.
        orderScreen.findViewById(R.id.picker_order_button_layout).performClick();
        StandIns.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return orderScreen.isFinishing();
            }
        });
        // The result is read from the finished order screen and then handed to the playbacks
        // screen by receiveResult, since Robolectric does not pass results between activities by
        // itself.
        assertEquals(Activity.RESULT_OK, shadowOf(orderScreen).getResultCode());

        shadow.receiveResult(order.intent, Activity.RESULT_OK, null);
        final ListView recaps = (ListView) mActivity.findViewById(R.id.video_synopsis_list);
        StandIns.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The adapter's count includes the list's header and footer views, so real rows
                // exist only when it exceeds their sum.
                return recaps.getAdapter().getCount() > recaps.getHeaderViewsCount() + recaps.getFooterViewsCount();
            }
        });
        // The day's header comes first, then its recap.
        int first = recaps.getHeaderViewsCount() + 1;
        // first skips the list's header views and then the day header, landing on the recap row;
        // performItemClick is given that same adapter position.
        View row = recaps.getAdapter().getView(first, null, recaps);
        assertEquals("12 " + mActivity.getString(R.string.hours), ((TextView) row.findViewById(R.id.synopsis_list_view_duration)).getText().toString());
        // The click starts the recap viewer, whose intent is the next one in the plain queue now
        // that the order screen's entry is gone.
        recaps.performItemClick(row, first, 0);
        // The recap's chapter, read from the cloud.
        StandIns.openRecapWithOneChapter(shadow.getNextStartedActivity());

        // The camera list, with the recap in the camera's row, still answers.
        final Activity cameraList = Robolectric.buildActivity(CameraListActivity.class).setup().get();
        // Seeing the porch name shows the camera list rendered the row that now carries the recap.
        StandIns.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return StandIns.cameraNames(cameraList).contains("porch");
            }
        });
    }
}
