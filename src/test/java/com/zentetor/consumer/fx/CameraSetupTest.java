/*
 * Walks the whole setup of a new camera through the screens, building each activity from the
 * intent the one before it started. The phone moves from its home network to the camera's own
 * network and back. The test fills in the camera's name and password, picks the secured network
 * with its password, and finally finds the camera listed under its new name. Waits sit between
 * steps because screens and network changes answer later.
 */
package com.zentetor.consumer.fx;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.zentetor.consumer.fx.activities.CameraListActivity;
import com.zentetor.consumer.fx.activities.CameraSetupActivity;
import com.zentetor.consumer.fx.activities.SelectCameraActivity;
import com.zentetor.consumer.fx.activities.TroubleshootActivity;
import com.zentetor.standins.CameraStandIn;
import com.zentetor.standins.CloudStandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.util.concurrent.Callable;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CameraSetupTest {

    @Test
    public void aCameraAddedFromTheListIsSetUpOnASecuredNetworkAndAppearsInTheList() {
        // A camera of the user's account that is not set up yet; the phone on its home network.
        CloudStandIn cloud = StandIns.cloud();
        CameraStandIn camera = CameraStandIn.get("fxv000000001");
        cloud.addCamera(StandIns.USER, camera);
        StandIns.listCameras();
        // The camera sees one network, home, secured with WPA2, and the phone starts on that same
        // network.
        camera.addHotSpot("home", "WPA2", 80);
        StandIns.joinWifi("home");

        // The list's last row adds a camera: the phone is to join the camera's network, and the
        // scan finds the camera by its id.
        final CameraListActivity cameras = Robolectric.buildActivity(CameraListActivity.class).setup().get();
        StandIns.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !StandIns.cameraNames(cameras).isEmpty();
            }
        });
        ListView rows = (ListView) cameras.findViewById(R.id.connected_cameras_list);
        // The last row's view is built straight from the adapter and clicked, since that row is
        // the entry that adds a camera.
        rows.getAdapter().getView(rows.getAdapter().getCount() - 1, null, rows).performClick();
        // Robolectric does not start activities by itself, so each next screen is built from the
        // intent taken from the previous one.
        TroubleshootActivity start = Robolectric.buildActivity(TroubleshootActivity.class, shadowOf(cameras).getNextStartedActivity()).setup().get();
        StandIns.waitFor(StandIns.shown(start, R.id.scan_qr_button_container));
        start.findViewById(R.id.scan_qr_button_container).performClick();
        SelectCameraActivity scan = Robolectric.buildActivity(SelectCameraActivity.class, shadowOf(start).getNextStartedActivity()).setup().get();
        ((EditText) scan.findViewById(R.id.camera_id_input)).setText("fxv000000001");
        scan.findViewById(R.id.btnScan).performClick();
        // After the scan the phone joins the camera's own network, named after its id.
        StandIns.joinWifi("FX-fxv000000001");
        final ShadowActivity scanned = shadowOf(scan);
        StandIns.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // peek leaves the intent queued, so getNextStartedActivity below still finds it.
                return scanned.peekNextStartedActivity() != null;
            }
        });
        CameraListActivity direct = Robolectric.buildActivity(CameraListActivity.class, scanned.getNextStartedActivity()).setup().get();
        StandIns.waitFor(StandIns.shown(direct, R.id.direct_mode_setup_camera));
        direct.findViewById(R.id.direct_mode_setup_camera).performClick();
        final CameraSetupActivity setup = Robolectric.buildActivity(CameraSetupActivity.class, shadowOf(direct).getNextStartedActivity()).setup().get();

        // A camera not set up yet: its name and password first.
        StandIns.waitFor(StandIns.shown(setup, R.id.cameraName));
        ((EditText) setup.findViewById(R.id.cameraName)).setText("hall");
        ((EditText) setup.findViewById(R.id.cameraPassword)).setText(StandIns.CAMERA_PASSWORD);
        ((EditText) setup.findViewById(R.id.cameraPasswordConfirm)).setText(StandIns.CAMERA_PASSWORD);
        setup.findViewById(R.id.set_button).performClick();

        // Then the network it joins, from those it sees.
        StandIns.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                ListView wifis = (ListView) setup.findViewById(R.id.custom_list_view);
                // The list is expected to have exactly one row: the home network the camera sees.
                return wifis != null && wifis.getAdapter() != null && wifis.getAdapter().getCount() == 1;
            }
        });
        ListView wifis = (ListView) setup.findViewById(R.id.custom_list_view);
        // Position 0 with id 0 is that home row.
        wifis.performItemClick(wifis.getAdapter().getView(0, null, wifis), 0, 0);
        // A secured network: its password, then its confirmation.
        shadowOf(getMainLooper()).idle();
        View ask = StandIns.lastDialog(setup);
        ((EditText) ask.findViewById(R.id.dialog_input_edit_text)).setText("wifi-secret");
        ask.findViewById(R.id.dialog_ok).performClick();
        shadowOf(getMainLooper()).idle();
        StandIns.lastDialog(setup).findViewById(R.id.dialog_ok).performClick();

        // The phone goes back to its own network, and the camera is looked for on the cloud.
        StandIns.waitFor(StandIns.shown(setup, R.id.tunnel_camera_name));
        // The phone goes back to home here, so the camera can be looked for on the cloud.
        StandIns.joinWifi("home");
        // This wait gets the larger limit of 30, more than the other waits, for the cloud lookup.
        StandIns.waitFor(StandIns.shown(setup, R.id.camera_setup_summary_button), 30);
        assertEquals(setup.getString(R.string.camera_added), ((TextView) setup.findViewById(R.id.title)).getText().toString());
        // The camera now holds the name and password typed above, and its cloud settings hold the
        // chosen network's name and password.
        assertEquals("hall", camera.getName());
        assertEquals(StandIns.CAMERA_PASSWORD, camera.getPassword());
        assertEquals("home", camera.getCloudSetting().get("ssid").getAsString());
        assertEquals("wifi-secret", camera.getCloudSetting().get("password").getAsString());

        setup.findViewById(R.id.camera_setup_summary_button).performClick();
        Intent next = shadowOf(setup).getNextStartedActivity();
        // The summary button leads back to the camera list, which must then show the new camera's
        // name.
        assertEquals(CameraListActivity.class.getName(), next.getComponent().getClassName());
        final CameraListActivity list = Robolectric.buildActivity(CameraListActivity.class, next).setup().get();
        StandIns.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return StandIns.cameraNames(list).contains("hall");
            }
        });
    }
}
