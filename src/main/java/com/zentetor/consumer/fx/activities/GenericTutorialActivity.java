/*
 * Shows a full-screen tutorial video with a title and an optional subtitle. getCreationIntent
 * packs the three values into extras, and onCreate reads them back. The screen closes either from
 * the skip button or from the video's completion listener.
 */
package com.zentetor.consumer.fx.activities;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.VideoView;

import com.zentetor.consumer.fx.R;

/**
 * Plays a tutorial video under its title (and subtitle, when given); the screen closes when the
 * video ends or is skipped.
 */
public class GenericTutorialActivity extends CalligraphyActivity {

    private static final String EXTRA_VIDEO_URL = "videoUrlExtra";
    private static final String EXTRA_SUBTITLE = "subtitleExtra";
    private static final String EXTRA_TITLE = "titleExtra";

    /**
     * Any of the three values may be null, and a missing extra reads back as null; a null subtitle
     * hides the subtitle view and a null URL skips playback.
     */
    public static Intent getCreationIntent(Context context, String videoUrl, String subtitle, String title) {
        return new Intent(context, GenericTutorialActivity.class)
                .putExtra(EXTRA_VIDEO_URL, videoUrl)
                .putExtra(EXTRA_SUBTITLE, subtitle)
                .putExtra(EXTRA_TITLE, title);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_generic_tutorial);
        ((TextView) findViewById(R.id.tutorial_title)).setText(getIntent().getStringExtra(EXTRA_TITLE));
        String subtitle = getIntent().getStringExtra(EXTRA_SUBTITLE);
        TextView subtitleView = (TextView) findViewById(R.id.tutorial_subtitle);
        subtitleView.setText(subtitle);
        // A null subtitle sets the view to GONE, so the layout closes the gap instead of keeping
        // an empty line.
        subtitleView.setVisibility(subtitle == null ? View.GONE : View.VISIBLE);
        findViewById(R.id.action_skip_video).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        VideoView video = (VideoView) findViewById(R.id.tutorial_video);
        String url = getIntent().getStringExtra(EXTRA_VIDEO_URL);
        // Without a URL nothing plays and no completion listener is set, so only the skip button
        // closes the screen.
        if (url != null) {
            video.setVideoURI(Uri.parse(url));
            video.setOnCompletionListener(new android.media.MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(android.media.MediaPlayer mp) {
                    finish();
                }
            });
            // Re-creating the activity runs onCreate again, which starts the video from its
            // beginning.
            video.start();
        }
    }
}
