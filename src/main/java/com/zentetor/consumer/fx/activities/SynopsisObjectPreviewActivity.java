package com.zentetor.consumer.fx.activities;

import android.os.Bundle;

import com.zentetor.consumer.fx.R;
import com.zentetor.consumer.fx.fragments.RecapSnakeDialogFragment;

/**
 * One object seen in a recap ("objectExtra" of the chapter "chapterExtra"): its picture, when it
 * appeared and for how long, with play and share.
 */
public class SynopsisObjectPreviewActivity extends BaseConnectivityActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_synopsis_object_preview);
        getActionBar().setTitle(R.string.video_synopsis_caps);
        getActionBar().setDisplayHomeAsUpEnabled(true);
        // Only on first creation; the intent extras ("objectExtra", "chapterExtra") go to the
        // fragment unchanged.
        if (savedInstanceState == null) {
            RecapSnakeDialogFragment fragment = new RecapSnakeDialogFragment();
            fragment.setArguments(getIntent().getExtras());
            getSupportFragmentManager().beginTransaction().replace(R.id.container, fragment).commit();
        }
    }
}
