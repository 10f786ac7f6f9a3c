/*
 * Plays the finished time-lapse in an embedded player and lets the user share it or start a new
 * time-lapse. The video path comes from the camera's time-lapse status. It is kept as a file Uri
 * for sharing and passed as a plain path to the player, whose arguments set "shareExecuterEnabled"
 * to false. The player's share callback comes back here, logs an analytics event and sends an
 * ACTION_SEND intent with the file.
 */
package com.zentetor.consumer.fx.fragments.TimeLapse;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zentetor.consumer.fx.R;
import com.zentetor.consumer.fx.fragments.NativeVideoPlayerFragment;
import com.zentetor.consumer.fx.utils.GoogleAnalyticsTracker;
import com.zentetor.consumer.fx.utils.Logger;
import com.zentetor.consumer.fx.utils.VideoMergerExecuter;

import java.io.File;

public class ShareTimeLapseFragment extends TimeLapseBaseFragment
{

	private static String	LOG_TAG	= "ShareTimeLapseFragment";
	private Uri				mUri;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View result = inflater.inflate(R.layout.share_time_lapse_fragment, container, false);

		String videoPath = mCamera.getTimeLapseStatus().getVideoUrl();
		// new File throws on a null path, so the camera status must already hold the video URL
		// when this view is created.
		mUri = Uri.fromFile(new File(videoPath));

		initUi(result);

		NativeVideoPlayerFragment fragment = new NativeVideoPlayerFragment();

		Bundle b = new Bundle();
		b.putSerializable("videoType", VideoMergerExecuter.VideoTypes.TIME_LAPSE);
		b.putString("url", videoPath);
		b.putBoolean("shareExecuterEnabled", false);
		
		fragment.setArguments(b);

		fragment.setOnShareListener(new NativeVideoPlayerFragment.OnShareListener()
		{
			@Override
			public void onShare()
			{
				GoogleAnalyticsTracker.sendEvent("TimeLapse Event", "Share TimeLapse pressed");

				shareVideo();
			}
		});
		// The player is placed with this fragment's child fragment manager into a container inside
		// this fragment's own layout.
		getChildFragmentManager().beginTransaction().replace(R.id.timelapse_video_container, fragment).commit();

		return result;
	}

	private void initUi(View result)
	{
		result.findViewById(R.id.time_lapse_button_new).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				GoogleAnalyticsTracker.sendEvent("TimeLapse Event", "Create new TimeLapse pressed");

				// The base onClearTimeLapseCanceled does nothing, so cancelling this dialog leaves
				// the share screen as it is.
				showClearTimeLapseDialog();
			}
		});

	}

	private void shareVideo()
	{
		Logger.d(LOG_TAG, "sharing video:" + mUri);
		// No chooser is built; the system matches receiving apps by the video/mp4 type and the
		// stream extra.
		Intent share = new Intent(Intent.ACTION_SEND);
		share.putExtra(Intent.EXTRA_STREAM, mUri);
		share.setType("video/mp4");
		getActivity().startActivity(share);
	}
}
