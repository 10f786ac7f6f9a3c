/*
 * Tells the user the time-lapse failed. On creation it deletes the camera's job without a listener
 * and clears its time-lapse status. The OK button restarts the time-lapse activity.
 */
package com.zentetor.consumer.fx.fragments.TimeLapse;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zentetor.consumer.fx.R;

public class TimeLapseFailedFragment extends TimeLapseBaseFragment
{
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View result = inflater.inflate(R.layout.fragment_time_lapse_failed, container, false);
		initUi(result);

		// The null listener means the outcome of the delete is ignored.
		mCamera.deleteTimeLapseJob(null);
		mCamera.clearTimeLapseStatus();

		return result;
	}

	private void initUi(View result)
	{
		result.findViewById(R.id.time_lapse_failed_ok).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				restartTimeLapseActivity();
			}
		});
	}
}
