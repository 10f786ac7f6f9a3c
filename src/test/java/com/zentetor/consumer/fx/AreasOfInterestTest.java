/*
 * Picks an area on the area-of-interest grid, saves it, and checks that the camera received it and
 * that reopening the screen shows the same areas. open builds the activity for a camera id and
 * waits until the grid is ready. The test then touches, saves, finishes and reopens, in that
 * order.
 */
package com.zentetor.consumer.fx;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;

import com.google.gson.JsonArray;
import com.zentetor.consumer.fx.activities.AreaOfInterestActivity;
import com.zentetor.consumer.fx.views.FlirAOIGridView;
import com.zentetor.standins.CameraStandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class AreasOfInterestTest {

    private AreaOfInterestActivity mActivity;

    private FlirAOIGridView open(String cameraId) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AreaOfInterestActivity.class).putExtra("camera_extra", cameraId);
        mActivity = Robolectric.buildActivity(AreaOfInterestActivity.class, intent).setup().get();
        final FlirAOIGridView grid = (FlirAOIGridView) mActivity.findViewById(R.id.aoi_grid_view);
        // Touches sent before layout would miss the grid, so the helper waits until the grid has a
        // size and is enabled.
        StandIns.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return grid.getWidth() > 0 && grid.getHeight() > 0 && grid.isEnabled();
            }
        });
        return grid;
    }

    @Test
    public void areasSelectedOnTheGridAreSentAndReadBack() throws Exception {
        final CameraStandIn camera = StandIns.camera("fxv000000066", "porch door");
        StandIns.connectedCamera("fxv000000066");
        FlirAOIGridView grid = open("fxv000000066");
        long now = SystemClock.uptimeMillis();
        // A tap at (1, 1): down and up at the same time and place, with no move in between.
        grid.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
        grid.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 1, 1, 0));
        // Copied, so later changes to the grid's selection do not alter what the test compares.
        final ArrayList<Integer> picked = new ArrayList<Integer>(grid.getAOI());
        assertTrue(picked.contains(1));
        mActivity.findViewById(R.id.aoi_menu_btn_save).performClick();
        // The save reaches the camera later, so the test waits until the camera holds as many
        // areas as were picked before comparing the last one.
        StandIns.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return camera.getAoi().size() == picked.size();
            }
        });
        JsonArray stored = camera.getAoi();
        assertEquals(picked.get(picked.size() - 1).intValue(), stored.get(stored.size() - 1).getAsInt());

        mActivity.finish();
        final FlirAOIGridView reopened = open("fxv000000066");
        StandIns.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                // The reopened grid loads its areas later, so the test waits until they equal the
                // picked ones taken as a sorted set.
                return reopened.getAOI().equals(new java.util.TreeSet<Integer>(picked));
            }
        });
    }
}
