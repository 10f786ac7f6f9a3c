package com.zentetor.consumer.fx.activities;

import android.os.Bundle;
import android.view.View;

import com.zentetor.consumer.fx.R;

/**
 * How to start setting up a camera, in three screens; after the last one the camera list opens,
 * in direct mode once the phone is on the camera's network.
 */
public class CameraSetupIntroActivity extends BaseConnectivityActivity {

    /**
     * The order here is the order shown. The continue button walks through it and leaves for the
     * camera list after the last screen.
     */
    private static final int[] SCREENS = {R.id.tutorial_screen_1, R.id.tutorial_screen_2, R.id.tutorial_screen_3};

    private int mScreen;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_intro_to_setup);
        getActionBar().setTitle(R.string.camera_setup);
        showScreen(0);
        findViewById(R.id.intro_continue_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With three screens, the first two presses advance (0 to 1, then 1 to 2). The
                // press on index 2 opens the camera list.
                if (mScreen + 1 < SCREENS.length) {
                    showScreen(mScreen + 1);
                } else {
                    CameraListActivity.startAndFold(CameraSetupIntroActivity.this);
                }
            }
        });
    }

    private void showScreen(int screen) {
        mScreen = screen;
        for (int index = 0; index < SCREENS.length; index++) {
            // Exactly one screen is visible at a time. The rest are GONE, so they take no space.
            findViewById(SCREENS[index]).setVisibility(index == screen ? View.VISIBLE : View.GONE);
        }
    }
}
