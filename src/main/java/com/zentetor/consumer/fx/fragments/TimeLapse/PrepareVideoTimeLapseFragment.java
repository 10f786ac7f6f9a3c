/*
 * Shows the progress of rendering the camera's time-lapse video and moves to the share or failed
 * screen when rendering ends. onCreateView starts RenderVideoManager for the camera and builds an
 * SD-card poller that clears rendering and opens the failed screen when the card goes missing.
 * onResume first checks the camera's stored time-lapse status and may jump straight to the failed
 * or share screen. Otherwise it registers one local receiver for four render actions and resumes
 * the poller, and onPause undoes both. The receiver checks every intent for a percent, a done
 * path, an error and a fatal error, so one intent may trigger several steps.
 */
package com.zentetor.consumer.fx.fragments.TimeLapse;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zentetor.consumer.fx.R;
import com.zentetor.consumer.fx.managers.CameraSDPollingManager;
import com.zentetor.consumer.fx.utils.Logger;
import com.zentetor.consumer.fx.utils.RenderVideoManager;

public class PrepareVideoTimeLapseFragment extends TimeLapseBaseFragment
{

	private static String LOG_TAG = "PrepareVideoTimeLapseFragment";

	private TextView		mTvPercent;
	private TextView		mTvStatus;
	/**
	 * Starts at -1 so the first update of 0 or more is shown; after that only a strictly larger
	 * value is shown, so updates of 10, 25, 20 display 10% then 25% and stay at 25%.
	 */
	private int				mLastRenderPercent	= -1;

	private CameraSDPollingManager mCameraSDPollingManager;

	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View result = inflater.inflate(R.layout.prepare_video_time_lapse, container, false);
		initUi(result);

		// Runs on every view creation, which is how a fresh instance of this screen restarts
		// rendering after it was cleared.
		RenderVideoManager.getInstance().start(mCamera);

		mCameraSDPollingManager = new CameraSDPollingManager(mCamera, new CameraSDPollingManager.SDStateListener()
		{

			@Override
			public void onSDStateChanged(boolean isSdPresent)
			{
				Logger.d(LOG_TAG, "sd change in prepare time lapse: " + isSdPresent);
				// Only a removed card acts here; a card that is still present leaves rendering
				// running.
				if (!isSdPresent)
				{
					// Rendering is cleared before the swap so it does not go on after the failed
					// screen takes over.
					RenderVideoManager.getInstance().clear();
					replaceFragment(new TimeLapseFailedFragment());
				}

			}
		});
		return result;
	}

	private void initUi(View result)
	{
		result.findViewById(R.id.time_lapse_cancel_render).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View arg0)
			{
				// The receiver is dropped first so no later render broadcast, such as DONE or
				// DEAD, can replace this screen while the clear dialog is open.
				unregisterBroadcastReceiver();
				RenderVideoManager.getInstance().clear();
				showClearTimeLapseDialog();
			}
		});

		mTvPercent = (TextView) result.findViewById(R.id.timelapse_tv_percent);
		mTvStatus = (TextView) result.findViewById(R.id.timelapse_tv_status);
	}

	/**
	 * Rendering was cleared before asking, so a fresh screen starts it again.
	 */
	@Override
	protected void onClearTimeLapseCanceled()
	{
		replaceFragment(new PrepareVideoTimeLapseFragment());
	}

	@Override
	public void onResume()
	{
		super.onResume();
		// The stored status is checked first because rendering may have ended while this screen
		// was paused and had no receiver to hear it.
		if (mCamera.getTimeLapseStatus().isRenderingFailed())
		{
			replaceFragment(new TimeLapseFailedFragment());
		}
		else if (!TextUtils.isEmpty(mCamera.getTimeLapseStatus().getVideoUrl()))
		{
			replaceFragment(new ShareTimeLapseFragment());
		}
		else
		{
			// The same receiver is registered under four filters; the single unregisterReceiver
			// call in onPause removes all of them.
			LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(getActivity());
			localBroadcastManager.registerReceiver(mBroadcastReceiver, new IntentFilter(
					"RENDER_VIDEO_DONE"));
			localBroadcastManager.registerReceiver(mBroadcastReceiver, new IntentFilter(
					"RENDER_VIDEO_FAILED"));
			localBroadcastManager.registerReceiver(mBroadcastReceiver, new IntentFilter(
					"RENDER_VIDEO_UPDATE"));
			localBroadcastManager.registerReceiver(mBroadcastReceiver, new IntentFilter(
					"RENDER_VIDEO_DEAD"));
			// The SD poller is resumed only on this branch, when rendering is still under way.
			mCameraSDPollingManager.onResume();
		}
	}

	public void onPause()
	{
		unregisterBroadcastReceiver();
		mCameraSDPollingManager.onPause();
		super.onPause();
	}

	private void unregisterBroadcastReceiver()
	{
		LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(mBroadcastReceiver);
	}

	private final BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver()
																{

																	@Override
																	public void onReceive(Context context, Intent intent)
																	{
																		// A missing extra gives -1, which the check below
																		// rejects.
																		int percent = intent.getIntExtra(
																				"RENDER_VIDEO_UPDATE",
																				-1);
																		if (percent > mLastRenderPercent && percent != -1)
																		{
																			mLastRenderPercent = percent;
																			Logger.d(LOG_TAG, "onReceive(): percent: "
																					+ percent);

																			mTvPercent.setText(percent + "%");
																		}

																		String videoPath = intent
																				.getStringExtra("RENDER_VIDEO_DONE");
																		// A done path finishes the screen; that path is only
																		// logged, because the share screen reads the video
																		// URL from the camera's status instead.
																		if (videoPath != null)
																		{
																			Logger.d(LOG_TAG,
																					"onReceive():rendering video DONE on path: "
																							+ videoPath);
																			onRenderingIsDone(videoPath);
																		}

																		String error = intent
																				.getStringExtra("RENDER_VIDEO_FAILED");
																		// A non-fatal error is only logged, and the screen
																		// keeps waiting for further broadcasts.
																		if (error != null)
																		{
																			Logger.d(LOG_TAG,
																					"onReceive():rendering video ERROR: "
																							+ error);
																		}
																		String fatalError = intent
																				.getStringExtra("RENDER_VIDEO_DEAD");
																		// A fatal error opens the failed screen, which
																		// deletes the job and clears the camera's time-lapse
																		// status.
																		if (fatalError != null)
																		{
																			Logger.d(LOG_TAG,
																					"onReceive():rendering video dead ERROR: "
																							+ fatalError);
																			replaceFragment(new TimeLapseFailedFragment());
																		}
																	}
																};

	private void onRenderingIsDone(String path)
	{
		Logger.d(LOG_TAG, "onRenderingIsDone(): video ready on path: " + path);
		// Forces the display to 100% and the finished text just before the share screen replaces
		// this one.
		mTvPercent.setText("100%");
		mTvStatus.setText(R.string.timelapse_status_finished);
		replaceFragment(new ShareTimeLapseFragment());
	}
}
