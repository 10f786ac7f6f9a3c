/*
 * Runs a full-screen pager of camera recordings that loads further items on demand and returns the
 * newly loaded ones to the caller. The starting list arrives through a shared data holder keyed by
 * an intent extra, and each recordable is wrapped in an ItemModel. A single progress placeholder
 * sits at the end of mItems while more items may load. Swiping onto the placeholder calls
 * requestMoreItems, whose results go to addItems, onAllItemsLoaded or onRequestMoreItemsFailed,
 * and mIsRequestInProcess keeps only one fetch in flight. Subclasses change how urls, thumbnails,
 * pages and fetches are made.
 */
package com.zentetor.consumer.fx.activities;

import android.app.ActionBar;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.SparseArray;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zentetor.consumer.fx.R;
import com.zentetor.consumer.fx.communication.listeners.OnRequestCompletedListener;
import com.zentetor.consumer.fx.communication.requests.camera.VideoListRequest;
import com.zentetor.consumer.fx.communication.responses.camera.VideoListResponse;
import com.zentetor.consumer.fx.entities.Camera;
import com.zentetor.consumer.fx.fragments.NativeVideoPlayerFragment;
import com.zentetor.consumer.fx.fragments.Playbacks.PlaybacksBaseFragment;
import com.zentetor.consumer.fx.fragments.Playbacks.ProgressPageFragment;
import com.zentetor.consumer.fx.managers.CameraManager;
import com.zentetor.consumer.fx.utils.GoogleAnalyticsTracker;
import com.zentetor.consumer.fx.utils.Logger;
import com.zentetor.consumer.fx.utils.Toaster;
import com.zentetor.consumer.fx.utils.VideoMergerExecuter;

import java.util.ArrayList;

public class DisplayManualsActivity extends CameraConnectedActivity implements CameraConnectedActivity.CameraConnected {

	protected Camera mCamera;
	/**
	 * True from the moment the placeholder starts a fetch until its result is handled. It stops a
	 * second fetch when the user swipes back and forth.
	 */
	protected boolean mIsRequestInProcess;
	/**
	 * Once true, the placeholder is gone and no further fetch starts.
	 */
	protected boolean mIsAllItemsLoaded;
	/**
	 * Backing list for the pager: real items first, then at most one progress placeholder.
	 */
	protected ArrayList<ItemModel> mItems = new ArrayList<ItemModel>();
	protected VideoListRequest.Filter mFilter;
	protected ViewPager mViewPager;
	public static final String SELECTED_POSITION = "SELECTED_POSITION";
	public static final String FILTER = "FILTER";
	public static final String ITEMS = "ITEMS";
	public static final String VIDEO_PLAYED_ON_CAMERA = "videoPlayedOnCamera";
	private static final String LOG_TAG = DisplayManualsActivity.class.getSimpleName();
	private TextView mCreationDate;
	private TextView mPlaybackTime;
	private TextView mTriggerName;
	private ImageView mTriggerImage;
	private View mPlaybackInfoLayout;
	private int mTotalItems;
	private boolean mIsFirstRun = true;
	/**
	 * Together with mIsFirstRun, decides whether new video pages get a thumbnail; see
	 * instantiateItem.
	 */
	private boolean mShouldStartVideoImmediately = true;
	private int mSelectedPosition;
	/**
	 * The list passed in at start, kept so that back can tell newly loaded items apart from it.
	 */
	private ArrayList<PlaybacksBaseFragment.Recordable> mOriginalItems;
	public static final int REQUEST_CODE = 88;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		setContentView(R.layout.playback_activity);
		final Intent intent = getIntent();
		mCamera = CameraManager.getInstance().getCamera(intent.getStringExtra("camera_extra"));
		mFilter = (VideoListRequest.Filter) intent.getSerializableExtra(FILTER);
		mSelectedPosition = intent.getIntExtra(SELECTED_POSITION, 0);

		// The items are not in the intent, which only names a key in the shared holder. When
		// nothing comes back for that key, the screen closes before any view is set up.
		String staticValue = intent.getStringExtra("staticValue");
		mOriginalItems = (ArrayList<PlaybacksBaseFragment.Recordable>) ActivityDataHelper.getInstance().getAndRemove(staticValue);
		if (mOriginalItems == null) {
			finish();
			return;
		}

		initUi();
		initActionBar();

		addItems(mOriginalItems);
		// On a fresh pager item 0 is already current, so setting it would not report a page
		// change. The labels are filled directly instead.
		if (mSelectedPosition == 0) {
			updateViewsContent(0);
		} else {
			mViewPager.setCurrentItem(mSelectedPosition, false);
		}
	}

	private void initActionBar() {

		ActionBar actionBar = getActionBar();
		actionBar.setTitle(mCamera.getName());
		actionBar.setIcon(R.drawable.action_bar_flir_logo);
		actionBar.setDisplayHomeAsUpEnabled(true);
	}

	/**
	 * Appends a fetched batch. The placeholder is taken off, each recordable becomes an ItemModel
	 * with the url from getUrl, and the placeholder goes back on the end so it stays last. Then
	 * the labels are refreshed, the in-process flag is cleared and the adapter is notified. Any
	 * exception is logged with the camera id and not rethrown.
	 */
	protected void addItems(ArrayList<? extends PlaybacksBaseFragment.Recordable> items) {

		try {
			deleteProgressItem();
			for (PlaybacksBaseFragment.Recordable item : items) {
				ItemModel model = new ItemModel(item);
				model.setUrl(getUrl(item));
				mItems.add(model);
			}
			addProgressItem();

			updateViewsContent(mViewPager.getCurrentItem());
			mIsRequestInProcess = false;
			mViewPager.getAdapter().notifyDataSetChanged();
		} catch (Exception e) {
			Logger.e(LOG_TAG, "failed to add items to list for camera " + mCamera.getId() + ", " + e.getMessage());
		}
	}

	private void addProgressItem() {

		ItemModel model = new ItemModel(null);
		model.setIsProgress(true);
		mItems.add(model);
	}

	protected String getUrl(PlaybacksBaseFragment.Recordable item) {

		return mCamera.getHttpTunnelUrl() + item.getUri();
	}

	protected void initUi() {

		mViewPager = (ViewPager)findViewById(R.id.view_pager);
		mCreationDate = (TextView)findViewById(R.id.playback_create_date);
		mPlaybackTime = (TextView)findViewById(R.id.playback_create_time);
		mTriggerName = (TextView)findViewById(R.id.playback_trigger_name);
		mTriggerImage = (ImageView)findViewById(R.id.playback_trigger_image);
		final ViewPagerAdapter viewAdapter = new ViewPagerAdapter(getSupportFragmentManager());
		mViewPager.setAdapter(viewAdapter);
		mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrolled(int i, float v, int ii) {

			}

			@Override
			public void onPageSelected(int position) {

				// Landing on the placeholder starts a fetch only if none is running and paging has
				// not ended.
				if (mItems.get(position).isProgress()) {
					if (!mIsRequestInProcess && !mIsAllItemsLoaded) {
						mIsRequestInProcess = true;
						requestMoreItems();
					}
				} else {
					updateViewsContent(position);

					//pause previous and next fragments and resume current fragment
					pauseOrResumeFragment(viewAdapter.getRegisteredFragment(position - 1), false);
					// Only the current page plays, and its neighbours, kept alive by the pager,
					// are paused. Positions with no live fragment, such as -1 on the first page,
					// return null and are skipped.
					pauseOrResumeFragment(viewAdapter.getRegisteredFragment(position), true);
					pauseOrResumeFragment(viewAdapter.getRegisteredFragment(position + 1), false);
				}
			}

			private void pauseOrResumeFragment(final Fragment fragment, final boolean shouldResume) {

				if (fragment != null && fragment instanceof NativeVideoPlayerFragment) {
					if (shouldResume) {
						((NativeVideoPlayerFragment) fragment).resumeVideo();
					} else {
						((NativeVideoPlayerFragment) fragment).pauseVideo();
					}
				}
			}

			@Override
			public void onPageScrollStateChanged(int state) {

			}
		});

		mPlaybackInfoLayout = findViewById(R.id.playback_portrait_views);
	}

	/**
	 * Fetches in two steps: first the camera's total video count for mFilter, then the videos
	 * starting at the count of real items. Results go to addItems, a failure at either step goes
	 * to onRequestMoreItemsFailed, and the camera's end signal goes to onAllItemsLoaded.
	 */
	protected void requestMoreItems() {

		mCamera.getTotalVideos(mFilter, new Camera.OnTotalVideosRequestListener() {
			@Override
			public void onSuccess(int totalVideos) {

				mTotalItems = totalVideos;
				// The minus one leaves out the placeholder. With 10 videos shown the list holds 11
				// entries, so the fetch starts at 10.
				mCamera.getVideos(mFilter, mItems.size() - 1, mTotalItems, new Camera.OnVideosRequestListener() {
					@Override
					public void onSuccess(ArrayList<VideoListResponse.VideoInfo> videosInfo) {

						addItems(videosInfo);
					}

					@Override
					public void onFailed(String error) {

						onRequestMoreItemsFailed();
					}

					@Override
					public void onAllVideosLoaded() {

						onAllItemsLoaded();
					}
				});
			}

			@Override
			public void onFailed() {

				onRequestMoreItemsFailed();
			}
		});
	}

	protected void onRequestMoreItemsFailed() {

		try {
			Toaster.show(R.string.failed_to_load_more_items);
			// The placeholder is last, so size - 2 is the last real item; with 11 entries the
			// pager returns to index 9. Clearing the flag lets a later visit to the placeholder
			// retry.
			mViewPager.setCurrentItem(mItems.size() - 2, false);
			mIsRequestInProcess = false;
		} catch (Exception e) {
			Logger.e(LOG_TAG, "onRequestMoreItemsFailed crashed for camera " + mCamera.getId() + ", " + e.getMessage());
		}
	}

	/**
	 * Ends paging. The placeholder is removed and both flags are set so onPageSelected never
	 * fetches again, and the notify lets the pager drop the placeholder page.
	 */
	protected void onAllItemsLoaded() {

		try {
			deleteProgressItem();
			mIsAllItemsLoaded = true;
			mIsRequestInProcess = false;
			mViewPager.getAdapter().notifyDataSetChanged();
		} catch (Exception e) {
			Logger.e(LOG_TAG, "onAllItemsLoaded crashed for camera " + mCamera.getId() + ", " + e.getMessage());
		}
	}

	/**
	 * Scans the whole list and removes the last item marked as progress. It does nothing if there
	 * is none.
	 */
	protected void deleteProgressItem() {

		ItemModel itemForRemove = null;
		for (ItemModel item : mItems) {
			if (item.isProgress()) {
				itemForRemove = item;
			}
		}
		if (itemForRemove != null) {
			mItems.remove(itemForRemove);
		}
	}

	/**
	 * Fills the date, time and trigger labels from the item at position. That item must be a real
	 * one, because the placeholder has no recordable. Triggers other than Audio, Motion and Manual
	 * leave the previous icon in place.
	 */
	protected void updateViewsContent(int position) {

		PlaybacksBaseFragment.Recordable item = mItems.get(position).getRecordable();
		mCreationDate.setText(item.getDate());
		mPlaybackTime.setText(item.getTime());
		mTriggerName.setText(item.getTrigger().toString());

		switch (item.getTrigger()) {
			case Audio:
				mTriggerImage.setBackgroundResource(R.drawable.playback_mic_trigger_icon_big);
				break;
			case Motion:
				mTriggerImage.setBackgroundResource(R.drawable.playback_motion_trigger_icon_big);
				break;
			case Manual:
				mTriggerImage.setBackgroundResource(R.drawable.playback_manual_trigger_icon_big);
				break;
		}
	}

	/**
	 * Builds a listener that sends one "Playback Event" analytics event for each share, seek, play
	 * or pause in the player.
	 */
	public static NativeVideoPlayerFragment.OnGoogleAnalyticsListener getPlaybackAnalyticsListener(final Camera camera) {

		return new NativeVideoPlayerFragment.OnGoogleAnalyticsListener() {
			@Override
			public void onVideoShare() {

				GoogleAnalyticsTracker.sendEvent("Playback Event", "Playback share pressed");
			}

			@Override
			public void onVideoSeek() {

				GoogleAnalyticsTracker.sendEvent("Playback Event", "Playback seek changed");
			}

			@Override
			public void onVideoPlay() {

				GoogleAnalyticsTracker.sendEvent("Playback Event", "Playback play pressed");
			}

			@Override
			public void onVideoPause() {

				GoogleAnalyticsTracker.sendEvent("Playback Event", "Playback pause pressed");
			}
		};
	}

	@Override
	public boolean onOptionsItemSelected(final MenuItem item) {

		final int id = item.getItemId();
		// The action bar's up button goes through onBackPressed, so new items are returned the
		// same way as on back.
		if (id != android.R.id.home) {
			return super.onOptionsItemSelected(item);
		}

		onBackPressed();
		return true;
	}

	/**
	 * Returns only the items loaded while this screen was open. Each recordable that is not found
	 * in mOriginalItems by contains, and is not the placeholder, is stored in the shared holder
	 * under "automaticPlaybackContent". That key goes back in the result intent with RESULT_OK.
	 */
	@Override
	public void onBackPressed() {

		ArrayList<PlaybacksBaseFragment.Recordable> newData = new ArrayList<PlaybacksBaseFragment.Recordable>();

		for (ItemModel itemModel : mItems) {
			PlaybacksBaseFragment.Recordable recordable = itemModel.getRecordable();
			if (!mOriginalItems.contains(recordable) && !itemModel.isProgress()) {
				newData.add(recordable);
			}
		}

		Intent returnIntent = new Intent();
		ActivityDataHelper.getInstance().addStaticData("automaticPlaybackContent", newData);
		returnIntent.putExtra("staticValue", "automaticPlaybackContent");
		setResult(RESULT_OK, returnIntent);
		finish();
	}

	/**
	 * Builds a playback page from the item's url. The thumbnail is added only once
	 * mShouldStartVideoImmediately is false, and the camera id only when the launching intent set
	 * VIDEO_PLAYED_ON_CAMERA.
	 */
	protected Fragment createFragment(ItemModel item) {

		Fragment fragment = new NativeVideoPlayerFragment();
		Bundle args = new Bundle();
		args.putSerializable("videoType", VideoMergerExecuter.VideoTypes.PLAYBACK);
		args.putString("url", item.getUrl());
		if (!mShouldStartVideoImmediately) {
			args.putString("thumbnail", getThumbnail(item));
		}
		if (getIntent().getBooleanExtra(VIDEO_PLAYED_ON_CAMERA, false)) {
			args.putString("camera_extra", mCamera.getId());
		}
		fragment.setArguments(args);
		((NativeVideoPlayerFragment) fragment).setOnGoogleAnalyticsListener(getPlaybackAnalyticsListener(mCamera));

		return fragment;
	}

	protected String getThumbnail(final ItemModel item) {

		// Thumbnail paths, like video uris in getUrl, are appended to the camera's tunnel url.
		return mCamera.getHttpTunnelUrl() + item.getRecordable().getThumbnail();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {

		// The info panel shows only in portrait. Any other orientation value leaves its visibility
		// unchanged.
		switch (newConfig.orientation) {
			case Configuration.ORIENTATION_PORTRAIT:
				mPlaybackInfoLayout.setVisibility(View.VISIBLE);
				break;
			case Configuration.ORIENTATION_LANDSCAPE:
				mPlaybackInfoLayout.setVisibility(View.GONE);
				break;
		}
		super.onConfigurationChanged(newConfig);
	}

	@Override
	public OnRequestCompletedListener getCameraConnectListener() {

		// Connection results are ignored on this screen.
		return new OnRequestCompletedListener() {
			@Override
			public void onRequestCompleted() {

			}

			@Override
			public void onFailed(String errorMsg) {

			}
		};
	}

	@Override
	public boolean shouldOpenRTSPTunnel() {

		return true;
	}

	/**
	 * Builds pages from mItems and keeps a map of live fragments by position, so onPageSelected
	 * can pause and resume them.
	 */
	protected class ViewPagerAdapter extends FragmentStatePagerAdapter {

		private SparseArray<Fragment> mRegisteredFragments = new SparseArray<Fragment>();

		public ViewPagerAdapter(FragmentManager fm) {

			super(fm);
		}

		@Override
		public Fragment getItem(int position) {

			ItemModel item = mItems.get(position);
			if (item.isProgress()) {
				return new ProgressPageFragment();
			} else {
				return createFragment(item);
			}
		}

		@Override
		public int getCount() {

			return mItems.size();
		}

		@Override
		public int getItemPosition(Object object) {

			// Placeholder pages report POSITION_NONE, so notifyDataSetChanged drops them once the
			// placeholder moves or is removed. Other pages keep the default answer.
			if (object instanceof ProgressPageFragment) {
				return POSITION_NONE;
			} else {
				return super.getItemPosition(object);
			}
		}

		@Override
		public float getPageWidth(int position) {

			// The placeholder page takes a fifth of the pager width, while every real page takes
			// the full width.
			return mItems.get(position).isProgress() ? 0.2f : 1f;
		}

		@Override
		public Object instantiateItem(final ViewGroup container, final int position) {

			// super.instantiateItem calls getItem for a new page. So the page at
			// mSelectedPosition, and any page built before it, is created while the flag is still
			// true and gets no thumbnail. Every page built after that one gets a thumbnail.
			Fragment fragment = (Fragment) super.instantiateItem(container, position);
			mRegisteredFragments.put(position, fragment);

			if (mIsFirstRun && position == mSelectedPosition) {
				mShouldStartVideoImmediately = false;
				mIsFirstRun = false;
			}

			return fragment;
		}

		@Override
		public void destroyItem(final ViewGroup container, final int position, final Object object) {

			// Keeps the map in step with the pager, so fragments that were removed are not paused
			// or resumed later.
			mRegisteredFragments.remove(position);
			super.destroyItem(container, position, object);
		}

		public Fragment getRegisteredFragment(final int position) {

			return mRegisteredFragments.get(position);
		}
	}

	/**
	 * One pager entry: either a recordable with its playback url, or the loading placeholder,
	 * which has a null recordable and mIsProgress set.
	 */
	protected class ItemModel {

		private PlaybacksBaseFragment.Recordable mRecordable;
		private String mUrl;
		private boolean mIsProgress;

		public ItemModel(final PlaybacksBaseFragment.Recordable recordable) {

			mRecordable = recordable;
		}

		public void setUrl(String url) {

			mUrl = url;
		}

		public void setIsProgress(boolean isProgress) {

			mIsProgress = isProgress;
		}

		public PlaybacksBaseFragment.Recordable getRecordable() {

			return mRecordable;
		}

		public String getUrl() {

			return mUrl;
		}

		public boolean isProgress() {

			return mIsProgress;
		}
	}
}
