/*
 * Sizes a video view to a 16:9 box that follows the device orientation, keeps the screen on and
 * gives the action bar an up button that acts as back. Subclasses must assign mVideoView, whose
 * parent is a FrameLayout, and mVideoContainer, whose parent is a LinearLayout, before onResume,
 * because onResume replays the current configuration through onConfigurationChanged, which casts
 * and edits both sets of layout params. Screen sizes are read again on every pass and cached in
 * the fields the resize math uses.
 */
package com.zentetor.consumer.fx.activities;

import android.content.res.Configuration;
import android.graphics.Point;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.zentetor.consumer.fx.R;
import com.zentetor.consumer.fx.utils.ScreenUtils;

/**
 * A general class that holds general video views initialisation, and general video configuration changes.
 */
public abstract class VideoBaseActivity extends CameraConnectedActivity {

    //region Member Variables

    protected View mVideoView;

    protected View mVideoContainer;

    /**
     * Width-to-height ratio of the video box, about 1.778: heights are widths divided by it, and
     * widths are heights multiplied by it.
     */
    protected static final float mRatio = 16.0f / 9.0f;
    protected int mScreenWidth;
    protected int mScreenHeight;

    /**
     * Result of the landscape fit; only the landscape branch writes these, so portrait leaves them
     * at their last landscape values.
     */
    protected int mFinalWidth;
    protected int mFinalHeight;
    //endregion

    //region Life Cycle Override Methods

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        getActionBar().setIcon(R.drawable.action_bar_flir_logo);
        getActionBar().setDisplayHomeAsUpEnabled(true);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Runs the resize for the current orientation on every resume, so the view is sized when
        // first shown and after returning, not only on an actual rotation.
        onConfigurationChanged(getResources().getConfiguration());
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = false;

        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                handled = true;
                break;

            default:
                handled = super.onOptionsItemSelected(item);
                break;
        }

        return handled;
    }

    /**
     * Resizes the video views and toggles fullscreen when the orientation changes.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {

        super.onConfigurationChanged(newConfig);
        //getting screen sizes.
        initScreenSizes();

        LinearLayout.LayoutParams videoContainerLlp = (LinearLayout.LayoutParams) mVideoContainer.getLayoutParams();

        switch (newConfig.orientation) {
            case Configuration.ORIENTATION_PORTRAIT:
                //leaving fullscreen
                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                getActionBar().show();

                videoContainerLlp.height = LinearLayout.LayoutParams.WRAP_CONTENT;

                // Full width at 16:9: a 1080-pixel-wide screen gives a 1080 by 607 view (607.5
                // truncated by the int cast).
                resizeVideoView(mScreenWidth, (int) (mScreenWidth / mRatio));
                break;
            case Configuration.ORIENTATION_LANDSCAPE:
                getActionBar().hide();

                //setting fullscreen
                getWindow().setFlags(
                        WindowManager.LayoutParams.FLAG_FULLSCREEN,
                        WindowManager.LayoutParams.FLAG_FULLSCREEN);

                videoContainerLlp.height = LinearLayout.LayoutParams.MATCH_PARENT;

                // Finds the largest 16:9 box by starting from full height and deriving the width;
                // a 1920 by 1080 screen gives 1920 by 1080. If the derived width overflows, as on
                // a 1280 by 1080 screen (1920 > 1280), the width is capped at the screen width and
                // the height recomputed, giving 1280 by 720.
                mFinalHeight = mScreenHeight;
                mFinalWidth = (int) (mFinalHeight * mRatio);

                if (mFinalWidth > mScreenWidth) {
                    mFinalWidth = mScreenWidth;
                    mFinalHeight = (int) (mScreenWidth / mRatio);

                    resizeVideoView(mScreenWidth, mFinalHeight);
                } else {
                    resizeVideoView(mFinalWidth, mFinalHeight);
                }
                break;
        }
    }
    //endregion

    //region Private Methods

    private void initScreenSizes() {
        Point screenSize = ScreenUtils.getScreenSize(this);
        mScreenWidth = screenSize.x;
        mScreenHeight = screenSize.y;
    }

    private void resizeVideoView(int width, int height) {
        // Edits the view's current params object in place; the cast throws ClassCastException if
        // the view's parent supplies params other than FrameLayout's.
        FrameLayout.LayoutParams playLayoutParams = (FrameLayout.LayoutParams) mVideoView.getLayoutParams();
        playLayoutParams.height = height;
        playLayoutParams.width = width;
    }
    //endregion
}
