/*
 * Shows either the direct mode fragment or the camera list fragment in the container. The choice
 * is made once in onCreate, from whether the camera manager is in direct mode. The selected
 * fragment receives the "camera_extra" string from the launching intent. Later intents are passed
 * on to the fragment if it implements OnNewIntent. The settings and accessories menu items are
 * added only for a camera list fragment, and settings is then forwarded to that fragment.
 */
package com.zentetor.consumer.fx.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Menu;
import android.view.MenuItem;

import com.zentetor.consumer.fx.R;
import com.zentetor.consumer.fx.fragments.BaseCameraListFragment;
import com.zentetor.consumer.fx.listeners.OnNewIntent;
import com.zentetor.consumer.fx.managers.CameraManager;
import com.zentetor.consumer.fx.managers.ClassLoader;
import com.zentetor.consumer.fx.utils.notification.GCM;

/**
 * The user's cameras: the list (tiles on a tablet), or the direct-mode screen while the phone is on
 * a camera's own network.
 */
public class CameraListActivity extends BaseConnectivityActivity {

    private Fragment mFragment;

    /**
     * Opens the camera list as the only screen of the task, closing the given one.
     */
    public static void startAndFold(Activity activity) {
        startAndFold(activity, CameraListActivity.class);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_camera_list);
        getActionBar().setIcon(R.drawable.action_bar_flir_logo);
        getActionBar().setTitle(R.string.cameras);

        // Chosen only at creation; leaving or entering direct mode later does not swap the
        // fragment.
        mFragment = CameraManager.getInstance().isInDirectMode() ? ClassLoader.getDirectModeFragment()
                : ClassLoader.getCameraListFragment();
        Bundle arguments = new Bundle();
        // The extra may be absent, in which case the fragment receives a null value under that
        // key.
        arguments.putString("camera_extra", getIntent().getStringExtra("camera_extra"));
        mFragment.setArguments(arguments);
        // Replace without a back stack entry, so back leaves the activity instead of emptying the
        // container.
        getSupportFragmentManager().beginTransaction().replace(R.id.container, mFragment).commit();
        // The logged-in app's push token reaches the cloud.
        new GCM().register(this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Stored so later getIntent calls see the newest intent.
        setIntent(intent);
        // Only fragments implementing OnNewIntent hear about it; others keep their original
        // arguments.
        if (mFragment instanceof OnNewIntent) {
            ((OnNewIntent) mFragment).onNewIntent(intent);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The items exist only for the list fragment, which is what lets the settings handler cast
        // mFragment below.
        if (mFragment instanceof BaseCameraListFragment) {
            menu.add(Menu.NONE, R.id.action_settings, Menu.NONE, R.string.menu_settings);
            menu.add(Menu.NONE, R.id.camera_list_demo, Menu.NONE, R.string.check_out_our_accessories);
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_settings) {
            ((BaseCameraListFragment) mFragment).openSettingsScreen();
            return true;
        }
        if (item.getItemId() == R.id.camera_list_demo) {
            startActivity(new Intent(this, DemoAccessoriesActivity.class));
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
