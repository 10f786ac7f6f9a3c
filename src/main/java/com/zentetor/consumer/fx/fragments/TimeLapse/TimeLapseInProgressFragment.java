/*
 * Watches a running time-lapse job by asking the camera for its job list every 5 seconds while the
 * screen is resumed, and opens the ready screen once the job reports completion. Polling is a
 * Runnable that schedules itself again on a Handler, and mPollingActive decides whether a finished
 * request may schedule the next poll. The stop button cancels the pending poll and asks the camera
 * to stop the job. A connectivity broadcast that reports the network lost dims the stop controls
 * and stops polling. A missing job, or three failures in a row, ends in a dialog that finishes the
 * activity.
 */
package com.zentetor.consumer.fx.fragments.TimeLapse;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.zentetor.consumer.fx.R;
import com.zentetor.consumer.fx.application.FlirFxApplication;
import com.zentetor.consumer.fx.communication.responses.bralelor.GetTimeLapseJobsResponse;
import com.zentetor.consumer.fx.listeners.RequestListener;
import com.zentetor.consumer.fx.utils.GoogleAnalyticsTracker;
import com.zentetor.consumer.fx.utils.Logger;
import com.zentetor.consumer.fx.utils.ProgressDialogManager;

public class TimeLapseInProgressFragment extends TimeLapseBaseFragment
{

	/**
	 * Counts failures in a row: any successful response resets the count, so fail, fail, success,
	 * fail leaves it at 1.
	 */
	private static final int	MAX_FAILURE_ATTEMPTS	= 3;

	/**
	 * Milliseconds between polls, and also the wait before the first poll.
	 */
	private static final long	POLLING_DELAY			= 5000;

	private View				mButtonStop;

	private Handler				mHandler				= new Handler();
	private TextView			mStatusTv;
	private ProgressBar			mProgressBar;
	private int					mFailureCount			= 0;

	/**
	 * True between startPolling and stopPolling; callbacks schedule the next poll only while set.
	 */
	private boolean				mPollingActive			= false;

	private static String LOG_TAG = "TimeLapseInProgressFragment";
	
	/**
	 * The application context is used so the registration in onResume and the unregistration in
	 * onPause go through the same context.
	 */
	private Context mContext = FlirFxApplication.getContext();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View result = inflater.inflate(R.layout.fragment_time_lapse_inprogress, container, false);

		initUi(result);
		return result;
	}
	
	BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver()
	{
		
		@Override
		public void onReceive(Context paramContext, Intent paramIntent)
		{
			// A missing extra defaults to true, so such a broadcast counts as connected and is
			// ignored.
			boolean isConnected = paramIntent.getBooleanExtra(
					"com.zentetor.consumer.fx.utils.NetworkStateChangeReceiver.CONNECTIVITY_ACTIVE", true);

			if (!isConnected)
			{
				onConnectionLost();
			}
		}
	};

	private void initUi(View result)
	{
		mStatusTv = (TextView) result.findViewById(R.id.time_lapse_tv_status);

		mProgressBar = (ProgressBar) result.findViewById(R.id.custom_progress_bar);

		mButtonStop = result.findViewById(R.id.time_lapse_button_stop);
		mButtonStop.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View arg0)
			{
				GoogleAnalyticsTracker.sendEvent("TimeLapse Event", "Stop TimeLapse pressed");
				
				// The pending poll is removed before the stop request so it cannot run during the
				// stop.
				mHandler.removeCallbacks(mPollingRunnable);
				stopProgressAnimation();

				ProgressDialogManager.show(getActivity());
				mCamera.stopTimeLapse(new RequestListener<String>()
				{
					@Override
					public void onRequestSucceeded(String response)
					{
						onTimeLapseDone();
					}

					@Override
					public void onRequestFailed(VolleyError error)
					{
						showDialogAndFinish(R.string.failed_to_clear_time_lapse);
					}
				});
			}
		});
		mStopTimeLapseText = (TextView)mButtonStop.findViewById(R.id.stop_time_lapse_text);
		mStopTimeLapseButton = (ImageView)mButtonStop.findViewById(R.id.stop_time_lapse_button);
	}

	private TextView mStopTimeLapseText;
	private ImageView mStopTimeLapseButton;
	
	private void stopProgressAnimation()
	{
		// Clearing the indeterminate drawable is how the spinning progress is stopped.
		mProgressBar.setIndeterminateDrawable(null);
	}

	private void onTimeLapseDone()
	{
		ProgressDialogManager.dismiss();
		// Marks the job completed in the camera's status before the ready screen replaces this
		// one.
		mCamera.getTimeLapseStatus().setJobCompleted();
		replaceFragment(new TimeLapseReadyFragment());
	}

	private Runnable	mPollingRunnable	= new Runnable()
												{
													@Override
													public void run()
													{
														mCamera.getTimeLapseJobs(
																0,
																new RequestListener<GetTimeLapseJobsResponse>()
																{
																	@Override
																	public void onRequestSucceeded(
																			GetTimeLapseJobsResponse response)
																	{
																		try
																		{
																			// Any response, even one that fails to parse below,
																			// resets the failure count.
																			mFailureCount = 0;

																			boolean found = false;
																			boolean completed = false;
																			for (GetTimeLapseJobsResponse.TimeLapseData job : response
																					.getJobs())
																			{
																				if (job.getId() == mCamera
																						.getTimeLapseStatus()
																						.getJobId())
																				{
																					found = true;
																					// Only a status equal to 200 counts as completed;
																					// any other status on the matched job keeps polling.
																					if (job.getStatus() == 200)
																					{
																						completed = true;
																					}
																					break;
																				}
																			}

																			// A job that is not in the list ends the flow, and
																			// no further poll is scheduled.
																			if (!found)
																			{
																				Logger.e(LOG_TAG, "time lapse job not found in camera " + mCamera.getId());
																				showDialogAndFinish(R.string.time_lapse_is_missing);
																			}
																			else if (completed)
																			{
																				onTimeLapseDone();
																			}
																			else
																			{
																				scheduleNextPoll();
																			}

																		}
																		catch (Exception ex)
																		{
																			// Any exception while reading the response, such as
																			// a missing job list, just waits for the next poll.
																			scheduleNextPoll();
																		}
																	}

																	@Override
																	public void onRequestFailed(VolleyError error)
																	{
																		mFailureCount++;
																		// With a limit of 3, the third failure in a row
																		// shows the dialog and schedules nothing more, so
																		// the count stops there.
																		if (mFailureCount == MAX_FAILURE_ATTEMPTS)
																		{
																			showDialogAndFinish(R.string.failed_recovering_progress);
																		}
																		else
																		{
																			scheduleNextPoll();
																		}
																	}
																});
													}
												};

		private void onConnectionLost()
		{
			ProgressDialogManager.dismiss();
			stopProgressAnimation();
			// Greys out the stop text and disables its image, hides the status text, then stops
			// polling.
			mStopTimeLapseText.setTextColor(getResources().getColor(R.color.white_5_transparent));
			mStopTimeLapseButton.setEnabled(false);
			mStopTimeLapseButton.setOnClickListener(null);
			mStatusTv.setVisibility(View.INVISIBLE);
			stopPolling();
		}
		
		@Override
		public void onPause()
		{
			// Unregisters the receiver registered in onResume, keeping the two calls paired.
			mContext.unregisterReceiver(mBroadcastReceiver);
			stopPolling();
			super.onPause();
		}

		@Override
		public void onResume()
		{
			// Polling starts in onResume, and the first request only goes out after POLLING_DELAY.
			startPolling();
			mContext.registerReceiver(mBroadcastReceiver, new IntentFilter(
					"com.zentetor.consumer.fx.utils.NetworkStateChangeReceiver.CONNECTIVITY_CHANGED"));
			super.onResume();
		}

		private void startPolling()
		{
			mPollingActive = true;
			mHandler.postDelayed(mPollingRunnable, POLLING_DELAY);
		}

		private void stopPolling()
		{
			mPollingActive = false;
			mHandler.removeCallbacks(mPollingRunnable);
		}

		private void scheduleNextPoll()
		{
			// Removing before posting keeps at most one pending poll on the handler.
			mHandler.removeCallbacks(mPollingRunnable);
			// After stopPolling this is false, so a request still in flight when the screen pauses
			// does not restart polling.
			if (mPollingActive)
			{
				mHandler.postDelayed(mPollingRunnable, POLLING_DELAY);
			}
		}
	}
