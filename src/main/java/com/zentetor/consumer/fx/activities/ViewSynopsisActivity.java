/*
 * Hosts ViewSynopsisFragment, copying the synopsis id, camera time zone, camera id and demo flag
 * from the launching intent into the fragment's arguments. The progress dialog shown on create is
 * not dismissed anywhere in this activity, and the up arrow acts as back.
 */
package com.zentetor.consumer.fx.activities;

import android.app.ActionBar;
import android.os.Bundle;
import android.view.MenuItem;

import com.zentetor.consumer.fx.R;
import com.zentetor.consumer.fx.fragments.ViewSynopsisFragment;
import com.zentetor.consumer.fx.utils.ProgressDialogManager;

/**
 * Main activity of view synopsis flow
 */
public class ViewSynopsisActivity extends BaseConnectivityActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.view_synopsis_activity);
        ProgressDialogManager.show(this);

        // This title is hidden by setDisplayShowTitleEnabled(false) below, while custom views are
        // enabled.
        getActionBar().setTitle(getString(R.string.video_synopsis_caps));
        getActionBar().setIcon(R.drawable.action_bar_flir_logo_recap);
        getActionBar().setDisplayHomeAsUpEnabled(true);

        ActionBar actionBar = getActionBar();
        actionBar.setDisplayShowCustomEnabled(true);
        actionBar.setDisplayShowTitleEnabled(false);

        ViewSynopsisFragment newFragment = new ViewSynopsisFragment();

        Bundle args = new Bundle();
        // Missing string extras are passed on as null; the demo flag defaults to false.
        args.putString("BriefId", getIntent().getStringExtra("BriefId"));
        args.putString("CameraTimeZone",
                getIntent().getStringExtra("CameraTimeZone"));
        args.putString("camera_extra",
                getIntent().getStringExtra("camera_extra"));
        args.putBoolean("demoExtra",
                getIntent().getBooleanExtra("demoExtra", false));
        newFragment.setArguments(args);
        getSupportFragmentManager().beginTransaction().replace(R.id.view_synopsis_fragment_container, newFragment)
                .commit();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem aItem) {
        switch (aItem.getItemId()) {
            // Up arrow behaves like the back key.
            case android.R.id.home:
                onBackPressed();
                return true;
            default:
                return super.onOptionsItemSelected(aItem);
        }
    }
}
