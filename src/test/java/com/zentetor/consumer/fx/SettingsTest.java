/*
 * Opens SettingsActivity, or SettingsLandActivity on a tablet layout, for a StandIns camera. It
 * checks that changes reach the camera and that the screen reflects what the camera did: a rename,
 * night vision, a refused change, a firmware upgrade, and the tablet's time zone and offline
 * pages. Before each test, connect registers the hall camera, calls refuseChanges(null) and
 * connects it. The open helpers then start the screen with the camera id as an extra and wait
 * until its name field shows.
 */
package com.zentetor.consumer.fx;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.zentetor.consumer.fx.activities.SettingsActivity;
import com.zentetor.consumer.fx.activities.SettingsLandActivity;
import com.zentetor.standins.CameraStandIn;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    /**
     * The hall camera's id, used by every test except the firmware one and the offline half of the
     * tablet test.
     */
    private static final String CAMERA = "fxv000000033";

    private CameraStandIn mCamera;
    private SettingsActivity mSettings;

    @Before
    public void connect() {
        mCamera = StandIns.camera(CAMERA, "hall");
        // Null is the same call that ends the refusal test, so each test starts with the camera in
        // that state.
        mCamera.refuseChanges(null);
        StandIns.connectedCamera(CAMERA);
    }

    private void open() {
        open(CAMERA);
    }

    private void open(String camera) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SettingsActivity.class).putExtra("camera_extra", camera);
        mSettings = Robolectric.buildActivity(SettingsActivity.class, intent).setup().get();
        StandIns.waitFor(StandIns.shown(mSettings, R.id.settings_camera_name));
    }

    /**
     * Back is what submits the settings: the typed name is sent when the screen is left. The tests
     * expect the screen to finish when the camera accepts the change and to stay open when it
     * refuses.
     */
    private void rename(String name) {
        ((EditText) mSettings.findViewById(R.id.settings_camera_name)).setText(name);
        mSettings.onBackPressed();
    }

    @Test
    public void aNewNameIsSavedToTheCameraAndShownWhenTheScreenReopens() {
        open();
        rename("front door");
        StandIns.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return mSettings.isFinishing();
            }
        });
        assertEquals("front door", mCamera.getName());

        // A second screen is opened, so the name shown is the one read back, not the text typed
        // into the first screen.
        open();
        assertEquals("front door", ((EditText) mSettings.findViewById(R.id.settings_camera_name)).getText().toString());
    }

    @Test
    public void nightVisionSwitchesOnTheCameraAndTheScreenShowsWhatItApplied() {
        open();
        final TextView state = (TextView) mSettings.findViewById(R.id.night_vision_state);
        // The setting starts on automatic; one click is expected to show off and leave the camera
        // with irStatus OFF.
        assertEquals(mSettings.getString(R.string.automatic), state.getText().toString());
        mSettings.findViewById(R.id.night_vision_toggle).performClick();
        StandIns.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return mSettings.getString(R.string.off).equals(state.getText().toString());
            }
        });
        assertEquals("OFF", mCamera.getStatus().get("irStatus").getAsString());
    }

    @Test
    public void aCameraThatRefusesShowsTheMessageForItsErrorAndTheScreenStays() {
        open();
        // The refusal is set after the screen opened, so loading the settings is not refused and
        // only the rename fails, with error -16.
        mCamera.refuseChanges(-16);
        rename("attic");
        StandIns.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ShadowToast.getTextOfLatestToast() != null;
            }
        });
        // The toast must show the message mapped from -16, the screen must stay open and the
        // camera must keep the name hall.
        assertEquals(mSettings.getString(R.string.error_camera_error_type_wrong_in_upgrading_firmware_user_message), ShadowToast.getTextOfLatestToast());
        assertFalse(mSettings.isFinishing());
        assertEquals("hall", mCamera.getName());
        // Restored at the end, although the next test's connect makes the same call.
        mCamera.refuseChanges(null);
    }

    @Test
    public void anOfferedFirmwareIsShownWithItsNotesAndUpgradesTheCamera() {
        // A camera of its own: the upgrade keeps it busy after the test.
        StandIns.content();
        final CameraStandIn upgraded = StandIns.camera("fxv000000037", "loft");
        StandIns.connectedCamera("fxv000000037");
        upgraded.offerFirmware("1.1.0");
        open("fxv000000037");
        mSettings.findViewById(R.id.firmware_upgrade_button).performClick();
        StandIns.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                View dialog = StandIns.lastDialog(mSettings);
                // The dialog's subtitle must contain the firmware notes text "Firmware FX" before
                // OK is pressed.
                return dialog != null && ((TextView) dialog.findViewById(R.id.dialog_sub_title)).getText().toString().contains("Firmware FX");
            }
        });
        StandIns.lastDialog(mSettings).findViewById(R.id.dialog_ok).performClick();
        StandIns.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The upgrade counts as done once the camera reports 1.1.0 as its current firmware
                // version.
                return "1.1.0".equals(upgraded.getStatus().getAsJsonObject("firmware").get("firmwareVersionCurrent").getAsString());
            }
        });
    }

    @Test
    @Config(qualifiers = "sw720dp-land")
    public void onATabletTheTimeZoneIsAPartAndACameraThatIsOffShowsItsOfflinePage() {
        StandIns.tabletScreens(true);
        ActivityController<SettingsLandActivity> offline = null;
        try {
            Intent online = new Intent(RuntimeEnvironment.getApplication(), SettingsLandActivity.class).putExtra("camera_extra", CAMERA);
            ActivityController<SettingsLandActivity> tablet = Robolectric.buildActivity(SettingsLandActivity.class, online).setup();
            StandIns.waitFor(StandIns.shown(tablet.get(), R.id.time_zones_list));
            assertTrue(((TextView) tablet.get().findViewById(R.id.settings_timezone_text)).getText().toString().startsWith("UTC"));
            // The first screen is torn down before the offline one is built, so the two never run
            // at the same time.
            tablet.pause().stop().destroy();

            // A second camera is stopped and the list refreshed before its screen opens.
            StandIns.camera("fxv000000036", "shed door").stop();
            StandIns.listCameras();
            Intent intent = new Intent(RuntimeEnvironment.getApplication(), SettingsLandActivity.class).putExtra("camera_extra", "fxv000000036");
            // (the screen of a camera that is off tries again to reach it until it is closed)
            offline = Robolectric.buildActivity(SettingsLandActivity.class, intent).setup();
            SettingsLandActivity settings = offline.get();
            // Passes 40 as waitFor's second argument, as the offline page shows only after the
            // screen fails to reach the camera.
            StandIns.waitFor(StandIns.shown(settings, R.id.settings_offline_camera_id), 40);
            assertEquals(settings.getString(R.string.id) + "fxv000000036",
                    ((TextView) settings.findViewById(R.id.settings_offline_camera_id)).getText().toString());
            assertEquals(settings.getString(R.string.camera_is_currently_offline),
                    ((TextView) settings.findViewById(R.id.settings_offline_camera_title_text)).getText().toString());
        } finally {
            // offline is still null if the test failed before building it; once built, it is torn
            // down to stop its retrying. tabletScreens is reset in every case, so later tests get
            // phone screens.
            if (offline != null) {
                offline.pause().stop().destroy();
            }
            StandIns.tabletScreens(false);
        }
    }
}
