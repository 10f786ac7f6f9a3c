package com.zentetor.consumer.fx.activities;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

import com.zentetor.consumer.fx.R;
import com.zentetor.consumer.fx.communication.requests.camera.VideoListRequest;
import com.zentetor.consumer.fx.listeners.PlaybacksLandMessageListener;

/**
 * The tablet's recordings: the list beside the player of the chosen recording (or the chosen
 * recap). With "EXTRA_NAVIGATE_TO_RECAP" it opens on the recaps.
 */
public class PlaybacksLandActivity extends PlaybacksActivity implements PlaybacksLandMessageListener {

    /**
     * Beside the list: the player of recordings, or the recap view.
     */
    private int mDetailContainerId = R.id.playbacks_video_container;

    @Override
    protected int getLayoutId() {
        return R.layout.playbacks_tab_layout;
    }

    @Override
    protected int getInitialTab() {
        // "EXTRA_NAVIGATE_TO_RECAP" opens on TAB_RECAPS (index 3); otherwise the first tab opens.
        return getIntent().getBooleanExtra("EXTRA_NAVIGATE_TO_RECAP", false) ? TAB_RECAPS : 0;
    }

    @Override
    protected void showList(VideoListRequest.Filter filter) {
        // Both side panels stay hidden until the new list reports items in onListLoaded.
        findViewById(R.id.playbacks_video_container).setVisibility(View.GONE);
        findViewById(R.id.playbacks_recap_container).setVisibility(View.GONE);
        // What the side panel held belongs to the tab before.
        FragmentTransaction clear = getSupportFragmentManager().beginTransaction();
        for (int container : new int[] {R.id.playbacks_video_container, R.id.playbacks_recap_container}) {
            Fragment shown = getSupportFragmentManager().findFragmentById(container);
            if (shown != null) {
                clear.remove(shown);
            }
        }
        // This runs before super.showList commits the new list, so the old detail is gone first.
        clear.commitAllowingStateLoss();
        // Set before the new list exists, since the list's callbacks below show or hide this
        // container.
        mDetailContainerId = filter == null ? R.id.playbacks_recap_container : R.id.playbacks_video_container;
        super.showList(filter);
    }

    /**
     * The list has items: what is chosen in it shows beside it.
     */
    @Override
    public void onListLoaded() {
        // Which container this is depends on the tab last chosen.
        findViewById(mDetailContainerId).setVisibility(View.VISIBLE);
    }

    /**
     * The list shows a message instead of items: nothing beside it.
     */
    @Override
    public void onMessage() {
        findViewById(mDetailContainerId).setVisibility(View.GONE);
    }
}
