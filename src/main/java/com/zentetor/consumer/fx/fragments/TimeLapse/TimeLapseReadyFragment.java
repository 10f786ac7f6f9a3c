/*
 * Shows the screen reached when a time-lapse is ready to become a video: one button leads to the
 * dialog for clearing it, and the other starts rendering and moves to the preparing screen. While
 * a render is already running, as reported by the RenderVideoManager singleton, the prepare button
 * is disabled and a message naming that render's camera is shown. This state is read on each
 * resume and again whenever a local render broadcast arrives between onResume and onPause, which
 * register and unregister the receiver.
 */
package com.zentetor.consumer.fx.fragments.TimeLapse;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zentetor.consumer.fx.R;
import com.zentetor.consumer.fx.application.FlirFxApplication;
import com.zentetor.consumer.fx.utils.GoogleAnalyticsTracker;
import com.zentetor.consumer.fx.utils.RenderVideoManager;

public class TimeLapseReadyFragment extends TimeLapseBaseFragment {

    private TextView mAnotherVideoIsPreparing;
    private View mButtonNew;
    private View mButtonPrepare;
    private ImageView mCreateVideoImage;
    private TextView mCreateVideoText;

    private Context mContext;
    private LocalBroadcastManager mBroadcastManager;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_time_lapse_ready, container, false);

        initUi(view);

        // Set after initUi; both fields are first used in onResume, which always follows
        // onCreateView.
        mContext = FlirFxApplication.getContext();
        mBroadcastManager = LocalBroadcastManager.getInstance(mContext);

        return view;
    }

    private void initUi(View view) {
        mAnotherVideoIsPreparing = (TextView) view.findViewById(R.id.time_lapse_another_video_preparing);

        mCreateVideoImage = (ImageView) view.findViewById(R.id.time_lapse_button_prepare_image);
        mCreateVideoText = (TextView) view.findViewById(R.id.time_lapse_button_prepare_text);

        mButtonNew = view.findViewById(R.id.time_lapse_button_new);
        mButtonNew.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                GoogleAnalyticsTracker.sendEvent("TimeLapse Event", "Create new TimeLapse pressed");
                showClearTimeLapseDialog();
            }
        });

        mButtonPrepare = view.findViewById(R.id.time_lapse_button_prepare);
        mButtonPrepare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                GoogleAnalyticsTracker.sendEvent("TimeLapse Event", "Prepare TimeLapse pressed");

                // The rendering flag is set on the camera's time-lapse status before the screen
                // switch, so the next screen starts with rendering already marked as begun.
                mCamera.getTimeLapseStatus().setRenderingStarted();
                replaceFragment(new PrepareVideoTimeLapseFragment());
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // The same receiver is registered under three filters; the single unregisterReceiver call
        // in onPause removes all three registrations together.
        mBroadcastManager.registerReceiver(mBroadcastReceiver, new IntentFilter("RENDER_VIDEO_DONE"));
        mBroadcastManager.registerReceiver(mBroadcastReceiver, new IntentFilter("RENDER_VIDEO_FAILED"));
        mBroadcastManager.registerReceiver(mBroadcastReceiver, new IntentFilter("RENDER_VIDEO_DEAD"));

        // Refreshes at once because broadcasts sent while the fragment was paused were never
        // received.
        updateUiByRenderingStatus();
    }

    @Override
    public void onPause() {
        mBroadcastManager.unregisterReceiver(mBroadcastReceiver);
        super.onPause();
    }

    BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Only intents carrying an extra named RENDER_VIDEO_DONE or RENDER_VIDEO_DEAD trigger
            // a refresh; any other intent reaching the receiver changes nothing.
            if (intent.hasExtra("RENDER_VIDEO_DONE")
                    || intent.hasExtra("RENDER_VIDEO_DEAD")) {
                updateUiByRenderingStatus();
            }
        }
    };

    private void updateUiByRenderingStatus() {
        // A running render shows its camera name, disables the prepare button and image, and dims
        // the label to 0.2 alpha. Otherwise the message is removed from the layout with GONE and
        // the controls return to full opacity.
        if(RenderVideoManager.getInstance().isRunning()) {
            mAnotherVideoIsPreparing.setText(getString(R.string.rendering_in_progress_text,
                    RenderVideoManager.getInstance().getCameraName())
            );
            mAnotherVideoIsPreparing.setVisibility(View.VISIBLE);
            mCreateVideoImage.setEnabled(false);
            mButtonPrepare.setEnabled(false);
            mCreateVideoText.setAlpha(0.2f);
        } else {
            mAnotherVideoIsPreparing.setVisibility(View.GONE);
            mCreateVideoImage.setEnabled(true);
            mButtonPrepare.setEnabled(true);
            mCreateVideoText.setAlpha(1f);
        }
    }
}
