/*
 * Hosts the troubleshooting flow in one fragment container. onCreate reads the reason, camera id,
 * Wi-Fi name and password from the launching intent, picks the first fragment from the reason and
 * builds one argument bundle. Fragments that later call onFragmentSwitch receive that same bundle
 * and are pushed onto the back stack, so back returns to the previous step.
 */
package com.zentetor.consumer.fx.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.WindowManager;

import com.zentetor.consumer.fx.R;
import com.zentetor.consumer.fx.fragments.Troubleshoot.TroubleshootBaseFragment;
import com.zentetor.consumer.fx.fragments.Troubleshoot.TroubleshootBaseFragment.TroubleshootReasons;
import com.zentetor.consumer.fx.fragments.Troubleshoot.TroubleshootMainFragment;
import com.zentetor.consumer.fx.fragments.Troubleshoot.TroubleshootNoConnectivityFragment;
import com.zentetor.consumer.fx.fragments.Troubleshoot.TroubleshootWifiPasswordWrongFragment;
import com.zentetor.consumer.fx.listeners.OnTroubleshootListener;
import com.zentetor.consumer.fx.utils.Logger;
import com.zentetor.consumer.fx.utils.ScreenUtils;

public class TroubleshootActivity extends CalligraphyActivity implements OnTroubleshootListener {
    private static final String LOG_TAG = "TroubleshootActivity";


    /**
     * Stays empty unless the reason is NoConnectivityToOz.
     */
    private String pandaBackEventName = "";

    private String mCameraId;
    private String mWifiNetwork;
    private String mWifiPassword;
    private TroubleshootReasons mTroubleshootReason;
    /**
     * Built once in onCreate and handed to every fragment this activity installs, so all steps see
     * the same camera and Wi-Fi values.
     */
    private Bundle mTroubleshootArguments;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ScreenUtils.setOrientation(this);
        setContentView(R.layout.activity_troubleshoot);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        getActionBar().setIcon(R.drawable.action_bar_flir_logo);
        getActionBar().setTitle(R.string.troubleshoot);
        getActionBar().setDisplayHomeAsUpEnabled(true);

        Intent callingIntent = getIntent();
        // The intent must carry "troubleshootExtra": a switch on a null enum throws
        // NullPointerException.
        mTroubleshootReason = (TroubleshootReasons) callingIntent.getSerializableExtra("troubleshootExtra");
        mCameraId = callingIntent.getStringExtra("camera_extra");
        mWifiNetwork = callingIntent.getStringExtra("wifiName");
        mWifiPassword = callingIntent.getStringExtra("password");

        TroubleshootBaseFragment fragment = null;

        // Only NoConnectivityToOz gets its own fragment; the four listed reasons and any other
        // reason all start at TroubleshootMainFragment.
        switch (mTroubleshootReason) {
            case SwitchWifi:
            case SwitchToDirect:
            case SwitchToFlirCloud:
            case FailedCreatingTunnel:
                fragment = new TroubleshootMainFragment();
                break;
            case NoConnectivityToOz:
                fragment = new TroubleshootNoConnectivityFragment();
                pandaBackEventName = "CameraSetup1_BackButton";
                break;
            default:
                fragment = new TroubleshootMainFragment();
                break;
        }

        mTroubleshootArguments = getTroubleshootArgs();
        fragment.setArguments(mTroubleshootArguments);
        // The first fragment is not added to the back stack, so back from it leaves the activity.
        getSupportFragmentManager().beginTransaction().replace(R.id.troubleshooting_fragment_container, fragment)
                .commit();
    }

    private Bundle getTroubleshootArgs() {
        // Also assigns the field, so calling this again replaces the shared bundle with a fresh
        // one.
        mTroubleshootArguments = new Bundle();
        mTroubleshootArguments.putSerializable("troubleshootExtra", mTroubleshootReason);
        mTroubleshootArguments.putString("camera_extra", mCameraId);
        // Forwarded from the intent, defaulting to false when the caller did not set it.
        mTroubleshootArguments.putBoolean("addCamera", getIntent().getBooleanExtra("addCamera", false));
        // Adds the Wi-Fi name and password in the form the password fragment reads; putAll
        // overwrites any earlier entry with the same key.
        mTroubleshootArguments.putAll(TroubleshootWifiPasswordWrongFragment.getArguments(mWifiNetwork, mWifiPassword));
        return mTroubleshootArguments;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem aItem) {
        switch (aItem.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                return true;
            default:
                return super.onOptionsItemSelected(aItem);
        }
    }

    /**
     * Each switch adds a back-stack entry named "". Any exception, such as IllegalStateException
     * from setting arguments on an attached fragment or committing after state was saved, is
     * logged and the current fragment stays.
     */
    @Override
    public void onFragmentSwitch(TroubleshootBaseFragment fragment) {
        try {
            fragment.setArguments(mTroubleshootArguments);
            getSupportFragmentManager().beginTransaction().replace(R.id.troubleshooting_fragment_container, fragment)
                    .addToBackStack("").commit();
        } catch (Exception e) {
            Logger.e(LOG_TAG, "failed to switch fragment, " + e.getMessage());
        }
    }
}
