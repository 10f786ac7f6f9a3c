/*
 * Shows a vertical list of hour rungs covering the last totalHours hours, with a fixed picker
 * bracket over it that selects a span of hours to order. Scrolling the list changes which rung
 * sits under the picker's top edge (mHoveredOverPosition). Dragging the bracket's top or bottom
 * half resizes the span within the configured minimum and maximum. Each change reruns the
 * adapter's selection, which skips occupied hours, fills the start, end and duration texts, and
 * enables or disables the order button. A horizontal day strip follows the hovered rung and
 * scrolls the hour list when tapped. initData must be called before any of this works, because it
 * inflates the layout and builds both adapters.
 */
package com.zentetor.consumer.fx.views.zipper;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.zentetor.consumer.fx.R;
import com.zentetor.consumer.fx.utils.FlirDateUtils;
import com.zentetor.consumer.fx.utils.GoogleAnalyticsTracker;
import com.zentetor.consumer.fx.utils.ScreenUtils;
import com.google.common.collect.Range;
import com.google.common.collect.RangeSet;
import com.google.common.collect.TreeRangeSet;

import it.sephiroth.android.library.widget.HListView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;

/**
 * The view is only usable after initData, because none of the constructors inflate children.
 * mItemHeight and the header and footer sizes are known only after the first pre-draw pass in
 * which the list has a height.
 */
public class ZipperControlView extends LinearLayout {

	private FloatingHeaderListView mList;
	private TextView mPickerStart1;
	private TextView mPickerStart2;
	private TextView mPickerEnd1;
	private TextView mPickerEnd2;
	private TextView mPickerDuration;
	private ViewGroup mPicker;
	private ImageView mPickerOrderImage;
	private TextView mPickerOrderText;
	private TextView mPickerDurationTitle;
	private View mTopNeon;
	private View mBottomNeon;
	private ViewGroup mPickerNeonLayout;
	private ViewGroup mPickerBracketLayout;
	private ViewGroup mPositionCalculationFlachHelper;

	private TimeRungAdapter mAdapter;

	private HListView mDaysList;
	private DaysListAdapter mDaysListAdapter;

	private ViewGroup mPickerOrderLayout;
	private View mTopBracket;

	private View mBottomBracket;

	private final int DEFAULT_START_TIME = 8;
	private static final int DEAFULT_DAYS_BACK = 6;
	private int mRecapsLeft;
	/**
	 * Selector sizes count rungs, not hours, so a span of n hours covers n + 1 rungs; initData
	 * overwrites both defaults.
	 */
	private int MAXIMUM_SELECTOR_SIZE = 13;
	private int MINIMUM_SELECTOR_SIZE = 4;
	private int mCurrentSelectorSize = MAXIMUM_SELECTOR_SIZE;
	/**
	 * Index of the rung under the picker's top edge, which is also where the selection window
	 * starts.
	 */
	private int mHoveredOverPosition;
	private int mTotalHours;
	/**
	 * Set by TimeRungAdapter to the current hour plus one; positions are shifted by it to get an
	 * hour of the day for labels, dividers and day grouping.
	 */
	private int mHourDiff = 0;
	/**
	 * Zero until the pre-draw listener measures the list, which shows 24 rungs.
	 */
	private float mItemHeight = 0;
	/**
	 * Rungs between the list top and the picker at maximum size; the current value adds the extra
	 * rungs from a smaller selector and is used when scrolling to a target.
	 */
	private int mInitialPickerDiffFromTopInItems = 0;
	private int mCurrentPickerDiffFromTopInItems = 0;

	private int mMinDuration;
	private int mMaxDuration;
	private int mDefaultDuration;

	private String mTimeZoneId;

	private View mHeader;
	private View mFooter;
	/**
	 * -1 means no programmatic scroll is pending; otherwise the idle handler checks against this
	 * rung and skips snapping.
	 */
	private int mTargetHoverPosition = -1;
	/**
	 * Signed pixel distance from the picker's top line to the nearer edge of the hovered rung,
	 * recorded during a scroll and consumed when the scroll goes idle.
	 */
	private float mHoveredOverPositionDiffFromPicker = 0;

	private ZipperControlListener mListener;

	/**
	 * Set together with mOrderEnabled by the selection methods: both times are non-null when
	 * ordering is enabled and null after setNoTimeAvailable.
	 */
	private Calendar mSelectedStartTime = null;
	private Calendar mSelectedEndTime = null;
	private boolean mOrderEnabled = true;
	private ViewGroup mRealFlach;

	public interface ZipperControlListener{
		void onOrder(Calendar startTime, Calendar endTime);
	}


	/**
	 * None of the constructors build any children; initData does that.
	 */
	public ZipperControlView(Context context) {
		super(context);
	}

	public ZipperControlView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ZipperControlView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	/**
	 * Durations are given in hours and totalHours in rungs, and all values must be stored before
	 * initView runs, because initView sizes the adapters from them.
	 */
	public void initData(int minDuration, int maxDuration, int defaultDuration, int totalHours, String timeZoneId, int recapsLeft){
		mTimeZoneId = timeZoneId;
		mMinDuration = minDuration;
		mMaxDuration = maxDuration;
		mDefaultDuration = defaultDuration;
		// One extra rung per size because a span of n hours runs from one rung to the rung n below
		// it; a default duration of 12 gives a selector of 13 rungs.
		MINIMUM_SELECTOR_SIZE = minDuration + 1;
		MAXIMUM_SELECTOR_SIZE = maxDuration + 1;
		mCurrentSelectorSize = defaultDuration + 1;
		// The adapter adds the one back, so the list holds exactly totalHours rungs, the last one
		// being the current hour.
		mTotalHours = totalHours - 1;
		mRecapsLeft = recapsLeft;
		initView(getContext());
	}





	private void initView(Context context){
		LayoutInflater inflater = (LayoutInflater) context.getSystemService( Context.LAYOUT_INFLATER_SERVICE );
		// Attaches the inflated layout directly to this LinearLayout, so every findViewById below
		// searches the newly inflated children.
		View view = inflater.inflate(R.layout.endless_zipper_control_layout, ZipperControlView.this, true);


		mList = (FloatingHeaderListView) view.findViewById(R.id.endless_zipper_floaty_list);
		mRealFlach = (ViewGroup) view.findViewById(R.id.real_flach);

		mPicker = (ViewGroup) view.findViewById(R.id.endless_zipper_picker_layout);
		mPickerNeonLayout = (ViewGroup) view.findViewById(R.id.endless_zipper_picker_neon_layout);
		mPositionCalculationFlachHelper = (ViewGroup) view.findViewById(R.id.position_calculation_flach_helper);

		//Bracket
		mTopNeon = view.findViewById(R.id.zipper_picker_top_neon);
		mBottomNeon = view.findViewById(R.id.zipper_picker_bottom_neon);
		mBottomBracket = view.findViewById(R.id.order_video_synopsis_bottom_bracket);
		mTopBracket = view.findViewById(R.id.order_video_synopsis_top_bracket);
		mPickerBracketLayout = (ViewGroup) view.findViewById(R.id.zipper_picker_bracket_container);

		// Drag handler for the bracket: the half first touched decides whether the top or bottom
		// edge moves, and each move is converted to a whole number of rungs.
		mPickerBracketLayout.setOnTouchListener(new View.OnTouchListener() {
			float originalTouchY;
			boolean touchInTopHalf = true;
			float originalViewY;
			int originalViewHeight;
			int itemDiff = 0;
			float originalPickerY;
			float originalBottomBracketY;
			// -1 until a move is accepted, so an up or cancel event with no accepted move commits
			// nothing.
			float lastValidY = -1;


			// Size of the last accepted move; the commit on release uses it rather than
			// recomputing from the final finger position.
			public float mLastTargetSize = 0;

			private int getTargetSize(float y){

				float adjustedY = touchInTopHalf ? y - originalViewY : y - (originalViewY + originalViewHeight);
				int diffInItems = Math.round(adjustedY / mItemHeight) * (touchInTopHalf ? -1 : 1);
				float targetSize = mCurrentSelectorSize + diffInItems;
				return (int) targetSize;
			}

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()){
					case MotionEvent.ACTION_MOVE:
						// adjustedY is the finger's distance past the grabbed edge. For a top
						// drag, moving up is negative and grows the selection, hence the sign
						// flip. Example with 40 px rungs: finger 85 px below the bottom edge gives
						// round(2.125) = 2, so the size grows by 2; finger 85 px above the top
						// edge gives -2 times -1, also +2.
						float y = event.getRawY();
						float adjustedY = touchInTopHalf ? y - originalViewY : y - (originalViewY + originalViewHeight);
						int diffInItems = Math.round(adjustedY / mItemHeight);
						float targetSize = mCurrentSelectorSize + diffInItems * (touchInTopHalf ? -1 : 1);

						//bottom position
						if(targetSize >= MAXIMUM_SELECTOR_SIZE){
							int[] positions = new int[2];
							mPicker.getLocationInWindow(positions);
							int bottomY = positions[1];
							y = bottomY + (touchInTopHalf ? -5 : mPicker.getHeight() + 5);
							adjustedY = touchInTopHalf ? y - originalViewY : y - (originalViewY + originalViewHeight);
							targetSize = MAXIMUM_SELECTOR_SIZE;
						}

						// Sizes outside the allowed range are ignored, leaving the last accepted
						// size and layout in place.
						if(targetSize > MAXIMUM_SELECTOR_SIZE ||
								targetSize < MINIMUM_SELECTOR_SIZE){
							break;
						}
						// Growing the bottom edge past the last rung is refused, for example
						// hovered 160 plus size 13 against 168 rungs.
						int c = mAdapter.getCount();
						int lastBoxPosition = (int) (mHoveredOverPosition  + targetSize);
                        if (lastBoxPosition > c && !touchInTopHalf){
                            break;
                        }

						// Growing the top edge above rung 0 is refused, because the start would
						// move to a negative rung.
						int diff = (int) (targetSize - mCurrentSelectorSize);
						if (diff > 0 && (mHoveredOverPosition - diff) < 0) {
							if (touchInTopHalf) {
                                break;
                            }
						}

						// The bracket grows by the distance moved outward: the top edge subtracts
						// the negative adjustedY, while the bottom edge adds it.
						int bracketHeight = (int) (originalViewHeight - (touchInTopHalf? 1 : -1) *adjustedY);
						lastValidY = y;
						v.getLayoutParams().height = bracketHeight;
						mPickerNeonLayout.getLayoutParams().height = bracketHeight;
						// The picker and the side panel are shifted by half the drag distance, so
						// the resized bracket keeps its relation to them while dragging.
						mPicker.setTranslationY(originalPickerY + adjustedY / 2);
						mRealFlach.setTranslationY(originalPickerY + adjustedY / 2);
						v.requestLayout();
						// Only previews the texts for the new size; the committed size and hovered
						// position change on release.
						if (lastValidY >= 0) onMidDrag(lastValidY, targetSize);
						mLastTargetSize = targetSize;
						break;
					case MotionEvent.ACTION_DOWN:
						// originalViewY is first taken from the translation but then replaced by
						// the bracket's on-screen top, which is the value the move math compares
						// raw touch Y against.
						originalTouchY = event.getRawY();
						originalViewY = v.getTranslationY();
						originalPickerY = mPicker.getTranslationY();
						int [] positions = new int[2];
						v.getLocationInWindow(positions);
						originalViewY = positions[1];
						// A touch above the bracket's vertical midpoint grabs the top edge;
						// anything else grabs the bottom edge.
						touchInTopHalf = originalTouchY < originalViewY + v.getHeight() / 2;
						originalViewHeight = v.getLayoutParams().height;
						originalBottomBracketY = mBottomBracket.getY();
						lastValidY = -1;
						break;
					case MotionEvent.ACTION_CANCEL:
					case MotionEvent.ACTION_UP:
						// Cancel is treated like release, so an interrupted drag still commits its
						// last accepted size.
						if (lastValidY >= 0) onDragDone(lastValidY, mLastTargetSize);
						break;
				}
				return true;
			}

			// itemDiff is computed and clamped here, but the preview below uses targetSize
			// directly.
			private void onMidDrag(float y, float targetSize) {
				float initialDeltaStart = y;
				float diff = initialDeltaStart + mItemHeight / 2;
				int initialSize = mCurrentSelectorSize;
				float adjustedDiff = touchInTopHalf ? diff - originalViewY : diff - (originalViewY + originalViewHeight);
				itemDiff = (int) (adjustedDiff / mItemHeight);

				itemDiff *= touchInTopHalf ? -1 : 1;
				if (itemDiff + initialSize > MAXIMUM_SELECTOR_SIZE) {
					itemDiff = MAXIMUM_SELECTOR_SIZE - initialSize;
				}
				if (itemDiff + initialSize < MINIMUM_SELECTOR_SIZE) {
					itemDiff = initialSize  - MINIMUM_SELECTOR_SIZE;
				}
				if (touchInTopHalf) {
					// A top drag moves the start up by the growth. Example: hovered 100, size 13
					// grown to 15 previews from rung 98; the start is clamped at rung 0.
					int positionEndingIndex = mHoveredOverPosition + (int) (initialSize - targetSize);
					if (positionEndingIndex < 0) {
                        positionEndingIndex = 0;
                    }
                    mAdapter.getSelectionStartingAtPositionForSelectorSize(positionEndingIndex, (int) targetSize);
				} else {
                    // A bottom drag keeps the start and only lengthens the window.
                    int positionStartingIndex = mHoveredOverPosition;
                    mAdapter.getSelectionStartingAtPositionForSelectorSize(positionStartingIndex, (int) targetSize);
                }

			}

			// Commits the drag: the bracket is first sized from the final finger position, then
			// adjustPickerSizes snaps it to a whole number of rungs.
			private void onDragDone(float y, float targetSize) {
				final int initialSize = mCurrentSelectorSize;
				float initialDeltaStart = y;
				float diff = initialDeltaStart + mItemHeight / 2;
				float adjustedDiff = touchInTopHalf ? diff - originalViewY : diff - (originalViewY + originalViewHeight);
				itemDiff = (int) (adjustedDiff / mItemHeight);
				// Adding half a rung to the finger position before dividing rounds to the nearest
				// rung boundary.
				int bracketHeight = (int) (originalViewHeight - (touchInTopHalf ? 1 : -1) *adjustedDiff);

				mPickerBracketLayout.getLayoutParams().height = bracketHeight;
				mPicker.setTranslationY(originalPickerY + adjustedDiff);

				mPickerBracketLayout.requestLayout();
				itemDiff *= touchInTopHalf ? -1 : 1;
				if (mCurrentSelectorSize + itemDiff > MAXIMUM_SELECTOR_SIZE) {
					itemDiff = MAXIMUM_SELECTOR_SIZE - mCurrentSelectorSize;
				}
				if (mCurrentSelectorSize + itemDiff < MINIMUM_SELECTOR_SIZE) {
					itemDiff = mCurrentSelectorSize - MINIMUM_SELECTOR_SIZE;
				}
				final int fInitialSize = initialSize;
				// The committed size comes from the last accepted move, not from itemDiff.
				mCurrentSelectorSize = (int) mLastTargetSize;
				adjustPickerSizes();
				// When the size is unchanged the list is not scrolled.
				if (fInitialSize != mCurrentSelectorSize) {
					if(touchInTopHalf){
						// A top drag changes the start. Growing from 13 to 15 gives fDiff -2, so
						// the hovered rung moves 2 rungs earlier, and the list scrolls so that
						// rung sits under the new top edge.
						final int fDiff = fInitialSize - mCurrentSelectorSize;
						adjustListHeaderAndFooterSizes();
						// Runs 50 ms later, after the current touch event has finished and after
						// the header and footer resize requested just above.
						mList.postDelayed(new Runnable() {
							@Override
							public void run() {
								ScrollListToHoverPosition(mHoveredOverPosition + fDiff, true);
								setHoveredOverPosition(mHoveredOverPosition + fDiff);
							}
						}, 50);
					}else{
						// A bottom drag keeps the start, so the list is only realigned to the same
						// rung under the resized header.
						adjustListHeaderAndFooterSizes();
						ScrollListToHoverPosition(mHoveredOverPosition, true);
					}


				}

			}
		});

		mPickerStart1 = (TextView) view.findViewById(R.id.zipper_picker_start_date_1);
		mPickerStart2 = (TextView) view.findViewById(R.id.zipper_picker_start_date_2);
		mPickerEnd1 = (TextView) view.findViewById(R.id.zipper_picker_end_date_1);
		mPickerEnd2 = (TextView) view.findViewById(R.id.zipper_picker_end_date_2);
		mPickerDuration = (TextView) view.findViewById(R.id.zipper_picker_duration);
		final TextView recaps = (TextView) view.findViewById(R.id.recaps_left);
		StringBuilder sb = new StringBuilder(mRecapsLeft + " ");

		// Zero hides the label. Other counts are prefixed to the singular or plural string, so 1
		// uses the single form and 2 or more use the plural form.
		if(mRecapsLeft == 0){
			recaps.setVisibility(View.GONE);
		} else if(mRecapsLeft == 1){
			sb.append(getResources().getString(R.string.single_ricap_left));
		} else {
			sb.append(getResources().getString(R.string.multiple_ricaps_left));
		}
		recaps.setText(sb.toString());
		mPickerOrderLayout = (ViewGroup) view.findViewById(R.id.picker_order_button_layout);
		mPickerOrderLayout.setOnClickListener(new View.OnClickListener() {
			int direction = -1;
			@Override
			public void onClick(final View v) {
                // mOrderEnabled is cleared by setNoTimeAvailable, so the listener is only called
                // with the times of a valid selection.
                if (mOrderEnabled && mListener != null) {
                    mListener.onOrder(mSelectedStartTime, mSelectedEndTime);
                }
			}
		});


		// The duration field is fixed to the measured width of "12 " plus the hours label plus
		// padding, so it does not change width as the value changes.
		float fPixels = mPickerDuration.getPaint().measureText("12 " + getContext().getString(R.string.hours_full));
		mPickerDuration.setWidth(mPickerDuration.getPaddingLeft() + mPickerDuration.getPaddingRight() + (int) fPixels);

		mPickerDurationTitle = (TextView) view.findViewById(R.id.zipper_picker_duration_title);
		mPickerOrderImage = (ImageView) view.findViewById(R.id.picker_order_button_image);
		mPickerOrderText = (TextView) view.findViewById(R.id.picker_order_button_text);

		// now bring in the days list

		mDaysList = (HListView)view.findViewById(R.id.days_horizontal_list);
		// The day strip must exist before initPickerPosition below, because setting the hovered
		// position also updates the strip. Example: totalHours 168 gives ceil(167 / 24) + 1 = 8
		// days.
		Calendar nowCalendar = getNowCalendar();
		mDaysListAdapter = new DaysListAdapter(
				context,
				nowCalendar,
				(int) (Math.ceil(mTotalHours / 24. ) + 1)
		);
		mDaysList.setAdapter(mDaysListAdapter);
		mDaysList.setStackFromRight(false);

		// Rungs start on whole hours: the minutes, seconds and milliseconds are cleared before the
		// hour arithmetic.
		nowCalendar = getNowCalendar();
		nowCalendar.set(Calendar.MINUTE, 0);
		nowCalendar.set(Calendar.SECOND, 0);
		nowCalendar.set(Calendar.MILLISECOND, 0);

		// Becomes mHourDiff in the adapter. When totalHours is a multiple of 24, rung 0's hour of
		// day equals this value modulo 24, so (mHourDiff + position) % 24 is the rung's hour of
		// day.
		int startPosition = nowCalendar.get(Calendar.HOUR_OF_DAY) + 1;
		// Moves back so that rung mTotalHours, the last one, is the current hour.
		nowCalendar.add(Calendar.HOUR_OF_DAY, - mTotalHours);

		mAdapter = new TimeRungAdapter(context, nowCalendar,  startPosition);
		// Places the maximum-size window so that it ends on the last rung; the pre-draw pass below
		// adjusts it for the actual default size.
		mAdapter.initPickerPosition();
		final ListView actualList = mList.getListView();
		View header = inflater.inflate(R.layout.zipper_list_header_footer_layout, null, false);
		// One header and one footer sized later; the header makes list positions one greater than
		// adapter positions, which the scroll code relies on.
		actualList.addHeaderView(header);
		final View header_f = header;
		View footer = inflater.inflate(R.layout.zipper_list_header_footer_layout, null, false);
		actualList.addFooterView(footer);
		// Stacking from the bottom with always-scroll transcript mode opens the list on its newest
		// rungs.
		actualList.setTranscriptMode(ListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
		mList.getListView().setStackFromBottom(true);
		final View footer_f = footer;
		mList.getListView().setDividerHeight(0);
		mList.getListView().setDivider(null);

		// Layout values depend on the list's height, so they are computed on the first pre-draw in
		// which that height is positive; the listener then removes itself.
		mList.getListView().getViewTreeObserver().addOnPreDrawListener(
				new ViewTreeObserver.OnPreDrawListener() {
					@Override
					public boolean onPreDraw() {
						if(mList.getListView().getHeight() > 0) {
							mList.getListView().getViewTreeObserver().removeOnPreDrawListener(this);
							float viewHeight = 0;
							if (mList != null) {
								viewHeight = mList.getListView().getHeight();
							}
							// 24 rungs fill the visible list.
							mItemHeight = viewHeight / 24;
							//Bracket set size
							mPickerBracketLayout.getLayoutParams().height = (int) (mItemHeight * (MAXIMUM_SELECTOR_SIZE - 0.5));
							mAdapter.notifyDataSetChanged();
							mPicker.getLayoutParams().height = (int) (mItemHeight * MAXIMUM_SELECTOR_SIZE);
							// Centers the maximum-size picker in the 24 visible rungs; with 13
							// rungs this gives (24 - 13) / 2 = 5 rungs above it.
							mInitialPickerDiffFromTopInItems = (24 - MAXIMUM_SELECTOR_SIZE) / 2;
							mPicker.setY(mItemHeight * mInitialPickerDiffFromTopInItems);
							// set up header

							float count = mItemHeight * mInitialPickerDiffFromTopInItems;
							// The header is as tall as the space above the picker, so rung 0 can
							// scroll to sit under the picker's top edge.
							header_f.setMinimumHeight((int) count);
							mHeader = header_f;


							// The footer fills the space below a maximum-size picker plus a tenth
							// of a rung. Example: 960 px list, 40 px rungs, offset 5 and maximum
							// 13 give 960 - 720 + 4 = 244 px.
							count = viewHeight - mItemHeight * (mInitialPickerDiffFromTopInItems + MAXIMUM_SELECTOR_SIZE);
							count += mItemHeight * 0.1f;
							footer_f.setMinimumHeight((int) count);
							mFooter = footer_f;
							// A smaller default selector starts lower, so the selection still ends
							// on the last rung. Example: 168 rungs, maximum 13, size 7 gives 155 +
							// 6 = 161, and 161 + 7 = 168.
							final int initialDiffInPositions = (MAXIMUM_SELECTOR_SIZE - mCurrentSelectorSize);
							mHoveredOverPosition += initialDiffInPositions;
							//notify size
							adjustPickerSizes();
							adjustListHeaderAndFooterSizes();
						}
						return false;
					}
				}
		);


		mList.setAdapter(mAdapter);

		mList.setOnScrollListener(new AbsListView.OnScrollListener() {

			int lastFirstVisibleItem = 0;
			int secondLastFirstVisibleItem = 0;
			int lastVisibleItemCount = 0;
			boolean hadTouchState = false;
			int lastScrollState = AbsListView.OnScrollListener.SCROLL_STATE_IDLE;

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				this.lastScrollState = scrollState;

				// A user drag cancels any pending programmatic target and resets the tracking of
				// the first visible item.
				if(scrollState == AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL) {
					hadTouchState = true;
					lastFirstVisibleItem = -1;
				}
				// Snapping runs in a posted task, so it happens after the list has settled.
				if(scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
					mList.post(new Runnable() {
						@Override
						public void run() {
							// A pending programmatic scroll is cleared once the hovered rung
							// reaches it, or is within one rung of it on the next pass, and no
							// snapping is done.
							if(mTargetHoverPosition != -1){
								if(mHoveredOverPosition == mTargetHoverPosition){
									mTargetHoverPosition = -1;
								}else{
									// Checks again on a later pass and clears the target when
									// within one rung, since the scroll may stop just short of it.
									mList.post(new Runnable() {
										@Override
										public void run() {
											int posDiff = mTargetHoverPosition - mHoveredOverPosition;
											if(Math.abs(posDiff) < 2){
												mTargetHoverPosition = -1;
											}
										}
									});
								}
							}else{
								// After a user scroll, the list is moved by the recorded offset so
								// that a rung edge lines up with the picker's top.
								if(mHoveredOverPositionDiffFromPicker != 0){
									//need to move the list onto place
									actualList.smoothScrollBy( (int)mHoveredOverPositionDiffFromPicker,1);
									// A positive offset means the hovered rung's lower edge was
									// nearer, so snapping brings the next rung under the picker.
									// The hovered rung advances by one only while the window still
									// fits before the last rung.
									if(mHoveredOverPositionDiffFromPicker > 0 && mHoveredOverPosition < mAdapter.getCount() - mCurrentSelectorSize){
										int move = mHoveredOverPosition == 0 ? 0 : 1;
										setHoveredOverPosition(mHoveredOverPosition + move);
									}
									mHoveredOverPositionDiffFromPicker = 0;
								}

							}
						}
					});

				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				// Hovered rungs are only tracked while the list is scrolling, not during layout
				// passes that report a scroll while idle.
				if (lastScrollState != AbsListView.OnScrollListener.SCROLL_STATE_IDLE){
					// update picked position
					for (int i = 0; i < visibleItemCount; i++){
						// Finds the visible child whose span contains the picker's top line, which
						// is the picker's Y plus the bracket's Y inside it.
						int top = (int)mList.getListView().getChildAt(i).getY();
						int h = mList.getListView().getChildAt(i).getHeight();
						float picker = mPicker.getY() + mPickerBracketLayout.getY();
						if ((top < picker && top + h > picker) ||
								(top == picker)){
							// i - 1 converts the list position to an adapter position, because the
							// header counts as list position 0.
							setHoveredOverPosition(firstVisibleItem + (i - 1));
							// Keeps whichever of the rung's top and bottom edges is nearer to the
							// picker's top line, for the snap done when the scroll goes idle.
							float h1 = top - picker;
							float h2 = top + h - picker;
							if (Math.abs(h1) < Math.abs(h2))
								mHoveredOverPositionDiffFromPicker = h1;
							else
								mHoveredOverPositionDiffFromPicker = h2;
							break;
						}
					}

					if(firstVisibleItem != lastFirstVisibleItem) {
						secondLastFirstVisibleItem = lastFirstVisibleItem;
						lastFirstVisibleItem 	   = firstVisibleItem;
						lastVisibleItemCount       = visibleItemCount;
					}
					// Keeps the day strip in step during the scroll, even when no child matched.
					jumpDaysListToCurrentHoveredPosition();
				}
			}
		});
	}

	/**
	 * Uses the configured zone id; Java returns GMT for ids it does not recognise.
	 */
	private Calendar getNowCalendar() {
		return Calendar.getInstance(TimeZone.getTimeZone(mTimeZoneId));
	}


	static class DaysListViewHolder {
		TextView top;
		TextView mid;
		ImageView indicator;
	}

	/**
	 * One entry per day, oldest first and today last; the selected entry shows the indicator and
	 * brighter colors.
	 */
	private class DaysListAdapter extends BaseAdapter{
		private int currentSelectedPosition = 7;
		private final ArrayList<DayListItem> data = new ArrayList<>();
		private Context mContext;

		/**
		 * Lists `days` entries, ending with the day of startTime.
		 */
		public DaysListAdapter(Context context, Calendar startTime, int days){
			Calendar time = (Calendar) startTime.clone();
			// Goes back `days` days, then steps forward one day per entry, so the first entry is
			// days - 1 days ago. Example: 8 days gives entries from 7 days ago up to today.
			time.add(Calendar.DAY_OF_YEAR, - days);
			int counter = days;
			while(counter > 1){
				time.add(Calendar.DAY_OF_YEAR, 1);
				String date = FlirDateUtils.toDateStringLocalized(time);

				SimpleDateFormat sdf = new SimpleDateFormat("EEEE", Locale.getDefault());
				sdf.setCalendar(time);
				String dayOfTheWeek = sdf.format(time.getTime()).toUpperCase();
				data.add(new DayListItem(dayOfTheWeek, date, false));
				counter --;
			}
			// Today's entry uses a label string instead of the weekday name and starts out
			// selected.
			time.add(Calendar.DAY_OF_YEAR, 1);
			String date = FlirDateUtils.toDateStringLocalized(time);
			data.add(new DayListItem(getResources().getString(R.string.zipper_today), date, true));
			currentSelectedPosition = data.size() - 1;

			mContext = context;
		}

		/**
		 * Out-of-range positions are ignored, so a computed page past either end leaves the
		 * current selection.
		 */
		public void setSelected(int pos){
			if (pos >= 0 && pos < data.size()){
				data.get(currentSelectedPosition).setSelected(false);
				data.get(pos).setSelected(true);
				currentSelectedPosition = pos;
				notifyDataSetChanged();
			}
		}

		@Override
		public int getCount() {
			return data.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				LayoutInflater inflater = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				convertView = inflater.inflate( R.layout.days_list_item_layout, null);

				DaysListViewHolder holder = new DaysListViewHolder();
				holder.top = (TextView) convertView.findViewById(R.id.days_list_top_textView);
				holder.mid = (TextView) convertView.findViewById(R.id.days_list_mid_textView);
				holder.indicator = (ImageView)convertView.findViewById(R.id.days_list_imageView);

				convertView.setTag(holder);
			}
			DaysListViewHolder holder = (DaysListViewHolder) convertView.getTag();
			if (holder != null) {
				holder.top.setText(data.get(position).getName());
				holder.mid.setText(data.get(position).getDate());
				if (data.get(position).isSelected()) {
					holder.indicator.setVisibility(View.VISIBLE);
					holder.top.setTextColor(mContext.getResources().getColor(android.R.color.white));
					holder.mid.setTextColor(mContext.getResources().getColor(R.color.zipper_day_selector_chosen_date_gray));
				} else {
					holder.indicator.setVisibility(View.GONE);
					holder.top.setTextColor(mContext.getResources().getColor(R.color.zipper_day_selector_not_chosen_day_gray));
					holder.mid.setTextColor(mContext.getResources().getColor(R.color.zipper_day_selector_not_chosen_date_gray));
				}
			}

			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					GoogleAnalyticsTracker.sendEvent("FLIR Recap Event",
							"Order FLIR Recap select day pressed");
					// Scrolls to rung day * 24 + 8 - mHourDiff without forcing. Example with
					// mHourDiff 15: day 1 gives rung 17, and (15 + 17) % 24 = 8; day 0 gives -7,
					// which is clamped to rung 0.
					ScrollListToHoverPosition(((position ) * 24 + DEFAULT_START_TIME) - mHourDiff, false);
				}
			});
			return convertView;
		}
	}

	private class DayListItem {
		private String name;
		private String date;
		private boolean isSelected;

		private DayListItem(String name, String date, boolean isSelected) {
			this.name = name;
			this.date = date;
			this.isSelected = isSelected;
		}

		public String getName() {
			return name;
		}

		public void setName(String name) {
			this.name = name;
		}

		public String getDate() {
			return date;
		}

		public void setDate(String date) {
			this.date = date;
		}

		public boolean isSelected() {
			return isSelected;
		}

		public void setSelected(boolean isSelected) {
			this.isSelected = isSelected;
		}
	}

	/**
	 * Sizes the neon and bracket to whole rungs for the current selector size, repositions the
	 * picker, then reruns the selection at the hovered rung so the texts and padding match the new
	 * size.
	 */
	private void adjustPickerSizes() {
		mPickerNeonLayout.getLayoutParams().height = (int) (mCurrentSelectorSize * mItemHeight);
		mPickerBracketLayout.getLayoutParams().height = (int) (mCurrentSelectorSize * mItemHeight);
		float diff = 0;
		// Syncronize pixel
		if(mCurrentSelectorSize % 2 == 0){
			diff = 0.5f;
		}
		mPicker.setY(mItemHeight * (mInitialPickerDiffFromTopInItems + diff));
		mRealFlach.setY(mItemHeight * (mInitialPickerDiffFromTopInItems + diff));

		mPickerNeonLayout.requestLayout();
		mPickerBracketLayout.requestLayout();

		// Update statuses
		setHoveredOverPosition(mHoveredOverPosition);


	}

	/**
	 * Resizes the header and footer so the resized picker stays centred; mHeader and mFooter are
	 * only assigned in the first pre-draw pass, which calls this method itself.
	 */
	private void adjustListHeaderAndFooterSizes() {
		int diffInItems = (MAXIMUM_SELECTOR_SIZE - mCurrentSelectorSize) ;
		// The header grows by half the size difference rounded up. Example: maximum 13, size 7 and
		// initial offset 5 give a difference of 6, so the header is 8 rungs tall and the footer
		// covers the height below rung 15.
		int additional = diffInItems % 2 == 0 ? 0 : 1;
		int diffInItemsActual = diffInItems / 2;

		mCurrentPickerDiffFromTopInItems = mInitialPickerDiffFromTopInItems + diffInItemsActual + additional;
		float count = mItemHeight * mCurrentPickerDiffFromTopInItems;
		mHeader.setMinimumHeight((int) count);
		float viewHeight = 0;
		if(mList != null){
			viewHeight = mList.getListView().getHeight();
		}
		// The footer uses the difference rounded down, so header and footer together take up the
		// rungs the smaller picker no longer covers.
		int j = MAXIMUM_SELECTOR_SIZE + mInitialPickerDiffFromTopInItems - diffInItemsActual;
		count = viewHeight - mItemHeight * j
				+ mItemHeight * 0.1f;
		mFooter.setMinimumHeight((int) count);
		mHeader.requestLayout();
		mFooter.requestLayout();

	}

	/**
	 * Maps the hovered rung to a day strip index, selects it, and scrolls the strip to it.
	 */
	private void jumpDaysListToCurrentHoveredPosition(){
		// Pages change every 24 rungs, starting at rung 23 - mHourDiff. Example with mHourDiff 15:
		// rungs 0 to 7 give page 0, 8 to 31 give page 1, and 32 gives page 2.
		int currentPage = (mHoveredOverPosition - (24 - 1 - mHourDiff )) / 24 + 1;

		if (mHoveredOverPosition - (24 - 1 - mHourDiff ) < 0) {
			currentPage = 0;
		}

		mDaysList.smoothScrollToPosition(currentPage);
		// Style current day
		mDaysListAdapter.setSelected(currentPage);
	}

	/**
	 * Ignored before initData, since the adapter does not exist yet.
	 */
	public void setOccupiedTimeSpan(Calendar startTime, Calendar endTime){
		if (mAdapter != null) {
			mAdapter.setOccupiedTimeSpan(startTime, endTime);
		}
	}

	public ZipperControlListener getListener() {
		return mListener;
	}

	public void setListener(ZipperControlListener listener) {
		this.mListener = listener;
	}

	/**
	 * Holds one TimeRung per hour from mStartTime onward and supplies the floating day headers; it
	 * also updates the picker texts and selection state of the outer view.
	 */
	private class TimeRungAdapter extends BaseAdapter implements FloatingHeaderListAdapter {
		private final ArrayList<TimeRung> data = new ArrayList<>();
		private final ArrayList<Calendar> headerData = new ArrayList<>();

		private Context mContext;
		private Calendar mStartTime;
		private int allHours;
		private boolean setPickerLocation = false;
		private int mCalculatedWidth = -1;

		/**
		 * Sets the outer mHourDiff as a side effect, so it must be constructed before anything
		 * reads that field.
		 */
		public TimeRungAdapter(Context context, Calendar startTime, int startPosition) {
			mContext = context;
			mStartTime = startTime;
			mHourDiff = startPosition;
			allHours = mTotalHours + 1;
			for (int i = 0; i < allHours; i++) {
				data.add(new TimeRung(i));
				if ((mStartTime.get(Calendar.HOUR_OF_DAY) + i )% 23 ==  0) {
					Calendar ite = (Calendar) mStartTime.clone();
					ite.add(Calendar.HOUR_OF_DAY, i);
					headerData.add(ite);
				}
			}
		}


		public Calendar getStartTime() {
			return mStartTime;
		}

		public ArrayList<TimeRung> getData() {
			return data;
		}

		/**
		 * Puts the start so that a maximum-size window ends on the last rung.
		 */
		public void initPickerPosition() {
			setHoveredOverPosition(allHours - MAXIMUM_SELECTOR_SIZE);
		}

		/**
		 * Converts both times to whole hours after rung 0, truncating. Example: 3 h 30 min after
		 * the start gives rung 3.
		 */
		public void setOccupiedTimeSpan(Calendar startTime, Calendar endTime) {
			int startPos = (int) ((startTime.getTimeInMillis() - mStartTime.getTimeInMillis()) / (3600000));
			int endPos = (int) ((endTime.getTimeInMillis() - mStartTime.getTimeInMillis()) / (3600000));
			// Spans that end before rung 0 are ignored; spans that start before it are clipped to
			// rung 0.
			if(endPos < 0){
				return;
			}
			if(startPos < 0){
				startPos = 0;
			}
			// Rungs are marked inclusive of both ends, stopping at the last rung.
			for(int i = startPos; i <= endPos && i < data.size(); i ++){
				data.get(i).setOccupied(true);
			}
			// The range set keeps the unclipped end, so isOccupiedRange can report links past the
			// last rung.
			mOccupiedRanges.add(Range.closed(startPos, endPos));
		}


		// Updates the picker texts for a selection of the given size
		public boolean getSelectionStartingAtPositionForSelectorSize(int startIndex, int size) {
			// Previews a window of the given size for drag feedback: it fills the texts but leaves
			// the committed selection, the order state and the neon padding unchanged.
			int startPos = startIndex;
			int endPos = startPos;
			// Skip occupied hours at the start of the selection
			while(endPos < data.size() && endPos < (startPos + size)){
				if(endPos >= 0 && (!data.get(endPos).isOccupied() || !isOccupiedRange(endPos, endPos + 1))){
					break;
				}else{
					endPos++;
				}
			}
			// If the whole window is occupied, nothing can be ordered.
			int endPosMax = startPos + size;
			if(endPos == endPosMax){
				setNoTimeAvailable();
				return false;
			} else if(endPos == endPosMax){
				setNoTimeAvailable();
				return false;
			}
			mPickerNeonLayout.setVisibility(View.VISIBLE);
			mPickerStart2.setVisibility(View.VISIBLE);
			mPickerEnd2.setVisibility(View.VISIBLE);
			mPickerDuration.setTextColor(getResources().getColor(R.color.theme_orange));
			mPickerDurationTitle.setTextColor(getResources().getColor(R.color.theme_orange));
			mPickerOrderImage.setImageResource(R.drawable.order_video_synopsis_selector);
			mPickerOrderText.setTextColor(getResources().getColor(android.R.color.white));

			// Find end date
			int nextOccupied = endPos + 1;
			// Scans forward to the first occupied rung, the window's end, or the end of the data;
			// if the data ends first, the end index stays at the data size.
			while (nextOccupied < endPosMax && nextOccupied < data.size() && !data.get(nextOccupied).isOccupied()) {
				nextOccupied++;
			}
			int duration = 0;
			// Reaching the window end steps back one, so the end is the last rung inside the
			// window. Example: start 100, size 13, nothing occupied gives an end at 112 and 12
			// hours.
			if(nextOccupied == endPosMax){
				nextOccupied --;
			}
			// An occupied rung closes the span at that rung. Example: start 100 with rung 105
			// occupied gives 5 hours.
			duration = nextOccupied - endPos;
			if (duration == 0) {
				setNoTimeAvailable();
				return false;
			}
			Calendar startTimePicked = (Calendar) mStartTime.clone();

			startTimePicked.add(Calendar.HOUR_OF_DAY, endPos);
			Calendar endTimePicked = (Calendar) mStartTime.clone();
			endTimePicked.add(Calendar.HOUR_OF_DAY, nextOccupied);
			// Labels use (mHourDiff + index) % 24 as the hour, formatted in 12-hour form with the
			// AM or PM marker.
			mPickerStart1.setText(makeTimeStringLeft((mHourDiff + endPos) % 24) + ":00 " + makeTimeStringRight((endPos + mHourDiff) % 24));
			mPickerStart2.setText(FlirDateUtils.toDateStringLocalized(startTimePicked));
			mPickerEnd1.setText(makeTimeStringLeft((mHourDiff + nextOccupied) % 24) + ":00 " + makeTimeStringRight((nextOccupied + mHourDiff) % 24));
			mPickerEnd2.setText(FlirDateUtils.toDateStringLocalized(endTimePicked));
			String durationString = getResources().getQuantityString(R.plurals.hours, duration, duration);
			mPickerDuration.setText(durationString);
			return true;
		}

		// Updates the picker texts and selection for the current selector size
		public void getSelectionStartingAtPosition(int position) {
			// Same selection scan as the preview above, but for the committed selector size; it
			// also records the times, enables ordering, and pads the neon to cover only the usable
			// span.
			int startPos = position;
			int endPos = startPos;
			// Skip occupied hours at the start of the selection
			while(endPos < data.size() && endPos < (startPos + mCurrentSelectorSize)){
				if(endPos >= 0 && (!data.get(endPos).isOccupied() || !isOccupiedRange(endPos, endPos + 1))){
					break;
				}else{
					endPos++;
				}
			}
			// Start of the scan: occupied rungs at the top of the window are skipped, but a rung
			// whose link to the next rung is not occupied is kept as the possible start.
			if(endPos == startPos + mCurrentSelectorSize){
				setNoTimeAvailable();
				return;
			} else if(endPos == startPos + mCurrentSelectorSize){
				setNoTimeAvailable();
				return;
			}

			mPickerNeonLayout.setVisibility(View.VISIBLE);
			mPickerStart2.setVisibility(View.VISIBLE);
			mPickerEnd2.setVisibility(View.VISIBLE);
			mPickerDuration.setTextColor(getResources().getColor(R.color.theme_orange));
			mPickerDurationTitle.setTextColor(getResources().getColor(R.color.theme_orange));
			mPickerOrderImage.setImageResource(R.drawable.order_video_synopsis_selector);
			mPickerOrderText.setTextColor(getResources().getColor(android.R.color.white));


			// Find end date
			int nextOccupied = endPos + 1;
			while (nextOccupied < startPos + mCurrentSelectorSize && nextOccupied < data.size() && !data.get(nextOccupied).isOccupied()) {
				nextOccupied++;
			}
			int duration = 0;
			if(nextOccupied == startPos + mCurrentSelectorSize){
				nextOccupied --;
			}
			duration = nextOccupied - endPos;
			if (duration == 0) {
				setNoTimeAvailable();
				return;
			}
			Calendar startTimePicked = (Calendar) mStartTime.clone();

			startTimePicked.add(Calendar.HOUR_OF_DAY, endPos);
			Calendar endTimePicked = (Calendar) mStartTime.clone();
			endTimePicked.add(Calendar.HOUR_OF_DAY, nextOccupied );
			mPickerStart1.setText(makeTimeStringLeft((mHourDiff + endPos) % 24) + ":00 " + makeTimeStringRight((endPos + mHourDiff) % 24));
			mPickerStart2.setText(FlirDateUtils.toDateStringLocalized(startTimePicked));
			mPickerEnd1.setText(makeTimeStringLeft((mHourDiff + nextOccupied) % 24) + ":00 " + makeTimeStringRight((nextOccupied + mHourDiff) % 24));
			mPickerEnd2.setText(FlirDateUtils.toDateStringLocalized(endTimePicked));
			String durationString = getResources().getQuantityString(R.plurals.hours, duration, duration);
			mPickerDuration.setText(durationString);

			// Bottom padding covers the rungs of the window below the end. Example: size 13, start
			// 100, usable 102 to 108 gives 2 rungs of top padding and 12 - 8 = 4 rungs of bottom
			// padding.
			int end = mCurrentSelectorSize - 1 - (nextOccupied - startPos);
			end = end < 0 ? 0 : end;

			// Truncated to whole pixels, like the other rung-based sizes.
			int pStart = (int) (mItemHeight * (endPos - startPos));
			int pEnd = (int) (mItemHeight * end);

			mPickerNeonLayout.setPadding(mPickerNeonLayout.getPaddingLeft(), pStart, 0, pEnd);
			mPickerNeonLayout.requestLayout();

			// These are the times passed to onOrder when the order button is clicked.
			mSelectedStartTime = startTimePicked;
			mSelectedEndTime = endTimePicked;
			mOrderEnabled = true;
		}

		/**
		 * Clears the selection, hides the neon and secondary date texts, shows dashes and a zero
		 * duration in red, and disables ordering.
		 */
		private void setNoTimeAvailable() {
			mPickerNeonLayout.setVisibility(View.INVISIBLE);
			mPickerStart1.setText("--:--");
			mPickerStart2.setVisibility(View.INVISIBLE);
			mPickerEnd1.setText("--:--");
			mPickerEnd2.setVisibility(View.INVISIBLE);
			mPickerDuration.setText(getResources().getQuantityString(R.plurals.hours, 0 ,0));
			mPickerDuration.setTextColor(getResources().getColor(R.color.zipper_duration_red));
			mPickerDurationTitle.setTextColor(getResources().getColor(R.color.zipper_duration_red));
			mPickerOrderImage.setImageResource(R.drawable.order_video_synopsis_order_button_disabled);
			mPickerOrderText.setTextColor(getResources().getColor(R.color.zipper_day_selector_order_disable_gray));
			mSelectedStartTime = null;
			mSelectedEndTime = null;
			mOrderEnabled = false;
		}

		@Override
		public int getCount() {
			return data.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		/**
		 * Returns the wider of an AM label and a PM label for hour 12, since the localized markers
		 * may differ in width; every rung label is later set to that width plus 4 dp.
		 */
		private int calculateWidth(TextView t){
			Rect bounds = new Rect();
			Paint textPaint = t.getPaint();
			String text1 = makeTimeStringLeft(0) + " " + makeTimeStringRight(1);
			textPaint.getTextBounds(text1, 0, text1.length(), bounds);
			int max = bounds.width();
			String text2 = makeTimeStringLeft(0) + " " + makeTimeStringRight(12);
			textPaint.getTextBounds(text2, 0, text2.length(), bounds);
			max = Math.max(max, bounds.width());
			return max;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				LayoutInflater inflater = (LayoutInflater) mContext.getSystemService( Context.LAYOUT_INFLATER_SERVICE );
				convertView = inflater.inflate(R.layout.zipper_cortol_list_item, null);
				RungViewHolder holder = new RungViewHolder();
				holder.leftText = (TextView) convertView.findViewById(R.id.zipper_control_list_item_time_left);
				holder.rungImage = (ImageView) convertView.findViewById(R.id.zipper_control_list_item_rung);
				holder.topHalf = convertView.findViewById(R.id.zipper_list_item_top_half);
				holder.bottomHalf = convertView.findViewById(R.id.zipper_list_item_bottom_half);
				holder.divider = convertView.findViewById(R.id.zipper_item_divider);
				convertView.setTag(holder);
			}


			final RungViewHolder holder = (RungViewHolder) convertView.getTag();
			Calendar calendar = (Calendar) mStartTime.clone();
			calendar.add(Calendar.HOUR_OF_DAY, position);
			int currTextSize = data.get(position).getCurrentTextSize();
			int hourOfDay = calendar.get(Calendar.HOUR_OF_DAY);

			// Measured once, at the first rung's text size, before any label text is applied.
			if(mCalculatedWidth == -1){
				holder.leftText.setTextSize(currTextSize);
				mCalculatedWidth = calculateWidth(holder.leftText);
			}


			if (holder != null) {
				holder.leftText.setTextSize(currTextSize);
				holder.leftText.setText(makeTimeStringLeft(hourOfDay) + " " + makeTimeStringRight(hourOfDay));
				holder.leftText.setWidth((int) (mCalculatedWidth + ScreenUtils.dpToPx(4)));


			}

			// The divider is hidden on the rung where (mHourDiff + position) % 24 is 0. Example:
			// mHourDiff 15 hides it at rungs 9, 33, 57 and so on.
			if ((mHourDiff + position) % 24 == 0) {
				holder.divider.setVisibility(View.INVISIBLE);
			} else {
				holder.divider.setVisibility(View.VISIBLE);
			}


			// Works out to one plus the number of midnights between rung 0 and this rung, so the
			// background alternates by calendar day, and the top half of the boundary rung takes
			// the other day's color.
			int parity = (23 - hourOfDay + position + 24) / 24;
			int topResourcePosition;
			int bottomResourcePosition;
			if(parity % 2 == 0){
				bottomResourcePosition =  R.color.zipper_back_color_1;
				topResourcePosition =  R.color.zipper_back_color_1;
				if (((mHourDiff + position) % 24 == 0)) {
					topResourcePosition = R.color.zipper_back_color_2;
				}
			}else{
				bottomResourcePosition =  R.color.zipper_back_color_2;
				topResourcePosition =  R.color.zipper_back_color_2;
				if (((mHourDiff + position) % 24 == 0)) {
					topResourcePosition = R.color.zipper_back_color_1;
				}
			}

			holder.bottomHalf.setBackgroundResource(bottomResourcePosition);
			holder.topHalf.setBackgroundResource(topResourcePosition);

			// Rows keep their inflated height until mItemHeight is measured.
			if(mItemHeight > 0){
				if(convertView.getLayoutParams() == null){
					convertView.setLayoutParams(new ListView.LayoutParams(ListView.LayoutParams.MATCH_PARENT, (int)mItemHeight));
				}else{
					convertView.getLayoutParams().height = (int)mItemHeight;
				}
			}
			// The first and last rungs have their own ends of the track, in green when occupied.
			if(position == 0){
				if(data.get(position).isOccupied()){
					holder.rungImage.setImageResource(R.drawable.track_green_black_green_down_line);
				}else {
					holder.rungImage.setImageResource(R.drawable.order_video_synopsis_track_black_down_line);
				}
			} else if (position == data.size() - 1 ){
				if(data.get(position).isOccupied()){
					holder.rungImage.setImageResource(R.drawable.track_green_black_green_up_line);
				}else {
					holder.rungImage.setImageResource(R.drawable.order_video_synopsis_track_black_up_line);
				}
			}else if (data.get(position).isOccupied()){
				// Inner occupied rungs pick the track by their occupied links; later checks
				// override earlier ones, so a rung linked both up and down gets the two-sided
				// green track.
				int resource = 0;
				if(isOccupiedRange(position, position + 1)){
					resource = R.drawable.track_green_black_green_down_green_up_black_line;
				}
				if(isOccupiedRange(position - 1, position)){
					resource = R.drawable.track_green_black_green_two_black_line;
				}
				if(isOccupiedRange(position - 1, position + 1)){
					resource = R.drawable.track_green_black_green_two_line;
				}
				holder.rungImage.setImageResource(resource);
			}else {
				holder.rungImage.setImageResource(R.drawable.order_video_synopsis_track_black_two_lines);
			}
			final ImageView imageView = holder.rungImage;
			// Positions the neon and the side panel once, from the first rung image that has been
			// laid out with a positive X.
			if (! setPickerLocation) {
				imageView.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
					@Override
					public boolean onPreDraw() {
						if(imageView.getX() > 0){
							final Context context = ZipperControlView.this.getContext();

							imageView.getViewTreeObserver().removeOnPreDrawListener(this);


							// Set x and width of neon
							mPickerNeonLayout.setPadding((int) imageView.getX(), 0, 0, 0);
							// The side panel starts right of the bracket and fills the parent's
							// width to its right, less 10 px. Example: parent 1080, image X 60,
							// bracket 200, padding 16 gives 804 px starting at X 276.
							int listPadding = context.getResources().getDimensionPixelSize(R.dimen.zipper_list_left_padding);

							int width = ((ViewGroup)(mRealFlach.getParent())).getWidth();
							float actual = imageView.getX() + mPickerBracketLayout.getWidth() + listPadding;

							mRealFlach.getLayoutParams().width = (int) (width - actual - 10);
							adjustPickerSizes();
							mRealFlach.requestLayout();
							mRealFlach.setVisibility(View.VISIBLE);
							mRealFlach.setX(actual);

							// Once set, later getView calls add no more listeners.
							setPickerLocation = true;
						}

						return false;
					}
				});

			}
			return convertView;
		}

		@Override
		public View getHeaderView(final int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				LayoutInflater inflater = (LayoutInflater) mContext.getSystemService( Context.LAYOUT_INFLATER_SERVICE );
				convertView = inflater.inflate(R.layout.endless_zipper_header_layout, null);
				RungViewHolder holder = new RungViewHolder();
				holder.leftText = (TextView) convertView.findViewById(R.id.date_line_1);

				convertView.setTag(holder);
			}


			final RungViewHolder holder = (RungViewHolder) convertView.getTag();
			Calendar calendar = (Calendar) mStartTime.clone();
			// Header positions are offset by one from rung positions, so the calendar is taken one
			// hour earlier than the position.
			calendar.add(Calendar.HOUR_OF_DAY, position - 1);
			String s = FlirDateUtils.toDateStringLocalized(calendar);


			s = s + ", ";
			Calendar nowCalendar = getNowCalendar();

			// Days are compared by day of the year only: other days show the localized weekday in
			// upper case, and the current day shows the "today" label.
			if(calendar.get(Calendar.DAY_OF_YEAR) != nowCalendar.get(Calendar.DAY_OF_YEAR)){
				SimpleDateFormat sdf = new SimpleDateFormat("EEEE", Locale.getDefault());
				sdf.setCalendar(calendar);
				String dayOfTheWeek = sdf.format(calendar.getTime()).toUpperCase();

				s = s + dayOfTheWeek;
			}else{
				s = s + getResources().getString(R.string.zipper_today);
			}

			if (holder != null) {
				holder.leftText.setText(s);
			}

			// Position 0 keeps its header invisible.
			if(position == 0){
				convertView.setVisibility(View.INVISIBLE);
			}else {

				convertView.setVisibility(View.VISIBLE);
			}


			return convertView;
		}

		@Override
		public long getHeaderId(int position) {
			// Header ids group positions into days: position 0 and below share id 0.
			if(position <= 0){
				return  0;
			}else{
				// The id grows every 24 positions. Example with mHourDiff 15: positions 1 to 9 get
				// id 1, and position 10 starts id 2.
				return  ((long) Math.floor((position + mHourDiff - 1) / 24) + 1);
			}
		}
	}


	/**
	 * Central update for the hovered rung: negatives clamp to 0, then the selection and the day
	 * strip are recomputed, so it needs both adapters to exist.
	 */
	private void setHoveredOverPosition(int position){
		if (position < 0) {
            position = 0;
        }
		logPositionTime("set hovered over position", position);
		mHoveredOverPosition = position;
		mAdapter.getSelectionStartingAtPosition(position);
		jumpDaysListToCurrentHoveredPosition();
	}

	/**
	 * Closed integer spans from setOccupiedTimeSpan; the range set merges spans that overlap or
	 * touch.
	 */
	private final RangeSet<Integer> mOccupiedRanges = TreeRangeSet.create();
	/**
	 * A link from rung a to rung b counts as occupied only when one stored or merged span covers
	 * both ends. Recorded spans [0,3] and [4,6] stay separate, so [3,4] is not occupied.
	 */
	private boolean isOccupiedRange(int start, int end){
		return mOccupiedRanges.encloses(Range.closed(start, end));

	}


	static class RungViewHolder {
		TextView leftText;
		ImageView rungImage;
		View topHalf;
		View bottomHalf;
		View divider;
	}

	/**
	 * Returns the default locale's AM or PM marker by formatting a date with the matching AM_PM
	 * field; hours 12 to 23 give PM.
	 */
	public static String makeTimeStringRight(int hours){
		Calendar calendar = Calendar.getInstance();

		SimpleDateFormat sdf = new SimpleDateFormat("a", Locale.getDefault());
		if ( hours > 11){
			calendar.set(Calendar.AM_PM, Calendar.PM);
			return sdf.format(calendar.getTime());
		} else {
			calendar.set(Calendar.AM_PM, Calendar.AM);
			return sdf.format(calendar.getTime());
		}
	}

	/**
	 * Converts a 0 to 23 hour to a two-digit 12-hour clock value: 0 and 12 give "12", 15 gives
	 * "03", and 9 gives "09".
	 */
	public static String makeTimeStringLeft(int hours){
		if(hours == 12 || hours == 0){
			return "12";
		}else{
			if(hours > 12){
				hours -= 12;
			}
		}

		String s = "";
		if (hours < 10){
			s += "0";
		}
		s += String.valueOf(hours);
		return s;
	}

	/**
	 * Scrolls so the given rung sits under the picker's top edge, recording it as the pending
	 * target that the idle handler checks.
	 */
	private void ScrollListToHoverPosition(int position, boolean force){
		logPositionTime("ScrollListToHoverPosition", position);
		position = position < 0 ? 0: position;
		mTargetHoverPosition = position;
		// Converts a rung to the list position that must be at the top: the picker offset is
		// subtracted and one is added for the header. Example: rung 100 with offset 5 gives list
		// position 96, which puts list position 101, that is rung 100, five rows down.
		int scrollToPosition = mTargetHoverPosition - mCurrentPickerDiffFromTopInItems + 1;
		scrollToPosition = scrollToPosition < 0 ? 0 : scrollToPosition;
		// Within 24 rows of the list's end, and already close to the first visible row, the
		// pending target is dropped.
		if (scrollToPosition + 24 >= mAdapter.getCount()) {
			int delta = Math.abs(mList.getListView().getFirstVisiblePosition() - scrollToPosition);
			if (delta < 24) {
				mTargetHoverPosition = -1;
			}
		}

		// Without force, a target equal to the current hovered rung scrolls nothing.
		if(mTargetHoverPosition == mHoveredOverPosition && !force){
			mTargetHoverPosition = -1;
		}else{
			// At list position 0 the scroll uses a negative top offset of the rung count times the
			// rung height instead of 0.
			if (scrollToPosition == 0){
				mList.getListView().smoothScrollToPositionFromTop(scrollToPosition, (int)-(position * mItemHeight));
			}else{
				mList.getListView().smoothScrollToPositionFromTop(scrollToPosition, 0);
			}


		}
	}

	/**
	 * Reads the adapter's start time, so it can only run after mAdapter is assigned.
	 */
	private void logPositionTime(String msg, int position){
		Calendar position_time = (Calendar) mAdapter.getStartTime().clone();
		position_time.add(Calendar.HOUR_OF_DAY, position);
		SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy kk", Locale.getDefault());
		sdf.setCalendar(position_time);
	}

}
