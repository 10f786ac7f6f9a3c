/*
 * Exercises shared view components inside Robolectric activities: a drag of a camera item onto a
 * drop zone, the tile layout's bounds, the toggle button's change callback, and the tablet camera
 * list that closes by itself and opens again. The tests touch process-wide state: the drag
 * manager's zones and the tablet screen flag. Each one puts that state back in a finally block so
 * later tests start clean.
 */
package com.zentetor.consumer.fx;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

import com.dordatec.components.dragdropmanager.DragAndDropManager;
import com.dordatec.components.dragdropmanager.dragables.DraggableItem;
import com.dordatec.components.dragdropmanager.dropzone.DropZone;
import com.dordatec.components.dragdropmanager.listeners.DropZoneEventsListener;
import com.dordatec.components.view.tilelayout.emuns.TileMode;
import com.dordatec.components.view.tilelayout.helpers.TileBoundSizeCalculator;
import com.dordatec.components.view.tilelayout.model.Bounds;
import com.zentetor.components.view.slidinglayer.SlidingLayer;
import com.zentetor.consumer.fx.activities.CameraListActivity;
import com.zentetor.consumer.fx.managers.CameraManager;
import com.zentetor.consumer.fx.utils.TinyBusEvents.NewContentAddedEvent;
import com.zentetor.consumer.fx.views.CameraDraggableViewItem;
import com.zentetor.consumer.fx.views.ToggleImageButton;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import de.halfbit.tinybus.TinyBus;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ComponentsTest {

    @Test
    public void draggingACameraOntoADropZoneReachesTheZonesListeners() {
        // Screens of earlier tests leave their drop zones with the process-wide manager.
        StandIns.forgetInstance(DragAndDropManager.class);
        StandIns.camera(StandIns.CAMERA_ID, "porch");
        StandIns.listCameras();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The item sits at the root's top-left and is 100 by 100; the zone below it spans y 300 to
        // 400.
        FrameLayout root = new FrameLayout(activity);
        CameraDraggableViewItem item = new CameraDraggableViewItem(activity, CameraManager.getInstance().getCamera(StandIns.CAMERA_ID));
        root.addView(item, new FrameLayout.LayoutParams(100, 100));
        View zoneView = new View(activity);
        FrameLayout.LayoutParams zoneParams = new FrameLayout.LayoutParams(100, 100);
        zoneParams.topMargin = 300;
        root.addView(zoneView, zoneParams);
        activity.setContentView(root);
        // Idling lets the layout run, so both views have their positions before any touch.
        shadowOf(getMainLooper()).idle();

        final List<String> events = new ArrayList<String>();
        DropZone zone = new DropZone(zoneView, DropZone.Priority.values()[0], new DropZoneEventsListener() {
            @Override
            public void OnDragZoneEntered(DropZone dropZone, DraggableItem draggedView) {
                events.add("entered");
            }

            @Override
            public void OnDragZoneLeft(DropZone dropZone, DraggableItem draggedView) {
                events.add("left");
            }

            @Override
            public void OnDropped(DropZone dropZone, DraggableItem draggedView) {
                events.add("dropped");
            }
        });
        DragAndDropManager.getInstance().addDropZone(zone);
        try {
            long down = SystemClock.uptimeMillis();
            item.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 50, 50, 0));
            // Holding past the long-press timeout, plus 100 ms, starts the drag before any move is
            // sent.
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getLongPressTimeout() + 100));
            // The first move stops between item and zone; the second, at y 350, falls inside the
            // zone's band, which should give "entered".
            item.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE, 50, 200, 0));
            item.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE, 50, 350, 0));
            item.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 50, 350, 0));
            assertTrue(events.toString(), events.contains("entered"));
            // The drop at y 350 must be the last event recorded.
            assertEquals("dropped", events.get(events.size() - 1));
        } finally {
            // Removed in finally so a failed assertion does not leave this zone with the
            // process-wide manager.
            DragAndDropManager.getInstance().removeDropZone(zone);
        }
    }

    @Test
    public void theTileLayoutPlacesEveryTileOfEachModeUpToTheContainersEdges() {
        TileMode[] modes = {TileMode.Tile1x1, TileMode.Tile2x2, TileMode.Tile3x3, TileMode.Tile4x4};
        for (TileMode mode : modes) {
            // Odd sizes, 1001 by 601, so the division into tiles does not come out even.
            List<Bounds> tiles = TileBoundSizeCalculator.boundCalculation(1001, 601, 4, mode);
            // A mode of size n gives n × n tiles, e.g. 9 for 3x3.
            assertEquals(mode.getSize() * mode.getSize(), tiles.size());
            Bounds first = tiles.get(0);
            Bounds last = tiles.get(tiles.size() - 1);
            assertEquals(0, (int) first.getX());
            assertEquals(0, (int) first.getY());
            // The last tile's right edge may fall short of 1001 by at most n pixels, e.g. anywhere
            // from 998 to 1001 for 3x3, but never past it.
            assertTrue(mode + ": " + last, last.getX() + last.getWidth() <= 1001 && last.getX() + last.getWidth() >= 1001 - mode.getSize());
            assertTrue(mode + ": " + last, last.getY() + last.getHeight() <= 601 && last.getY() + last.getHeight() >= 601 - mode.getSize());
        }
    }

    @Test
    public void theToggleTellsOnlyRealChangesAndNotAgainFromItsOwnListener() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        final ToggleImageButton toggle = new ToggleImageButton(activity);
        final List<Boolean> heard = new ArrayList<Boolean>();
        toggle.setOnCheckedChangeListener(new ToggleImageButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(ToggleImageButton button, boolean isChecked) {
                heard.add(isChecked);
                // A listener that refuses the change puts the toggle back.
                button.setChecked(!isChecked);
            }
        });
        toggle.setChecked(false);
        // The test expects no call here, when the value set is false on a new toggle.
        assertTrue(heard.isEmpty());
        toggle.performClick();
        // One call only: the listener's own setChecked back to false must not call it again.
        assertEquals(1, heard.size());
        assertTrue(heard.get(0));
        // The listener's reset stays in place after the click.
        assertEquals(false, toggle.isChecked());
    }

    @Test
    @Config(qualifiers = "sw720dp-land")
    public void onATabletTheCameraListThatClosedByItselfOpensAgainFromItsHandle() {
        StandIns.camera(StandIns.CAMERA_ID, "porch");
        StandIns.listCameras();
        // Turned off in finally, so later tests do not run with tablet screens.
        StandIns.tabletScreens(true);
        // (the tablet's list refreshes itself while it is on screen, so the screen is closed after)
        ActivityController<CameraListActivity> screen = Robolectric.buildActivity(CameraListActivity.class).setup();
        try {
            tabletListReopens(screen.get());
        } finally {
            screen.pause().stop().destroy();
            StandIns.tabletScreens(false);
        }
    }

    private void tabletListReopens(CameraListActivity tablet) {
        final SlidingLayer list = (SlidingLayer) tablet.findViewById(R.id.cameras_left_panel);
        // The list starts open, so closing it can be seen.
        list.openLayer(false);
        // A camera put on the tiles closes the list by itself a moment later.
        TinyBus.from(tablet).post(new NewContentAddedEvent());
        StandIns.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !list.isOpened();
            }
        });
        // A second of idling lets the close finish before the handle's place is measured.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));

        // Its handle, on the part of it that stays on screen, opens it again.
        int[] at = new int[2];
        list.getLocationInWindow(at);
        float density = tablet.getResources().getDisplayMetrics().density;
        // 30 dp in from the list's right edge, where the part of the closed list that stays on
        // screen is.
        float x = at[0] + list.getWidth() - 30 * density;
        // The middle of a 150 dp band placed two thirds of the way down the rest of the height;
        // e.g. a height of 750 dp puts it 400 + 75 = 475 dp below the list's top.
        float y = at[1] + (list.getHeight() - 150 * density) / 3f * 2f + 75 * density;
        // Most of the closed list lies outside the window, so this checks that the touch point is
        // still inside the window.
        assertTrue(x > 0);
        long now = SystemClock.uptimeMillis();
        View window = tablet.getWindow().getDecorView();
        // Sent through the window's decor view, so the tap reaches the handle through the normal
        // view tree; down and up 50 ms apart make a tap.
        window.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        window.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        assertTrue(list.isOpened());
    }
}
