/*
 * Builds the arguments for a native video player fragment from the launching intent and places the
 * fragment on the screen. The URL comes either straight from an extra or, when a chapter list was
 * stored under a key, from the chosen chapter, which also supplies a thumbnail. The demo flag,
 * share flag, camera id and start offset are passed through to the player.
 */
package com.zentetor.consumer.fx.activities;

import android.os.Bundle;

import com.zentetor.consumer.fx.R;
import com.zentetor.consumer.fx.entities.RecapPlayableObject;
import com.zentetor.consumer.fx.fragments.NativeVideoPlayerFragment;
import com.zentetor.consumer.fx.utils.VideoMergerExecuter;

import java.util.ArrayList;

/**
 * Plays a recap's video: the chapter chosen ("recapChapterIndex" in the chapters stored under
 * "staticValue"), or a single video ("videoUrlExtra", from "videoOffset" seconds).
 */
public class PlayVideoSynopsisActivity extends BaseConnectivityActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_play_video_synopsis);
        getActionBar().setTitle(R.string.video_synopsis_caps);
        getActionBar().setIcon(R.drawable.action_bar_flir_logo_recap);
        getActionBar().setDisplayHomeAsUpEnabled(true);
        // On re-creation the fragment manager restores the player fragment with its arguments, so
        // nothing is built again.
        if (savedInstanceState != null) {
            return;
        }

        String url = getIntent().getStringExtra("videoUrlExtra");
        String thumbnail = null;
        String staticValue = getIntent().getStringExtra("staticValue");
        if (staticValue != null) {
            @SuppressWarnings("unchecked")
            ArrayList<RecapPlayableObject> chapters = (ArrayList<RecapPlayableObject>) ActivityDataHelper.getInstance().getAndRemove(staticValue);
            int chapterIndex = getIntent().getIntExtra("recapChapterIndex", 0);
            // If no list is found or the index is past its end, the extra URL (possibly null) is
            // used with no thumbnail. For example, index 2 of a three-chapter list plays the third
            // chapter.
            if (chapters != null && chapterIndex < chapters.size()) {
                url = chapters.get(chapterIndex).getVideoURL();
                thumbnail = chapters.get(chapterIndex).getImageURL();
            }
        }

        Bundle arguments = new Bundle();
        arguments.putString(NativeVideoPlayerFragment.URL, url);
        arguments.putString(NativeVideoPlayerFragment.THUMBNAIL, thumbnail);
        // A true demo flag marks the video as the demo type, otherwise as a recap. The same share
        // extra enables both sharing options.
        arguments.putSerializable(NativeVideoPlayerFragment.VIDEO_TYPE, getIntent().getBooleanExtra("demoExtra", false)
                ? VideoMergerExecuter.VideoTypes.DEMO : VideoMergerExecuter.VideoTypes.FLIR_RECAP);
        arguments.putBoolean(NativeVideoPlayerFragment.SHARE_ENABLED, getIntent().getBooleanExtra("shareVideoExtra", false));
        arguments.putBoolean(NativeVideoPlayerFragment.SHARE_EXECUTER_ENABLED, getIntent().getBooleanExtra("shareVideoExtra", false));
        arguments.putString(NativeVideoPlayerFragment.CAMERA_ID, getIntent().getStringExtra("camera_extra"));
        arguments.putInt(NativeVideoPlayerFragment.VIDEO_OFFSET, getIntent().getIntExtra("videoOffset", 0));
        NativeVideoPlayerFragment fragment = new NativeVideoPlayerFragment();
        fragment.setArguments(arguments);
        getSupportFragmentManager().beginTransaction().replace(R.id.synopsis_native_video_fragmet_container, fragment).commit();
    }
}
