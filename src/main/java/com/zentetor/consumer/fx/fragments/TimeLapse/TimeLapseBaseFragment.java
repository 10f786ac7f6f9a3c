/*
 * Base for the time-lapse screens: it finds the camera from an id stored under "camera_extra",
 * swaps screens inside R.id.main_content, and runs the shared clear, restart and finish flows. The
 * id comes from the fragment arguments at attach and from saved state at create. replaceFragment
 * writes the id into the next screen's arguments, so every screen opened through it finds the same
 * camera. Clearing deletes the camera's job after the user confirms, then restarts
 * TimeLapseActivity a second later; a failed delete shows an error dialog that finishes the
 * activity.
 */
package com.zentetor.consumer.fx.fragments.TimeLapse;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.android.volley.VolleyError;
import com.zentetor.consumer.fx.R;
import com.zentetor.consumer.fx.activities.TimeLapseActivity;
import com.zentetor.consumer.fx.entities.Camera;
import com.zentetor.consumer.fx.fragments.InputDialogFragment;
import com.zentetor.consumer.fx.listeners.RequestListener;
import com.zentetor.consumer.fx.managers.CameraManager;
import com.zentetor.consumer.fx.utils.DialogManager;
import com.zentetor.consumer.fx.utils.ProgressDialogManager;

public class TimeLapseBaseFragment extends Fragment
{
	private Handler		mHandler	= new Handler();

	protected Camera	mCamera;

	private static final String	LOG_TAG	= "TimeLapseBaseFragment";

	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		// onCreate runs after onAttach, so a saved id replaces the camera taken from the
		// arguments.
		if (savedInstanceState != null)
		{
			String cameraId = savedInstanceState.getString("camera_extra");
			mCamera = CameraManager.getInstance().getCamera(cameraId);
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);
		if (mCamera != null)
		{
			outState.putString("camera_extra", mCamera.getId());
		}
	}

	@Override
	public void onAttach(Activity activity)
	{
		super.onAttach(activity);
		// Arguments must be present; screens opened through replaceFragment always get them.
		String cameraId = getArguments().getString("camera_extra");
		mCamera = CameraManager.getInstance().getCamera(cameraId);
	}

	protected void replaceFragment(TimeLapseBaseFragment fragment)
	{
		Bundle b = new Bundle();
		// mCamera must already be set, since its id is copied into the new screen's arguments.
		b.putString("camera_extra", mCamera.getId());
		fragment.setArguments(b);

		FragmentManager fragmentManager = getFragmentManager();
		FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
		fragmentTransaction.replace(R.id.main_content, fragment);
		fragmentTransaction.commit();
	}

	protected void delayAndRestartTimeLapseActivity()
	{
		// The restart runs 1000 ms later on this fragment's handler and is never cancelled, so it
		// can fire after detach; the null activity check in restartTimeLapseActivity covers that
		// case.
		mHandler.postDelayed(new Runnable()
		{
			@Override
			public void run()
			{
				restartTimeLapseActivity();
			}

		}, 1000);
	}

	protected void restartTimeLapseActivity()
	{
		// The status and any progress dialog are cleared even when the activity is already gone.
		mCamera.clearTimeLapseStatus();

		ProgressDialogManager.dismiss();

		FragmentActivity activity = getActivity();
		if (activity != null)
		{
			// Starts a new TimeLapseActivity for the same camera and finishes the current one, so
			// the flow begins again in a fresh activity.
			Intent intent = new Intent(activity, TimeLapseActivity.class);
			intent.putExtra("camera_extra", mCamera.getId());
			activity.startActivity(intent);
			activity.finish();
		}

	}

	protected void showDialogAndFinish(int messageId)
	{
		ProgressDialogManager.dismiss();
		// OK and cancel both finish the activity, so the error ends the time-lapse flow either
		// way.
		DialogManager.showDialog(messageId, getActivity(), new InputDialogFragment.OnDialogInputChoiceListener()
		{
			@Override
			public void onOk(String input)
			{
				finishActivity();
			}

			@Override
			public void onCancel()
			{
				finishActivity();
			}
		});
	}

	protected void showClearTimeLapseDialog()
	{
		// Deletes the camera's time-lapse job only after the user confirms; cancelling hands back
		// to onClearTimeLapseCanceled.
		DialogManager.showDialog(R.string.attention, R.string.time_lapse_new_dialog, true, getActivity(),
				new InputDialogFragment.OnDialogInputChoiceListener()
				{

					@Override
					public void onOk(String input)
					{
						// This dialog is dismissed later by restartTimeLapseActivity on success or
						// by showDialogAndFinish on failure.
						ProgressDialogManager.show(getActivity());
						mCamera.deleteTimeLapseJob(new RequestListener<String>()
						{
							@Override
							public void onRequestSucceeded(String responseObject)
							{
								delayAndRestartTimeLapseActivity();
							}

							@Override
							public void onRequestFailed(VolleyError err)
							{
								showDialogAndFinish(R.string.failed_to_clear_time_lapse);
							}
						});
					}

					@Override
					public void onCancel()
					{
						onClearTimeLapseCanceled();
					}
				});
	}

	/**
	 * Does nothing here; a screen that stopped its work before asking starts it again.
	 */
	protected void onClearTimeLapseCanceled()
	{
	}

	private void finishActivity()
	{
		// Guards against callbacks that arrive after the fragment has left its activity.
		if (getActivity() != null)
		{
			getActivity().finish();
		}
	}
}
