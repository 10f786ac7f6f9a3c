/*
 * Loads a recap (synopsis) for a brief, either from a demo source or over the network, and shows
 * it as a time bar, a chapter pager and a horizontal list of objects. onCreateView binds the views
 * and starts the request; only a non-empty successful response reveals the content and wires the
 * listeners in initUi(). The pager and the list each report chapter changes, and each change moves
 * the bar and scrolls the other view; the flags mIsListScrollingToChapter and
 * mIsPagerScrollingToChapter stop the resulting echo from bouncing back. Tapping an object or a
 * chapter opens a preview or video player activity, with data taken from mSynopsisDataResponse.
 */
package com.zentetor.consumer.fx.fragments;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.zentetor.consumer.fx.R;
import com.zentetor.consumer.fx.activities.ActivityDataHelper;
import com.zentetor.consumer.fx.activities.PlayVideoSynopsisActivity;
import com.zentetor.consumer.fx.activities.SynopsisObjectPreviewActivity;
import com.zentetor.consumer.fx.communication.responses.bralelor.CreateSynopsisResponseBody;
import com.zentetor.consumer.fx.communication.responses.bralelor.SynopsisDataResponse;
import com.zentetor.consumer.fx.entities.RecapPlayableObject;
import com.zentetor.consumer.fx.listeners.OnLoadingListener;
import com.zentetor.consumer.fx.listeners.BraleLorRequestListener;
import com.zentetor.consumer.fx.managers.RecapDemoManager;
import com.zentetor.consumer.fx.managers.RequestsManager;
import com.zentetor.consumer.fx.utils.GoogleAnalyticsTracker;
import com.zentetor.consumer.fx.utils.Logger;
import com.zentetor.consumer.fx.utils.ProgressDialogManager;
import com.zentetor.consumer.fx.views.SynopsisChapterPagerView;
import com.zentetor.consumer.fx.views.synopsis.SynopsisBar;
import com.zentetor.consumer.fx.views.synopsis.SynopsisObjectsListView;

import it.sephiroth.android.library.widget.AbsHListView;

import java.io.Serializable;
import java.util.ArrayList;

public class ViewSynopsisFragment extends Fragment {

	protected static final String LOG_TAG = "ViewSynopsisFragment";
	/**
	 * Width-to-height ratio of about 16:9 used to size the chapter pager; for example, a content
	 * width of 1080 gives a height of 607.
	 */
	protected static final float msCustomRatio = 1.7777F;
	protected SynopsisBar mSynopsisBar;
	protected SynopsisChapterPagerView mSynopsisChapterPagerView;
	private SynopsisObjectsListView mSynopsisObjectsList;
	private OnLoadingListener mLoadingListener;
	private static final String TAG = "ViewSynopsisFragment";
	private TextView mErrorTextView;
	protected View mContentView;
	private View mRootView;
	/**
	 * Starts at 0 to match the bar, which the pre-draw listener initially sets to chapter 0.
	 */
	private int mActiveChapterIndex = 0;
	/**
	 * Set just before this fragment scrolls the list or the pager itself, so that the next chapter
	 * change reported by that view is treated as an echo and is not passed back.
	 */
	protected boolean mIsListScrollingToChapter = false;
	protected boolean mIsPagerScrollingToChapter = false;
	protected SynopsisDataResponse mSynopsisDataResponse;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The activity's content view is kept so the pre-draw listener can derive the pager height
		// from its width.
		mContentView = activity.findViewById(android.R.id.content);
		if (activity instanceof OnLoadingListener) {
			mLoadingListener = (OnLoadingListener) activity;
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		GoogleAnalyticsTracker.sendScreenView("Screen FLIR Recap view");
		View rootView = inflater.inflate(R.layout.fragment_view_synopsis, container, false);
		initUi(rootView);
		if (mLoadingListener != null) {
			mLoadingListener.onLoading();
        }
		// Runs after initUi(rootView) because the callbacks write to mErrorTextView and mRootView;
		// requires arguments, and Bundle.getBoolean treats a missing "demoExtra" as false.
		requestSynopsisData();
		return rootView;
	}

	private void requestSynopsisData() {
		if (getArguments().getBoolean("demoExtra")) {
			Logger.d(TAG, "Demo recap");
			RecapDemoManager.getInstance().getDemoRecapData(
					mSynopsisDataResponseBraleLorRequestListener);
		} else {
			String briefId = getArguments().getString("BriefId");
			CreateSynopsisResponseBody createSynopsisResponseBody = new CreateSynopsisResponseBody(
					briefId);
			RequestsManager.getInstance().getSynopsisData(
					createSynopsisResponseBody,
					mSynopsisDataResponseBraleLorRequestListener);
		}
	}

	/**
	 * Shared by both the demo and the network paths, so demo data goes through the same success
	 * and failure handling.
	 */
	private final BraleLorRequestListener<SynopsisDataResponse> mSynopsisDataResponseBraleLorRequestListener = new BraleLorRequestListener<SynopsisDataResponse>(
			SynopsisDataResponse.class) {

		@Override
		public void onRequestSucceeded(SynopsisDataResponse response) {

			mSynopsisDataResponse = response;
			if (mSynopsisDataResponse != null) {
				// A response with no content shows a dedicated message instead of the general
				// error.
				if (mSynopsisDataResponse.isEmpty()) {
					doOnGetSynopsisDataFailedTasks(R.string.synopsis_with_out_content);
				} else {
					Bundle args = getArguments();
					// Times are shifted to the camera's time zone before initUi() passes the start
					// and end times to the bar.
					mSynopsisDataResponse.updateTimes(args
							.getString("CameraTimeZone"));
					mRootView.setVisibility(View.VISIBLE);
					initUi();
					mSynopsisChapterPagerView
							.setData(mSynopsisDataResponse);
					dismissProgressBar();
				}
			} else {
				// A null body is handled exactly like a network failure.
				onRequestNetworkFailed(null);
			}

		}

		@Override
		public void onRequestLogicallyFailed(SynopsisDataResponse response) {
			doOnGetSynopsisDataFailedTasks(R.string.error_oz_vision_describe_brief_general_error_user_message);

		}

		@Override
		public void onRequestNetworkFailed(VolleyError error) {
			doOnGetSynopsisDataFailedTasks(R.string.error_oz_vision_describe_brief_general_error_user_message);

		}

		private void doOnGetSynopsisDataFailedTasks(int errMsg) {
			dismissProgressBar();
			mErrorTextView.setVisibility(View.VISIBLE);
			mErrorTextView.setText(errMsg);
		}

	};

	private void dismissProgressBar() {
		ProgressDialogManager.dismiss();
		if (mLoadingListener != null) {
			mLoadingListener.onStopLoading();
		}
	}

	protected ViewTreeObserver.OnPreDrawListener getSynopsisBarPreDrawListener() {
		return new ViewTreeObserver.OnPreDrawListener() {
			@Override
			public boolean onPreDraw() {
				// One-shot: it removes itself so the ranges and pager height are set only once,
				// after layout has produced real widths.
				mSynopsisBar.getViewTreeObserver().removeOnPreDrawListener(
						this);
				// The bar's full range is the recap duration in milliseconds, and the first
				// highlighted segment covers chapter 0 from offset 0.
				mSynopsisBar
						.setMaxRange(mSynopsisDataResponse.getEndTime()
								.getTimeInMillis()
								- mSynopsisDataResponse.getStartTime()
										.getTimeInMillis());
				mSynopsisBar.setBarLength(
						0,
						mSynopsisDataResponse.getChapters()
								.get(0).getLengthMillis());

				mSynopsisChapterPagerView.getLayoutParams().height = (int) (mContentView
						.getWidth() / msCustomRatio);
				adjustBarSize(0);
				// Returning false cancels this draw pass, so the next frame is drawn with the new
				// pager height and bar sizes.
				return false;
			}
		};
	}

	protected SynopsisObjectsListView.OnObjectSelectedListener getOnObjectSelectedListener() {
		return new SynopsisObjectsListView.OnObjectSelectedListener() {
			@Override
			public void onObjectSelected(int chapterIndex, int objectIndex) {
				GoogleAnalyticsTracker.sendEvent("FLIR Recap Event",
						"FLIR Recap object pressed");
				Intent intent = new Intent(getActivity(),
						SynopsisObjectPreviewActivity.class);
				intent.putExtra("camera_extra",
						getArguments().getString("camera_extra"));
				intent.putExtra("objectExtra", objectIndex);
				// The whole chapter goes to the preview activity as a Serializable extra, together
				// with the index of the object inside it.
				intent.putExtra("chapterExtra",
						(Serializable) mSynopsisDataResponse.getChapters().get(chapterIndex));
				startActivity(intent);
			}
		};
	}

	private void initUi() {

		mSynopsisBar.setTimes(mSynopsisDataResponse.getStartTime(),
				mSynopsisDataResponse.getEndTime());
		mSynopsisBar.getViewTreeObserver().addOnPreDrawListener(
				getSynopsisBarPreDrawListener());

		mSynopsisChapterPagerView
				.setListener(new SynopsisChapterPagerView.SynopsisChapterChangeListener() {
					@Override
					public void onSynopsisChapterChanged(int position) {
						// A change caused by onChapterChangedFromList only clears the flag; only
						// changes made by the user move the bar and the list.
						if (!mIsPagerScrollingToChapter) {
							onChapterChangedFromPager(position);
						} else {
							mIsPagerScrollingToChapter = false;
						}
					}
				});

		mSynopsisObjectsList.updateAdapter(mSynopsisDataResponse);
		mSynopsisObjectsList
				.addOnScrollListner(new AbsHListView.OnScrollListener() {
					@Override
					public void onScrollStateChanged(AbsHListView view,
							int scrollState) {
						//Nothing to do
					}

					@Override
					public void onScroll(AbsHListView view,
							int firstVisibleItem, int visibleItemCount,
							int totalItemCount) {
						// If the first visible item's right edge is under 80 px, the next item
						// counts as current; for example, a width of 200 at x = -150 ends at 50,
						// so the next item is used.
						SynopsisObjectsListView.ObjectModel object = (SynopsisObjectsListView.ObjectModel) view
								.getItemAtPosition(firstVisibleItem);
						// first item almost scrolled out: treat the next one as current
						if (view.getChildAt(0).getWidth()
								+ view.getChildAt(0).getX() < 80) {
							if (view.getCount() > firstVisibleItem + 1) {
								object = (SynopsisObjectsListView.ObjectModel) view
										.getItemAtPosition(firstVisibleItem + 1);
							}
						}
						// The echo from a scroll started by onChapterChangedFromPager clears the
						// flag and updates the index without moving the pager back.
						if (object.getChapterIndex() != mActiveChapterIndex) {
							if (!mIsListScrollingToChapter) {
								mActiveChapterIndex = object.getChapterIndex();
								// Items with chapter index -1 update mActiveChapterIndex but do
								// not move the bar or the pager.
								if (mActiveChapterIndex != -1) {
									onChapterChangedFromList(mActiveChapterIndex);
								}
							} else {
								mIsListScrollingToChapter = false;
								mActiveChapterIndex = object.getChapterIndex();
							}
						}
					}
				});
		mSynopsisObjectsList
				.setOnObjectSelectedListener(getOnObjectSelectedListener());

		mSynopsisChapterPagerView.setOnChapterChosenListener(new SynopsisChapterPagerView.SynopsisChapterChosenListener() {
			@Override
			public void onSynopsisChapterChosen(int posision) {
				GoogleAnalyticsTracker
						.sendEvent("FLIR Recap Event", "FLIR Recap chapter play pressed");
				Intent intent = new Intent(getActivity(), PlayVideoSynopsisActivity.class);
				intent.putExtra("videoUrlExtra", mSynopsisDataResponse
						.getChapters().get(posision).getVideoPath());
				intent.putExtra("demoExtra",
						getArguments().getBoolean("demoExtra"));
				intent.putExtra("shareVideoExtra", true);
				intent.putExtra("camera_extra", getArguments().getString(
						"camera_extra"));
				intent.putExtra("videoLengthExtra", mSynopsisDataResponse
						.getChapters().get(posision).getVideoLength());
				// A playlist of every chapter's video and cover is built so the player can move
				// between chapters, starting at the tapped index.
				ArrayList syapsesList = new ArrayList(
						mSynopsisDataResponse.getChapters().size());
				for (SynopsisDataResponse.SynopsisChapter chapter : mSynopsisDataResponse
						.getChapters()) {
					syapsesList.add(new RecapPlayableObject(chapter
							.getVideoPath(), chapter.getCoverImagePath()));
				}
				// The list travels through ActivityDataHelper under a key, and only the key is
				// placed in the intent as "staticValue".
				ActivityDataHelper.getInstance().addStaticData(
						"recapPlaybackContent",
						syapsesList);
				intent.putExtra("staticValue",
						"recapPlaybackContent");
				intent.putExtra("recapChapterIndex", posision);
				startActivity(intent);
			}
		});
	}

	/**
	 * Highlights one chapter on the bar, using offsets relative to the recap start: a recap
	 * starting at 10:00:00 with a chapter at 10:05:00 gives an offset of 300000 ms.
	 */
	protected void adjustBarSize(int chapterIndex) {

		float offset = mSynopsisDataResponse.getChapters()
				.get(chapterIndex).getStartTime().getTimeInMillis()
				- mSynopsisDataResponse.getStartTime().getTimeInMillis();
		float length = mSynopsisDataResponse.getChapters()
				.get(chapterIndex).getLengthMillis();
		mSynopsisBar.setBarLength(offset, length);
	}

	/**
	 * Sets the list flag before scrolling so that the list's resulting onScroll chapter change is
	 * absorbed rather than sent back to the pager.
	 */
	private void onChapterChangedFromPager(int chapterIndex) {
		adjustBarSize(chapterIndex);
		mIsListScrollingToChapter = true;
		mSynopsisObjectsList.scrollToChapter(chapterIndex);
	}

	/**
	 * Sets the pager flag before moving it so that the pager's resulting change callback is
	 * ignored.
	 */
	private void onChapterChangedFromList(int chapterIndex) {
		adjustBarSize(chapterIndex);
		mIsPagerScrollingToChapter = true;
		mSynopsisChapterPagerView.setChapter(chapterIndex);
	}

	/**
	 * Binds views only; the content root stays as the layout defines it until a successful
	 * response sets it VISIBLE.
	 */
	private void initUi(View rootView) {
		mErrorTextView = (TextView) rootView
				.findViewById(R.id.custom_list_view_empty);
		mSynopsisBar = (SynopsisBar) rootView.findViewById(R.id.synopsis_bar);
		mSynopsisChapterPagerView = (SynopsisChapterPagerView) rootView
				.findViewById(R.id.synopsis_chapter_pager);
		mSynopsisObjectsList = (SynopsisObjectsListView) rootView
				.findViewById(R.id.synopsis_objects_list);
		mRootView = rootView.findViewById(R.id.view_synopsis_root_view);
	}

}
