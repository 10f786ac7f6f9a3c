/*
 * Triggers the marketing and recap-demo downloads and waits until both managers report they are
 * initialized. It then walks four screens in turn, each asserting an address built from
 * content.getUrl(): the shop page from the demo accessories, the privacy page in the policy's web
 * view, the zones tutorial video in the tutorial's intent, and a recap started from the demo row
 * of the camera's recaps.
 */
package com.zentetor.consumer.fx;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;

import com.zentetor.consumer.fx.activities.AreaOfInterestActivity;
import com.zentetor.consumer.fx.activities.CameraListActivity;
import com.zentetor.consumer.fx.activities.DemoAccessoriesActivity;
import com.zentetor.consumer.fx.activities.GenericTutorialActivity;
import com.zentetor.consumer.fx.activities.PlaybacksActivity;
import com.zentetor.consumer.fx.activities.PrivacyPolicyActivity;
import com.zentetor.consumer.fx.fragments.AppSettingsFragment;
import com.zentetor.consumer.fx.managers.FlirMarketingManager;
import com.zentetor.consumer.fx.managers.RecapDemoManager;
import com.zentetor.standins.ContentStandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.Callable;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * What the outside content servers answer, opened through the screens: the purchase link, the
 * privacy policy, the areas of interest's tutorial and the demo recap.
 */
@RunWith(RobolectricTestRunner.class)
public class OutsideContentTest {

    @Test
    public void thePurchaseLinkPrivacyPolicyAreasTutorialAndDemoRecapOpenFromTheContentServers() {
        final ContentStandIn content = StandIns.content();
        StandIns.camera("fxv000000034", "gate");
        StandIns.cloud().setServicePlan("fxv000000034", "plan-3", 24, 3);
        StandIns.connectedCamera("fxv000000034");
        // Both downloads start here, after the camera is connected. The wait below needs both
        // managers initialized before any screen reads their links.
        FlirMarketingManager.getInstance().getMarketingInfo();
        RecapDemoManager.getInstance().getRecapDemo();
        StandIns.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return FlirMarketingManager.getInstance().isInitialized() && RecapDemoManager.getInstance().isInitialized();
            }
        });

        // The camera list's menu: the accessories lead to the purchase link.
        CameraListActivity list = Robolectric.buildActivity(CameraListActivity.class).setup().get();
        // Each click starts an activity that Robolectric only records, so the test builds the next
        // screen itself from the recorded intent.
        shadowOf(list).clickMenuItem(R.id.camera_list_demo);
        DemoAccessoriesActivity accessories = Robolectric.buildActivity(DemoAccessoriesActivity.class,
                shadowOf(list).getNextStartedActivity()).setup().get();
        accessories.findViewById(R.id.demo_get_camera_button).performClick();
        assertEquals(content.getUrl() + "/shop.html", shadowOf(accessories).getNextStartedActivity().getDataString());

        // App settings: the privacy policy shows the document's link.
        list.getSupportFragmentManager().beginTransaction().replace(R.id.container, new AppSettingsFragment()).commitNow();
        list.findViewById(R.id.app_settings_privacy_policy).performClick();
        Intent privacy = shadowOf(list).getNextStartedActivity();
        assertEquals(PrivacyPolicyActivity.class.getName(), privacy.getComponent().getClassName());
        PrivacyPolicyActivity policy = Robolectric.buildActivity(PrivacyPolicyActivity.class, privacy).setup().get();
        // The WebView's shadow records the last URL it was told to load, which is how the page's
        // address is read without a network.
        assertEquals(content.getUrl() + "/privacy.html",
                shadowOf((WebView) policy.findViewById(R.id.privacy_policy_web_view)).getLastLoadedUrl());

        // The areas of interest's Help: the tutorial video.
        Intent areas = new Intent(RuntimeEnvironment.getApplication(), AreaOfInterestActivity.class).putExtra("camera_extra", "fxv000000034");
        AreaOfInterestActivity areasScreen = Robolectric.buildActivity(AreaOfInterestActivity.class, areas).setup().get();
        shadowOf(getMainLooper()).idle();
        // (a first visit opens the tutorial by itself; the Help menu opens it again)
        while (shadowOf(areasScreen).getNextStartedActivity() != null) {
        }
        shadowOf(areasScreen).clickMenuItem(R.id.action_settings);
        Intent tutorial = shadowOf(areasScreen).getNextStartedActivity();
        assertEquals(GenericTutorialActivity.class.getName(), tutorial.getComponent().getClassName());
        assertEquals(content.getUrl() + "/storage/tutorial-zones.mp4", tutorial.getStringExtra("videoUrlExtra"));

        // The recaps of a camera with none: the demo recap, which opens and plays its chapter.
        Intent playbacks = new Intent(RuntimeEnvironment.getApplication(), PlaybacksActivity.class).putExtra("camera_extra", "fxv000000034");
        PlaybacksActivity recaps = Robolectric.buildActivity(PlaybacksActivity.class, playbacks).setup().get();
        // Selects the action bar's navigation item at index 3 before waiting for the recap list.
        recaps.getActionBar().setSelectedNavigationItem(3);
        StandIns.waitFor(StandIns.shown(recaps, R.id.video_synopsis_list));
        final ListView rows = (ListView) recaps.findViewById(R.id.video_synopsis_list);
        StandIns.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Requires at least two rows besides the header and footer views, so that the row
                // at position headers + 1 exists. With one header and no footers, the count must
                // exceed 2.
                return rows.getAdapter() != null && rows.getAdapter().getCount() > rows.getHeaderViewsCount() + rows.getFooterViewsCount() + 1;
            }
        });
        // With one header this is position 2, the second row after the headers.
        int demo = rows.getHeaderViewsCount() + 1;
        View row = rows.getAdapter().getView(demo, null, rows);
        rows.performItemClick(row, demo, 0);
        // The recap screen is opened from the intent that the row click started.
        StandIns.openRecapWithOneChapter(shadowOf(recaps).getNextStartedActivity());
    }
}
