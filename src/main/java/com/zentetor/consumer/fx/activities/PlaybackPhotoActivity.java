package com.zentetor.consumer.fx.activities;

import android.os.Bundle;
import android.view.View;

import com.zentetor.consumer.fx.R;
import com.zentetor.consumer.fx.fragments.PhotoFragment;

/**
 * This activity extends VideoPlaybackActivity
 * This activity represents a single trigger photo image details view.
 * It shows a photo instead of a video and hides the right section of the playback info.
 */
public class PlaybackPhotoActivity extends VideoPlaybackActivity {
    /**
     * display the photo
     */
    @Override
    protected void displayPlayback() {
        // Replaces whatever is in the shared fragment container, so the photo takes the place
        // where the base class would put the video player.
        PhotoFragment photoFragment = new PhotoFragment();

        Bundle args = new Bundle();
        args.putString("photoUrl", mUrl);
        args.putBoolean("shareEnabled", true);
        photoFragment.setArguments(args);
        getSupportFragmentManager().beginTransaction().replace(R.id.native_video_fragmet_container,
                photoFragment).commit();
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Runs after the base setup so the layout is already inflated; the null check keeps
        // layouts without a right section from crashing.
        View rightSection = findViewById(R.id.playback_portrait_views_right);
        if (rightSection != null) {
            rightSection.setVisibility(View.GONE);
        }
    }
}
