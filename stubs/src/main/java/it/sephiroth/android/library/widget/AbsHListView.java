package it.sephiroth.android.library.widget;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AdapterView;
import android.widget.ListAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the horizontal list library (not served here), with the members the app calls: a
 * list whose items are laid out left to right and scrolled sideways. Only the items on screen are
 * its children, first visible first; a tap on an item is an item click.
 */
public abstract class AbsHListView extends AdapterView<ListAdapter> {

    public interface OnScrollListener {
        int SCROLL_STATE_IDLE = 0;
        int SCROLL_STATE_TOUCH_SCROLL = 1;
        int SCROLL_STATE_FLING = 2;

        void onScrollStateChanged(AbsHListView view, int scrollState);

        void onScroll(AbsHListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount);
    }

    private ListAdapter mAdapter;
    private final List<View> mItemViews = new ArrayList<View>();
    private final List<Integer> mItemLefts = new ArrayList<Integer>();
    private int mContentWidth;
    private int mScrollOffset;
    private int mFirstVisible;
    private OnScrollListener mOnScrollListener;
    private float mDownX;
    private float mLastX;
    private boolean mDragging;
    private final int mTouchSlop;

    private final DataSetObserver mObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            mItemViews.clear();
            requestLayout();
        }
    };

    public AbsHListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    @Override
    public ListAdapter getAdapter() {
        return mAdapter;
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        if (mAdapter != null) {
            mAdapter.unregisterDataSetObserver(mObserver);
        }
        mAdapter = adapter;
        if (mAdapter != null) {
            mAdapter.registerDataSetObserver(mObserver);
        }
        mItemViews.clear();
        mScrollOffset = 0;
        requestLayout();
    }

    @Override
    public View getSelectedView() {
        // Always null in this stub, whereas the library's list returns the view of the selected
        // item when one is selected.
        return null;
    }

    @Override
    public void setSelection(int position) {
        smoothScrollToPosition(position);
    }

    @Override
    public int getFirstVisiblePosition() {
        return mFirstVisible;
    }

    public void setOnScrollListener(OnScrollListener listener) {
        mOnScrollListener = listener;
    }

    /**
     * This stub jumps at once, with no animation, and puts the item at the left edge (clamped to
     * the end of the content), while the library animates the scroll until the item is in view.
     */
    public void smoothScrollToPosition(int position) {
        if (position >= 0 && position < mItemLefts.size()) {
            scrollTo(mItemLefts.get(position));
        } else {
            mPendingPosition = position;
            requestLayout();
        }
    }

    private int mPendingPosition = -1;

    protected void scrollToEnd() {
        mPendingPosition = Integer.MAX_VALUE;
        requestLayout();
    }

    private void scrollTo(int offset) {
        mScrollOffset = Math.max(0, Math.min(offset, Math.max(0, mContentWidth - getWidth())));
        requestLayout();
        invalidate();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        int height = bottom - top;
        int count = mAdapter == null ? 0 : mAdapter.getCount();
        if (mItemViews.size() != count) {
            mItemViews.clear();
            for (int position = 0; position < count; position++) {
                // Every item gets a new view, with no recycled view passed in, unlike the library,
                // which makes views only for items on screen and reuses scrapped ones.
                mItemViews.add(mAdapter.getView(position, null, this));
            }
        }
        mItemLefts.clear();
        mContentWidth = 0;
        for (View item : mItemViews) {
            item.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
                    MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
            mItemLefts.add(mContentWidth);
            mContentWidth += item.getMeasuredWidth();
        }
        if (mPendingPosition != -1) {
            int target = mPendingPosition < mItemLefts.size() ? mItemLefts.get(mPendingPosition) : mContentWidth;
            mPendingPosition = -1;
            mScrollOffset = target;
        }
        mScrollOffset = Math.max(0, Math.min(mScrollOffset, Math.max(0, mContentWidth - getWidth())));

        removeAllViewsInLayout();
        mFirstVisible = -1;
        int visibleCount = 0;
        for (int position = 0; position < count; position++) {
            View item = mItemViews.get(position);
            int itemLeft = mItemLefts.get(position) - mScrollOffset;
            int itemRight = itemLeft + item.getMeasuredWidth();
            if (itemRight <= 0 || itemLeft >= getWidth()) {
                continue;
            }
            if (mFirstVisible == -1) {
                mFirstVisible = position;
            }
            addViewInLayout(item, -1, item.getLayoutParams() != null ? item.getLayoutParams() : generateDefaultLayoutParams(), true);
            item.layout(itemLeft, 0, itemRight, height);
            visibleCount++;
        }
        if (mFirstVisible == -1) {
            mFirstVisible = 0;
        }
        if (mOnScrollListener != null && visibleCount > 0) {
            mOnScrollListener.onScroll(this, mFirstVisible, visibleCount, count);
        }
    }

    @Override
    protected LayoutParams generateDefaultLayoutParams() {
        return new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            mDownX = mLastX = event.getX();
            mDragging = false;
        } else if (event.getAction() == MotionEvent.ACTION_MOVE && Math.abs(event.getX() - mDownX) > mTouchSlop) {
            mDragging = true;
        }
        return mDragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = mLastX = event.getX();
                mDragging = false;
                return true;
            case MotionEvent.ACTION_MOVE:
                if (!mDragging && Math.abs(event.getX() - mDownX) > mTouchSlop) {
                    mDragging = true;
                    reportScrollState(OnScrollListener.SCROLL_STATE_TOUCH_SCROLL);
                }
                if (mDragging) {
                    scrollTo(mScrollOffset + (int) (mLastX - event.getX()));
                }
                mLastX = event.getX();
                return true;
            case MotionEvent.ACTION_UP:
                if (mDragging) {
                    // This stub has no fling: lifting the finger after a drag stops at once and
                    // reports idle, so SCROLL_STATE_FLING is never reported.
                    reportScrollState(OnScrollListener.SCROLL_STATE_IDLE);
                } else {
                    clickAt(event.getX());
                }
                mDragging = false;
                return true;
            case MotionEvent.ACTION_CANCEL:
                mDragging = false;
                return true;
        }
        return false;
    }

    private void clickAt(float x) {
        for (int index = 0; index < getChildCount(); index++) {
            View child = getChildAt(index);
            if (x >= child.getLeft() && x < child.getRight()) {
                int position = mFirstVisible + index;
                performItemClick(child, position, mAdapter.getItemId(position));
                return;
            }
        }
    }

    private void reportScrollState(int state) {
        if (mOnScrollListener != null) {
            mOnScrollListener.onScrollStateChanged(this, state);
        }
    }
}
