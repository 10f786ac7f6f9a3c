/*
 * Shows a camera's recordings under four action bar tabs, each tab swapping a list fragment into
 * one container. onCreate checks that the camera exists, builds the tabs and selects the tab given
 * by getInitialTab. The tab listener calls showList, which picks the fragment for the tab's
 * filter. getLayoutId, getInitialTab and showList can be overridden to change the layout, the
 * opening tab and what happens around the list swap.
 */
package com.zentetor.consumer.fx.activities;

import android.app.ActionBar;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;

import com.zentetor.consumer.fx.R;
import com.zentetor.consumer.fx.communication.requests.camera.VideoListRequest;
import com.zentetor.consumer.fx.listeners.OnLoadingListener;
import com.zentetor.consumer.fx.managers.CameraManager;
import com.zentetor.consumer.fx.managers.ClassLoader;

/**
 * A camera's recordings ("camera_extra"), one tab each: those on its SD card, those in the cloud,
 * its photos and its recaps.
 */
public class PlaybacksActivity extends BaseConnectivityActivity implements OnLoadingListener {

    /**
     * This is the index of the recaps tab, the fourth one added in onCreate, so the tab order and
     * this value must change together.
     */
    protected static final int TAB_RECAPS = 3;

    protected String mCameraId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mCameraId = getIntent().getStringExtra("camera_extra");
        // With no such camera, the screen hands over to the camera list and returns before any
        // layout is set.
        if (!CameraManager.getInstance().containsCamera(mCameraId)) {
            CameraListActivity.startAndFold(this);
            return;
        }
        setContentView(getLayoutId());
        ActionBar actionBar = getActionBar();
        actionBar.setTitle(R.string.playbacks);
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);
        addTab(actionBar, R.string.manual, VideoListRequest.Filter.manual);
        addTab(actionBar, R.string.automatic, VideoListRequest.Filter.automatic);
        addTab(actionBar, R.string.photos, VideoListRequest.Filter.photo);
        addTab(actionBar, R.string.playback_recap_tm, null);
        actionBar.setSelectedNavigationItem(getInitialTab());
    }

    protected int getLayoutId() {
        return R.layout.playbacks_activity;
    }

    protected int getInitialTab() {
        return 0;
    }

    /**
     * Each tab keeps its own filter in its listener. Only selection does anything, so reselecting
     * a tab does not reload its list.
     */
    private void addTab(ActionBar actionBar, int titleRes, final VideoListRequest.Filter filter) {
        actionBar.addTab(actionBar.newTab().setText(titleRes).setTabListener(new ActionBar.TabListener() {
            @Override
            public void onTabSelected(ActionBar.Tab tab, FragmentTransaction unused) {
                showList(filter);
            }

            @Override
            public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction unused) {
            }

            @Override
            public void onTabReselected(ActionBar.Tab tab, FragmentTransaction unused) {
            }
        }));
    }

    /**
     * @param filter the recordings to list; null for the recaps
     */
    protected void showList(VideoListRequest.Filter filter) {
        Fragment fragment;
        // A null filter gives the recaps list, and automatic and photo get their own fragments.
        // Any other filter, such as manual, gets the general playbacks fragment.
        if (filter == null) {
            fragment = ClassLoader.getSynopsisListFragment();
        } else if (filter == VideoListRequest.Filter.automatic) {
            fragment = ClassLoader.getAutomaticFragment();
        } else if (filter == VideoListRequest.Filter.photo) {
            fragment = ClassLoader.getPlaybacksPhotoFragment();
        } else {
            fragment = ClassLoader.getPlaybacksFragment();
        }
        Bundle arguments = new Bundle();
        arguments.putString("camera_extra", mCameraId);
        // Every fragment gets the camera id, and the filter goes along even when it is null.
        arguments.putSerializable("playbackTypeExtra", filter);
        fragment.setArguments(arguments);
        // commitAllowingStateLoss lets a tab switch that arrives after the state is saved go
        // through instead of throwing.
        getSupportFragmentManager().beginTransaction().replace(R.id.container, fragment).commitAllowingStateLoss();
    }

    /**
     * The lists' loading callbacks show and hide the shared progress bar.
     */
    @Override
    public void onLoading() {
        findViewById(R.id.custom_progress_bar).setVisibility(View.VISIBLE);
    }

    @Override
    public void onStopLoading() {
        findViewById(R.id.custom_progress_bar).setVisibility(View.GONE);
    }
}
