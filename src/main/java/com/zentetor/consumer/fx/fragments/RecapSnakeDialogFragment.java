/*
 * Shows a chapter's objects in a ViewPager dialog, starting at the object index given in the
 * arguments. Alongside it shows the current object's duration and appearance time, plus play and
 * share buttons. The chapter comes from a serialized argument. Each page change reloads the
 * details through initObjectUI, which sets mSynopsisObject, and the click handlers read that field
 * when tapped, so they act on the object last selected. Play starts PlayVideoSynopsisActivity with
 * the object's video data and values passed through from the arguments; share sends the current
 * page's image.
 */
package com.zentetor.consumer.fx.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zentetor.consumer.fx.R;
import com.zentetor.consumer.fx.activities.PlayVideoSynopsisActivity;
import com.zentetor.consumer.fx.communication.responses.bralelor.SynopsisDataResponse.SynopsisChapter;
import com.zentetor.consumer.fx.communication.responses.bralelor.SynopsisDataResponse.SynopsisChapter.SynopsisObject;
import com.zentetor.consumer.fx.utils.FileUtils;
import com.zentetor.consumer.fx.utils.FlirDateUtils;
import com.zentetor.consumer.fx.utils.GoogleAnalyticsTracker;
import com.zentetor.consumer.fx.views.SynopsisObjectPagerAdapter;

import java.util.Calendar;

/**
 * A dialog fragment that pages through the pictures of a recap chapter's objects.
 */
public class RecapSnakeDialogFragment extends DialogFragment {

	/**
	 * Kept so that initObjectUI can refresh the detail views on each page change.
	 */
	private View mRootView;
	private SynopsisChapter mSynopsisChapter;
	private SynopsisChapter.SynopsisObject mSynopsisObject;
	private ViewPager mSynopsisPager;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The screen view is sent on every creation, including recreation of the fragment.
		GoogleAnalyticsTracker.sendScreenView("Screen FLIR Recap Object");
		super.onCreate(savedInstanceState);
		// The style must be set in onCreate, before the dialog is built, to take effect.
		setStyle(DialogFragment.STYLE_NO_TITLE, R.style.FlirDialog);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		View rootView = inflater.inflate(
				R.layout.fragment_recap_snake, container, false);
		mRootView = rootView;
		// Defaults to the first object. The chapter argument must exist and have more objects than
		// the index, or get throws; for example, index 0 needs at least one object.
		int objectIndex = getArguments().getInt("objectExtra", 0);
		mSynopsisChapter = (SynopsisChapter) getArguments().getSerializable(
				"chapterExtra");
		mSynopsisObject = mSynopsisChapter.getObjects().get(objectIndex);
		initUi(rootView, objectIndex);
		return rootView;
	}


	private void initUi(View rootView, int objectIndex) {
		mSynopsisPager = (ViewPager) rootView
				.findViewById(R.id.recap_snake_pager);
		SynopsisObjectPagerAdapter pagerAdapter = new SynopsisObjectPagerAdapter(getActivity(), mSynopsisChapter);
		mSynopsisPager.setAdapter(pagerAdapter);
		// The page is set before the listener is attached, so the first object's details are
		// filled directly by initObjectUI rather than by onPageSelected.
		mSynopsisPager.setCurrentItem(objectIndex);
		initObjectUI(mSynopsisObject);
		mSynopsisPager
				.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

					@Override
					public void onPageSelected(int displayedPageIndex) {
						// The page index is used directly as the index into the chapter's object
						// list.
						SynopsisObject synopsisObject = mSynopsisChapter
								.getObjects().get(displayedPageIndex);
						initObjectUI(synopsisObject);
					}

					@Override
					public void onPageScrolled(int arg0, float arg1, int arg2) {
					}

					@Override
					public void onPageScrollStateChanged(int arg0) {
					}
				});

	}

	/**
	 * Set object properties and UI
	 */
	private void initObjectUI(final SynopsisObject synopsisObject) {
		// Stored so that the click listeners below, which are replaced on every call, read the
		// current object when tapped.
		mSynopsisObject = synopsisObject;
		setDuration(mRootView);
		setTime(mRootView);

		mRootView.findViewById(R.id.recap_snake_play).setOnClickListener(
				new OnClickListener() {
					@Override
					public void onClick(View v) {
						GoogleAnalyticsTracker.sendEvent("FLIR Recap Event", "FLIR Recap Object play pressed");
						Intent playSynopsisIntent = new Intent(getActivity(),
								PlayVideoSynopsisActivity.class);
						String videoUrl = mSynopsisObject.getVideoUrl();
						// The camera and demo values are forwarded from this fragment's own
						// arguments; the object's relative time is passed as the video offset.
						playSynopsisIntent.putExtra("camera_extra", getArguments().getString("camera_extra"));
						playSynopsisIntent.putExtra("demoExtra", getArguments().getBoolean("demoExtra"));
						playSynopsisIntent.putExtra("videoUrlExtra", videoUrl);
						playSynopsisIntent.putExtra("videoLengthExtra", mSynopsisObject.getVideoLength());
						playSynopsisIntent.putExtra("shareVideoExtra", true);
						playSynopsisIntent.putExtra("videoOffset", mSynopsisObject.getRelativeTime());
						startActivity(playSynopsisIntent);
					}
				});
		mRootView.findViewById(R.id.recap_snake_share).setOnClickListener(
				new OnClickListener() {
					@Override
					public void onClick(View v) {
						shareImage();
					}
				});

	}

	/**
	 * Set appearance time and date according to object start time
	 */
	private void setTime(View rootView) {
		TextView timeTextView = (TextView) rootView
				.findViewById(R.id.recap_snake_appeared_time);
		TextView dateTextView = (TextView) rootView
				.findViewById(R.id.recap_snake_appeared_date);
		Calendar snakeTime = mSynopsisObject.getStartTime();
		// The time and the AM/PM marker are joined with a space; the date line uses the localized
		// format.
		timeTextView.setText(FlirDateUtils.toTimeString(snakeTime) + " "
				+ FlirDateUtils.toAmPmString(snakeTime));
		dateTextView.setText(FlirDateUtils.toDateStringLocalized(snakeTime));

	}

	/**
	 * Set duration of snake (number of seconds or minutes)
	 */
	private void setDuration(View rootView) {
		TextView timeTextView = (TextView) rootView
				.findViewById(R.id.recap_snake_duration);
		// Milliseconds become whole seconds by truncation. 59999 ms gives 59 seconds, which is
		// shown in seconds. 125000 ms gives 125 seconds, which is 60 or more, so it is shown as
		// 125 / 60 = 2 minutes with the remainder dropped.
		int objectLengthSeconds = (int) (mSynopsisObject.getLengthMillis() / 1000.0f);
		if (objectLengthSeconds < 60) {
			// The plural form is chosen from the same count that is displayed.
			timeTextView.setText(objectLengthSeconds
					+ " "
					+ getResources().getQuantityString(R.plurals.seconds,
							objectLengthSeconds));
		} else {
			int snakeLengthMinutes = objectLengthSeconds / 60;
			timeTextView
					.setText(snakeLengthMinutes
							+ " "
							+ getResources().getQuantityString(
									R.plurals.minutes, snakeLengthMinutes));
		}
	}

	private void shareImage() {
		GoogleAnalyticsTracker.sendEvent("Camera demo Event", "FLIR Recap Object share pressed");
		// The current page's image is found by a view tag equal to its page index, boxed as an
		// Integer, so the pager's pages must carry that tag. If no view matches, null is passed to
		// FileUtils.shareImage.
		ImageView imageView = (ImageView) mSynopsisPager.findViewWithTag(mSynopsisPager.getCurrentItem());
		FileUtils.shareImage(getActivity(), imageView, "synopsisImage.jpg");
	}

}
